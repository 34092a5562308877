package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

/**
 * Football team.
 */
public class Equipa extends ItemBase {
	private static final long serialVersionUID = 1L;
	private String anoFundacao;
	private String cidade;
	private String classe;
	private String codigoPostal;
	private String email;
	private Estadio estadio;
	private String fax;
	private String morada;
	private String nome;
	private String nomeaux;
	private String nomeCompleto;
	private Pais pais;
	private String teamId;
	private String telefone;
	private String tipo;
	private String url;

	public void setAnoFundacao(String anoFundacao) {
		this.anoFundacao = anoFundacao;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}

	public void setCodigoPostal(String codigoPostal) {
		this.codigoPostal = codigoPostal;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEstadio(Estadio estadio) {
		this.estadio = estadio;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setMorada(String morada) {
		this.morada = morada;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setNomeaux(String nomeaux) {
		this.nomeaux = nomeaux;
	}

	public void setNomeCompleto(String nomeCompleto) {
		this.nomeCompleto = nomeCompleto;
	}

	public void setPais(Pais pais) {
		this.pais = pais;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
