package pt.iol.iolservice2.android.listeners.maisfutebol;

import java.util.List;

import pt.iol.iolservice2.android.model.maisfutebol.Convocado;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos Convocado; devolve o gameId do pedido
 */
public interface ConvocadosListener {
	/**
	 * @param item Lista de objectos Convocado, null em caso de erro
	 * @param gameId Identificador do jogo passado no pedido
	 */
	void getList(List<Convocado> item, String gameId);
}
