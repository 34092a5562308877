/*
 * Describes one match event and turns a raw event code into a readable Portuguese line plus an
 * icon index. Setters fill tipo, convocado, equipaConvocado and descricao. setEquipas then stores
 * the two team names and runs setMyDescricao, which puts a composed text in front of descricao and
 * sets imageType to a Tipo ordinal. The private helpers build the player, player-and-team and
 * team-versus-team phrases from those fields, so the fields must be set before the description is
 * built.
 */
package pt.iol.iolservice2.android.model.maisfutebol;

import pt.iol.iolservice2.android.model.ItemBase;

public class Evento extends ItemBase {
	private static final long serialVersionUID = 1L;
	private String externalId;
	private String minuto;
	private String minutosExtra;
	private String tipo;
	private String descricao;
	/**
	 * Ordinal of a Tipo constant. It stays at 0, which is SEMTIPO, when tipo is null or not
	 * recognised.
	 */
	private int imageType;
	private String equipaA;
	private String equipaB;
	private String convocado;
	private String equipaConvocado;
	
	public String getExternalId() {
		return externalId;
	}
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	public String getMinuto() {
		return minuto;
	}
	public void setMinuto(String minuto) {
		// Appends an apostrophe as the minute mark, so "45" is stored as "45'" and a null argument
		// becomes "null'".
		this.minuto = minuto+"\'";
	}
	public String getMinutosExtra() {
		return minutosExtra;
	}
	public void setMinutosExtra(String minutosExtra) {
		this.minutosExtra = minutosExtra;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public int getImageType() {
		return imageType;
	}
	public void setImageType(int imageType) {
		this.imageType = imageType;
	}
	public String getEquipaA() {
		return equipaA;
	}
	public String getEquipaB() {
		return equipaB;
	}
	public void setEquipas(String equipaA, String equipaB) {
		this.equipaA = equipaA;
		this.equipaB = equipaB;
		// Re-runs the description build on the current descricao, so the team names must be stored
		// before it. Calling this more than once adds the composed text in front more than once.
		setMyDescricao(this.descricao);
	}
	public String getConvocado() {
		return convocado;
	}
	public void setConvocado(String convocado) {
		this.convocado = convocado;
	}
	public String getEquipaConvocado() {
		return equipaConvocado;
	}
	public void setEquipaConvocado(String equipaConvocado) {
		this.equipaConvocado = equipaConvocado;
	}
	
	/**
	 * Chooses a prefix and icon from tipo. Goals, cards, penalties and assists name convocado,
	 * substitutions also name equipaConvocado, and whistle events name both teams. Example: tipo
	 * "YELLOW_CARD", convocado "Silva" and descricao "Falta" give "Cartão amarelo para
	 * Silva\nFalta" and imageType 2 (CARTAO_AMARELO).
	 */
	public void setMyDescricao(String descricao) {
		String descricaoFull = null;
		if(tipo!=null) {
			if(tipo.equals("GOAL")) {
				descricaoFull = getStringJogador("GOOOOOOOOOOOOOLO de ");
				this.setImageType(Tipo.GOLO.ordinal());
			} else
				if(tipo.equals("YELLOW_CARD")) {
					descricaoFull = getStringJogador("Cartão amarelo para ");
					this.setImageType(Tipo.CARTAO_AMARELO.ordinal());
				} else
					if(tipo.equals("YELLOW_2CARD")) {
						descricaoFull = getStringJogador("Segundo cartão amarelo para ");				
						this.setImageType(Tipo.CARTAO_AMARELO_VERMELHO.ordinal());
					} else
						if(tipo.equals("RED_CARD")) {
							descricaoFull = getStringJogador("Cartão vermelho para ");	
							this.setImageType(Tipo.CARTAO_VERMELHO.ordinal());
						} else
							if(tipo.equals("SUB_IN")) {
								descricaoFull = getStringJogadorEquipa("Entra ");
								this.setImageType(Tipo.ENTRADA.ordinal());
							} else
								if(tipo.equals("SUB_OUT")) {
									descricaoFull = getStringJogadorEquipa("Sai ");
									this.setImageType(Tipo.SAIDA.ordinal());
								} else
									if(tipo.equals("OWN_GOAL")) {
										descricaoFull = getStringJogador("Autogolo de ");
										this.setImageType(Tipo.GOLO.ordinal());
									} else
										if(tipo.equals("PENALTY_GOAL")) {
											descricaoFull = getStringJogador("GOOOOOOOOOOOOOLO (penálti) de ");
											this.setImageType(Tipo.GOLO.ordinal());
										} else
											if(tipo.equals("ASSIST")) {
												descricaoFull = getStringJogador("Assistência para golo de ");
												this.setImageType(Tipo.SEMTIPO.ordinal());
											} else
												if(tipo.equals("PENALTY")) {
													descricaoFull = getStringJogador("Penálti assinalado - ");
													this.setImageType(Tipo.SEMTIPO.ordinal());
												} else
													if(tipo.equals("PENALTY_MISS")) {
														descricaoFull = getStringJogador("Penálti falhado - ");
														this.setImageType(Tipo.SEMTIPO.ordinal());
													} else
														if(tipo.equals("PENALTY_SAVE")) {
															descricaoFull = getStringJogador("Penálti defendido - ");
															this.setImageType(Tipo.SEMTIPO.ordinal());
														} else
															if(tipo.equals("BEGIN")) {
																descricaoFull = getEquipaAeB("Começa o ");
																this.setImageType(Tipo.APITO.ordinal());
															} else
																if(tipo.equals("END_1ST_HALF")) {
																	descricaoFull = getEquipaAeB("Intervalo no ");
																	this.setImageType(Tipo.APITO.ordinal());
																} else 
																	if(tipo.equals("BEGIN_2ND_HALF")) {
																		descricaoFull = getEquipaAeB("Recomeça o ");
																		this.setImageType(Tipo.APITO.ordinal());
																	} else
																		if(tipo.equals("END_2ND_HALF")) {
																			descricaoFull = getEquipaAeB("Final da segunda parte do ");
																			this.setImageType(Tipo.APITO.ordinal());
																		} else
																			if(tipo.equals("BEGIN_1ST_OVERTIME")) {
																				descricaoFull = getEquipaAeB("Começa o prolongamento do ");
																				this.setImageType(Tipo.APITO.ordinal());
																			} else 
																				if(tipo.equals("END_1ST_OVERTIME")) {
																					descricaoFull = getEquipaAeB("Fim da primeira parte do prolongamento do ");
																					this.setImageType(Tipo.APITO.ordinal());
																				} else
																					if(tipo.equals("BEGIN_2ND_OVERTIME")) {
																						descricaoFull = getEquipaAeB("Começa a segunda parte do prolongamento do ");
																						this.setImageType(Tipo.APITO.ordinal());
																					} else 
																						if(tipo.equals("END")) {
																							descricaoFull = getEquipaAeB("FIM DO ");
																							this.setImageType(Tipo.APITO.ordinal());
																						} else
																							descricaoFull = null;
			//By default, the imageType is SEMTIPO							
		} else
			descricaoFull = null;
		// A null or unrecognised tipo yields no prefix, so descricao is stored as given and
		// imageType keeps its previous value. Otherwise the prefix goes on its own line above any
		// existing text.
		if(descricaoFull!=null) {
			if(descricao==null)				
				this.descricao =  descricaoFull;
			else 
				this.descricao = descricaoFull+"\n"+descricao;
		} else
			this.descricao = descricao;
	}
	
	/**
	 * A null convocado is joined in as the literal text "null".
	 */
	private String getStringJogador(String inicio) {
		String returnStr=null;
		try {
			returnStr= inicio+this.convocado;
		} catch (Exception e) {
		}
		return returnStr;
	}
	
	private String getStringJogadorEquipa(String inicio) {
		String returnStr=null;
		try {
			returnStr = inicio+this.convocado+" do "+this.equipaConvocado;
		} catch (Exception e) {		
		}
		return returnStr;
	}
	
	/**
	 * Joins the two team names with " - ", so "Intervalo no " with teams Casa and Fora gives
	 * "Intervalo no Casa - Fora".
	 */
	private String getEquipaAeB(String inicio) {
		return inicio+this.equipaA+" - "+this.equipaB;
	}

	/**
	 * Icon kinds stored by ordinal in imageType, so reordering or inserting constants changes what
	 * stored values mean. SEMTIPO must stay first because 0 is the default.
	 */
	public enum Tipo{
		SEMTIPO,
		APITO,
		CARTAO_AMARELO,
		CARTAO_AMARELO_VERMELHO,
		CARTAO_VERMELHO,		
		ENTRADA,
		GOLO,
		SAIDA		
	}
}
