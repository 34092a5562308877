/*
 * Builds a Temporada holding only an id, a title and a number, each read through the inherited
 * verify helpers; parseObject delegates to getTemporada.
 */
package pt.iol.iolservice2.android.parsers.tvi;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.tvi.Temporada;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserTemporada extends JSONParser<Temporada>{

	public JSONParserTemporada(JSONObject json) {
		super(json);
	}

	@Override
	public Temporada parseObject(JSONObject json) {
		return getTemporada(json);
	}
	
	public Temporada getTemporada(JSONObject json){
		Temporada temporada = new Temporada();
		temporada.setId(verifyID(json));
		temporada.setTitulo(verifyTitulo(json));
		temporada.setNumero(verifyObjectInt(json, "numero"));
		return temporada;
	}
}
