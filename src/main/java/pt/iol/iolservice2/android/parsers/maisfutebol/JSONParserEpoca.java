/*
 * Builds an Epoca from a JSON record, including its end date as a long and its nested competicao
 * record cast to Competicao.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Competicao;
import pt.iol.iolservice2.android.model.maisfutebol.Epoca;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserEpoca extends JSONParser<Epoca>
{

	public JSONParserEpoca(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	@Override
	public Epoca parseObject(JSONObject jsonObject)
	{
		return parseEpoca(jsonObject);
	}

	public Epoca parseEpoca(JSONObject rawData)
	{
		Epoca epoca = new Epoca();

		epoca.setId(verifyID(rawData));
		epoca.setNome(verifyObject(rawData, "nome"));
		epoca.setSeasonId(verifyObject(rawData, "seasonId"));

		// verifyData takes no key, so the base parser fixes the start-date field name, while
		// dataFim is named here.
		epoca.setData(verifyData(rawData));
		epoca.setDatafim(verifyObjectLong(rawData, "dataFim"));

		epoca.setCompeticao((Competicao) verifyObjectType(rawData, "competicao"));

		return epoca;
	}

}
