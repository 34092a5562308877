/*
 * Holds a person's name as three separate strings, apelido, nome and primeiroNome, each stored as
 * given; none is built from the others, so composing a display name is up to callers.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

/**
 * A person (player, coach) with its name parts.
 */
public class Pessoa extends ItemBase {
	private static final long serialVersionUID = 1L;
	private String apelido;
	private String nome;
	private String primeiroNome;

	public String getApelido() {
		return apelido;
	}

	public void setApelido(String apelido) {
		this.apelido = apelido;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getPrimeiroNome() {
		return primeiroNome;
	}

	public void setPrimeiroNome(String primeiroNome) {
		this.primeiroNome = primeiroNome;
	}
}
