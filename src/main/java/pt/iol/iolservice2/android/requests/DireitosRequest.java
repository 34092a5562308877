package pt.iol.iolservice2.android.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * GET of the rights service; the reply is passed on as text.
 */
public class DireitosRequest extends StringRequest {

	public DireitosRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}
}
