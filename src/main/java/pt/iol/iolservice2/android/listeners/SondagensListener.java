package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.Sondagem;

/**
 * 
 * Interface para Listener de JSON que recebe uma lista de objectos Sondagem
 * 
 */
public interface SondagensListener {
	/**
	 * Recebe uma lista de objectos Sondagem
	 * @param item Lista de objectos Sondagem
	 */
	void getList(List<Sondagem> item);
}
