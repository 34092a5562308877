/*
 * Wraps a single Video under detalhes, with no other data or logic.
 */
package pt.iol.iolservice2.android.model;

import java.io.Serializable;

public class VideoMdl implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private Video detalhes;

	public Video getDetalhes() {
		return detalhes;
	}

	public void setDetalhes(Video detalhes) {
		this.detalhes = detalhes;
	}
}
