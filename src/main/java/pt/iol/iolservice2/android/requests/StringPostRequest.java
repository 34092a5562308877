package pt.iol.iolservice2.android.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * POST with no body; everything it sends is in the URL. The reply is passed on as text.
 */
public class StringPostRequest extends StringRequest {

	public StringPostRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
	}
}
