package pt.iol.iolservice2.android.listeners;

import pt.iol.iolservice2.android.model.Sondagem;

/**
 * 
 * Interface para Listener de JSON que recebe um objecto Sondagem
 * 
 */
public interface SondagemListener {
	/**
	 * Recebe um objecto Sondagem
	 * @param item Objecto Sondagem
	 */
	void getSondagem(Sondagem item);
}
