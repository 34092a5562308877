/*
 * Copies the id, vote count, average rating, the user's own rating and the voted flag from one
 * JSON object into an OnliveRate, reading each through the inherited typed verify helper.
 */
package pt.iol.iolservice2.android.parsers.tvi;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.onlive.OnliveRate;
import pt.iol.iolservice2.android.parsers.JSONParser;

/**
 * Classe com funcao de parser a resposta referente ao rate de uma emissao
 */

public class JSONParserOnliveRate extends JSONParser<OnliveRate>{

	public JSONParserOnliveRate(JSONObject json){
		super(json);
	}

	@Override
	public OnliveRate parseObject(JSONObject json) {
		return getOnliveRate(json);
	}

	public OnliveRate getOnliveRate(JSONObject json){
		OnliveRate onliveRate = new OnliveRate();
		onliveRate.setId(verifyID(json));
		onliveRate.setUsersCount(verifyObjectInt(json, "usersCount"));
		// The average rating goes through the double helper, while the user's own rating on the
		// next line goes through the int helper.
		onliveRate.setRating(verifyObjectDouble(json, "rating"));
		onliveRate.setUserRating(verifyObjectInt(json, "userRating"));
		onliveRate.setUserVoted(verifyObjectBoolean(json, "userVoted"));
		return onliveRate;
	}
}
