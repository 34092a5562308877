package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.Autor;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos Autor
 */
public interface AutorListener {
	/**
	 * Recebe uma lista de objectos Autor
	 * @param item Lista de objectos Autor, null em caso de erro
	 */
	void getList(List<Autor> item);
}
