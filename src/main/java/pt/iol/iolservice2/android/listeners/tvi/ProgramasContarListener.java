package pt.iol.iolservice2.android.listeners.tvi;

import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Programa;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos Programa e o total
 */
public interface ProgramasContarListener {
	/**
	 * @param item Lista de objectos Programa, null em caso de erro
	 * @param contar Total sem paginacao (contSemPaginacao), 0 em caso de erro
	 */
	void getList(List<Programa> item, int contar);
}
