/*
 * Builds a Programa from JSON. It chooses the displayed title, maps category and genre strings
 * onto enums, reads a control keyword that turns off episode numbering, and parses attached VIDEO
 * items with JSONParserMultimediaVideo. The keyword and multimedia arrays each sit in their own
 * try, so a missing one leaves the rest of the programme intact.
 */
package pt.iol.iolservice2.android.parsers.tvi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.parsers.JSONParser;
import pt.iol.iolservice2.android.parsers.JSONParserMultimediaVideo;

public class JSONParserPrograma extends JSONParser<Programa> {

	public JSONParserPrograma(JSONObject json) {
		super(json);
	}

	@Override
	public Programa parseObject(JSONObject json) {
		return getPrograma(json);
	}

	public Programa getPrograma(JSONObject json) {
		Programa programa = new Programa();
		programa.setId(verifyID(json));
		programa.setData(verifyData(json));
		programa.setTexto(verifyObject(json, "texto"));
		programa.setSinopse(verifyObject(json, "sinopse"));
		String tituloPortugues = verifyObject(json, "tituloPortugues");
		// The Portuguese title is used unless it is null or one of three placeholder texts; the
		// first two are the same marker with and without the accent. In those cases the plain
		// "titulo" field is used instead, so "NAO USAR" falls back to titulo.
		boolean titulo = (tituloPortugues == null
				|| tituloPortugues.equals("NAO USAR")
				|| tituloPortugues.equals("N\u00c3O USAR") || tituloPortugues
				.equals("Programa a Designar"));
		programa.setTitulo(titulo ? verifyObject(json, "titulo")
				: tituloPortugues);
		String categoria = verifyObject(json, "categoria");
		// A category accepted by programa.contains is mapped with valueOf. Any other non-null
		// value becomes OUTROS, and a null category leaves it unset.
		if (programa.contains(categoria) && categoria != null)
			programa.setCategoria(Programa.Categoria.valueOf(categoria));
		else if (categoria != null)
			programa.setCategoria(Programa.Categoria.OUTROS);
		String genero = verifyObject(json, "genero");
		// Unlike category, genre has no fallback: valueOf throws for a name outside
		// Programa.Genero, and the exception is not caught here.
		if (genero != null)
			programa.setGenero(Programa.Genero.valueOf(genero));
		programa.setCapa((Capa) verifyObjectType(json, "capa"));

		try {
			JSONArray keywords = json.getJSONArray("palavrasChaveControlo");
			if (keywords != null)
				for (int i = 0; i < keywords.length(); i++) {
					// Only one match is needed, so the loop stops at it. Without the keyword,
					// showNumeroEpisodio keeps its default.
					if (keywords.getString(i).equals("sem_num_episodio")) {
						programa.setShowNumeroEpisodio(false);
						break;
					}
				}
		} catch (JSONException ex) {
		}

		try {
			// Only VIDEO items are parsed; an item without "tipoMultimedia" is skipped. A missing
			// "multimedias" leaves the videos unset.
			JSONArray multimedias = json.getJSONArray("multimedias");
			List<Video> list = new ArrayList<Video>();
			// getJSONObject throws for an entry that is not an object. That jumps to the catch
			// before setVideos runs, so videos already parsed in this call are dropped.
			for (int i = 0; i < multimedias.length(); i++) {
				if (multimedias.getJSONObject(i).optString("tipoMultimedia")
						.equals("VIDEO")) {
					JSONParserMultimediaVideo parser = new JSONParserMultimediaVideo();
					list.add(parser.parseVideo(multimedias.getJSONObject(i)));
				}
			}
			programa.setVideos(list);
		} catch (JSONException ex) {
		}
		return programa;
	}

}
