/*
 * Copies id, groupId, nome and equipaVencedora from a JSON record into a new Grupo.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Grupo;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserGrupo extends JSONParser<Grupo>
{

	public JSONParserGrupo(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	@Override
	public Grupo parseObject(JSONObject jsonObject)
	{
		return parseGrupo(jsonObject);
	}

	public Grupo parseGrupo(JSONObject rawData)
	{
		Grupo grupo = new Grupo();

		grupo.setId(verifyID(rawData));
		grupo.setGroupId(verifyObject(rawData, "groupId"));
		grupo.setNome(verifyObject(rawData, "nome"));
		// equipaVencedora is read as a String through verifyObject, not as a nested Equipa through
		// verifyObjectType.
		grupo.setEquipaVencedora(verifyObject(rawData, "equipaVencedora"));

		return grupo;
	}

}
