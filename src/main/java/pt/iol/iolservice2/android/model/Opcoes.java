/*
 * Poll option on ItemBase whose vote and visit counts are kept as strings, plus an active flag.
 * The static comparator sorts options by their parsed vote counts.
 */
package pt.iol.iolservice2.android.model;

import java.util.Comparator;

/**
 * Objecto Opcoes 
 * 
 */
public class Opcoes extends ItemBase{
	
	private static final long serialVersionUID = 1L;
	private String numeroVotos;
	private String visitas;
	private boolean isActivo;
	
	public String getVisitas() {
		return visitas;
	}
	public void setVisitas(String visitas) {
		this.visitas = visitas;
	}
	public String getNumeroVotos() {
		return numeroVotos;
	}
	public void setNumeroVotos(String numeroVotos) {
		this.numeroVotos = numeroVotos;
	}
	public boolean isActivo() {
		return isActivo;
	}
	public void setActivo(boolean isActivo) {
		this.isActivo = isActivo;
	}
	
	/**
	 * Parses numeroVotos as int on each comparison and returns votos2 - votos1. For example, votes
	 * "12" and "5" give 5 - 12 = -7, so the 12-vote option sorts first. A null or non-numeric
	 * count throws NumberFormatException.
	 */
	public static Comparator<Opcoes> OpcoesNVotosComparator = new Comparator<Opcoes>() {  
		  
	@Override
	public int compare(Opcoes o1, Opcoes o2) {  
	   int votos1 = Integer.parseInt(o1.getNumeroVotos());  
	   int votos2 = Integer.parseInt(o2.getNumeroVotos());  
	  
	   /*Ordem decrescente de votos*/  
	   return votos2-votos1;  
	 }  
	};  
}
