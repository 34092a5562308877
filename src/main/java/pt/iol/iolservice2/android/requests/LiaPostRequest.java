package pt.iol.iolservice2.android.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a live rating. method is the HTTP method (Request.Method, 1 = POST); the answer goes in
 * the body as the form field "answer". The reply is a JSON object.
 */
public class LiaPostRequest extends JsonObjectRequest {

	private final String answer;

	public LiaPostRequest(int method, String url, String answer, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		this.answer = answer;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return RequestHeaders.json();
	}

	@Override
	public String getBodyContentType() {
		return RequestHeaders.FORM_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() {
		return RequestHeaders.form(Collections.singletonMap("answer", answer));
	}
}
