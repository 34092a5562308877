package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

/**
 * Group of a phase; the winning team is kept as text.
 */
public class Grupo extends ItemBase {
	private static final long serialVersionUID = 1L;
	private String groupId;
	private String nome;
	private String equipaVencedora;

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setEquipaVencedora(String equipaVencedora) {
		this.equipaVencedora = equipaVencedora;
	}
}
