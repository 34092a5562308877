package pt.iol.iolservice2.android.listeners;

/**
 * Receives the amount transferred as a long and progress as an int.
 */
public interface MultipartProgressListener {
	/**
	 * 
	 * @param transferred Transferido
	 * @param progress Progress
	 */
	void transferred(long transferred, int progress);
}
