package pt.iol.iolservice2.android.listeners;

/**
 * Callback that receives a single identifier string as its result.
 */
public interface EuViPostListener {
	/**
	 * 
	 * @param id Identificador
	 */
	void getResponseId(String id);
}
