/*
 * Serializable wrapper that holds one Artigo under detalhes, read and written through its getter
 * and setter.
 */
package pt.iol.iolservice2.android.model;

import java.io.Serializable;

/**
 * Objecto Artigo Popular 
 * 
 */
public class ArtigoPopular implements Serializable{

	private static final long serialVersionUID = 1L;
	private Artigo detalhes;
	
	
	public Artigo getDetalhes() {
		return detalhes;
	}
	public void setDetalhes(Artigo detalhes) {
		this.detalhes = detalhes;
	}
}
