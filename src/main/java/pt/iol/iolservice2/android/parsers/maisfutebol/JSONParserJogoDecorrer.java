package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

/**
 * Games being played now (maisfutebol.JogoDecorrer). The items have the shape of a Jogo.
 */
public class JSONParserJogoDecorrer extends JSONParserJogo
{

	public JSONParserJogoDecorrer(JSONObject jsonObject)
	{
		super(jsonObject);
	}

}
