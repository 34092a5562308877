/*
 * Builds a Personalidade from its id, its nome and an optional nested foto object, which is handed
 * to JSONParserFoto.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Personalidade;

public class JSONParserPersonalidade extends JSONParser<Personalidade>{

	public JSONParserPersonalidade(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public Personalidade parseObject(JSONObject jsonObj) {
		return parsePersonalidade(jsonObj);
	}
	
	public Personalidade parsePersonalidade(JSONObject jsonObj) {
		Personalidade p = new Personalidade();
		p.setId(verifyID(jsonObj));
		p.setNome(verifyObject(jsonObj, "nome"));
		
		JSONObject foto;
		// getJSONObject throws when foto is absent or not an object, and the catch leaves the
		// photo unset while id and name are kept.
		try {
			foto = jsonObj.getJSONObject("foto");
			p.setFoto(new JSONParserFoto(foto).parseFoto(foto));
		} catch (JSONException e) {
		
		}
		return p;
	}
}
