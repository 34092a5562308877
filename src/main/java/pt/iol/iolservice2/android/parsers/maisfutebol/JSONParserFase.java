/*
 * Maps a JSON record to a Fase: the start date from verifyData, the end date from the dataFim key
 * as a long, and an optional nested epoca.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Epoca;
import pt.iol.iolservice2.android.model.maisfutebol.Fase;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserFase extends JSONParser<Fase>
{

	public JSONParserFase(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	@Override
	public Fase parseObject(JSONObject jsonObject)
	{
		return parseFase(jsonObject);
	}

	public Fase parseFase(JSONObject rawData)
	{
		Fase fase = new Fase();

		fase.setData(verifyData(rawData));
		fase.setDatafim(verifyObjectLong(rawData, "dataFim"));
		fase.setId(verifyID(rawData));
		fase.setNome(verifyObject(rawData, "nome"));
		fase.setRoundId(verifyObject(rawData, "roundId"));
		fase.setTipo(verifyObject(rawData, "tipo"));
		// Any exception while reading or casting epoca is swallowed, which leaves epoca unset
		// while keeping the fields above.
		try
		{
			fase.setEpoca((Epoca) verifyObjectType(rawData, "epoca"));
		}
		catch (Exception e)
		{
		}

		return fase;
	}

}
