package pt.iol.iolservice2.android.model.onlive;

import java.io.Serializable;

/**
 * One answer of a live poll. value is its share of the votes in percent. Filled by Gson by field
 * name.
 */
public class OnliveAnswer implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String text;
	private double value;

	public String getId() {
		return id;
	}
	public String getText() {
		return text;
	}
	public double getValue() {
		return value;
	}
}
