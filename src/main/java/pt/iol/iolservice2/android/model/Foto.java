package pt.iol.iolservice2.android.model;

/**
 * Objecto Foto. caminho is the absolute image path.
 */
public class Foto extends ItemBase {

	private static final long serialVersionUID = 1L;
	private String caminho;

	public String getCaminho() {
		return caminho;
	}

	public void setCaminho(String caminho) {
		this.caminho = caminho;
	}
}
