package pt.iol.iolservice2.android.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Request to the content services that answers a JSON object. It is a GET when jsonRequest is
 * null (every caller), a POST of the object otherwise. Sends the service's Basic auth.
 */
public class MyObjectRequest extends JsonObjectRequest {

	public MyObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}

	public MyObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		this(url, null, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return RequestHeaders.basicAuth();
	}
}
