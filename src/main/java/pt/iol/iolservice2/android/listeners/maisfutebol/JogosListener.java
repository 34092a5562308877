package pt.iol.iolservice2.android.listeners.maisfutebol;

import java.util.List;

import pt.iol.iolservice2.android.model.maisfutebol.Jogo;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos Jogo
 */
public interface JogosListener {
	/**
	 * @param item Lista de objectos Jogo, null em caso de erro
	 */
	void getList(List<Jogo> item);
}
