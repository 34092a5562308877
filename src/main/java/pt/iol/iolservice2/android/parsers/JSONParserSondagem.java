/*
 * Parses a JSON object into Sondagem. Flags are read through verifyObjectBoolean, text fields
 * through verifyObject and the cover through verifyObjectType. The private parseOpcoes turns the
 * opcoes array into a list of Opcoes. A null input returns an empty Sondagem. The object's own
 * active flag is read from ativo, while each option's is read from activo.
 */
package pt.iol.iolservice2.android.parsers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.Opcoes;
import pt.iol.iolservice2.android.model.Sondagem;

public class JSONParserSondagem extends JSONParser<Sondagem> {

	public JSONParserSondagem(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public Sondagem parseObject(JSONObject jsonObj) {
		return parseSondagem(jsonObj);
	}
	
	public Sondagem parseSondagem(JSONObject jsonObj) {

		Sondagem sondagem = new Sondagem();

		if (jsonObj == null)
			return sondagem;

		sondagem.setId(verifyID(jsonObj));
		sondagem.setActivo(verifyObjectBoolean(jsonObj, "ativo"));
		sondagem.setData(verifyData(jsonObj));
		sondagem.setTexto(verifyObject(jsonObj, "texto"));
		sondagem.setTitulo(verifyTitulo(jsonObj));
		sondagem.setCapa((Capa)verifyObjectType(jsonObj, "capa"));

		sondagem.setAceitarNovasRespostas(verifyObjectBoolean(jsonObj, "aceitarNovasRespostas"));
		sondagem.setMostrarResultados(verifyObject(jsonObj, "mostrarResultados"));
		// A missing or non-array opcoes leaves the options unset; the flags after it are still
		// read.
		try {
			sondagem.setOpcoes(parseOpcoes(jsonObj.getJSONArray("opcoes")));
		} catch (JSONException e) {
		
		}
		sondagem.setRequerLogin(verifyObjectBoolean(jsonObj, "requerLogin"));
		sondagem.setVotarUmaVezDia(verifyObjectBoolean(jsonObj, "votarUmaVezDia"));
		// palavrasChave is read here as a single value, not as an array as the other parsers read
		// it.
		sondagem.setPalavrasChave(verifyObject(jsonObj, "palavrasChave"));
		return sondagem;
	}

	private List<Opcoes> parseOpcoes(JSONArray array) {
		List<Opcoes> opcoes = new ArrayList<Opcoes>();
		JSONObject jsonObj;
		// Each element has its own try, so a non-object entry is dropped and the rest are kept:
		// [{...}, 5, {...}] yields two options.
		for(int i=0; i<array.length(); i++){
			try {
				jsonObj = array.getJSONObject(i);
				Opcoes o = new Opcoes();
				o.setId(verifyID(jsonObj));
				o.setTitulo(verifyObject(jsonObj, "titulo"));
				o.setCapa((Capa)verifyObjectType(jsonObj, "capa"));
				o.setId(verifyID(jsonObj));
				o.setActivo(verifyObjectBoolean(jsonObj, "activo"));
				o.setNumeroVotos(verifyObject(jsonObj, "numeroVotos"));
				o.setVisitas(verifyObject(jsonObj, "visitas"));
				opcoes.add(o);
			} catch (JSONException e) {
			
			}
		}
		return opcoes;
	}
}
