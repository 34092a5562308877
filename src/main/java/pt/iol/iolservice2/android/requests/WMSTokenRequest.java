package pt.iol.iolservice2.android.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * GET whose plain-text reply is a token; it is passed on trimmed. The one-argument form sends
 * the request and reports nothing.
 */
public class WMSTokenRequest extends StringRequest {

	public WMSTokenRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}

	public WMSTokenRequest(String url) {
		this(url, null, null);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> parsed = super.parseNetworkResponse(response);
		if (parsed.isSuccess() && parsed.result != null)
			return Response.success(parsed.result.trim(), parsed.cacheEntry);
		return parsed;
	}
}
