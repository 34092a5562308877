package pt.iol.iolservice2.android.listeners.maisfutebol;

import java.util.List;

import pt.iol.iolservice2.android.model.maisfutebol.Competicao;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos Competicao
 */
public interface CompeticoesListener {
	/**
	 * @param item Lista de objectos Competicao, null em caso de erro
	 */
	void getList(List<Competicao> item);
}
