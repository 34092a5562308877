/*
 * Builds a full Artigo from one article object. Plain fields come through the base verify helpers,
 * and the nested author, personality, cover and video come through verifyObjectType. The lists of
 * galleries, related articles, keywords and multimedias are each read in their own try block, so a
 * missing or broken list leaves only that field unset. The multimedia pass also collects the video
 * entries and a count, which a top-level "video" raises by one. A null object gives an empty
 * Artigo.
 */
package pt.iol.iolservice2.android.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Autor;
import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Multimedias;
import pt.iol.iolservice2.android.model.Personalidade;
import pt.iol.iolservice2.android.model.Video;

public class JSONParserArtigo extends JSONParser<Artigo> {

	public JSONParserArtigo(JSONObject obj) {
		super(obj);
	}

	@Override
	public Artigo parseObject(JSONObject obj) {
		return parseArtigo(obj);
	}

	public Artigo parseArtigo(JSONObject obj) {
		Artigo newArtigo = new Artigo();
		
		if (obj == null)
			return newArtigo;

		newArtigo.setId(verifyID(obj));
		newArtigo.setConteudo(verifyObject(obj, "conteudo"));
		newArtigo.setFonte(verifyObject(obj, "fonte"));
		newArtigo.setTexto(verifyObject(obj, "texto"));
		newArtigo.setTitulo(verifyTitulo(obj));
		newArtigo.setCaminhoAbsoluto(verifyObject(obj, "caminhoAbsoluto"));
		newArtigo.setCaminho(verifyObject(obj, "caminho"));

		newArtigo.setData(verifyData(obj));
		
		newArtigo.setAutor((Autor) verifyObjectType(obj, "autor1"));
		newArtigo.setPersonalidade((Personalidade) verifyObjectType(obj,
				"personalidade"));
		newArtigo.setCapa((Capa) verifyObjectType(obj, "capa"));
		newArtigo.setVideo((Video) verifyObjectType(obj, "video"));
		try {
			// One failing gallery drops the whole list, because setGalerias runs only after the
			// loop.
			JSONArray tempArrayGalerias = obj.getJSONArray("galerias");
			List<Galeria> tempGalerias = new ArrayList<Galeria>();
			for (int i = 0; i < tempArrayGalerias.length(); i++) {
				tempGalerias.add(new JSONParserGaleria(
						tempArrayGalerias.getJSONObject(i))
						.parseGalerias(tempArrayGalerias.getJSONObject(i)));
			}
			newArtigo.setGalerias(tempGalerias);
		} catch (Exception e) {
		}
		
		try {
			newArtigo.setArtigosRelacionados(parseArtigosRelacionados(obj
					.getJSONArray("relacionados")));
		} catch (Exception e) {
		}
		try {
			JSONArray tempArray = obj.getJSONArray("palavrasChave");
			List<String> palavrasChave = new ArrayList<String>();
			for (int i = 0; i < tempArray.length(); i++) {
				palavrasChave.add(tempArray.getString(i));
			}
			newArtigo.setPalavrasChave(palavrasChave);
		} catch (Exception e) {
		}
		try {
			JSONArray tempArray = obj.getJSONArray("palavrasChaveControlo");
			for (int i = 0; i < tempArray.length(); i++) {
				String palavrasChaveControlo = tempArray.getString(i);
				// Keeps the first "tvi24" or "maisfutebol" in array order. The next block stores
				// the whole array separately.
				if (palavrasChaveControlo.equals("tvi24")
						|| palavrasChaveControlo.equals("maisfutebol")) {
					newArtigo.setPalavraChaveControlo(palavrasChaveControlo);
					break;
				}
			}
		} catch (Exception e) {
		}
		try {
			JSONArray tempArray = obj.getJSONArray("palavrasChaveControlo");
			List<String> palavrasChaveControlo = new ArrayList<String>();
			for (int i = 0; i < tempArray.length(); i++) {
				palavrasChaveControlo.add(tempArray.getString(i));
			}
			newArtigo.setPalavrasChaveControlo(palavrasChaveControlo);
		} catch (Exception e) {
		}
		try {
			JSONArray tempMultimediasArray = obj.getJSONArray("multimedias");
			ArrayList<Multimedias> tempMultimedias = new ArrayList<Multimedias>();
			ArrayList<Video>  tempMultimediasVideo = new ArrayList<Video>();
			int videoCount = 0;
			// Each entry has its own try, so one failing entry is skipped and the rest are kept.
			// Entries are added in array order; a skipped entry is not added.
			for (int i = 0; i < tempMultimediasArray.length(); i++) {
				try {
					// Video entries are parsed twice from the same JSON: once as Multimedias for
					// the full list and once as Video for the video list.
					Multimedias multimedia = new JSONParserMultimedias()
							.parseMultimedias(tempMultimediasArray
									.getJSONObject(i));
					tempMultimedias.add(multimedia);
					
					// A null type throws here and is caught below; the entry stays in the list but
					// not among the videos.
					if (multimedia.getTipoMultimedia().equals("VIDEO")) {
						tempMultimediasVideo.add(new JSONParserMultimediaVideo(
								tempMultimediasArray.getJSONObject(i)).parseVideo(tempMultimediasArray.getJSONObject(i)));
						videoCount += 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// These lines run only when "multimedias" exists; without it, none of the three fields
			// is set.
			newArtigo.setMultimediaVideos(tempMultimediasVideo);
			newArtigo.setMultimedias(tempMultimedias);
			newArtigo.setMultimediaVideoCount(videoCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONObject videoObj = obj.getJSONObject("video");
			// The video was already set from "video" by verifyObjectType. Parsing it again here
			// replaces it and adds one to the count, so two VIDEO entries plus a "video" object
			// give 3.
			newArtigo.setVideo(new JSONParserMultimediaVideo(videoObj)
					.parseVideo(videoObj));
			newArtigo.setMultimediaVideoCount(newArtigo
					.getMultimediaVideoCount() + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<Autor> autores = new ArrayList<Autor>();
		// Tries "autor1" to "autor3" in order and skips the absent ones, so authors 1 and 3 give a
		// two-item list. Each present author is parsed twice.
		for (int i = 1; i <= 3; i++) {
			if (((Autor) verifyAutorType(obj, "autor" + i)) != null)
				autores.add(((Autor) verifyAutorType(obj, "autor" + i)));
		}
		
		newArtigo.setAutores(autores);

		return newArtigo;
	}

	/**
	 * Keeps only the id, title and cover of each related article. An entry that is not an object
	 * is skipped.
	 */
	private List<Artigo> parseArtigosRelacionados(JSONArray arrayObj) {
		List<Artigo> arrayArtigos = new ArrayList<Artigo>();

		for (int i = 0; i < arrayObj.length(); i++) {
			try {
				JSONObject obj = arrayObj.getJSONObject(i);

				Artigo artigo = new Artigo();

				artigo.setId(verifyID(obj));
				artigo.setTitulo(verifyObject(obj, "titulo"));
				artigo.setCapa((Capa) verifyObjectType(obj, "capa"));

				arrayArtigos.add(artigo);
			} catch (Exception e) {
			}
		}

		return arrayArtigos;
	}
}
