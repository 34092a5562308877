/*
 * Builds one Evento from a JSON event object. parseObject, the hook of the JSONParser base, only
 * delegates to parseEvento, which copies each field through the base's verify helpers.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Evento;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserEvento extends JSONParser<Evento>
{

	public JSONParserEvento(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	@Override
	public Evento parseObject(JSONObject jsonObject)
	{
		return parseEvento(jsonObject);
	}

	/**
	 * tipo, the player and the teams are set before the description, because setMyDescricao
	 * builds its header from them.
	 */
	public Evento parseEvento(JSONObject rawData)
	{
		Evento evento = new Evento();

		evento.setId(verifyID(rawData));
		evento.setData(verifyData(rawData));
		evento.setExternalId(verifyObject(rawData, "externalId"));
		evento.setMinuto(verifyObject(rawData, "minuto"));
		evento.setMinutosExtra(verifyObject(rawData, "minutosExtra"));
		evento.setTipo(verifyObject(rawData, "tipo"));
		evento.setConvocado(verifyObject(rawData, "convocado"));
		evento.setEquipaConvocado(verifyObject(rawData, "equipaConvocado"));

		// Both team values are read first so setEquipas runs only when at least one is non-null;
		// with equipaA set and equipaB null it still receives the null.
		String equipaA = verifyObject(rawData, "equipaA");
		String equipaB = verifyObject(rawData, "equipaB");
		if (equipaA != null || equipaB != null)
		{
			evento.setEquipas(equipaA, equipaB);
		}
		evento.setMyDescricao(verifyObject(rawData, "descricao"));

		// Returned even if no key was present; nothing here rejects an empty event.
		return evento;
	}

}
