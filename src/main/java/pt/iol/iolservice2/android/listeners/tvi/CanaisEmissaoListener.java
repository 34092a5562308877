package pt.iol.iolservice2.android.listeners.tvi;

import java.util.List;

import pt.iol.iolservice2.android.model.tvi.CanalEmissao;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos CanalEmissao
 */
public interface CanaisEmissaoListener {
	/**
	 * @param item Lista de objectos CanalEmissao, null em caso de erro
	 */
	void getList(List<CanalEmissao> item);
}
