package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.Video;

/**
 * Callback that receives a list of Video objects in one call.
 */
public interface VideosPopularesListener {
	/**
	 * 
	 * @param item Lista de videos
	 */
	void getList(List<Video> item);
}
