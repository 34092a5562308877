/*
 * Fills a Pais from a JSON record: the id through verifyID, and areaId, bandeira, nome, codigoPais
 * and oldId through verifyObject.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Pais;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserPais extends JSONParser<Pais>
{

	public JSONParserPais(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	/**
	 * Here the logic lives in parseObject and parsePais delegates to it, so both names give the
	 * same result.
	 */
	public Pais parsePais(JSONObject rawData)
	{
		return parseObject(rawData);
	}

	@Override
	public Pais parseObject(JSONObject rawData)
	{

		Pais pais = new Pais();

		pais.setId(verifyID(rawData));

		pais.setAreaId(verifyObject(rawData, "areaId"));
		pais.setBandeira(verifyObject(rawData, "bandeira"));
		pais.setNome(verifyObject(rawData, "nome"));
		pais.setCodigoPais(verifyObject(rawData, "codigoPais"));
		pais.setOldId(verifyObject(rawData, "oldId"));

		return pais;
	}

}
