/*
 * Builds a User from a flat JSON object. getUser is the single entry point, and getString,
 * getBoolean and getSexo all read the object given to the constructor. Lookup errors are printed
 * and swallowed, so a missing key gives null or false instead of aborting the whole parse.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.User;

public class JSONParserUser
{

	private JSONObject jsonObject;

	public JSONParserUser(JSONObject jsonObj)
	{
		this.jsonObject = jsonObj;
	}

	public JSONObject getJSONObject()
	{
		return jsonObject;
	}

	public User getUser()
	{
		// A null or key-less object gives null rather than an empty User.
		if (jsonObject == null || jsonObject.length() == 0)
		{
			return null;
		}
		User user = new User();

		user.setId(getString("id"));
		user.setNome(getString("nome"));
		user.setEmail(getString("email"));
		user.setFotoUrl(getString("avatar"));
		String dataNasc = getString("dataNascimento");
		// Long.parseLong is not guarded, so a non-numeric value throws NumberFormatException out
		// of getUser.
		if (dataNasc != null && !dataNasc.equals("null"))
		{
			user.setLongDate(Long.parseLong(dataNasc));
		}
		user.setSexo(getSexo());
		user.setMorada(getString("morada"));
		user.setCodigopostal(getString("codigoPostal"));
		user.setLocalidade(getString("localidade"));
		user.setTelemovel(getString("contactoMovel"));
		user.setTelefone(getString("contactoFixo"));
		user.setPais(getString("pais"));

		// Both marketing flags are stored inverted, so a missing key reads as false and
		// marketingMCM becomes true.
		user.setMarketingMCM(!getBoolean("marketing"));
		user.setMarketingOutros(!getBoolean("marketingOutros"));
		user.setCondicoes(getBoolean("condicoes"));

		return user;
	}

	private String getString(String key)
	{
		try
		{
			String value = jsonObject.getString(key);
			// The literal string "null" is treated as absent, the same as a missing key.
			if (value != null && !value.equals("null"))
			{
				return value;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private boolean getBoolean(String key)
	{
		try
		{
			return jsonObject.getBoolean(key);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	private User.Sexo getSexo()
	{
		String sexo = getString("sexo");
		if (sexo == null)
		{
			return User.Sexo.OUTRO;
		}
		// Matching is case-sensitive: only "M" and "F" map to a sex, and "m", a missing key or any
		// other value gives OUTRO.
		if (sexo.equals("M"))
		{
			return User.Sexo.MASCULINO;
		}
		if (sexo.equals("F"))
		{
			return User.Sexo.FEMININO;
		}
		else
		{
			return User.Sexo.OUTRO;
		}
	}

}
