/*
 * Fills a Competicao from a JSON record: plain fields through verifyObject, the id through
 * verifyID, and the nested pais record through verifyObjectType.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Competicao;
import pt.iol.iolservice2.android.model.maisfutebol.Pais;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserCompeticao extends JSONParser<Competicao>
{

	public JSONParserCompeticao(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	@Override
	public Competicao parseObject(JSONObject jsonObject)
	{
		return parseCompeticao(jsonObject);
	}

	public Competicao parseCompeticao(JSONObject rawData)
	{
		Competicao competicao = new Competicao();

		competicao.setClasse(verifyObject(rawData, "classe"));
		competicao.setClubeOuSelecao(verifyObject(rawData, "clubeOuSelecao"));
		competicao.setCompetitionId(verifyObject(rawData, "competitionId"));
		competicao.setFormato(verifyObject(rawData, "formato"));
		competicao.setId(verifyID(rawData));
		competicao.setNome(verifyObject(rawData, "nome"));
		competicao.setImagemId(verifyObject(rawData, "imagemId"));

		// Pais is read last and inside a catch-all, so any exception from its lookup or cast
		// leaves pais unset. All the fields set above are kept.
		try
		{
			competicao.setPais((Pais) verifyObjectType(rawData, "pais"));
		}
		catch (Exception e)
		{
		}

		return competicao;
	}

}
