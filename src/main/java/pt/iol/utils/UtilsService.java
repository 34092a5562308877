package pt.iol.utils;

import java.text.Normalizer;

/**
 * Static helpers shared by the service library and the app.
 */
public class UtilsService {

	/**
	 * Host of the video streaming server, the same one R.string.videolink names.
	 */
	private static final String SERVER_VIDEO = "video.media.example";

	/**
	 * Builds a URL slug: strips accents and punctuation, lowercases, joins words with '-'. For
	 * example "Última Hora!" gives "ultima-hora". Null input throws NullPointerException.
	 */
	public static String normalizeString(String string) {
		return Normalizer.normalize(string, Normalizer.Form.NFD).toLowerCase()
				.replaceAll("[^\\p{ASCII}]", "")
				.replaceAll("[^\\w\\s]", "")
				.replaceAll("\\s+", " ")
				.replace(" ", "-");
	}

	/**
	 * Host to stream video from. With no Context there is no load-balance lookup, so this is
	 * always the default server.
	 */
	public static String chooseServerVideo() {
		return SERVER_VIDEO;
	}
}
