package pt.iol.iolservice2.android.model;

import java.util.List;

/**
 * Classe que representa uma Imagem (Multimedia do tipo IMAGEM), the image counterpart of Video.
 */
public class MultimediaImagem extends ItemBase {

	private static final long serialVersionUID = 1L;
	private String id2;
	private String texto;
	private String caminhoImagem;
	private String outroAutor;
	private int altura;
	private int largura;
	private String categoria;
	private String primeiraPalavraChave;
	private List<String> palavrasChave;
	private List<String> palavrasChaveControlo;

	public void setId2(String id2) {
		this.id2 = id2;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getCaminhoImagem() {
		return caminhoImagem;
	}

	public void setCaminhoImagem(String caminhoImagem) {
		this.caminhoImagem = caminhoImagem;
	}

	/**
	 * An image's cover is caminhoImagem, as for Video.
	 */
	@Override
	public boolean containsCapa() {
		return caminhoImagem != null;
	}

	public String getOutroAutor() {
		return outroAutor;
	}

	public void setOutroAutor(String outroAutor) {
		this.outroAutor = outroAutor;
	}

	public int getAltura() {
		return altura;
	}

	public void setAltura(int altura) {
		this.altura = altura;
	}

	public int getLargura() {
		return largura;
	}

	public void setLargura(int largura) {
		this.largura = largura;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setPrimeiraPalavraChave(String primeiraPalavraChave) {
		this.primeiraPalavraChave = primeiraPalavraChave;
	}

	/**
	 * Sets categoria as Video does: "Desporto" if the list contains "maisfutebol", otherwise the
	 * first keyword. The list must not be null or empty.
	 */
	public void setPalavrasChave(List<String> palavrasChave) {
		this.palavrasChave = palavrasChave;
		if (palavrasChave.contains("maisfutebol")) {
			this.categoria = "Desporto";
		} else {
			this.categoria = palavrasChave.get(0);
		}
	}

	public void setPalavrasChaveControlo(List<String> palavrasChaveControlo) {
		this.palavrasChaveControlo = palavrasChaveControlo;
	}
}
