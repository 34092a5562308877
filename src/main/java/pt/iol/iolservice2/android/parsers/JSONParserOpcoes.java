/*
 * Maps a JSON object onto Opcoes: the id, the activo flag read via verifyObjectBoolean, and
 * numeroVotos and visitas kept as the strings verifyObject returns. JSONParserSondagem builds its
 * options inline rather than through this class.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Opcoes;

public class JSONParserOpcoes extends JSONParser<Opcoes>{

	public JSONParserOpcoes(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public Opcoes parseObject(JSONObject jsonObj) {
		return parseOpcoes(jsonObj);
	}
	
	public Opcoes parseOpcoes(JSONObject jsonObj) {
		Opcoes o = new Opcoes();
		o.setId(verifyID(jsonObj));
		o.setActivo(verifyObjectBoolean(jsonObj, "activo"));
		o.setNumeroVotos(verifyObject(jsonObj, "numeroVotos"));
		o.setVisitas(verifyObject(jsonObj, "visitas"));
		return o;
	}
}
