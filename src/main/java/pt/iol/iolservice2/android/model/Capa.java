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
	 * The argument must not be null because equals is called on it. Every value is stored with the
	 * same text.
	 */
	public void setTipoMultimedia(String tipoMultimedia) {
		if (tipoMultimedia.equals("IMAGEM")) {
			this.tipoMultimedia = "IMAGEM";
		} else if (tipoMultimedia.equals("VIDEO")) {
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
