/*
 * Holds the live broadcast's id, title, cover and two stream URLs as a Serializable bean; each
 * getter returns what its setter last stored, and null before any set.
 */
package pt.iol.iolservice2.android.model;

import java.io.Serializable;

/**
 * The channel's live broadcast: title, cover and the two stream URLs.
 */
public class EmissaoTVI24 implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized copies load again as long as the fields still
	 * match.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String cover;
	private String videoUrl;
	private String videoUrlSmall;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoUrlSmall() {
		return videoUrlSmall;
	}

	public void setVideoUrlSmall(String videoUrlSmall) {
		this.videoUrlSmall = videoUrlSmall;
	}
}
