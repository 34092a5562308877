package pt.iol.iolservice2.android.listeners;

import pt.iol.iolservice2.android.model.AppControl;

/**
 * Callback of the app-version check: the state on success, onReceiveError on failure.
 */
public interface AppControlListener {
	void onReceiveAppState(AppControl appControl);

	void onReceiveError();
}
