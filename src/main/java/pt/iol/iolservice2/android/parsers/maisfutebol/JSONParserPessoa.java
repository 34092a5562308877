/*
 * Builds a Pessoa from a JSON record, copying the id through verifyID and apelido, nome and
 * primeiroNome through verifyObject.
 */
package pt.iol.iolservice2.android.parsers.maisfutebol;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.maisfutebol.Pessoa;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserPessoa extends JSONParser<Pessoa>
{

	public JSONParserPessoa(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	/**
	 * The base parser's hook only delegates, so parseObject and parsePessoa give the same result
	 * for one input.
	 */
	@Override
	public Pessoa parseObject(JSONObject jsonObject)
	{
		return parsePessoa(jsonObject);
	}

	public Pessoa parsePessoa(JSONObject rawData)
	{
		Pessoa pessoa = new Pessoa();

		pessoa.setId(verifyID(rawData));

		pessoa.setApelido(verifyObject(rawData, "apelido"));
		pessoa.setNome(verifyObject(rawData, "nome"));
		pessoa.setPrimeiroNome(verifyObject(rawData, "primeiroNome"));

		return pessoa;
	}

}
