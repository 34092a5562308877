package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.Personalidade;

/**
 * 
 * Interface para Listener de JSON que recebe uma lista de objectos Personalidade
 * 
 */
public interface PersonalidadeListener {
	/**
	 * Recebe uma lista de objectos Personalidade
	 * @param item Lista de objectos Personalidade
	 */
	void getList(List<Personalidade> item);
}
