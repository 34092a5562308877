package pt.iol.iolservice2.android.listeners.maisfutebol;

import java.util.List;

import pt.iol.iolservice2.android.model.maisfutebol.Classificacao;

/**
 * Interface para Listener de JSON que recebe uma lista de objectos Classificacao
 */
public interface ClassificacoesListener {
	/**
	 * @param item Lista de objectos Classificacao, null em caso de erro
	 */
	void getList(List<Classificacao> item);
}
