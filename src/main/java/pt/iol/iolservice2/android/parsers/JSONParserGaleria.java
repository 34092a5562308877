/*
 * Turns one gallery JSON object into a Galeria. Scalar fields go through the inherited verify
 * helpers. Keyword lists and the media list are read from arrays, and each media entry is handed
 * to JSONParserMultimedias. Every array is read in its own try block, so a missing or malformed
 * array leaves only that field unset and parsing carries on.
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

public class JSONParserGaleria extends JSONParser<Galeria>{

	public JSONParserGaleria(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public Galeria parseObject(JSONObject jsonObj) {
		return parseGalerias(jsonObj);
	}

	public Galeria parseGalerias(JSONObject jsonObj) {

		Galeria g = new Galeria();

		g.setId(verifyID(jsonObj));

		JSONArray palavrasChave;
		JSONArray palavrasChaveDeControlo;
		JSONArray multimediasJ;

		g.setOutroAutor(verifyObject(jsonObj, "outroAutor"));

		// Array reads need a live object; when jsonObj is null all list fields stay unset and only
		// the verify helpers below run.
		if(jsonObj!=null){

			try {
				palavrasChave = jsonObj.getJSONArray("palavrasChave");
				List<String> palavrasChaveList = new ArrayList<String>();
				for (int i = 0; i < palavrasChave.length(); i++) {
					palavrasChaveList.add(palavrasChave.getString(i));
				}
				g.setPalavrasChave(palavrasChaveList);
			} catch (JSONException e) {}

			// One bad element aborts the whole loop, so setMultimedias is skipped and no partial
			// list is kept.
			try {
				multimediasJ = jsonObj.getJSONArray("multimedias");
				ArrayList<Multimedias> multimedias = new ArrayList<Multimedias>();
				for (int i = 0; i < multimediasJ.length(); i++) {
					multimedias.add(new JSONParserMultimedias().parseMultimedias(multimediasJ.getJSONObject(i)));
				}
				g.setMultimedias(multimedias);
			} catch (JSONException e) {

				e.printStackTrace();
			}  

			// Read separately from the list above; an empty array throws on index 0, which leaves
			// the first keyword unset while the full list has still been stored.
			try {
				palavrasChave = jsonObj.getJSONArray("palavrasChave");
				g.setPrimeiraPalavraChave(palavrasChave.getString(0));
			} catch (JSONException e) {
			}

			// keep the first control keyword that names a known channel
			try {
				palavrasChaveDeControlo = jsonObj.getJSONArray("palavrasChaveControlo");
				for (int i = 0; i < palavrasChaveDeControlo.length(); i++) {
					String pcpString = palavrasChaveDeControlo.getString(i);
					// Example: ["x", "maisfutebol", "tvi24"] yields "maisfutebol", the earliest
					// match; with no match the field stays unset.
					if(pcpString.equals("tvi24") || pcpString.equals("maisfutebol")){
						g.setPalavraChaveControlo(pcpString);
						break;
					}
				}
			} catch (JSONException e) {}

			try {
				JSONArray pcpJarray = jsonObj.getJSONArray("palavrasChaveControlo");
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < pcpJarray.length(); i++) {
					list.add(pcpJarray.getString(i));
				}
				g.setPalavrasChaveControlo(list);
			} catch (JSONException e) {}
		}

		g.setTamanho(verifyObjectInt(jsonObj,"tamanho"));
		g.setTitulo(verifyTitulo(jsonObj));
		g.setData(verifyData(jsonObj));
		g.setResumo(verifyObject(jsonObj, "texto"));
		g.setCapa((Capa)verifyObjectType(jsonObj, "capa"));
		return g;
	}
}
