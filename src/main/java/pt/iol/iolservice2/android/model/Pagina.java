/*
 * Models a page as a list of Painel panels, each holding a list of Destaque highlights, so data
 * flows from page to panel to highlight. A Destaque holds at most one reference for each kind of
 * content (Programa, TimeLine, Artigo, Galeria, Video), and its contains* methods report which are
 * non-null so callers can branch on them. setPaineis and setDestaques store the caller's list
 * itself. A Destaque also derives two flags from its own data: isLive from its control keywords
 * and isWebLink from its path.
 */
package pt.iol.iolservice2.android.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Programa;

/**
 * Classe que guarda os painéis de uma página
 */
public class Pagina extends ItemBase {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty list, so getPaineis returns null only if setPaineis was given null.
	 */
	private List<Painel> paineis = new ArrayList<Painel>();
	
	
	public List<Painel> getPaineis() {
		return paineis;
	}

	public void setPaineis(List<Painel> paineis) {
		this.paineis = paineis;
	}

	
	/**
	 * Classe interna que modeliza um Destaque
	 */
	public static class Destaque extends ItemBase{
		private static final long serialVersionUID = 1L;
		
		private Programa programa;
		private TimeLine timeLine;
		private String anteTitulo;
		private String texto;
		private Artigo artigo;
		private Galeria galeria;
		private Video video;
		private int listPosition;
		private List<String> palavrasChaveControlo;
		private String caminho;
		/**
		 * Set only through the Destaque(boolean) constructor and never changed afterwards, because
		 * no setter exists.
		 */
		private boolean isAd = false;

		public Destaque() {
			
		}
		
		public Destaque(boolean isAd) {
			this.isAd = isAd;
		}
		
		public boolean isAd() {
			return isAd;
		}

		public String getAnteTitulo() {
			return anteTitulo;
		}

		public void setAnteTitulo(String anteTitulo) {
			this.anteTitulo = anteTitulo;
		}

		public String getTexto() {
			return texto;
		}

		public void setTexto(String texto) {
			this.texto = texto;
		}

		public Programa getPrograma() {
			return programa;
		}

		public void setPrograma(Programa programa) {
			this.programa = programa;
		}
		
		public Video getVideo() {
			return video;
		}

		public void setVideo(Video video) {
			this.video = video;
		}
		
		public boolean containsPrograma() {
			return programa != null;
		}
		
		public boolean containsTimeLine() {
			return timeLine != null;
		}
		
		public boolean containsVideo() {
			return video != null;
		}
		
		public boolean containsArtigo() {
			return artigo != null;
		}
		
		public boolean containsGaleria() {
			return galeria != null;
		}

		public void setListPosition(int listPosition) {
			this.listPosition = listPosition;
		}
		
		public int getListPosition() {
			return listPosition;
		}

		public TimeLine getTimeLine() {
			return timeLine;
		}

		public void setTimeLine(TimeLine timeLine) {
			this.timeLine = timeLine;
		}

		public Artigo getArtigo() {
			return artigo;
		}

		public void setArtigo(Artigo artigo) {
			this.artigo = artigo;
		}
		
		public Galeria getGaleria() {
			return galeria;
		}

		public void setGaleria(Galeria galeria) {
			this.galeria = galeria;
		}

		public List<String> getPalavrasChaveControlo() {
			return palavrasChaveControlo;
		}

		public void setPalavrasChaveControlo(List<String> palavrasChaveControlo) {
			this.palavrasChaveControlo = palavrasChaveControlo;
		}

		/**
		 * True only when the control keyword list is non-null and contains the exact,
		 * case-sensitive string "livehp"; a null or empty list gives false.
		 */
		public boolean isLive() {
			if(palavrasChaveControlo != null && palavrasChaveControlo.size() > 0 && palavrasChaveControlo.contains("livehp")){
				return true;
			}
			return false;
		}

		public String getCaminho() {
			return caminho;
		}

		public void setCaminho(String caminho) {
			this.caminho = caminho;
		}

	    /**
	     * True when caminho is non-empty and starts with "http", which also matches paths starting
	     * with "https"; a relative path such as "/a/b" gives false.
	     */
	    public boolean isWebLink() {
	    	if(!TextUtils.isEmpty(caminho) && caminho.startsWith("http")){
	    		return true;
	    	}
	    	return false;
	    }
	}
	
	/**
	 * Classe interna que modeliza um Painel
	 */
	public static class Painel extends ItemBase{
		
		private static final long serialVersionUID = 1L;
		
		private List<Destaque> destaques;

		public Painel(){
			super();
			// The id is the current time in milliseconds written as a string, so two panels
			// created in the same millisecond get the same id.
			setId(""+new Date().getTime());
			setDestaques(new ArrayList<Destaque>());
		}
		
		public Painel(String titulo){
			this();
			setTitulo(titulo);
		}
		public List<Destaque> getDestaques() {
			return destaques;
		}

		/**
		 * Declared final because the constructor calls it; a subclass override would otherwise run
		 * before that subclass is initialised.
		 */
		public final void setDestaques(List<Destaque> destaques) {
			this.destaques = destaques;
		}

	}
}
