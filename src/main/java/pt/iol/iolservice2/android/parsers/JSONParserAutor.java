/*
 * Parses an author object into an Autor: id, name, email, and a "foto" object read as a Capa. A
 * missing foto leaves the cover unset.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Autor;
import pt.iol.iolservice2.android.model.Capa;

public class JSONParserAutor extends JSONParser<Autor> {

	public JSONParserAutor(JSONObject mainObj) {
		super(mainObj);
	}

	public JSONParserAutor() {
		super();
	}

	@Override
	public Autor parseObject(JSONObject obj) {
		return parseAutor(obj);
	}

	public Autor parseAutor(JSONObject obj) {
		Autor autor = new Autor();

		autor.setId(this.verifyID(obj));
		autor.setNome(this.verifyObject(obj, "nome"));
		autor.setEmail(this.verifyObject(obj, "email"));
		try {
			// The photo goes through JSONParserCapa, so its id comes from "id2" and its path from
			// "caminhoAbsoluto".
			JSONObject tempFoto = obj.getJSONObject("foto");
			Capa capa = new JSONParserCapa(tempFoto).parseCapa(tempFoto);
			autor.setCapa(capa);
		} catch (JSONException e) {
		}
		return autor;
	}
}
