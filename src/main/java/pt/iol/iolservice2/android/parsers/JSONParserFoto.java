/*
 * Builds a Foto from a JSON object by copying the id read through verifyID2, the title, and the
 * path stored under caminhoAbsoluto; parseObject simply delegates to parseFoto.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Foto;

public class JSONParserFoto extends JSONParser<Foto>{


	public JSONParserFoto(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public Foto parseObject(JSONObject obj) {
		return parseFoto(obj);
	}
	
	public Foto parseFoto(JSONObject jsonObj) {
		Foto foto = new Foto();
		foto.setId(verifyID2(jsonObj));
		foto.setTitulo(verifyTitulo(jsonObj));
		foto.setCaminho(verifyObject(jsonObj, "caminhoAbsoluto"));
		return foto;
	}
}
