package pt.iol.iolservice2.android.listeners.tvi;

import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Episodio;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos Episodio e o total
 */
public interface EpisodiosContarListener {
	/**
	 * @param item Lista de objectos Episodio, null em caso de erro
	 * @param contar Total sem paginacao (contSemPaginacao), 0 em caso de erro
	 */
	void getList(List<Episodio> item, int contar);
}
