package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.Pagina;

/**
 * Interface para Listener de JSON que recebe uma lista de destaques de Pagina
 */
public interface DestaquesListener {
	/**
	 * Recebe uma lista de destaques; null quando vazia ou em caso de erro
	 * @param destaques Lista de objectos Pagina.Destaque
	 */
	void getDestaques(List<Pagina.Destaque> destaques);
}
