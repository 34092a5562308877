/*
 * Copies "app", "os", "message", "version" and the integer "status" into an AppControl. Only
 * JSONException is caught, so obj must be non-null. The first missing field leaves it and all
 * later fields unset, and the partly filled object is still returned.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.AppControl;

public class JSONParserAppControl extends JSONParser<AppControl> {
	@Override
	public AppControl parseObject(JSONObject obj) {
		AppControl appControl = new AppControl();
		try {
			appControl.setApp(obj.getString("app"));
			appControl.setOs(obj.getString("os"));
			appControl.setMessage(obj.getString("message"));
			appControl.setVersion(obj.getString("version"));
			appControl.setAppStatus(obj.getInt("status"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appControl;
	}
}
