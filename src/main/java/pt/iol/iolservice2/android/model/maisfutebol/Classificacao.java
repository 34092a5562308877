/*
 * Holds one league-table row: the counts of games, wins, draws, losses, goals and points, the
 * current and earlier position, and links to the season, team, phase and group. Every value is
 * stored as given; nothing here derives pontos or jogosEfectuados from the other counts or checks
 * that they agree.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

/**
 * One row of a league table.
 */
public class Classificacao extends ItemBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Unset int counts stay at 0, so a row missing a field reads as zero rather than as absent.
	 */
	private int derrotas;
	private int empates;
	private int golosMarcados;
	private int golosSofridos;
	private int jogosEfectuados;
	private int pontos;
	/**
	 * posicao and posicaoAnterior are kept apart; any movement between them, e.g. 5 - 3 = 2
	 * places, is worked out by the caller.
	 */
	private int posicao;
	private int posicaoAnterior;
	private int vitorias;
	/**
	 * The four links are separate objects; Fase also holds its own Epoca, which this row's epoca
	 * need not share.
	 */
	private Epoca epoca;
	private Equipa equipa;
	private Fase fase;
	private Grupo grupo;

	public int getDerrotas() {
		return derrotas;
	}

	public void setDerrotas(int derrotas) {
		this.derrotas = derrotas;
	}

	public int getEmpates() {
		return empates;
	}

	public void setEmpates(int empates) {
		this.empates = empates;
	}

	public int getGolosMarcados() {
		return golosMarcados;
	}

	public void setGolosMarcados(int golosMarcados) {
		this.golosMarcados = golosMarcados;
	}

	public int getGolosSofridos() {
		return golosSofridos;
	}

	public void setGolosSofridos(int golosSofridos) {
		this.golosSofridos = golosSofridos;
	}

	public int getJogosEfectuados() {
		return jogosEfectuados;
	}

	public void setJogosEfectuados(int jogosEfectuados) {
		this.jogosEfectuados = jogosEfectuados;
	}

	public int getPontos() {
		return pontos;
	}

	public void setPontos(int pontos) {
		this.pontos = pontos;
	}

	public int getPosicao() {
		return posicao;
	}

	public void setPosicao(int posicao) {
		this.posicao = posicao;
	}

	public int getPosicaoAnterior() {
		return posicaoAnterior;
	}

	public void setPosicaoAnterior(int posicaoAnterior) {
		this.posicaoAnterior = posicaoAnterior;
	}

	public int getVitorias() {
		return vitorias;
	}

	public void setVitorias(int vitorias) {
		this.vitorias = vitorias;
	}

	public Epoca getEpoca() {
		return epoca;
	}

	public void setEpoca(Epoca epoca) {
		this.epoca = epoca;
	}

	public Equipa getEquipa() {
		return equipa;
	}

	public void setEquipa(Equipa equipa) {
		this.equipa = equipa;
	}

	public Fase getFase() {
		return fase;
	}

	public void setFase(Fase fase) {
		this.fase = fase;
	}

	public Grupo getGrupo() {
		return grupo;
	}

	public void setGrupo(Grupo grupo) {
		this.grupo = grupo;
	}
}
