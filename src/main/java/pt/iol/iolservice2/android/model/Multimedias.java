/*
 * Media item on ItemBase holding keywords, an absolute path and a media type, each stored as given
 * with nothing derived. Artigo and Galeria keep lists of these objects.
 */
package pt.iol.iolservice2.android.model;

import java.util.List;

/**
 *
 * Objecto Multimedias
 * 
 */
public class Multimedias extends ItemBase {

	private static final long serialVersionUID = 1L;
	private List<String> palavrasChave;
	private String caminhoAbsoluto;
	private String tipoMultimedia;


	public List<String> getPalavrasChave() {
		return palavrasChave;
	}

	public void setPalavrasChave(List<String> palavrasChave) {
		this.palavrasChave = palavrasChave;
	}

	public String getCaminhoAbsoluto() {
		return caminhoAbsoluto;
	}

	public void setCaminhoAbsoluto(String caminhoAbsoluto) {
		this.caminhoAbsoluto = caminhoAbsoluto;
	}

	public String getTipoMultimedia() {
		return tipoMultimedia;
	}

	/**
	 * Stores the value unchanged, without the checks against "IMAGEM" and "VIDEO" that Capa's
	 * setter makes.
	 */
	public void setTipoMultimedia(String tipoMultimedia) {
		this.tipoMultimedia = tipoMultimedia;
	}
}
