package pt.iol.iolservice2.android.listeners;

import java.util.List;

import pt.iol.iolservice2.android.model.MenuSeccao;

/**
 * 
 * Interface para Listener de JSON que recebe uma lista de objectos MenuSeccao
 * 
 */
public interface MenuSeccaoListener {
	/**
	 * Recebe uma lista de objectos MenuSeccao
	 * @param item Lista de objectos MenuSeccao
	 */
	void getMenuSeccao(List<MenuSeccao> item);
}
