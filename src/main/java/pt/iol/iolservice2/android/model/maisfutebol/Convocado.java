/*
 * Holds one called-up player of a game: the Pessoa, the papel text, the Equipa and the shirt
 * number, each set and read back unchanged.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

/**
 * A called-up player of a game: the person, the role, the team and the shirt number.
 */
public class Convocado extends ItemBase {
	private static final long serialVersionUID = 1L;
	private Pessoa pessoa;
	private String papel;
	private Equipa equipa;
	/**
	 * The shirt number is text, so it is not parsed, and an unset one is null rather than 0.
	 */
	private String numeroCamisola;

	public Pessoa getPessoa() {
		return pessoa;
	}

	public void setPessoa(Pessoa pessoa) {
		this.pessoa = pessoa;
	}

	public String getPapel() {
		return papel;
	}

	public void setPapel(String papel) {
		this.papel = papel;
	}

	public Equipa getEquipa() {
		return equipa;
	}

	public void setEquipa(Equipa equipa) {
		this.equipa = equipa;
	}

	public String getNumeroCamisola() {
		return numeroCamisola;
	}

	public void setNumeroCamisola(String numeroCamisola) {
		this.numeroCamisola = numeroCamisola;
	}
}
