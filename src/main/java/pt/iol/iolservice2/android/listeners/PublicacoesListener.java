package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.Publicacao;

/**
 * Callback that receives a list of Publicacao objects in one call.
 */
public interface PublicacoesListener {
	/**
	 * 
	 * @param item Lista de publicacoes
	 */
	void getList(List<Publicacao> item);
}
