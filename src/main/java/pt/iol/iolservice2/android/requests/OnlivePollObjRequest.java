package pt.iol.iolservice2.android.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a vote on a live poll; the answer is already in the URL. method is the HTTP method
 * (Request.Method, 1 = POST). shareData identifies the voter (the device id) and goes in the body
 * as the form field "shareData". The reply is the poll as a JSON object.
 */
public class OnlivePollObjRequest extends JsonObjectRequest {

	private final String shareData;

	public OnlivePollObjRequest(int method, String url, String shareData, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		this.shareData = shareData;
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
		return RequestHeaders.form(Collections.singletonMap("shareData", shareData));
	}
}
