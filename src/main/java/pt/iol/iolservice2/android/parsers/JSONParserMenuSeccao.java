/*
 * Maps a menu-section JSON object onto MenuSeccao: the section name comes from the titulo key,
 * posicao and cor are taken as the strings verifyObject returns, and the capa object comes through
 * verifyObjectType cast to Capa.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.MenuSeccao;

public class JSONParserMenuSeccao extends JSONParser<MenuSeccao>{

	public JSONParserMenuSeccao(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public MenuSeccao parseObject(JSONObject jsonObj) {
		return parseMenuSeccao(jsonObj);
	}

	public MenuSeccao parseMenuSeccao(JSONObject jsonObj) {
		MenuSeccao menu = new MenuSeccao();
		menu.setId(verifyID(jsonObj));
		menu.setSeccao(verifyObject(jsonObj, "titulo"));
		menu.setPosicao(verifyObject(jsonObj, "posicao"));
		menu.setCor(verifyObject(jsonObj, "cor"));
		menu.setCapa((Capa)verifyObjectType(jsonObj, "capa"));
		return menu;
	}
}
