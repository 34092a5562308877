package pt.iol.iolservice2.android.listeners;

import pt.iol.iolservice2.android.model.Artigo;

/**
 * Interface para Listener de JSON que recebe um objecto Artigo
 */
public interface ArtigoListener {
	/**
	 * Recebe um objecto Artigo
	 * @param item Objecto Artigo, null em caso de erro
	 */
	void getArtigo(Artigo item);
}
