package pt.iol.iolservice2.android.model;

/**
 * Answer of the app-version check (appControl): which app and version it is about, the message
 * to show and whether the version may run.
 */
public class AppControl {

	private String app;
	private String os;
	private String message;
	private String version;
	/**
	 * Starts as ALLOWED, so an answer without "status" lets the app run.
	 */
	private AppStatus appStatus = AppStatus.ALLOWED;

	public void setApp(String app) {
		this.app = app;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public AppStatus getAppStatus() {
		return appStatus;
	}

	/**
	 * 1 is WARNING and 2 is BLOCKED; 0 and any other value are ALLOWED.
	 */
	public void setAppStatus(int status) {
		switch (status) {
		case 1:
			this.appStatus = AppStatus.WARNING;
			break;
		case 2:
			this.appStatus = AppStatus.BLOCKED;
			break;
		default:
			this.appStatus = AppStatus.ALLOWED;
			break;
		}
	}

	public enum AppStatus {
		ALLOWED,
		WARNING,
		BLOCKED
	}
}
