package pt.iol.iolservice2.android.listeners;

import pt.iol.iolservice2.android.model.MultimediaImagem;

/**
 * 
 * Interface para Listener de JSON que recebe um objecto MultimediaImagem
 * 
 */
public interface MultimediaImagemListener {
	/**
	 * Recebe um objecto MultimediaImagem
	 * @param item Objecto MultimediaImagem
	 */
	void getMultimediaImagem(MultimediaImagem item);
}
