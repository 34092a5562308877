package pt.iol.iolservice2.android.listeners;

import pt.iol.iolservice2.android.model.Galeria;

/**
 * Interface para Listener de JSON que recebe um objecto Galeria
 */
public interface GaleriaListener {
	/**
	 * Recebe um objecto Galeria
	 * @param item Objecto Galeria, null em caso de erro
	 */
	void getGaleria(Galeria item);
}
