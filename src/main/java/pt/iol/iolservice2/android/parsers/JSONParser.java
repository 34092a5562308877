/*
 * Base for the JSON parsers: a subclass supplies parseObject for one element type, and the base
 * turns a wrapped response into one element (under "elemento") or a list (under "elem"). The
 * verify helpers read single fields and turn a missing or malformed value into null, 0 or false
 * instead of throwing, so parsers can fill a model field by field. verifyObjectType hands a nested
 * object to the parser chosen by the field name, which is how the parsers build nested models from
 * each other.
 */
package pt.iol.iolservice2.android.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserClassificacao;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserCompeticao;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserConvocado;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserEpoca;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserEquipa;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserEstadio;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserFase;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserGrupo;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserJogo;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserPais;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserPessoa;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserEpisodio;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserPrograma;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserTemporada;

public abstract class JSONParser<E> {

	/**
	 * Response wrapper read by parseOne, parseAll and getContar. It stays null when the
	 * no-argument constructor is used, and then parseOne and parseAll return null.
	 */
	public JSONObject obj;

	public static final String EMPTY = "";
	public static final String NULL = "null";

	public JSONParser(JSONObject obj) {
		super();
		this.obj = obj;
	}

	public JSONParser() {
		super();
	}

	public JSONObject getJSONObject() {
		return obj;
	}

	/**
	 * Total count stored under "contSemPaginacao". A missing or non-numeric value, or a null obj,
	 * prints the stack trace and gives 0.
	 */
	public int getContar() {
		int n = 0;

		try {
			n = obj.getInt("contSemPaginacao");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return n;
	}

	public E parseOne() {

		if (obj == null)
			return null;

		JSONObject mainObj = null;

		try {
			// If "elemento" is missing, mainObj stays null and parseObject receives null, so the
			// subclass decides what an absent element gives.
			mainObj = obj.getJSONObject("elemento");
		} catch (Exception e) {
		}

		return parseObject(mainObj);
	}

	public List<E> parseAll() {

		if (obj == null)
			return null;

		List<E> resArray = new ArrayList<E>();

		try {
			// Entries are parsed in order, and the first failure ends the loop. The items parsed
			// before it are still returned, so a missing "elem" gives an empty list, not null.
			JSONArray arr = obj.getJSONArray("elem");

			for (int i = 0; i < arr.length(); i++) {
				resArray.add(parseObject(arr.getJSONObject(i)));
			}
		} catch (Exception e) {
		}

		return resArray;
	}

	public String verifyID(JSONObject obj) {
		return verifyObject(obj, "id");
	}

	public String verifyID2(JSONObject obj) {
		return verifyObject(obj, "id2");
	}

	public String verifyTitulo(JSONObject obj) {
		return verifyObject(obj, "titulo");
	}

	// Missing fields, the literal "null" and empty strings all yield null
	public String verifyObject(JSONObject obj, String field) {
		try {
			String tmp = obj.getString(field);

			return tmp.equals(NULL) || tmp.equals(EMPTY) ? null : tmp;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A missing or non-numeric field, or a null obj, gives 0, so a stored 0 cannot be told apart
	 * from an absent value.
	 */
	public int verifyObjectInt(JSONObject obj, String field) {
		try {
			int tmp = obj.getInt(field);
			return tmp;
		} catch (Exception e) {
			return 0;
		}
	}

	public long verifyData(JSONObject obj) {
		return verifyObjectLong(obj, "data");
	}

	public long verifyObjectLong(JSONObject obj, String field) {
		if (obj == null)
			return 0;

		try {
			long tmp = obj.getLong(field);
			return tmp;
		} catch (Exception e) {
			return 0;
		}
	}

	public double verifyObjectDouble(JSONObject obj, String field) {
		if (obj == null)
			return 0;

		try {
			double tmp = obj.getDouble(field);
			return tmp;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Any failure, including a null obj, gives false.
	 */
	public boolean verifyObjectBoolean(JSONObject obj, String field) {
		try {
			boolean tmp = obj.getBoolean(field);
			return tmp;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Parses the object under any field name as an Autor, which lets callers try "autor1" to
	 * "autor3". It returns null only when the field is absent, is not an object, or obj is null.
	 */
	public Object verifyAutorType(JSONObject obj, String field) {
		JSONObject tmp = null;
		try {
			tmp = obj.getJSONObject(field);
		} catch (Exception e) {
			return null;
		}
		return new JSONParserAutor(tmp).parseAutor(tmp);
	}

	public Object verifyObjectType(JSONObject obj, String field) {
		JSONObject tmp = null;

		try {
			tmp = obj.getJSONObject(field);
		} catch (Exception e) {
			return null;
		}

		// The field name alone picks the parser. "equipa", "equipaA" and "equipaB" all give a
		// team, and any name not listed returns null even when the object exists. Callers cast the
		// result to the model type.
		switch (field) {
		case "jogo":
			return new JSONParserJogo(tmp).parseJogo(tmp);
		case "autor1":
			return new JSONParserAutor(tmp).parseAutor(tmp);
		case "equipa":
			return new JSONParserEquipa(tmp).parseEquipa(tmp);
		case "competicao":
			return new JSONParserCompeticao(tmp).parseCompeticao(tmp);
		case "classificacao":
			return new JSONParserClassificacao(tmp).parseClassificacao(tmp);
		case "fase":
			return new JSONParserFase(tmp).parseFase(tmp);
		case "convocado":
			return new JSONParserConvocado(tmp).parseConvocado(tmp);
		case "programa":
			return new JSONParserPrograma(tmp).getPrograma(tmp);
		case "personalidade":
			return new JSONParserPersonalidade(tmp).parsePersonalidade(tmp);
		case "estadio":
			return new JSONParserEstadio(tmp).parseEstadio(tmp);
		case "capa":
			return new JSONParserCapa(tmp).parseCapa(tmp);
		case "episodio":
			return new JSONParserEpisodio(tmp).getEpisodio(tmp);
		case "foto":
			return new JSONParserFoto(tmp).parseFoto(tmp);
		case "video":
			return new JSONParserMultimediaVideo(tmp).parseVideo(tmp);
		case "equipaA":
			return new JSONParserEquipa(tmp).parseEquipa(tmp);
		case "equipaB":
			return new JSONParserEquipa(tmp).parseEquipa(tmp);
		case "grupo":
			return new JSONParserGrupo(tmp).parseGrupo(tmp);
		case "pessoa":
			return new JSONParserPessoa(tmp).parsePessoa(tmp);
		case "epoca":
			return new JSONParserEpoca(tmp).parseEpoca(tmp);
		case "temporada":
			return new JSONParserTemporada(tmp).getTemporada(tmp);
		case "pais":
			return new JSONParserPais(tmp).parseObject(tmp);
		case "opcoes":
			return new JSONParserOpcoes(tmp).parseOpcoes(tmp);
		case "detalhes":
			return new JSONParserArtigo(tmp).parseArtigo(tmp);
		}

		return null;
	}

	public abstract E parseObject(JSONObject obj);
}
