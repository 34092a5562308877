package pt.iol.iolservice2.android.listeners.maisfutebol;

import pt.iol.iolservice2.android.model.maisfutebol.Jogo;

/**
 * Interface para Listener de JSON que recebe um objecto Jogo
 */
public interface JogoListener {
	/**
	 * @param item Objecto Jogo, null em caso de erro
	 */
	void getJogo(Jogo item);
}
