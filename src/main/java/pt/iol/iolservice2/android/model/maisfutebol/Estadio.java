/*
 * Holds a stadium's details as text fields plus one Pais, exposing setters only, so values go in
 * through this class but are not read back by accessors of its own.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

/**
 * Stadium. All values are kept as text.
 */
public class Estadio extends ItemBase {
	private static final long serialVersionUID = 1L;
	private String anoFundado;
	private String arquitecto;
	/**
	 * Capacity is a string, so a value with separators or words is stored unparsed.
	 */
	private String capacidade;
	private String cidade;
	private String descricao;
	private String email;
	private String fax;
	/**
	 * Latitude and longitude are strings too; converting them to numbers and checking ranges such
	 * as -90 to 90 for latitude is left to the caller.
	 */
	private String geocodeLat;
	private String geocodeLong;
	private String morada;
	private String nome;
	/**
	 * Earlier names arrive as one string rather than a list.
	 */
	private String nomesAnteriores;
	private Pais pais;
	private String telefone;
	private String url;
	private String venueId;

	public void setAnoFundado(String anoFundado) {
		this.anoFundado = anoFundado;
	}

	public void setArquitecto(String arquitecto) {
		this.arquitecto = arquitecto;
	}

	public void setCapacidade(String capacidade) {
		this.capacidade = capacidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setGeocodeLat(String geocodeLat) {
		this.geocodeLat = geocodeLat;
	}

	public void setGeocodeLong(String geocodeLong) {
		this.geocodeLong = geocodeLong;
	}

	public void setMorada(String morada) {
		this.morada = morada;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setNomesAnteriores(String nomesAnteriores) {
		this.nomesAnteriores = nomesAnteriores;
	}

	public void setPais(Pais pais) {
		this.pais = pais;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVenueId(String venueId) {
		this.venueId = venueId;
	}
}
