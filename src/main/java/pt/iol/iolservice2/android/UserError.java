package pt.iol.iolservice2.android;

import com.android.volley.VolleyError;

/**
 * Why a user call failed. The factories name the cases the service maps from HTTP statuses:
 * AUTHENTICATION (400), NOTREGISTERED (404), ISREGISTERED (409) and OTHER for the rest.
 */
public class UserError {

	private int statuscode;
	private String description;

	private UserError(int statuscode, String description) {
		this.statuscode = statuscode;
		this.description = description;
	}

	/**
	 * Keeps the HTTP status of the error, or 0 when there was no response.
	 */
	public static UserError OTHER(VolleyError error) {
		int status = (error != null && error.networkResponse != null) ? error.networkResponse.statusCode : 0;
		return new UserError(status, error != null ? error.getMessage() : null);
	}

	public static UserError NOTREGISTERED() {
		return new UserError(404, null);
	}

	public static UserError AUTHENTICATION() {
		return new UserError(400, null);
	}

	public static UserError ISREGISTERED() {
		return new UserError(409, null);
	}

	public int getStatuscode() {
		return statuscode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
