/*
 * Models a single broadcast slot as an ItemBase that links a Canal, Programa, Temporada and
 * Episodio and stores an end time. Each end and start time setter takes epoch milliseconds and
 * keeps a formatted string, and setDataFim also keeps the raw millis. The duration and the
 * isActive and isNow checks compare the start from getLongDate() with longDataFim and the current
 * clock. Equality uses only the inherited id.
 */
package pt.iol.iolservice2.android.model.tvi;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pt.iol.iolservice2.android.R;
import pt.iol.iolservice2.android.model.ItemBase;

public class Emissao extends ItemBase {

	private static final long serialVersionUID = 1L;

	/**
	 * A single static formatter shared by all instances and used by setHora and setHoraFim to
	 * render milliseconds as HH:mm in the PT locale.
	 */
	protected static SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm",new Locale("PT"));
	private boolean estreia;
	
	private int logoCanalId;

	private Canal canal;
	private Programa programa;
	private Temporada temporada;
	private Episodio episodio;
	private String dataFim;
	private String hora;
	private String horaFim;
	private long longDataFim;

	@Override
	public boolean equals(Object o){
		if(o==null)
			return false;

		// Casts without a type check and compares getId() values; null returns false.
		return ((Emissao) o).getId().equals(getId());
	}
	
	/**
	 * Each constant holds a label used to build URLs and a nome for display. For example, MAIS_TVI
	 * has label "MAIS_TVI" and nome "+TVI".
	 */
	public enum Canal{
		TVI("TVI","TVI"),
		TVI24("TVI24","TVI24"),
		MAIS_TVI("MAIS_TVI","+TVI"),
		TVI_FICCAO("TVI_FICCAO","TVI Ficção"),
		TVI_INTERNACIONAL("TVI_INTERNACIONAL","TVI Inter."),
		TVI_DIRECT("TVI_DIRECT","TVI Direct"),
		TVI_PLAYER("TVI_PLAYER","Exclusivos"),
		SIC("SIC", "SIC");

		String label;
		String nome;

		private Canal() {

		}

		private Canal(String label, String nome){
			setLabel(label);
			setNome(nome);
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}
		
		/**
		 * Fills the livelink string resource with the label lowercased in the pt locale, followed
		 * by the label itself. For TVI24, the arguments are "tvi24" and "TVI24".
		 */
		public String getLiveURL(Context context){
			return String.format(context.getResources().getString(R.string.livelink), label.toLowerCase(new Locale("pt")),label);
		}
	}

	public String getDataFim() {
		return dataFim;
	}

	/**
	 * Always stores the millis, but only reformats dataFim when l is not zero. Passing 0 leaves
	 * any earlier dataFim string in place.
	 */
	public void setDataFim(long l) {
		longDataFim = l;
		if(l != 0){
			Date date = new Date(l);
			dataFim = sdf.format(date);
		}
	}

	public long getLongDataFim() {
		return longDataFim;
	}

	/**
	 * Sets only the raw millis; the dataFim and horaFim strings are not updated to match.
	 */
	public void setLongDataFim(long longDataFim) {
		this.longDataFim = longDataFim;
	}

	public Programa getPrograma() {
		return programa;
	}

	public void setPrograma(Programa programa) {
		this.programa = programa;
	}

	public boolean containsPrograma(){
		return (programa != null);
	}

	public String getHora() {
		return hora;
	}

	/**
	 * Stores only the formatted HH:mm string; the millis themselves are not kept here.
	 */
	public void setHora(long l) {
		Date date = new Date(l);
		hora = sdfHora.format(date);
	}

	public String getHoraFim() {
		return horaFim;
	}

	public void setHoraFim(long l) {
		Date date = new Date(l);
		horaFim = sdfHora.format(date);
	}
	
	public void setDataHora(long l){
		setData(l);
		setHora(l);
	}
	
	public void setDataHoraFim(long l){
		setDataFim(l);
		setHoraFim(l);
	}
	
	/**
	 * End minus start in milliseconds. A start of 0 and an end of 3600000 give one hour, 3600000.
	 */
	public long getLongDuracaoPrograma(){
		return longDataFim-getLongDate();
	}
	
	/**
	 * Becomes negative once the end time has passed.
	 */
	public long getLongDuracaoFalta(){
		return longDataFim-System.currentTimeMillis();
	}
	
	/**
	 * True only while the start is still in the future, meaning the slot has not begun yet.
	 */
	public boolean isActive(){
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(getLongDate());
		Calendar now = Calendar.getInstance();
		return start.after(now);
	}
	
	/**
	 * Both bounds are strict, so this is false exactly at the start or end instant, and always
	 * false while longDataFim is 0.
	 */
	public boolean isNow(){
		long currentTime = System.currentTimeMillis();
		return getLongDate()<currentTime&&currentTime<longDataFim;
	}

	public Episodio getEpisodio() {
		return episodio;
	}

	public void setEpisodio(Episodio episodio) {
		this.episodio = episodio;
	}

	public boolean containsEpisodio(){
		return (episodio != null);
	}

	public Temporada getTemporada() {
		return temporada;
	}

	public void setTemporada(Temporada temporada) {
		this.temporada = temporada;
	}

	public boolean containsTemporada(){
		return (temporada != null);
	}

	public Canal getCanal() {
		return canal;
	}

	public void setCanal(Canal canal) {
		this.canal = canal;
	}

	public int getLogoCanalId() {
		return logoCanalId;
	}

	public void setLogoCanalId(int logoCanalId) {
		this.logoCanalId = logoCanalId;
	}

	public boolean isEstreia() {
		return estreia;
	}

	public void setEstreia(boolean b) {
		this.estreia = b;
	}

}
