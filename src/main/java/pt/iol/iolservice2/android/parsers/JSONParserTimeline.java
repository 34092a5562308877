/*
 * Parses a timeline entry into TimeLine. Scalar fields come through the inherited verify helpers,
 * keyword arrays become lists, and the media array goes through JSONParserMultimedias. The nested
 * capa, artigo, multimedia, galeria, sondagem and personalidade objects go through their own
 * parsers. Each nested read has its own try, so any that is absent or not an object only prints a
 * stack trace and leaves its field unset, and the remaining sections are still parsed.
 */
package pt.iol.iolservice2.android.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Multimedias;
import pt.iol.iolservice2.android.model.Personalidade;
import pt.iol.iolservice2.android.model.Sondagem;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.iolservice2.android.model.Video;

public class JSONParserTimeline extends JSONParser<TimeLine>{

	public JSONParserTimeline(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public TimeLine parseObject(JSONObject jsonObj) {
		return parseTimeline(jsonObj);
	}
	
	public TimeLine parseTimeline(JSONObject jsonObj) {
		TimeLine l = new TimeLine();

		JSONArray jArray;

		l.setData(verifyData(jsonObj));
		l.setId(verifyID(jsonObj));
		l.setId2(verifyID2(jsonObj));
		l.setTimelineId(verifyObject(jsonObj, "timelineId"));
		l.setTitulo(verifyTitulo(jsonObj));
		l.setFonte(verifyObject(jsonObj, "fonte"));
		l.setTexto(verifyObject(jsonObj, "texto"));
		try {
			JSONObject obj = jsonObj.getJSONObject("capa");
			// The cover is parsed here by JSONParserCapa directly, while the other parsers obtain
			// Capa through verifyObjectType.
			Capa c = new JSONParserCapa(obj).parseCapa(obj);
			l.setCapa(c);
		} catch (JSONException e1) {e1.printStackTrace();}

		// Keyword arrays fail silently, unlike the nested objects below, which print a stack trace
		// when missing.
		try {
			jArray = jsonObj.getJSONArray("palavrasChave");
			List<String> palavrasChave = new ArrayList<String>();
			for (int i = 0; i < jArray.length(); i++) {
				palavrasChave.add(jArray.getString(i));
			}
			l.setPalavrasChave(palavrasChave);
		}catch (JSONException e) {}

		try {

			jArray = jsonObj.getJSONArray("palavrasChaveControlo");
			List<String> palavrasChaveControlo = new ArrayList<String>();
			for (int i = 0; i < jArray.length(); i++) {
				palavrasChaveControlo.add(jArray.getString(i));
			}
			l.setPalavrasChaveControlo(palavrasChaveControlo);
		} catch (JSONException e) {
		}

		// A single non-object element aborts the loop and drops the whole media list.
		try {
			jArray = jsonObj.getJSONArray("multimedias");
			ArrayList<Multimedias> multimedias = new ArrayList<Multimedias>();
			for (int i = 0; i < jArray.length(); i++) {
				multimedias.add(new JSONParserMultimedias().parseMultimedias(jArray.getJSONObject(i)));
			}
			l.setMultimedias(multimedias);
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		try {
			JSONObject obj = jsonObj.getJSONObject("artigo");
			l.setArtigo(new JSONParserArtigo(obj).parseArtigo(obj));
		} catch (JSONException e) {e.printStackTrace();}

		// The multimedia key is always parsed as a Video, whatever its media type.
		try {
			JSONObject obj = jsonObj.getJSONObject("multimedia");
			Video v = new JSONParserMultimediaVideo(obj).parseVideo(obj);
			l.setMultimedia(v);
		} catch (JSONException e) {e.printStackTrace();}

		try {
			JSONObject obj = jsonObj.getJSONObject("galeria");
			Galeria g = new JSONParserGaleria(obj).parseGalerias(obj);
			l.setGaleria(g);
		} catch (JSONException e) {e.printStackTrace();}

		// JSONParserSondagem returns an empty Sondagem for null, but getJSONObject throws first
		// when the key is missing, so the field stays unset.
		try {
			JSONObject obj = jsonObj.getJSONObject("sondagem");
			Sondagem s = new JSONParserSondagem(obj).parseSondagem(obj);
			l.setSondagem(s);
		} catch (JSONException e) {e.printStackTrace();}

		try {
			JSONObject obj = jsonObj.getJSONObject("personalidade");
			Personalidade p = new JSONParserPersonalidade(obj).parsePersonalidade(obj);
			l.setPersonalidade(p);
		} catch (JSONException e) {e.printStackTrace();}
		return l;
	}

}
