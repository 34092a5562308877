package pt.iol.iolservice2.android.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.File;
import java.util.Map;

/**
 * Social login: multipart POST of the user's fields and an optional avatar image (part
 * "avatar"), with the service's Basic auth. The reply is the user as JSON text.
 */
public class UserSocialRequest extends MultipartRequest {

	public UserSocialRequest(String url, File file, Map<String, String> fields, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, file, "avatar", fields, listener, errorListener, null);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return RequestHeaders.basicAuth();
	}
}
