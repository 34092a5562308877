package pt.iol.iolservice2.android.model.tvi;

import pt.iol.iolservice2.android.model.ItemBase;

/**
 * A programme season: id, title and its number.
 */
public class Temporada extends ItemBase {

	private static final long serialVersionUID = 1L;
	private int numero;

	public void setNumero(int numero) {
		this.numero = numero;
	}
}
