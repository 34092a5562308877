package pt.iol.iolservice2.android.model;

/**
 * Objecto Personalidade: a person with a name and a photo.
 */
public class Personalidade extends ItemBase {

	private static final long serialVersionUID = 1L;
	private String nome;
	private Foto foto;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Foto getFoto() {
		return foto;
	}

	public void setFoto(Foto foto) {
		this.foto = foto;
	}
}
