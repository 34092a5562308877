/*
 * Wraps one piece of content (Artigo, Video, Galeria or MultimediaImagem) together with a Tipo tag
 * that says which field to read. Each typed constructor sets exactly that payload and the matching
 * Tipo, so a caller switches on getTipo and then calls the matching getter. The no-argument
 * constructor leaves tipo and all payloads null. The setters don't keep tipo and payload in step,
 * so setting a payload later doesn't change the tag.
 */
package pt.iol.iolservice2.android.model;

import java.io.Serializable;

/**
 * Classe que modeliza uma Publicação -- artigo, video, galeria ou imagem
 */
public class Publicacao  extends ItemBase implements Serializable {
	
	private Tipo tipo;
	private Artigo artigo;
	private Video video;
	private Galeria galeria;
	private MultimediaImagem multimediaImagem;

	public Publicacao() {
		super();
	}

	public Publicacao(Artigo artigo) {
		super();
		setArtigo(artigo);
		setTipo(Tipo.ARTIGO);
	}
	
	public Publicacao(Galeria galeria) {
		super();
		setGaleria(galeria);
		setTipo(Tipo.GALERIA);
	}
	
	public Publicacao(Video video) {
		super();
		setVideo(video);
		setTipo(Tipo.VIDEO);
	}
	
	public Publicacao(MultimediaImagem imagem) {
		super();
		setMultimediaImagem(imagem);
		setTipo(Tipo.IMAGEM);
	}

	public MultimediaImagem getMultimediaImagem() {
		return multimediaImagem;
	}

	public void setMultimediaImagem(MultimediaImagem multimediaImagem) {
		this.multimediaImagem = multimediaImagem;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public Galeria getGaleria() {
		return galeria;
	}

	public void setGaleria(Galeria galeria) {
		this.galeria = galeria;
	}

	public Artigo getArtigo() {
		return artigo;
	}

	public void setArtigo(Artigo artigo) {
		this.artigo = artigo;
	}

	public Tipo getTipo() {
		return tipo;
	}

	public void setTipo(Tipo tipo) {
		this.tipo = tipo;
	}
	
	/**
	 * Enumerado utilizado para identificar o tipo de Publicacao em questão 
	 */
	public enum Tipo {
		
	    ARTIGO("Artigo"),
	    VIDEO("MultimediaVideo"),
	    IMAGEM("MultimediaImagem"),
	    GALERIA("Galeria");
	    
	    /**
	     * Each label is a mutable field on a shared enum constant, so setTitulo changes it for
	     * every user of that constant; VIDEO's label is "MultimediaVideo", not "Video".
	     */
	    String titulo;
	    
	    private Tipo() {
		}
	    
		private Tipo(String t) {
			setTitulo(t);
		}

		public String getTitulo() {
			return titulo;
		}
		public void setTitulo(String titulo) {
			this.titulo = titulo;
		}
	}
}
