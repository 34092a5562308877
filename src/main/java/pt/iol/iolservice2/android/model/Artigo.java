/*
 * Article model built on ItemBase's id, title and date, holding body text, author, keywords,
 * galleries and media lists. setPalavrasChave also fills categoria from the keywords. getRodape
 * joins the author (or "Adicionado ") with elapsed-time text from the nested TimeUtils, measured
 * from ItemBase's longDate to the current time. Two articles are equal when their ids are equal.
 */
package pt.iol.iolservice2.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Objecto Artigo
 * 
 */
public class Artigo extends ItemBase {

	private static final long serialVersionUID = 1L;
	private String fonte;
	private String texto;
	private String conteudo;
	private Autor autor;
	private Personalidade personalidade;
	private String visitas;
	private Video video;
	private String categoria;
	/**
	 * Holds whatever was last set; nothing in this class updates it from multimediaVideos.
	 */
	private int multimediaVideoCount = 0;

	private List<Autor> autores;

	private String caminho;

	private String caminhoAbsoluto;

	private List<Galeria> galerias;

	private String palavraChaveControlo;
	private List<String> palavrasChave;
	private List<String> palavrasChaveControlo;

	/**
	 * Starts as an empty list, while the other lists stay null until their setters run.
	 */
	private List<Artigo> artigosRelacionados = new ArrayList<Artigo>();

	private ArrayList<Multimedias> multimedias;

	// Multimedias videos
	private ArrayList<Video> multimediaVideos;

	/**
	 * Equality is by id alone: the argument is cast to Artigo, so it must be one, and this
	 * article's id must be set.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else {
			Artigo a = (Artigo) o;
			return this.getId().equals(a.getId());
		}
	}

	public String getFonte() {
		return fonte;
	}

	public void setFonte(String fonte) {
		this.fonte = fonte;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getConteudo() {
		return conteudo;
	}

	public void setConteudo(String conteudo) {
		this.conteudo = conteudo;
	}

	public List<Artigo> getArtigosRelacionados() {
		return artigosRelacionados;
	}

	public void setArtigosRelacionados(List<Artigo> artigosRelacionados) {
		this.artigosRelacionados = artigosRelacionados;
	}

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public boolean hasVideo() {
		return video != null;
	}

	public Autor getAutor() {
		return autor;
	}

	public void setAutor(Autor autor) {
		this.autor = autor;
	}

	public List<Autor> getAutores() {
		return autores;
	}

	public void setAutores(List<Autor> autores) {
		this.autores = autores;
	}
	
	public Personalidade getPersonalidade() {
		return personalidade;
	}
	
	public void setPersonalidade(Personalidade personalidade) {
		this.personalidade = personalidade;
	}

	/**
	 * Builds the footer from "Por " plus the author name, or "Adicionado " when there is no
	 * author, followed by the elapsed-time text, which starts with its own space. Example: an
	 * author named Ana and an item dated 25 hours ago give "Por Ana há 1 dia", which the replace
	 * then turns into "Por Ana ontem". With longDate still 0 the time is counted from the epoch.
	 */
	public String getRodape() {
		String rodape = "";
		if (autor != null) {
			rodape += "Por " + autor.getNome();
		} else {
			rodape += "Adicionado ";
		}
		rodape += TimeUtils.millisToLongDHMS(System.currentTimeMillis() - getLongDate());
		
		// Only the one-day text is rewritten; "há 10 dias" does not contain "há 1 dia" and is left
		// alone.
		rodape = rodape.replace("há 1 dia", "ontem");
		
		return rodape;
	}

	public String getCaminho() {
		return caminho;
	}

	public void setCaminho(String caminho) {
		this.caminho = caminho;
	}

	public String getCaminhoAbsoluto() {
		return caminhoAbsoluto;
	}

	public void setCaminhoAbsoluto(String caminhoAbsoluto) {
		this.caminhoAbsoluto = caminhoAbsoluto;
	}

	public List<Galeria> getGalerias() {
		return galerias;
	}

	public void setGalerias(List<Galeria> galerias) {
		this.galerias = galerias;
	}

	/**
	 * Gives the same result as hasVideo.
	 */
	public boolean containsVideo() {
		if (video != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * An empty gallery list counts the same as no list.
	 */
	public boolean containsGaleria() {
		if (galerias != null && galerias.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public String getVisitas() {
		return visitas;
	}

	public void setVisitas(String visitas) {
		this.visitas = visitas;
	}

	public String getPalavraChaveControlo() {
		return palavraChaveControlo;
	}

	public void setPalavraChaveControlo(String palavraChaveControlo) {
		this.palavraChaveControlo = palavraChaveControlo;
	}

	public List<String> getPalavrasChave() {
		return palavrasChave;
	}

	/**
	 * Sets categoria to "Desporto" if any keyword is "maisfutebol", otherwise to the first
	 * keyword. The list must be non-null and non-empty, because contains and get(0) are called on
	 * it.
	 */
	public void setPalavrasChave(List<String> palavrasChave) {
		this.palavrasChave = palavrasChave;
		if (palavrasChave.contains("maisfutebol")) {
			categoria = "Desporto";
		} else {
			categoria = palavrasChave.get(0);
		}
	}

	public List<String> getPalavrasChaveControlo() {
		return palavrasChaveControlo;
	}

	public void setPalavrasChaveControlo(List<String> palavrasChaveControlo) {
		this.palavrasChaveControlo = palavrasChaveControlo;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public ArrayList<Multimedias> getMultimedias() {
		return multimedias;
	}

	public void setMultimedias(ArrayList<Multimedias> multimedias) {
		this.multimedias = multimedias;
	}

	public int getMultimediaVideoCount() {
		return multimediaVideoCount;
	}

	public void setMultimediaVideoCount(int multimediaVideoCount) {
		this.multimediaVideoCount = multimediaVideoCount;
	}

	public ArrayList<Video> getMultimediaVideos() {
		return multimediaVideos;
	}

	public void setMultimediaVideos(ArrayList<Video> multimediaVideos) {
		this.multimediaVideos = multimediaVideos;
	}

	/**
	 * Returns "" rather than null when there are no keywords.
	 */
	public String getPrimeiraPalavraChave() {
		String palavraChave = "";

		if (palavrasChave != null && !this.palavrasChave.isEmpty()) {
			palavraChave = palavrasChave.get(0);
		}
		return palavraChave;
	}

	/**
	 * Needs at least two keywords; otherwise returns "".
	 */
	public String getSegundaPalavraChave() {
		String segundaPalavraChave = "";

		if (palavrasChave != null && this.palavrasChave.size()>1) {
			segundaPalavraChave = palavrasChave.get(1);
		}
		return segundaPalavraChave;

	}

	/**
	 * Turns a duration in milliseconds into Portuguese relative-time text, using only the largest
	 * whole unit.
	 */
	public static class TimeUtils {
		private TimeUtils() {
		}

		public static final long SECONDS = 60;
		public static final long MINUTES = 60;
		public static final long HOURS = 24;

		public static final long ONE_SECOND = 1000;
		/**
		 * ONE_MINUTE is 60000 ms, ONE_HOUR 3600000 ms and ONE_DAY 86400000 ms.
		 */
		public static final long ONE_MINUTE = ONE_SECOND * MINUTES;
		public static final long ONE_HOUR = ONE_MINUTE * MINUTES;
		public static final long ONE_DAY = ONE_HOUR * HOURS;

		/**
		 * A duration under one minute, including a negative one, gives " agora". Otherwise exactly
		 * one unit is chosen: days if at least a day, else hours if at least an hour, else
		 * minutes, rounded down, with "s" added when the count exceeds 1. Example: 9000000 ms is
		 * 2.5 hours, so temp is 2 and the result is " há 2 horas"; 90000 ms gives " há 1 minuto".
		 */
		public static String millisToLongDHMS(long duration) {
			StringBuffer res = new StringBuffer();
			if (duration < ONE_MINUTE) {
				return " agora";
			} else {
				long temp = 0;
				String dia = "";
				String hora = "";
				String minuto = "";
				if (duration >= ONE_DAY) {
					temp = duration / ONE_DAY;
					if (temp > 0) {
						res.append(temp).append(" dia").append(temp > 1 ? "s" : dia);
					}
				} else if (duration >= ONE_HOUR) {
					temp = duration / ONE_HOUR;
					if (temp > 0) {
						res.append(temp).append(" hora").append(temp > 1 ? "s" : hora);
					}
				} else {
					temp = duration / ONE_MINUTE;
					if (temp > 0) {
						res.append(temp).append(" minuto").append(temp > 1 ? "s" : minuto);
					}
				}
				return " há " + res.toString();
			}
		}
	}
}
