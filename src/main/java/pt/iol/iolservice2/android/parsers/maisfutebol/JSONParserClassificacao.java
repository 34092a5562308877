/*
 * Turns one JSON record into a Classificacao. The counters are read as ints, the id comes from
 * verifyID, and the nested epoca, equipa, fase and grupo records go through verifyObjectType and
 * are cast to their model types.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Classificacao;
import pt.iol.iolservice2.android.model.maisfutebol.Epoca;
import pt.iol.iolservice2.android.model.maisfutebol.Equipa;
import pt.iol.iolservice2.android.model.maisfutebol.Fase;
import pt.iol.iolservice2.android.model.maisfutebol.Grupo;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserClassificacao extends JSONParser<Classificacao>
{

	public JSONParserClassificacao(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	/**
	 * Overrides the base parser's hook and only delegates, so parseObject and parseClassificacao
	 * give the same result for the same input.
	 */
	@Override
	public Classificacao parseObject(JSONObject jsonObject)
	{
		return parseClassificacao(jsonObject);
	}

	public Classificacao parseClassificacao(JSONObject rawData)
	{
		Classificacao classificacao = new Classificacao();

		classificacao.setId(verifyID(rawData));

		classificacao.setDerrotas(verifyObjectInt(rawData, "derrotas"));
		classificacao.setEmpates(verifyObjectInt(rawData, "empates"));
		// Each cast assumes verifyObjectType returns the matching model type for the key. Any
		// other type throws ClassCastException here, and no field after it is filled.
		classificacao.setEpoca((Epoca) verifyObjectType(rawData, "epoca"));
		classificacao.setEquipa((Equipa) verifyObjectType(rawData, "equipa"));
		classificacao.setFase((Fase) verifyObjectType(rawData, "fase"));
		classificacao.setGrupo((Grupo) verifyObjectType(rawData, "grupo"));
		classificacao.setGolosMarcados(verifyObjectInt(rawData, "golosMarcados"));
		classificacao.setGolosSofridos(verifyObjectInt(rawData, "golosSofridos"));
		classificacao.setJogosEfectuados(verifyObjectInt(rawData, "jogosEfectuados"));
		classificacao.setPontos(verifyObjectInt(rawData, "pontos"));
		classificacao.setPosicao(verifyObjectInt(rawData, "posicao"));
		classificacao.setPosicaoAnterior(verifyObjectInt(rawData, "posicaoAnterior"));
		classificacao.setVitorias(verifyObjectInt(rawData, "vitorias"));

		return classificacao;
	}

}
