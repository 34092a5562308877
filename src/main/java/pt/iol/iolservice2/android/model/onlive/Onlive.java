/*
 * Holds one item's data as a serializable bean with plain getters and setters, where titulo is
 * reached through getTitle and setTitle. No method checks or converts its values. emissaoOnlive
 * starts as true, while every other field stays null until it is set.
 */
package pt.iol.iolservice2.android.model.onlive;

import java.io.Serializable;

public class Onlive implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as true, so an instance that is never given a value reports true from
	 * isEmissaoOnlive.
	 */
	private boolean emissaoOnlive = true;
	private String id;
	private String mediaId;
	private String imageId;
	private String titulo;
	private String urlPopin;
	private String urlVideo;
	
	public String getId() {
		return id;
	}
	
	/**
	 * Reads the titulo field; the accessor names do not match the field name.
	 */
	public String getTitle() {
		return titulo;
	}
	
	public boolean isEmissaoOnlive() {
		return emissaoOnlive;
	}
	
	public String getUrlPopin() {
		return urlPopin;
	}
	
	public String getUrlVideo() {
		return urlVideo;
	}
	
	public String getImageId() {
		return imageId;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setEmissaoOnlive(boolean emissaoOnlive) {
		this.emissaoOnlive = emissaoOnlive;
	}
	
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	
	public void setUrlVideo(String urlVideo) {
		this.urlVideo = urlVideo;
	}
	
	public void setTitle(String titulo) {
		this.titulo = titulo;
	}
	
	public void setUrlPopin(String urlPopin) {
		this.urlPopin = urlPopin;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}
}
