/*
 * Holds a country's areaId, flag, name, country code and oldId as text, set through setters only;
 * Equipa and Estadio each refer to one.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

/**
 * Country of a competition, team or stadium.
 */
public class Pais extends ItemBase {
	private static final long serialVersionUID = 1L;
	private String areaId;
	private String bandeira;
	private String nome;
	/**
	 * codigoPais and areaId are separate values; neither is derived from the other.
	 */
	private String codigoPais;
	private String oldId;

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setCodigoPais(String codigoPais) {
		this.codigoPais = codigoPais;
	}

	public void setOldId(String oldId) {
		this.oldId = oldId;
	}
}
