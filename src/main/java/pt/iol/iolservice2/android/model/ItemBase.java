/*
 * Base model for content items, holding id, title, cover and a date kept both as epoch
 * milliseconds and as "yyyy-MM-dd HH:mm" text. All instances share two static formatters: sdf uses
 * the device time zone, and sdfISO8601 is set to UTC in the static block so its literal Z matches
 * the time it prints.
 */
package pt.iol.iolservice2.android.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Classe principal de objectos que extende de ItemBase
 * 
 */
public class ItemBase implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String titulo;

	private String data;
	private long longDate;
	protected static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale("PT"));
	protected static SimpleDateFormat sdfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("PT"));
	static {
		sdfISO8601.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	private Capa capa;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	/**
	 * Formats longDate even when it was never set, giving "1970-01-01T00:00:00Z" for 0.
	 */
	public String getDataISO8601() {
		Date date = new Date(longDate);
		return sdfISO8601.format(date);
	}

	public String getData() {
		return data;
	}

	/**
	 * Always stores the milliseconds but refreshes the text only for nonzero input; 0 leaves data
	 * at its earlier value, or null if it was never set.
	 */
	public void setData(long longDate) {
		this.longDate = longDate;

		if (longDate != 0) {
			Date date = new Date(longDate);
			this.data = sdf.format(date);
		}
	}

	public long getLongDate() {
		return longDate;
	}

	public Capa getCapa() {
		return capa;
	}

	public void setCapa(Capa capa) {
		this.capa = capa;
	}

	public boolean containsCapa() {
		return capa != null;
	}

	/**
	 * Returns the title's first character upper-cased, so "notícia" gives "N"; titulo must be
	 * non-null and non-empty.
	 */
	public String getIndicator() {
		String indicator = titulo.charAt(0) + "";
		indicator = indicator.toUpperCase();
		return indicator;
	}

}
