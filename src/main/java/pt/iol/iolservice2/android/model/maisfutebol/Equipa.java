/*
 * Holds a football team's details: names, founding year, contact and address text, type and class,
 * plus nested Estadio and Pais objects. All simple values are strings stored exactly as given,
 * with null when never set; no getter derives anything.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

/**
 * Football team.
 */
public class Equipa extends ItemBase {
	private static final long serialVersionUID = 1L;
	/**
	 * The founding year is text, so no numeric range is checked and an odd value is kept as it
	 * came.
	 */
	private String anoFundacao;
	private String cidade;
	private String classe;
	private String codigoPostal;
	private String email;
	/**
	 * Estadio carries its own Pais, separate from this team's pais, so the two countries are held
	 * independently.
	 */
	private Estadio estadio;
	private String fax;
	private String morada;
	/**
	 * nome, nomeaux and nomeCompleto are three independent fields; none is filled from another, so
	 * each must be set on its own.
	 */
	private String nome;
	private String nomeaux;
	private String nomeCompleto;
	private Pais pais;
	/**
	 * teamId is plain text set by its own setter; nothing in this class links it to other
	 * identifiers.
	 */
	private String teamId;
	private String telefone;
	private String tipo;
	private String url;

	public String getAnoFundacao() {
		return anoFundacao;
	}

	public void setAnoFundacao(String anoFundacao) {
		this.anoFundacao = anoFundacao;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getClasse() {
		return classe;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}

	public String getCodigoPostal() {
		return codigoPostal;
	}

	public void setCodigoPostal(String codigoPostal) {
		this.codigoPostal = codigoPostal;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Estadio getEstadio() {
		return estadio;
	}

	public void setEstadio(Estadio estadio) {
		this.estadio = estadio;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getMorada() {
		return morada;
	}

	public void setMorada(String morada) {
		this.morada = morada;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNomeaux() {
		return nomeaux;
	}

	public void setNomeaux(String nomeaux) {
		this.nomeaux = nomeaux;
	}

	public String getNomeCompleto() {
		return nomeCompleto;
	}

	public void setNomeCompleto(String nomeCompleto) {
		this.nomeCompleto = nomeCompleto;
	}

	public Pais getPais() {
		return pais;
	}

	public void setPais(Pais pais) {
		this.pais = pais;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
