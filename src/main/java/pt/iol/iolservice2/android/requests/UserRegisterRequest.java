package pt.iol.iolservice2.android.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration: POSTs the fields added with addBodyMessageField as a form, with the service's
 * Basic auth. The reply is the new user as JSON text.
 */
public class UserRegisterRequest extends StringRequest {

	private final Map<String, String> fields = new HashMap<>();

	public UserRegisterRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
	}

	/**
	 * Adds a form field; a field added again replaces the earlier value. Fields must be added
	 * before the request is queued.
	 */
	public void addBodyMessageField(String name, String value) {
		fields.put(name, value);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return RequestHeaders.basicAuth();
	}

	@Override
	public String getBodyContentType() {
		return RequestHeaders.FORM_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() {
		return RequestHeaders.form(fields);
	}
}
