/*
 * Cover data attached to an ItemBase through setCapa, adding a media-type string and a path to the
 * inherited id, title and date fields, with the type passed through the setter below.
 */
package pt.iol.iolservice2.android.model;

/**
 * Objecto Capa
 * 
 */
public class Capa extends ItemBase{
	
	private static final long serialVersionUID = 1L;
	private String tipoMultimedia;
	private String caminho;
	
	public String getTipoMultimedia() {
		return tipoMultimedia;
	}
	/**
	 * Every value, null included, is stored with the same text.
	 */
	public void setTipoMultimedia(String tipoMultimedia) {
		if ("IMAGEM".equals(tipoMultimedia)) {
			this.tipoMultimedia = "IMAGEM";
		} else if ("VIDEO".equals(tipoMultimedia)) {
			this.tipoMultimedia = "VIDEO";
		} else {
			this.tipoMultimedia = tipoMultimedia;
		}	
	}
	public String getCaminho() {
		return caminho;
	}
	public void setCaminho(String caminho) {
		this.caminho = caminho;
	}			
}
