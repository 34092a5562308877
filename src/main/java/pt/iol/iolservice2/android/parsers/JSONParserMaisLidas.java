package pt.iol.iolservice2.android.parsers;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Artigo;

/**
 * Most-read list: each "elem" item is an article with its "visitas" count.
 */
public class JSONParserMaisLidas extends JSONParser<Artigo> {

	public JSONParserMaisLidas(JSONObject obj) {
		super(obj);
	}

	@Override
	public Artigo parseObject(JSONObject obj) {
		Artigo artigo = new JSONParserArtigo(obj).parseArtigo(obj);
		artigo.setVisitas(verifyObject(obj, "visitas"));
		return artigo;
	}
}
