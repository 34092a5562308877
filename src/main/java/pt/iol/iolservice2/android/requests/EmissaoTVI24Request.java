package pt.iol.iolservice2.android.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Request of the live broadcast of a channel (a front API, not the content services, so no
 * service credentials). It is a GET when jsonRequest is null.
 */
public class EmissaoTVI24Request extends JsonObjectRequest {

	public EmissaoTVI24Request(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return RequestHeaders.json();
	}
}
