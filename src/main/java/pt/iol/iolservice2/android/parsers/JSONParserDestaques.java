/*
 * Builds a Pagina.Destaque from one highlight object: first its own text fields, cover and
 * programme, then optional nested parts. Each nested part is read in its own try block, so a
 * missing part only leaves its field unset. A nested "artigo" gives a short Artigo with the first
 * gallery's keywords and multimedias and an optional video. A nested "galeria" gives the
 * destaque's own gallery, the first "multimedias" entry may give its video, and "timeline" goes to
 * JSONParserTimeline. Only JSONException is caught around the nested reads, so obj must be
 * non-null.
 */
package pt.iol.iolservice2.android.parsers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Multimedias;
import pt.iol.iolservice2.android.model.Pagina;
import pt.iol.iolservice2.android.model.tvi.Programa;

public class JSONParserDestaques extends JSONParser<Pagina.Destaque> {

	public JSONParserDestaques(JSONObject obj) {
		super(obj);
	}

	@Override
	public Pagina.Destaque parseObject(JSONObject obj) {
		return parseDestaque(obj);
	}

	public Pagina.Destaque parseDestaque(JSONObject obj) {
		Pagina.Destaque destaque = new Pagina.Destaque();
		// galeria and tempMultimedias start with the article's first gallery. The destaque's
		// "galeria" gets its own Galeria object and its own multimedia list.
		Artigo artigo = new Artigo();
		Galeria galeria = new Galeria();
		ArrayList<Multimedias> tempMultimedias = new ArrayList<Multimedias>();

		destaque.setId(verifyID(obj));
		destaque.setAnteTitulo(verifyObject(obj, "anteTitulo"));
		destaque.setTexto(verifyObject(obj, "texto"));
		destaque.setTitulo(verifyTitulo(obj));
		
		destaque.setCapa((Capa) verifyObjectType(obj, "capa"));
		destaque.setPrograma((Programa) verifyObjectType(obj, "programa"));

		destaque.setCaminho(verifyObject(obj, "caminho"));
		
		try {
			// verifyObject returns null when the key is absent, so the keyword list is built only
			// when something is stored under it.
			if(TextUtils.isEmpty(verifyObject(obj,"palavrasChaveControlo")) == false){
				List<String> palavrasChaveControlo = new ArrayList<String>();
				JSONArray tempArray = obj.getJSONArray("palavrasChaveControlo");
				for (int i = 0; i < tempArray.length(); i++) {
					palavrasChaveControlo.add(tempArray.getString(i));
				}
				destaque.setPalavrasChaveControlo(palavrasChaveControlo);
			}
		} catch (JSONException e1) {
		}

		try {
			JSONObject tempArtigo = obj.getJSONObject("artigo");
			if (tempArtigo != null) {
				artigo.setId(verifyID(tempArtigo));
				artigo.setTitulo(verifyTitulo(tempArtigo));
				artigo.setTexto(verifyObject(tempArtigo, "texto"));
				artigo.setCapa((Capa) verifyObjectType(tempArtigo, "capa"));
				// The artigo is attached before its galleries and video are read, so it is kept
				// even when those reads fail.
				destaque.setArtigo(artigo);
				
				try {
					JSONArray temGaleriasArray = tempArtigo
							.getJSONArray("galerias");
					if (temGaleriasArray != null) {
						try {
						// Only the article's first gallery (index 0) is read. Its keywords go into
						// the shared galeria even if its multimedias fail later.
						JSONArray tempPalavrasChaveArray = temGaleriasArray
								.getJSONObject(0).getJSONArray("palavrasChave");
						List<String> palavrasChave = new ArrayList<String>();
						for (int i = 0; i < tempPalavrasChaveArray.length(); i++) {
							palavrasChave.add(tempPalavrasChaveArray
									.getString(i));
						}
						galeria.setPalavrasChave(palavrasChave);
						}catch (JSONException e) {
						}

						try {
						JSONArray tempGaleriasMultimediasArray = temGaleriasArray
								.getJSONObject(0).getJSONArray("multimedias");
						// An empty multimedias array, or a failing entry, leaves the article
						// without galleries, because the list is set only after a full loop.
						if (tempGaleriasMultimediasArray != null && tempGaleriasMultimediasArray.length() != 0) {
							for (int i = 0; i < tempGaleriasMultimediasArray
									.length(); i++) {
								tempMultimedias.add(new JSONParserMultimedias()
										.parseMultimedias(tempGaleriasMultimediasArray
												.getJSONObject(i)));

							}
							galeria.setMultimedias(tempMultimedias);
							List<Galeria> tempGalerias = new ArrayList<Galeria>();
							tempGalerias.add(galeria);
							artigo.setGalerias(tempGalerias);
							destaque.setArtigo(artigo);

						}
						}catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try{
					JSONObject temMultimediaObj = tempArtigo
							.getJSONObject("video");
					if (temMultimediaObj != null
							&& temMultimediaObj.length() != 0) {
						// The video is kept only when "tipoMultimedia" is "VIDEO". A missing key
						// throws and is caught below.
						if (temMultimediaObj != null
								&& temMultimediaObj.getString("tipoMultimedia")
										.equals("VIDEO")) {
							artigo.setVideo(new JSONParserMultimediaVideo(
									temMultimediaObj)
									.parseVideo(temMultimediaObj));
							destaque.setArtigo(artigo);
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A missing "palavrasChave" does not stop the multimedias from being read.
		try {
			JSONObject tempGaleria = obj.getJSONObject("galeria");
			if (tempGaleria != null) {
				galeria = new Galeria();
				tempMultimedias = new ArrayList<Multimedias>();
				galeria.setId(verifyID(tempGaleria));
				galeria.setTitulo(verifyTitulo(tempGaleria));
				galeria.setCapa((Capa) verifyObjectType(tempGaleria, "capa"));
				// The gallery is attached at once, so it keeps its id, title and cover even when
				// "multimedias" is missing or an entry fails.
				destaque.setGaleria(galeria);
				
				try {
				JSONArray tempPalavrasChaveArray = tempGaleria
						.getJSONArray("palavrasChave");
				List<String> palavrasChave = new ArrayList<String>();
				for (int i = 0; i < tempPalavrasChaveArray.length(); i++) {
					palavrasChave.add(tempPalavrasChaveArray.getString(i));
				}
				galeria.setPalavrasChave(palavrasChave);
				destaque.setGaleria(galeria);
				}catch (JSONException e) {
				}

				JSONArray tempMultimediasArray = tempGaleria
						.getJSONArray("multimedias");
				if (tempMultimediasArray != null && tempMultimediasArray.length() != 0 ) {
					for (int i = 0; i < tempMultimediasArray.length(); i++) {
						tempMultimedias.add(new JSONParserMultimedias()
								.parseMultimedias(tempMultimediasArray
										.getJSONObject(i)));
					}
					galeria.setMultimedias(tempMultimedias);
					destaque.setGaleria(galeria);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// Only the first entry is checked, so a VIDEO entry that follows a non-video first
			// entry gives no destaque video.
			JSONArray temMultimediasArray = obj.getJSONArray("multimedias");
			if (temMultimediasArray != null
					&& temMultimediasArray.length() != 0) {
				JSONObject temMultimediaObj = temMultimediasArray
						.getJSONObject(0);

				if (temMultimediaObj != null
						&& temMultimediaObj.getString("tipoMultimedia").equals(
								"VIDEO")) {
					destaque.setVideo(new JSONParserMultimediaVideo(
							temMultimediaObj).parseVideo(temMultimediaObj));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			JSONObject tempTimeline = obj.getJSONObject("timeline");
			if (tempTimeline != null){
				destaque.setTimeLine(new JSONParserTimeline(tempTimeline).parseObject(tempTimeline));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return destaque;
	}
}
