package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.Pagina;

/**
 * 
 * Interface para Listener de JSON que recebe uma lista de destaques de Pagina
 * 
 */
public interface AoMinutoListener {
	/**
	 * Recebe uma lista de destaques
	 * @param destaques Lista de objectos Pagina.Destaque
	 */
	void getAoMinuto(List<Pagina.Destaque> destaques);
}
