/*
 * Wraps the object under "detalhes" as the details of an ArtigoPopular. A null input gives an
 * empty ArtigoPopular.
 */
package pt.iol.iolservice2.android.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.ArtigoPopular;
import pt.iol.iolservice2.android.model.Capa;

public class JSONParserArtigoPopular extends JSONParser<ArtigoPopular> {

	public JSONParserArtigoPopular(JSONObject obj) {
		super(obj);
	}

	@Override
	public ArtigoPopular parseObject(JSONObject obj) {
		return parseArtigoPopular(obj);
	}

	public ArtigoPopular parseArtigoPopular(JSONObject obj) {
		ArtigoPopular newArtigo = new ArtigoPopular();

		if (obj == null)
			return newArtigo;

		// verifyObjectType sends "detalhes" to JSONParserArtigo.parseArtigo, so the details hold a
		// fully parsed article. An absent or non-object "detalhes" leaves them null.
		newArtigo.setDetalhes((Artigo) verifyObjectType(obj, "detalhes"));

		return newArtigo;
	}

	private List<Artigo> parseArtigosRelacionados(JSONArray arrayObj) {
		List<Artigo> arrayArtigos = new ArrayList<Artigo>();

		for (int i = 0; i < arrayObj.length(); i++) {
			try {
				JSONObject obj = arrayObj.getJSONObject(i);

				Artigo artigo = new Artigo();

				artigo.setId(verifyID(obj));
				artigo.setTitulo(verifyObject(obj, "titulo"));
				artigo.setCapa((Capa) verifyObjectType(obj, "capa"));

				arrayArtigos.add(artigo);
			} catch (Exception e) {
			}
		}

		return arrayArtigos;
	}
}
