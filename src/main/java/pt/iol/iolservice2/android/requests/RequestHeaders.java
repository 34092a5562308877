package pt.iol.iolservice2.android.requests;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import pt.iol.iolservice2.android.BuildConfig;

/**
 * Headers shared by the requests of this package.
 */
final class RequestHeaders {

	private RequestHeaders() {
	}

	/**
	 * JSON accept header plus Basic auth with the library's service credentials, as the blocking
	 * IOLService2 sends them.
	 */
	static Map<String, String> basicAuth() {
		Map<String, String> headers = json();
		String credentials = BuildConfig.AUTH_USERNAME + ":" + BuildConfig.AUTH_PASSWORD;
		headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
		return headers;
	}

	/**
	 * JSON accept header plus the user's OAuth access token.
	 */
	static Map<String, String> bearer(String token) {
		Map<String, String> headers = json();
		headers.put("Authorization", "Bearer " + token);
		return headers;
	}

	static Map<String, String> json() {
		Map<String, String> headers = new HashMap<>();
		headers.put("Accept", "application/json");
		return headers;
	}

	/**
	 * application/x-www-form-urlencoded body of the given fields, UTF-8 encoded. Null values are
	 * left out.
	 */
	static byte[] form(Map<String, String> fields) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> field : fields.entrySet()) {
				if (field.getValue() == null)
					continue;
				if (body.length() > 0)
					body.append('&');
				body.append(java.net.URLEncoder.encode(field.getKey(), "UTF-8"))
						.append('=')
						.append(java.net.URLEncoder.encode(field.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return body.toString().getBytes(StandardCharsets.UTF_8);
	}

	static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
}
