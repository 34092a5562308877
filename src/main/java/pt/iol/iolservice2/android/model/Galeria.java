/*
 * Gallery model on ItemBase with a summary, another author, keywords, a derived category and a
 * list of Multimedias. setPalavrasChave fills categoria, which starts as "Outros", and
 * setMultimedias stores a copy of the list it receives.
 */
package pt.iol.iolservice2.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Objecto Galeria que contem os metodos do seu getters the setters
 * 
 */
public class Galeria extends ItemBase implements Serializable {

	private static final long serialVersionUID = 1L;
	private String resumo;
	private String outroAutor;

	private List<String> palavrasChave;
	/**
	 * Remains the value when setPalavrasChave receives an empty list, since that branch does not
	 * assign categoria.
	 */
	private String categoria = "Outros";
	private String palavraChaveControlo;
	private List<String> palavrasChaveControlo;

	private ArrayList<Multimedias> multimedias;

	/**
	 * Filled only through its own setter; setPalavrasChave does not touch it.
	 */
	private String primeiraPalavraChave;
	private int tamanho;

	public String getOutroAutor() {
		return outroAutor;
	}

	public void setOutroAutor(String outroAutor) {
		this.outroAutor = outroAutor;
	}

	public String getResumo() {
		return resumo;
	}

	public void setResumo(String resumo) {
		this.resumo = resumo;
	}

	public List<String> getPalavrasChave() {
		return palavrasChave;
	}

	/**
	 * Checks in order: "maisfutebol" anywhere gives "Desporto"; an empty list gets "Outros"
	 * appended while categoria keeps its current value; otherwise the first keyword becomes the
	 * category. The list is kept by reference, so the appended "Outros" also appears in the
	 * caller's list, which must be mutable and non-null.
	 */
	public void setPalavrasChave(List<String> palavrasChave) {
		this.palavrasChave = palavrasChave;

		if (palavrasChave.contains("maisfutebol")) {
			categoria = "Desporto";
		} else if (palavrasChave.size() == 0) {
			palavrasChave.add("Outros");
		} else {
			categoria = palavrasChave.get(0);
		}
	}

	public String getPalavraChaveControlo() {
		return palavraChaveControlo;
	}

	public void setPalavraChaveControlo(String palavraChaveControlo) {
		this.palavraChaveControlo = palavraChaveControlo;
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

	public String getPrimeiraPalavraChave() {
		return primeiraPalavraChave;
	}

	public void setPrimeiraPalavraChave(String primeiraPalavraChave) {
		this.primeiraPalavraChave = primeiraPalavraChave;
	}

	public ArrayList<Multimedias> getMultimedias() {
		return multimedias;
	}

	public void setMultimedias(ArrayList<Multimedias> multimedias) {
		// Copies the list so later changes to the caller's list do not reach this gallery; a null
		// argument makes the ArrayList constructor throw.
		this.multimedias = new ArrayList<Multimedias>(multimedias);
	}

	/**
	 * True for any non-null list, an empty one included.
	 */
	public boolean containsMultimedia() {
		if (multimedias != null) {
			return true;
		} else {
			return false;
		}
	}

	public int getTamanho() {
		return tamanho;
	}

	public void setTamanho(int tamanho) {
		this.tamanho = tamanho;
	}

}
