/*
 * Builds a Jogo from a JSON record. The nested competicao, equipaA, equipaB, epoca, estadio and
 * fase records come through verifyObjectType and are cast, the counts and ids through
 * verifyObjectInt, and the flags through verifyObjectBoolean. The taticaA and taticaB strings are
 * reformatted by getTactica, and the canal code is swapped for a display name before it is stored.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Competicao;
import pt.iol.iolservice2.android.model.maisfutebol.Epoca;
import pt.iol.iolservice2.android.model.maisfutebol.Equipa;
import pt.iol.iolservice2.android.model.maisfutebol.Estadio;
import pt.iol.iolservice2.android.model.maisfutebol.Fase;
import pt.iol.iolservice2.android.model.maisfutebol.Jogo;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserJogo extends JSONParser<Jogo>
{

	public JSONParserJogo(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	@Override
	public Jogo parseObject(JSONObject jsonObject)
	{
		return parseJogo(jsonObject);
	}

	public Jogo parseJogo(JSONObject rawData)
	{
		Jogo jogo = new Jogo();

		jogo.setId(verifyID(rawData));

		jogo.setAssistencia(verifyObject(rawData, "assistencia"));

		jogo.setData(verifyData(rawData));
		jogo.setJornada(verifyObject(rawData, "jornada"));
		jogo.setEstado(verifyObject(rawData, "estado"));
		jogo.setAoVivo(verifyObjectBoolean(rawData, "aoVivo"));
		jogo.setComProlongamento(verifyObjectBoolean(rawData, "comProlongamento"));
		jogo.setCompeticao((Competicao) verifyObjectType(rawData, "competicao"));
		jogo.setEquipaA((Equipa) verifyObjectType(rawData, "equipaA"));
		jogo.setEquipaB((Equipa) verifyObjectType(rawData, "equipaB"));
		jogo.setEpoca((Epoca) verifyObjectType(rawData, "epoca"));
		jogo.setEstadio((Estadio) verifyObjectType(rawData, "estadio"));
		jogo.setFase((Fase) verifyObjectType(rawData, "fase"));

		jogo.setMatchId(verifyObjectInt(rawData, "matchId"));
		jogo.setPenaltiesA(verifyObjectInt(rawData, "penaltiesA"));
		jogo.setPenaltiesB(verifyObjectInt(rawData, "penaltiesB"));
		jogo.setResultadoFinalA(verifyObjectInt(rawData, "resultadoFinalA"));
		jogo.setResultadoFinalB(verifyObjectInt(rawData, "resultadoFinalB"));
		jogo.setResultadoIntervaloA(verifyObjectInt(rawData, "resultadoIntervaloA"));
		jogo.setResultadoIntervaloB(verifyObjectInt(rawData, "resultadoIntervaloB"));
		jogo.setResultadoTempoExtraA(verifyObjectInt(rawData, "resultadoTempoExtraA"));
		jogo.setResultadoTempoExtraB(verifyObjectInt(rawData, "resultadoTempoExtraB"));

		// The JSON keys are spelled taticaA and taticaB, unlike the setter names, and a null value
		// passes through getTactica as null.
		jogo.setTacticaA(getTactica(verifyObject(rawData, "taticaA")));
		jogo.setTacticaB(getTactica(verifyObject(rawData, "taticaB")));

		String canal = verifyObject(rawData, "canal");

		// setCanal is only called when the key yields a value, so a missing canal leaves the
		// Jogo's default in place.
		if (canal != null)
		{
			// Known codes become display names, for example SPORT_TV2 gives "Sport.TV 2", and any
			// other code is stored unchanged.
			if (canal.equals("SPORT_TV1"))
			{
				canal = "Sport.TV 1";
			}
			else if (canal.equals("SPORT_TV2"))
			{
				canal = "Sport.TV 2";
			}
			else if (canal.equals("SPORT_TV3"))
			{
				canal = "Sport.TV 3";
			}
			else if (canal.equals("SPORT_TV4"))
			{
				canal = "Sport.TV 4";
			}
			else if (canal.equals("SPORT_TV_LIVE"))
			{
				canal = "Sport.TV Live";
			}
			else if (canal.equals("LIGHT_SPORT"))
			{
				canal = "Light Sport";
			}
			else if (canal.equals("BENFICA_TV"))
			{
				canal = "Benfica TV";
			}
			else if (canal.equals("RTPI"))
			{
				canal = "RTP Internacional";
			}
			else if (canal.equals("SEM_EMISSÃO"))
			{
				// This code leads to setCanal(null), which clears the channel instead of storing
				// the code.
				canal = null;
			}

			jogo.setCanal(canal);

		}

		return jogo;
	}

	/**
	 * Drops the first character, then joins the remaining characters with x; for example "X433"
	 * becomes "433" and then "4x3x3". The input needs at least two characters, or substring or
	 * charAt throws StringIndexOutOfBoundsException.
	 */
	private static String getTactica(String tatica)
	{
		if (tatica == null)
		{
			return null;
		}
		tatica = tatica.substring(1);
		String mod = tatica.charAt(0) + "";
		for (int i = 1; i < tatica.length(); i++)
		{
			mod = mod + "x" + tatica.charAt(i);
		}

		return mod;
	}

}
