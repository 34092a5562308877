package pt.iol.iolservice2.android.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * OAuth password grant: POSTs grant_type=password with the user's name and password, with the
 * service's Basic auth. The reply is JSON text holding "access_token".
 */
public class RefreshTokenRequest extends StringRequest {

	private final String username;
	private final String password;

	public RefreshTokenRequest(String url, String username, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		this.username = username;
		this.password = password;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return RequestHeaders.basicAuth();
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		params.put("grant_type", "password");
		params.put("username", username);
		params.put("password", password);
		return params;
	}
}
