/*
 * Android holder pairing a TimeLine with preview and opinion thumbnails as Drawables, preview
 * text, a position string and a cover flag. The constructors set only timeline, thumbnail, text
 * and optionally position. thumbOpiniao stays null and isCapa stays false until their setters run.
 */
package pt.iol.iolservice2.android.model;

import android.graphics.drawable.Drawable;

/**
 * Objecto Dossier
 * 
 */
public class Dossier {
	private static final long serialVersionUID = 1L;

	private TimeLine timeline;
	private Drawable thumbPreview;
	private Drawable thumbOpiniao;
	private String textPreview;
	private String position;
	/**
	 * Read through isCapa() and written through setCapa; false unless set.
	 */
	private boolean isCapa;

	public Dossier(){
		
	}
	
	public Dossier(TimeLine timeline, Drawable thumbPreview, String textPreview) {
		super();
		this.timeline = timeline;

		this.thumbPreview = thumbPreview;
		this.textPreview = textPreview;
	}

	public Dossier(TimeLine timeline, Drawable thumbPreview, String textPreview, String position) {
		super();
		this.timeline = timeline;
		this.thumbPreview = thumbPreview;
		this.textPreview = textPreview;
		this.position = position;
	}

	public TimeLine getTimeline() {
		return timeline;
	}


	/**
	 * Returns the same field as getTimeline.
	 */
	public TimeLine getTimelineItem() {
		return timeline;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setTimeline(TimeLine timeline) {
		this.timeline = timeline;
	}

	public Drawable getThumbPreview() {
		return thumbPreview;
	}

	public void setThumbPreview(Drawable thumbPreview) {
		this.thumbPreview = thumbPreview;
	}

	public Drawable getThumbOpiniao() {
		return thumbOpiniao;
	}

	public void setThumbOpiniao(Drawable thumbOpiniao) {
		this.thumbOpiniao = thumbOpiniao;
	}

	public String getTextPreview() {
		return textPreview;
	}

	public void setTextPreview(String textPreview) {
		this.textPreview = textPreview;
	}

	public boolean isCapa() {
		return isCapa;
	}

	public void setCapa(boolean isCapa) {
		this.isCapa = isCapa;
	}
}
