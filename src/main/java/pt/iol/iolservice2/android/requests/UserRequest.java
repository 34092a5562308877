package pt.iol.iolservice2.android.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * GET of a user call (details, logout, delete avatar) with the user's access token as Bearer.
 * The reply is passed on as text.
 */
public class UserRequest extends StringRequest {

	private final String token;

	public UserRequest(String url, String token, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		this.token = token;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return RequestHeaders.bearer(token);
	}
}
