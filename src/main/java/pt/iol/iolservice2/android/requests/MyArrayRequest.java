package pt.iol.iolservice2.android.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import org.json.JSONArray;

/**
 * Request to the content services whose answer is a top-level JSON array (popular feeds, onlive
 * list). It is a GET when jsonRequest is null. Sends the service's Basic auth.
 */
public class MyArrayRequest extends JsonArrayRequest {

	public MyArrayRequest(String url, JSONArray jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return RequestHeaders.basicAuth();
	}
}
