/*
 * Represents an episode as an ItemBase with a sinopse, a number and optional links to its
 * Programa, Temporada and Video. Each contains method reports whether the matching link is
 * non-null. Equality uses only the id.
 */
package pt.iol.iolservice2.android.model.tvi;

import pt.iol.iolservice2.android.model.ItemBase;
import pt.iol.iolservice2.android.model.Video;

public class Episodio extends ItemBase {

	private static final long serialVersionUID = 1L;

	private String sinopse;
	private Programa programa;
	private Video video;
	private Temporada temporada;

	private int numero;

	@Override
	public boolean equals(Object o){
		// The argument is cast to Episodio before its id is checked. An argument whose id is null
		// is never equal, and neither is a null argument.
		if(o!=null&&((Episodio)o).getId()!=null){
			Episodio e = (Episodio) o;
			return e.getId().equals(getId());
		}else{
			return false;
		}
	}

	public String getSinopse() {
		return sinopse;
	}

	public void setSinopse(String sinopse) {
		this.sinopse = sinopse;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public Temporada getTemporada() {
		return temporada;
	}

	public void setTemporada(Temporada temporada) {
		this.temporada = temporada;
	}

	public boolean containsTemporada(){
		return (temporada != null);
	}

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	/**
	 * Reports only whether a Video object is attached; it does not inspect the video's contents.
	 */
	public boolean containsVideo(){
		return (video != null);
	}

	public Programa getPrograma() {
		return programa;
	}

	public void setPrograma(Programa programa) {
		this.programa = programa;
	}

	public boolean containsPrograma(){
		return (programa != null);
	}
}
