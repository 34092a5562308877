package pt.iol.iolservice2.android.listeners;

/**
 * Despite the method name getList, this receives one String, not a list.
 */
public interface TimelineCounterListener {
	
	/**
	 * Recebe uma String
	 * @param item String
	 */
	void getList(String item);
}
