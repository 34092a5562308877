package pt.iol.iolservice2.android.listeners.tvi;

import pt.iol.iolservice2.android.model.EmissaoTVI24;

/**
 * Callback that receives one EmissaoTVI24 object through getItem.
 */
public interface CanalEmissaoListener {
	
	/**
	 * Recebe um objecto
	 * @param item Objecto
	 */
	void getItem(EmissaoTVI24 item);
}
