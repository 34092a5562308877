package pt.iol.iolservice2.android.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;

/**
 * Asks for the live poll of a user. method is the HTTP method (Request.Method); the email goes in
 * the body as the form field "email". The reply is a JSON array of polls.
 */
public class OnlivePollRequest extends JsonArrayRequest {

	private final String email;

	public OnlivePollRequest(int method, String url, String email, JSONArray jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		this.email = email;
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
		return RequestHeaders.form(Collections.singletonMap("email", email));
	}
}
