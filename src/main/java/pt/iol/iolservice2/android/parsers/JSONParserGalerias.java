/*
 * Builds a lighter Galeria than JSONParserGaleria does, holding only id, title, date, size and the
 * media list, with each element of the multimedias array parsed by JSONParserMultimedias.
 */
package pt.iol.iolservice2.android.parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Multimedias;

public class JSONParserGalerias extends JSONParser<Galeria>{

	public JSONParserGalerias(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public Galeria parseObject(JSONObject jsonObj) {
		return parseGalerias(jsonObj);
	}

	public Galeria parseGalerias(JSONObject jsonObj) {

		Galeria g = new Galeria();

		g.setId(verifyID(jsonObj));
		g.setTitulo(verifyTitulo(jsonObj));
		g.setData(verifyData(jsonObj));
		JSONArray multimediasJ;
		// If the array is missing or any element is not an object, the stack trace is printed and
		// multimedias stays unset, while tamanho is still read afterwards.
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
		g.setTamanho(verifyObjectInt(jsonObj,"tamanho"));
		return g;
	}


}
