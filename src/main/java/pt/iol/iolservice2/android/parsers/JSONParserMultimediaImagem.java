/*
 * Parses an image multimedia JSON object into MultimediaImagem. Scalar fields are read with the
 * inherited verify helpers, altura and largura are converted from strings to ints, and both
 * keyword arrays are copied into lists. A null input returns an empty MultimediaImagem at once.
 * Each optional block sits in its own try, so a failure in one leaves just that field unset.
 */
package pt.iol.iolservice2.android.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.MultimediaImagem;

public class JSONParserMultimediaImagem extends JSONParser<MultimediaImagem> {

	public JSONParserMultimediaImagem(JSONObject jsonObj) {
		super(jsonObj);
	}

	/**
	 * No-argument form, for callers that only invoke parseMultimedia with the object to read.
	 */
	public JSONParserMultimediaImagem() {
		super();
	}

	@Override
	public MultimediaImagem parseObject(JSONObject jsonObj) {
		return parseMultimedia(jsonObj);
	}
	
	public MultimediaImagem parseMultimedia(JSONObject jsonObj) {

		JSONArray palavrasChave;
		JSONArray palavrasChaveDeControlo;

		MultimediaImagem m = new MultimediaImagem();

		if (jsonObj == null)
			return m;

		m.setId(verifyID(jsonObj));
		m.setId2(verifyID2(jsonObj));
		m.setTitulo(verifyTitulo(jsonObj));
		m.setTexto(verifyObject(jsonObj, "texto"));
		m.setCaminhoImagem(verifyObject(jsonObj, "caminhoAbsoluto"));
		m.setData(verifyData(jsonObj));
		m.setOutroAutor(verifyObject(jsonObj, "outroAutor"));

		// Both values must be numeric strings. A missing or non-numeric value leaves
		// that field unset.
		try {
			m.setAltura(Integer.parseInt(verifyObject(jsonObj, "altura")));
		} catch (NumberFormatException e) {}
		try {
			m.setLargura(Integer.parseInt(verifyObject(jsonObj, "largura")));
		} catch (NumberFormatException e) {}

		// The first keyword is set before the list is built, so an empty array throws at index 0
		// and neither the first keyword nor the list is stored.
		try {
			palavrasChave = jsonObj.getJSONArray("palavrasChave");
			m.setPrimeiraPalavraChave(palavrasChave.getString(0));
			List<String> palavrasChaveList = new ArrayList<String>();
			for (int i = 0; i < palavrasChave.length(); i++) {
				palavrasChaveList.add(palavrasChave.getString(i));
			}
			m.setPalavrasChave(palavrasChaveList);
		} catch (JSONException e) {
		}

		try {
			palavrasChaveDeControlo = jsonObj.getJSONArray("palavrasChaveControlo");
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < palavrasChaveDeControlo.length(); i++) {
				list.add(palavrasChaveDeControlo.getString(i));
			}
			m.setPalavrasChaveControlo(list);
		} catch (JSONException e) {}
		return m;
	}
}
