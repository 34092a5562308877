package pt.iol.iolservice2.android.listeners.tvi;

import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Emissao;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos Emissao
 */
public interface EmissoesListener {
	/**
	 * @param item Lista de objectos Emissao, null em caso de erro
	 */
	void getList(List<Emissao> item);
}
