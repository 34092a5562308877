package pt.iol.iolservice2.android.model;

/**
 * Objecto Autor. The photo of the author is kept as the inherited capa.
 */
public class Autor extends ItemBase {

	private static final long serialVersionUID = 1L;
	private String nome;
	private String email;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
