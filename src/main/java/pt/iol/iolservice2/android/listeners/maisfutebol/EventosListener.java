package pt.iol.iolservice2.android.listeners.maisfutebol;

import java.util.List;

import pt.iol.iolservice2.android.model.maisfutebol.Evento;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos Evento
 */
public interface EventosListener {
	/**
	 * @param item Lista de objectos Evento, null em caso de erro
	 */
	void getList(List<Evento> item);
}
