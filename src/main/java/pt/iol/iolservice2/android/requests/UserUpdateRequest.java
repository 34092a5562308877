package pt.iol.iolservice2.android.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.File;
import java.util.Map;

/**
 * Profile update: multipart POST of the changed fields and an optional new avatar (part
 * "avatar"), with the user's access token as Bearer.
 */
public class UserUpdateRequest extends MultipartRequest {

	private final String token;

	public UserUpdateRequest(String url, String token, File file, Map<String, String> fields, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, file, "avatar", fields, listener, errorListener, null);
		this.token = token;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return RequestHeaders.bearer(token);
	}
}
