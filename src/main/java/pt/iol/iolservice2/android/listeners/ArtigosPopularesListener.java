package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.Artigo;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos Artigo
 *
 */
public interface ArtigosPopularesListener {
	/**
	 * Recebe uma lista de objectos Artigo
	 * @param item Lista de objectos Artigo
	 */
	void getList(List<Artigo> item);
}
