/*
 * Parses a video JSON object into Video. Scalar fields and the nested Personalidade, Episodio,
 * Temporada and Programa objects come from the inherited verify helpers, keyword arrays become
 * lists, and the cover contributes only its image path. A null input returns an empty Video. Each
 * array block has its own try, so one missing array leaves only its own fields unset.
 */
package pt.iol.iolservice2.android.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.Personalidade;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.tvi.Episodio;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.model.tvi.Temporada;

public class JSONParserMultimediaVideo extends JSONParser<Video>{

	public JSONParserMultimediaVideo(JSONObject jsonObj) {
		super(jsonObj);
	}

	public JSONParserMultimediaVideo() {
		super();
	}

	@Override
	public Video parseObject(JSONObject jsonObj) {
		return parseVideo(jsonObj);
	}

	public Video parseVideo(JSONObject jsonObj) {
		Video v = new Video();
		if (jsonObj == null)
			return v;

		JSONArray palavrasChave;
		JSONArray palavrasChaveDeControlo;

		v.setId(verifyID(jsonObj));
		v.setId2(verifyID2(jsonObj));
		v.setTitulo(verifyTitulo(jsonObj));
		v.setTexto(verifyObject(jsonObj, "texto"));
		v.setConteudo(verifyObject(jsonObj, "conteudo"));
		v.setData(verifyData(jsonObj));
		v.setDuracao(verifyObjectInt(jsonObj, "duracao"));
		v.setVideoUrl(verifyObject(jsonObj, "videoUrl"));
		v.setOutroAutor(verifyObject(jsonObj, "outroAutor"));
		// The casts here and below need verifyObjectType to return, for each key, an object of the
		// named type or null; any other type raises ClassCastException.
		v.setPersonalidade((Personalidade)verifyObjectType(jsonObj, "personalidade"));
		try {
			palavrasChave = jsonObj.getJSONArray("palavrasChave");
			// Set before the list loop, so an empty array throws at index 0 and both the first
			// keyword and the list stay unset.
			v.setPrimeiraPalavraChave(palavrasChave.getString(0));
			List<String> palavrasChaveList = new ArrayList<String>();
			for (int i = 0; i < palavrasChave.length(); i++) {
				palavrasChaveList.add(palavrasChave.getString(i));
			}
			v.setPalavrasChave(palavrasChaveList);
		} catch (JSONException e) {
		}

		try {
			palavrasChaveDeControlo = jsonObj.getJSONArray("palavrasChaveControlo");
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < palavrasChaveDeControlo.length(); i++) {
				list.add(palavrasChaveDeControlo.getString(i));
			}
			v.setPalavrasChaveControlo(list);
			// The flag is only ever set to true here; a list without "programaintegra" leaves
			// whatever Video holds by default.
			if(v.getPalavrasChaveControlo().contains("programaintegra")){
				v.setProgramaIntegra(true);
			}
		} catch (JSONException e) {}

		Capa c = (Capa) verifyObjectType(jsonObj, "capa");
		if(c!=null){
			v.setCaminhoImagem(c.getCaminho());
		}

		v.setEpisodio((Episodio)verifyObjectType(jsonObj, "episodio"));
		v.setTemporada((Temporada)verifyObjectType(jsonObj, "temporada"));
		v.setPrograma((Programa)verifyObjectType(jsonObj, "programa"));

		return v;
	}
}
