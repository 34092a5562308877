package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.Opcoes;

/**
 * 
 * Interface para Listener de JSON que recebe uma lista de objectos Opcoes
 * 
 */
public interface OpcoesListener {
	/**
	 * Recebe uma lista de objectos Opcoes
	 * @param item Lista de objectos Opcoes
	 */
	void getList(List<Opcoes> item);
}
