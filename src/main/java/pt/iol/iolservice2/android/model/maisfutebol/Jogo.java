/*
 * Holds one football match: its competition context, teams, stadium, and scores at half time, full
 * time, extra time and penalties, plus a status and a live flag. getResultadoA and getResultadoB
 * choose between the full-time and extra-time scores using comProlongamento. setEstado turns a
 * status code into a Portuguese label through the nested Estado enum, so getEstado returns that
 * label rather than the code.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

public class Jogo extends ItemBase {
	private static final long serialVersionUID = 1L;
	/**
	 * Numeric match identifier, kept apart from the id that equals compares.
	 */
	private int matchId;
	private String canal;
	private Competicao competicao;
	private Epoca epoca;
	private Fase fase;

	/**
	 * Score fields stay 0 until set. getResultadoA and getResultadoB report the extra-time pair
	 * only when comProlongamento is true.
	 */
	private int resultadoFinalA;
	private int resultadoFinalB;
	private int resultadoTempoExtraA;
	private int resultadoTempoExtraB;
	private boolean comProlongamento;
	private int penaltiesA;
	private int penaltiesB;
	private int resultadoIntervaloA;
	private int resultadoIntervaloB;
	private String estado;
	private String jornada;
	private boolean aoVivo;
	private Equipa equipaA;
	private Equipa equipaB;
	private String assistencia;
	private Estadio estadio;
	private String tacticaA;
	private String tacticaB;
		
	public String getAssistencia() {
		return assistencia;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		
		Jogo other = (Jogo) obj;
		return this.getId().equals(other.getId());
	}	

	public void setAssistencia(String assistencia) {
		this.assistencia = assistencia;
	}

	public String getJornada() {
		return jornada;
	}

	public void setJornada(String jornada) {
		this.jornada = jornada;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estadoString) {
		// A null code leaves the current label untouched, while an unrecognised code clears it to
		// null.
		if(estadoString==null)
			return;
		
		// Each known code maps to its Estado label, so "PLAYED" is stored as "Finalizado" and
		// "FIXTURE" as "Marcado".
		if(estadoString.equals("PLAYING"))
			this.estado = Estado.PLAYING.getLabel();
		else if(estadoString.equals("FIXTURE"))
			this.estado = Estado.FIXTURE.getLabel();
		else if(estadoString.equals("POSTPONED"))
			this.estado = Estado.POSTPONED.getLabel();
		else if(estadoString.equals("SUSPENDED"))
			this.estado = Estado.SUSPENDED.getLabel();
		else if(estadoString.equals("PLAYED"))
			this.estado = Estado.PLAYED.getLabel();
		else if(estadoString.equals("CANCELLED"))
			this.estado = Estado.CANCELLED.getLabel();
		else
			this.estado = null;
	}

	public boolean isAoVivo() {
		return aoVivo;
	}

	public void setAoVivo(boolean aoVivo) {
		this.aoVivo = aoVivo;
	}

	public Competicao getCompeticao() {
		return competicao;
	}

	public void setCompeticao(Competicao competicao) {
		this.competicao = competicao;
	}

	public Equipa getEquipaA() {
		return equipaA;
	}

	public void setEquipaA(Equipa equipaA) {
		this.equipaA = equipaA;
	}

	public Equipa getEquipaB() {
		return equipaB;
	}

	public void setEquipaB(Equipa equipaB) {
		this.equipaB = equipaB;
	}

	public Epoca getEpoca() {
		return epoca;
	}

	public void setEpoca(Epoca epoca) {
		this.epoca = epoca;
	}

	public Estadio getEstadio() {
		return estadio;
	}

	public void setEstadio(Estadio estadio) {
		this.estadio = estadio;
	}

	public Fase getFase() {
		return fase;
	}

	public void setFase(Fase fase) {
		this.fase = fase;
	}

	public int getMatchId() {
		return matchId;
	}

	public void setMatchId(int matchId) {
		this.matchId = matchId;
	}

	public int getPenaltiesA() {
		return penaltiesA;
	}

	public void setPenaltiesA(int penaltiesA) {
		this.penaltiesA = penaltiesA;
	}

	public int getPenaltiesB() {
		return penaltiesB;
	}

	public void setPenaltiesB(int penaltiesB) {
		this.penaltiesB = penaltiesB;
	}
	
	/**
	 * Gives the score shown for team A. With comProlongamento true, full time 1-1 and extra time
	 * 2-1, this returns 2; with it false, it returns resultadoFinalA.
	 */
	public int getResultadoA() {
		if(isComProlongamento())
			return this.getResultadoTempoExtraA();
		return resultadoFinalA;
	}

	/**
	 * Mirrors getResultadoA for team B and uses the same comProlongamento flag.
	 */
	public int getResultadoB() {
		if(isComProlongamento())
			return this.getResultadoTempoExtraB();
		return resultadoFinalB;
	}

	public int getResultadoFinalA() {
		return resultadoFinalA;
	}

	public void setResultadoFinalA(int resultadoFinalA) {
		this.resultadoFinalA = resultadoFinalA;
	}

	public int getResultadoFinalB() {
		return resultadoFinalB;
	}

	public void setResultadoFinalB(int resultadoFinalB) {
		this.resultadoFinalB = resultadoFinalB;
	}

	public int getResultadoIntervaloA() {
		return resultadoIntervaloA;
	}

	public void setResultadoIntervaloA(int resultadoIntervaloA) {
		this.resultadoIntervaloA = resultadoIntervaloA;
	}

	public int getResultadoIntervaloB() {
		return resultadoIntervaloB;
	}

	public void setResultadoIntervaloB(int resultadoIntervaloB) {
		this.resultadoIntervaloB = resultadoIntervaloB;
	}

	public int getResultadoTempoExtraA() {
		return resultadoTempoExtraA;
	}

	public void setResultadoTempoExtraA(int resultadoTempoExtraA) {
		this.resultadoTempoExtraA = resultadoTempoExtraA;
	}

	public int getResultadoTempoExtraB() {
		return resultadoTempoExtraB;
	}

	public void setResultadoTempoExtraB(int resultadoTempoExtraB) {
		this.resultadoTempoExtraB = resultadoTempoExtraB;
	}

	public String getCanal() {
		return canal;
	}

	public void setCanal(String canal) {
		this.canal = canal;
	}

	public String getTacticaA() {
		return tacticaA;
	}

	public void setTacticaA(String tacticaA) {
		this.tacticaA = tacticaA;
	}

	public String getTacticaB() {
		return tacticaB;
	}

	public void setTacticaB(String tacticaB) {
		this.tacticaB = tacticaB;
	}

	public boolean isComProlongamento() {
		return comProlongamento;
	}

	public void setComProlongamento(boolean comProlongamento) {
		this.comProlongamento = comProlongamento;
	}

	/**
	 * Maps each match state to the Portuguese label shown to users, and toString returns that
	 * label.
	 */
	public enum Estado {
		FIXTURE("Marcado"),
		PLAYING("A decorrer"),
		PLAYED("Finalizado"),
		POSTPONED("Adiado"),
		SUSPENDED("Suspendido"),
		CANCELLED("Cancelado");
		
		/**
		 * Each enum constant is a single shared instance, so a setLabel call changes the label
		 * everywhere, including what setEstado stores afterwards.
		 */
		String label;
		
		/**
		 * Leaves label null; every constant declared here uses the labelled constructor instead.
		 */
		Estado(){}
		
		Estado(String label){
			setLabel(label);
		}
		
		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}
		
		@Override
		public String toString() {
			return getLabel();
		}
	}
}
