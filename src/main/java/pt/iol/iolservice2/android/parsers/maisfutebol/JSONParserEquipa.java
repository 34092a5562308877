/*
 * Converts a JSON record into an Equipa. The nested estadio and pais records come through
 * verifyObjectType and are cast, the id comes through verifyID, and every other field comes
 * through verifyObject.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Equipa;
import pt.iol.iolservice2.android.model.maisfutebol.Estadio;
import pt.iol.iolservice2.android.model.maisfutebol.Pais;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserEquipa extends JSONParser<Equipa>
{

	public JSONParserEquipa(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	@Override
	public Equipa parseObject(JSONObject jsonObject)
	{
		return parseEquipa(jsonObject);
	}

	public Equipa parseEquipa(JSONObject rawData)
	{
		Equipa equipa = new Equipa();

		equipa.setId(verifyID(rawData));

		// verifyObject returns a String, so numeric values such as anoFundacao and teamId are kept
		// as text.
		equipa.setAnoFundacao(verifyObject(rawData, "anoFundacao"));
		equipa.setCidade(verifyObject(rawData, "cidade"));
		equipa.setClasse(verifyObject(rawData, "classe"));
		equipa.setCodigoPostal(verifyObject(rawData, "codigoPostal"));
		equipa.setEmail(verifyObject(rawData, "email"));
		equipa.setEstadio((Estadio) verifyObjectType(rawData, "estadio"));
		equipa.setFax(verifyObject(rawData, "fax"));
		equipa.setMorada(verifyObject(rawData, "morada"));
		equipa.setNome(verifyObject(rawData, "nome"));
		// The key is nomeAux with a capital A, and JSON keys are case-sensitive, so changing the
		// case would stop it from matching.
		equipa.setNomeaux(verifyObject(rawData, "nomeAux"));
		equipa.setNomeCompleto(verifyObject(rawData, "nomeCompleto"));
		equipa.setPais((Pais) verifyObjectType(rawData, "pais"));
		equipa.setTeamId(verifyObject(rawData, "teamId"));
		equipa.setTelefone(verifyObject(rawData, "telefone"));
		equipa.setTipo(verifyObject(rawData, "tipo"));
		equipa.setUrl(verifyObject(rawData, "url"));

		return equipa;
	}

}
