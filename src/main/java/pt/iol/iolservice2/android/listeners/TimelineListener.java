package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.TimeLine;

/**
 * 
 * Interface para Listener de JSON que recebe uma lista de objectos Timeline
 * 
 */
public interface TimelineListener {
	/**
	 * Recebe uma lista de objectos Timeline
	 * @param item Lista de objectos Timeline
	 */
	void getList(List<TimeLine> item);
}
