/*
 * Represents a programme as an ItemBase carrying text fields, a list of videos, flags and three
 * nested enums for category, genre and age rating. Each enum constant carries a display label that
 * toString returns, so string conversion shows the label instead of the constant name. Equality
 * uses only the id. contains(String) checks a string against Categoria constant names.
 */
package pt.iol.iolservice2.android.model.tvi;

import java.util.List;

import pt.iol.iolservice2.android.model.ItemBase;
import pt.iol.iolservice2.android.model.Video;

public class Programa extends ItemBase {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Anything that is not a Programa, null included, is unequal, and a Programa whose own id is
	 * null never equals anything.
	 */
	@Override
	public boolean equals(Object o){
		if(!(o instanceof Programa))
			return false;
		return (getId()!=null && getId().equals(((Programa) o).getId()));
	}
	
	public enum Categoria {
		CONCURSO("Concurso"), DESPORTO("Desporto"), ENTRETENIMENTO("Entretenimento"), ARTE_CULTURA("Arte e Cultura"), ENTREVISTA_DEBATE("Entrevista ou Debate"), TECNOLOGIA("Tecnologia"), FILME("Filme"), DOCUMENTARIO("Documentário"), INFANTIL(
				"Infantil"), INFORMACAO("Informação"), MUSICAL("Musical"), NACIONAL_OUTROS("Nacional - outros"), NOVELA_INTERNACIONAL("Novela internacional"), NOVELA_NACIONAL("Novela nacional"), RELIGIOSO(
				"Religioso"), SERIE_INTERNACIONAL("Série internacional"), SERIE_NACIONAL("Série nacional"), TALK_SHOW("Talk show"), OUTROS("Outros");

		String label;

		Categoria(String label) {
			// When a null label is passed, it falls back to "Outros"; otherwise the given label is
			// kept.
			if (label == null) {
				this.label = "Outros";
			} else {
				this.label = label;
			}
		}

		public String getLabel() {
			return label;
		}

		/**
		 * Returns the label, so concatenating ARTE_CULTURA gives "Arte e Cultura" rather than
		 * "ARTE_CULTURA".
		 */
		@Override
		public String toString(){
			return getLabel();
		}
	}

	public enum Genero {
		DRAMA("Drama"), COMEDIA("Comédia"), TERROR("Terror"), ROMANCE("Romance"), EROTICO("Erótico"), SUSPENSE("Suspense"), AVENTURA("Aventura"), INFANTIL("Infantil"), ENTRETENIMENTO("Entretenimento"), ACAO("Ação"), OUTRO("Outro");

		String label;

		Genero(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		@Override
		public String toString(){
			return getLabel();
		}
	}

	public enum ClassificacaoEtaria {
		/**
		 * The labels differ from the constant names. For example, CLASS_16 shows "16AP".
		 */
		CLASS_TODOS("Todos"), CLASS_10AP("10AP"), CLASS_12AP("12AP"), CLASS_16("16AP"), CLASS_18("18AP");

		String label;

		ClassificacaoEtaria(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		@Override
		public String toString(){
			return getLabel();
		}
	}

	private Categoria categoria;
	private String sinopse;
	private Genero genero;
	private ClassificacaoEtaria classificacaoEtaria;
	private String texto;
	/**
	 * Defaults to true, so episode numbers are shown unless a caller turns this off.
	 */
	private boolean showNumeroEpisodio = true;
	private List<Video> videos;
	private boolean exclusivo;

	public Categoria getCategoria() {
		return categoria;
	}

	public void setCategoria(Categoria categoria) {
		this.categoria = categoria;
	}

	public String getSinopse() {
		return sinopse;
	}

	public void setSinopse(String sinopse) {
		this.sinopse = sinopse;
	}

	public Genero getGenero() {
		return genero;
	}

	public void setGenero(Genero genero) {
		this.genero = genero;
	}

	public ClassificacaoEtaria getClassificacaoEtaria() {
		return classificacaoEtaria;
	}

	public void setClassificacaoEtaria(ClassificacaoEtaria classificacaoEtaria) {
		this.classificacaoEtaria = classificacaoEtaria;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public boolean showNumeroEpisodio() {
		return showNumeroEpisodio;
	}

	public void setShowNumeroEpisodio(boolean showNumeroEpisodio) {
		this.showNumeroEpisodio = showNumeroEpisodio;
	}

	public List<Video> getVideos() {
		return videos;
	}

	public void setVideos(List<Video> videos) {
		this.videos = videos;
	}

	/**
	 * False for both a null list and an empty one.
	 */
	public boolean containsVideos() {
		return (videos != null && !videos.isEmpty());
	}

	public boolean isExclusivo() {
		return exclusivo;
	}

	public void setExclusivo(boolean exclusivo) {
		this.exclusivo = exclusivo;
	}

	/**
	 * Matches cat case-sensitively against Categoria constant names, not labels, and ignores this
	 * object's own categoria. "FILME" returns true, while "Filme" or null returns false.
	 */
	public boolean contains(String cat){
		for(Categoria c:Categoria.values()){
			if(c.name().equals(cat)){
				return true;
			}
		}
		return false;
	}

}
