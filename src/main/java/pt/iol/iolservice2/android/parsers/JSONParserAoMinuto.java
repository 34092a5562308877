package pt.iol.iolservice2.android.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Pagina;

public class JSONParserAoMinuto extends JSONParser<Pagina.Destaque> {

	public JSONParserAoMinuto(JSONObject obj) {
		super(obj);
	}

	@Override
	public Pagina.Destaque parseObject(JSONObject obj) {
		return parseDestaque(obj);
	}

	/**
	 * Only the id and "timeline" are read. A missing timeline leaves it unset and the destaque is
	 * still returned. A null obj gives an empty destaque.
	 */
	public Pagina.Destaque parseDestaque(JSONObject obj) {
		Pagina.Destaque dest = new Pagina.Destaque();

		if (obj == null)
			return dest;

		dest.setId(verifyID(obj));

		try {
			JSONObject main = obj.getJSONObject("timeline");
			dest.setTimeLine(new JSONParserTimeline(main)
					.parseTimeline(main));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dest;
	}

}
