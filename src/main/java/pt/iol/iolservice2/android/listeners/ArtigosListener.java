package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.Artigo;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos Artigo
 */
public interface ArtigosListener {
	/**
	 * Recebe uma lista de objectos Artigo
	 * @param item Lista de objectos Artigo, null em caso de erro
	 */
	void getList(List<Artigo> item);
}
