package pt.iol.iolservice2.android.listeners;

import com.android.volley.VolleyError;

/**
 * Callback of the access-token request: the token on success, or null and the error.
 */
public interface TokenListener {
	void getToken(String token, VolleyError error);
}
