/*
 * Holds one competition's data as a serializable bean, with equality and hashing keyed only on id
 * so instances can be matched in lists and hash-based collections. The paging counters paginaTop
 * and paginaBottom are plain state that callers read and update, and the no-arg constructor starts
 * both at 1.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import java.io.Serializable;

public class Competicao implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String classe;
	private String clubeOuSelecao;
	private String competitionId;
	private String formato;
	private String nome;
	private Pais pais;
	private boolean showClassificacao;
	private int paginaTop;
	private int paginaBottom;
	private String imagemId;
	
	public Competicao() {
		super();
		this.paginaBottom = 1;
		this.paginaTop = 1;
	}

	/**
	 * Sets only id and nome, so the paging counters stay at the int default 0 rather than the 1
	 * that the no-arg constructor sets.
	 */
	public Competicao(String id, String nome) {
		this.setId(id);
		this.setNome(nome);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj != null) {
			Competicao comp = (Competicao) obj;
			if(comp.getId()!=null) {
				return comp.getId().equals(this.getId());
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getId() != null ? getId().hashCode() : 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClasse() {
		return classe;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}

	public String getClubeOuSelecao() {
		return clubeOuSelecao;
	}

	public void setClubeOuSelecao(String clubeOuSelecao) {
		this.clubeOuSelecao = clubeOuSelecao;
	}

	public String getCompetitionId() {
		return competitionId;
	}

	public void setCompetitionId(String competitionId) {
		this.competitionId = competitionId;
	}

	public String getFormato() {
		return formato;
	}

	public void setFormato(String formato) {
		this.formato = formato;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Pais getPais() {
		return pais;
	}

	public void setPais(Pais pais) {
		this.pais = pais;
	}

	public boolean isShowClassificacao() {
		return showClassificacao;
	}

	public void setShowClassificacao(boolean showClassificacao) {
		this.showClassificacao = showClassificacao;
	}

	public int getPaginaTop() {
		return paginaTop;
	}

	public void setPaginaTop(int paginaTop) {
		this.paginaTop = paginaTop;
	}

	public int getPaginaBottom() {
		return paginaBottom;
	}

	public void setPaginaBottom(int paginaBottom) {
		this.paginaBottom = paginaBottom;
	}

	public String getImagemId() {
		return imagemId;
	}

	public void setImagemId(String imagemId) {
		this.imagemId = imagemId;
	}
	
}
