package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.Galeria;

/**
 * 
 * Interface para Listener de JSON que recebe uma lista de objectos Galeria
 * 
 */
public interface GaleriasListener {
	/**
	 * Recebe uma lista de objectos Galeria
	 * @param item Lista de objectos Galeria
	 */
	void getList(List<Galeria> item);
}
