package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.Video;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos Video
 */
public interface VideosListener {
	/**
	 * Recebe uma lista de objectos Video
	 * @param item Lista de objectos Video, null em caso de erro
	 */
	void getList(List<Video> item);
}
