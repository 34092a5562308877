/*
 * Builds an Estadio from a JSON record, reading every field except id and pais as a String through
 * verifyObject and casting the nested pais record to Pais.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Estadio;
import pt.iol.iolservice2.android.model.maisfutebol.Pais;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserEstadio extends JSONParser<Estadio>
{

	public JSONParserEstadio(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	@Override
	public Estadio parseObject(JSONObject jsonObject)
	{
		return parseEstadio(jsonObject);
	}

	public Estadio parseEstadio(JSONObject rawData)
	{
		Estadio estadio = new Estadio();

		estadio.setId(verifyID(rawData));

		// The JSON key is anoFundacao, the same key JSONParserEquipa reads, although the setter
		// here is setAnoFundado.
		estadio.setAnoFundado(verifyObject(rawData, "anoFundacao"));
		estadio.setArquitecto(verifyObject(rawData, "arquitecto"));
		// capacidade and the geocode values stay Strings because nothing here converts them, so
		// consumers must parse them.
		estadio.setCapacidade(verifyObject(rawData, "capacidade"));
		estadio.setCidade(verifyObject(rawData, "cidade"));
		estadio.setDescricao(verifyObject(rawData, "descricao"));
		estadio.setEmail(verifyObject(rawData, "email"));
		estadio.setFax(verifyObject(rawData, "fax"));
		estadio.setGeocodeLat(verifyObject(rawData, "geocodeLat"));
		estadio.setGeocodeLong(verifyObject(rawData, "geocodeLong"));
		estadio.setMorada(verifyObject(rawData, "morada"));
		estadio.setNome(verifyObject(rawData, "nome"));
		estadio.setNomesAnteriores(verifyObject(rawData, "nomesAnteriores"));
		// If verifyObjectType returns another type for pais, the cast throws ClassCastException.
		estadio.setPais((Pais) verifyObjectType(rawData, "pais"));
		estadio.setTelefone(verifyObject(rawData, "telefone"));
		estadio.setUrl(verifyObject(rawData, "url"));
		estadio.setVenueId(verifyObject(rawData, "venueId"));

		return estadio;
	}

}
