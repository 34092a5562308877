/*
 * Holds one schedule as a list of Emissao entries together with text fields for the day and the
 * channel, a URLService and start and end millis. The list can be replaced with setProgramas or
 * extended one entry at a time with setPrograma. containsProgramas tells callers whether there is
 * anything to show.
 */
package pt.iol.iolservice2.android.model.tvi;

import java.io.Serializable;
import java.util.List;

import pt.iol.iolservice2.android.URLService;

public class Grelha implements Serializable {

	private static final long serialVersionUID = 1L;

	private String diaSemana;
	private String diaMes;
	private String canal;
	private List<Emissao> programas;
	private URLService url;
	
	private long dataInicio;
	private long dataFim;
	
	/**
	 * This constructor and the String one leave programas null, so setProgramas must come before
	 * setPrograma.
	 */
	public Grelha(){};
	
	public Grelha(String diaSemana){
		this.diaSemana = diaSemana;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes through setPrograma are visible to whoever
	 * supplied it.
	 */
	public Grelha(List<Emissao> programas){
		this.programas = programas;
	}
	
	public String getDiaSemana() {
		return diaSemana;
	}
	public void setDiaSemana(String diaSemana) {
		this.diaSemana = diaSemana;
	}
	public List<Emissao> getProgramas() {
		return programas;
	}
	public void setProgramas(List<Emissao> programas) {
		this.programas = programas;
	}
	/**
	 * Appends to the current list rather than replacing it. It needs a non-null programas list set
	 * earlier through the constructor or setProgramas.
	 */
	public void setPrograma(Emissao programa) {
		this.programas.add(programa);
	}
	/**
	 * False for both a null list and an empty one.
	 */
	public boolean containsProgramas(){
		return (programas != null && !programas.isEmpty());
	}
	
	public URLService getUrl() {
		return url;
	}

	public void setUrl(URLService url) {
		this.url = url;
	}

	public String getDiaMes() {
		return diaMes;
	}

	public void setDiaMes(String diaMes) {
		this.diaMes = diaMes;
	}

	public String getCanal() {
		return canal;
	}

	public void setCanal(String canal) {
		this.canal = canal;
	}

	public long getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(long dataInicio) {
		this.dataInicio = dataInicio;
	}

	public long getDataFim() {
		return dataFim;
	}

	public void setDataFim(long dataFim) {
		this.dataFim = dataFim;
	}

}
