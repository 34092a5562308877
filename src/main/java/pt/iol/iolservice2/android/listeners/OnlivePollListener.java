package pt.iol.iolservice2.android.listeners;

import pt.iol.iolservice2.android.model.onlive.OnlivePoll;

/**
 * Callback that receives one OnlivePoll object rather than a list.
 */
public interface OnlivePollListener {
	/**
	 * 
	 * @param onlivePoll ON LIVE Poll
	 */
	void getItem(OnlivePoll onlivePoll);
}
