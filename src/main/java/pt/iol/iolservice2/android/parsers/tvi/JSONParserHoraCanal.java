package pt.iol.iolservice2.android.parsers.tvi;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Start hour of a channel's broadcast day (tv.Emissao$Canal/&lt;canal&gt;), read from
 * "horasInicio" and "minutosInicio" under "elemento" or at the root.
 */
public class JSONParserHoraCanal {

	private JSONObject json;

	public JSONParserHoraCanal(JSONObject json) {
		this.json = json;
	}

	/**
	 * The hour as "HH-mm", e.g. 5 and 30 give "05-30". Null when the hour is missing or not a
	 * number; a missing minute counts as 0.
	 */
	public String getHoraCanal() {
		if (json == null)
			return null;
		JSONObject canal = json.optJSONObject("elemento");
		if (canal == null)
			canal = json;
		try {
			int horas = canal.getInt("horasInicio");
			int minutos = canal.optInt("minutosInicio", 0);
			return String.format(Locale.US, "%02d-%02d", horas, minutos);
		} catch (Exception e) {
			return null;
		}
	}
}
