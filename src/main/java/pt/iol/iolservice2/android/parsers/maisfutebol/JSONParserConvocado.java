/*
 * Maps a JSON record to a Convocado. The nested pessoa and equipa records come through
 * verifyObjectType, and papel and numeroCamisola come through verifyObject.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Convocado;
import pt.iol.iolservice2.android.model.maisfutebol.Equipa;
import pt.iol.iolservice2.android.model.maisfutebol.Pessoa;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserConvocado extends JSONParser<Convocado>
{

	public JSONParserConvocado(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	@Override
	public Convocado parseObject(JSONObject jsonObject)
	{
		return parseConvocado(jsonObject);
	}

	public Convocado parseConvocado(JSONObject rawData)
	{
		Convocado convocado = new Convocado();

		convocado.setId(verifyID(rawData));

		// These casts are not guarded, so a lookup result of another type throws
		// ClassCastException out of parseConvocado.
		convocado.setPessoa((Pessoa) verifyObjectType(rawData, "pessoa"));
		convocado.setPapel(verifyObject(rawData, "papel"));
		convocado.setEquipa((Equipa) verifyObjectType(rawData, "equipa"));
		convocado.setNumeroCamisola(verifyObject(rawData, "numeroCamisola"));

		return convocado;
	}

}
