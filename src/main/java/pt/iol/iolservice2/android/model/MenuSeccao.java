/*
 * Menu section entry on ItemBase holding position, colour and section as strings.
 */
package pt.iol.iolservice2.android.model;

/**
 * Objecto MenuSeccao
 * 
 */
public class MenuSeccao extends ItemBase{

	private static final long serialVersionUID = 1L;
	private String posicao;
	private String cor;
	private String seccao;
	
	public String getSeccao() {
		return seccao;
	}
	public void setSeccao(String seccao) {
		this.seccao = seccao;
	}

	public String getPosicao() {
		return posicao;
	}
	public void setPosicao(String posicao) {
		this.posicao = posicao;
	}
	/**
	 * The colour is read with getColor but written with setCor; both use field cor.
	 */
	public String getColor() {
		return cor;
	}
	public void setCor(String cor) {
		this.cor = cor;
	}
}
