/*
 * Parses an episode and fills in missing artwork from related objects. When the episode has no
 * cover, it borrows the programme's cover. When its video has no image, the video's image path is
 * taken from the episode cover or, failing that, from the programme cover.
 */
package pt.iol.iolservice2.android.parsers.tvi;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.tvi.Episodio;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.model.tvi.Temporada;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserEpisodio extends JSONParser<Episodio> {

	public JSONParserEpisodio(JSONObject json) {
		super(json);
	}

	@Override
	public Episodio parseObject(JSONObject json) {
		return getEpisodio(json);
	}

	public Episodio getEpisodio(JSONObject json) {
		Episodio episodio = new Episodio();
		episodio.setId(verifyID(json));
		episodio.setTitulo(verifyTitulo(json));
		episodio.setData(verifyData(json));
		episodio.setNumero(verifyObjectInt(json, "numero"));
		episodio.setSinopse(verifyObject(json, "sinopse"));
		episodio.setVideo((Video) verifyObjectType(json, "video"));
		episodio.setCapa((Capa) verifyObjectType(json, "capa"));
		episodio.setTemporada((Temporada) verifyObjectType(json, "temporada"));
		Programa programa = (Programa) verifyObjectType(json, "programa");
		if (programa != null) {
			episodio.setPrograma(programa);
			// The cover is replaced only when the episode has none of its own, so an explicit
			// episode cover always wins over the programme's.
			if (!episodio.containsCapa() && programa.containsCapa())
				episodio.setCapa(programa.getCapa());
		}
		// A video that already has its own image keeps it. Otherwise the order is the episode
		// cover, which may have just been borrowed above, then the programme cover; with neither,
		// the video is left unchanged.
		if (episodio.getVideo() != null
				&& !episodio.getVideo().containsCapa()) {
			if (episodio.containsCapa())
				episodio.getVideo().setCaminhoImagem(
						episodio.getCapa().getCaminho());
			else if (programa != null && programa.containsCapa())
				episodio.getVideo().setCaminhoImagem(
						programa.getCapa().getCaminho());
		}
		return episodio;
	}
}
