package pt.iol.iolservice2.android.listeners.tvi;

/**
 * Callback that receives the channel's start hour as "HH-mm", or null on error.
 */
public interface HoraCanalListener {
	void getHoraCanal(String horaCanal);
}
