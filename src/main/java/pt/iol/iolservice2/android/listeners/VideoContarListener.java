package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.Video;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos Video e o total
 */
public interface VideoContarListener {
	/**
	 * @param item Lista de objectos Video, null em caso de erro
	 * @param contar Total sem paginacao (contSemPaginacao), 0 em caso de erro
	 */
	void getList(List<Video> item, int contar);
}
