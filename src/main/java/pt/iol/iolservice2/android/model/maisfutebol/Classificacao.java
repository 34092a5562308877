package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

/**
 * One row of a league table.
 */
public class Classificacao extends ItemBase {
	private static final long serialVersionUID = 1L;
	private int derrotas;
	private int empates;
	private int golosMarcados;
	private int golosSofridos;
	private int jogosEfectuados;
	private int pontos;
	private int posicao;
	private int posicaoAnterior;
	private int vitorias;
	private Epoca epoca;
	private Equipa equipa;
	private Fase fase;
	private Grupo grupo;

	public void setDerrotas(int derrotas) {
		this.derrotas = derrotas;
	}

	public void setEmpates(int empates) {
		this.empates = empates;
	}

	public void setGolosMarcados(int golosMarcados) {
		this.golosMarcados = golosMarcados;
	}

	public void setGolosSofridos(int golosSofridos) {
		this.golosSofridos = golosSofridos;
	}

	public void setJogosEfectuados(int jogosEfectuados) {
		this.jogosEfectuados = jogosEfectuados;
	}

	public void setPontos(int pontos) {
		this.pontos = pontos;
	}

	public void setPosicao(int posicao) {
		this.posicao = posicao;
	}

	public void setPosicaoAnterior(int posicaoAnterior) {
		this.posicaoAnterior = posicaoAnterior;
	}

	public void setVitorias(int vitorias) {
		this.vitorias = vitorias;
	}

	public void setEpoca(Epoca epoca) {
		this.epoca = epoca;
	}

	public void setEquipa(Equipa equipa) {
		this.equipa = equipa;
	}

	public void setFase(Fase fase) {
		this.fase = fase;
	}

	public void setGrupo(Grupo grupo) {
		this.grupo = grupo;
	}
}
