/*
 * Describes one channel entry as an ItemBase carrying its idCanal, a label, a number, a start time
 * split into hours and minutes, a video URL and four boolean flags. The flags all start false.
 * Equality depends only on idCanal, so two entries with different labels, flags or times still
 * count as equal if their ids match.
 */
package pt.iol.iolservice2.android.model.tvi;

import pt.iol.iolservice2.android.model.ItemBase;

public class CanalEmissao extends ItemBase {

	private static final long serialVersionUID = 1L;

	private String idCanal;
	private String label;
	/**
	 * The live, grelha, programas and ultimos flags all default to false until a setter turns them
	 * on.
	 */
	private boolean live = false;
	private boolean grelha = false;
	private boolean programas = false;
	private boolean ultimos = false;
	private int numero;
	/**
	 * The start time is stored as two separate ints; nothing combines them or limits their ranges.
	 */
	private int horasInicio;
	private int minutosInicio;
	private String videoUrl;

	/**
	 * Compares only getIdCanal(); null returns false, and the argument is cast to CanalEmissao
	 * without an instanceof check.
	 */
	@Override
	public boolean equals(Object o){
		if(o==null)
			return false;
		CanalEmissao ce = (CanalEmissao) o;
		return ce.getIdCanal().equals(getIdCanal());
	}

	public String getIdCanal() {
		return idCanal;
	}

	public void setIdCanal(String idCanal) {
		this.idCanal = idCanal;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public boolean isGrelha() {
		return grelha;
	}

	public void setGrelha(boolean grelha) {
		this.grelha = grelha;
	}

	public boolean isProgramas() {
		return programas;
	}

	public void setProgramas(boolean programas) {
		this.programas = programas;
	}

	public boolean isUltimos() {
		return ultimos;
	}

	public void setUltimos(boolean ultimos) {
		this.ultimos = ultimos;
	}

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public int getHorasInicio() {
		return horasInicio;
	}

	public void setHorasInicio(int horasInicio) {
		this.horasInicio = horasInicio;
	}

	public int getMinutosInicio() {
		return minutosInicio;
	}

	public void setMinutosInicio(int minutosInicio) {
		this.minutosInicio = minutosInicio;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
}
