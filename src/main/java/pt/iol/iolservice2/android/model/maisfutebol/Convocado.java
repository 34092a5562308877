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
	private String numeroCamisola;

	public void setPessoa(Pessoa pessoa) {
		this.pessoa = pessoa;
	}

	public void setPapel(String papel) {
		this.papel = papel;
	}

	public void setEquipa(Equipa equipa) {
		this.equipa = equipa;
	}

	public void setNumeroCamisola(String numeroCamisola) {
		this.numeroCamisola = numeroCamisola;
	}
}
