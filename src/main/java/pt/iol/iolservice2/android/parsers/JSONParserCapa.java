/*
 * Maps a cover object to a Capa, taking the id from "id2" rather than "id" and the path from
 * "caminhoAbsoluto". Missing fields become null.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Capa;

public class JSONParserCapa extends JSONParser<Capa> {
	public JSONParserCapa(JSONObject obj) {
		super(obj);
	}

	@Override
	public Capa parseObject(JSONObject obj) {
		return parseCapa(obj);
	}

	public Capa parseCapa(JSONObject obj) {
		Capa capa = new Capa();
		capa.setId(this.verifyID2(obj));
		capa.setTitulo(this.verifyTitulo(obj));
		capa.setTipoMultimedia(this.verifyObject(obj, "tipoMultimedia"));
		capa.setCaminho(this.verifyObject(obj, "caminhoAbsoluto"));
		return capa;
	}
}
