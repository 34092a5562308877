/*
 * Parses one media entry into Multimedias with id, title, absolute path, media type and keyword
 * list. JSONParserGaleria, JSONParserGalerias and JSONParserTimeline call it once per element of a
 * multimedias array, using the no-argument constructor.
 */
package pt.iol.iolservice2.android.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Multimedias;

public class JSONParserMultimedias extends JSONParser<Multimedias>{


	@Override
	public Multimedias parseObject(JSONObject jsonObj) {
		return parseMultimedias(jsonObj);
	}

	public Multimedias parseMultimedias(JSONObject jsonObj) {


		Multimedias o = new Multimedias();

		JSONArray palavrasChave;

		o.setId(verifyID(jsonObj));
		o.setTitulo(verifyTitulo(jsonObj));
		o.setCaminhoAbsoluto(verifyObject(jsonObj, "caminhoAbsoluto"));
		o.setTipoMultimedia(verifyObject(jsonObj, "tipoMultimedia"));

		// A missing or malformed palavrasChave array leaves the keyword list unset without
		// logging.
		try {
			palavrasChave= jsonObj.getJSONArray("palavrasChave");
			List<String> palavrasChaveList = new ArrayList<String>();
			for (int i = 0; i < palavrasChave.length(); i++) {
				palavrasChaveList.add(palavrasChave.getString(i));
			}
			o.setPalavrasChave(palavrasChaveList);
		} catch (JSONException e1) {
		}

		return o;
	}
}
