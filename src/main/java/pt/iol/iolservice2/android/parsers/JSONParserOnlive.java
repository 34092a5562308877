/*
 * Builds an Onlive from a JSON object by copying its id and the imageId, titulo, urlVideo,
 * urlPopin and mediaId strings.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.onlive.Onlive;

public class JSONParserOnlive extends JSONParser<Onlive> {

	public JSONParserOnlive(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public Onlive parseObject(JSONObject jsonObj) {
		return parseOnlive(jsonObj);
	}
	
	public Onlive parseOnlive(JSONObject jsonObj) {
		Onlive o = new Onlive();
		if(jsonObj==null){
			return o;
		}
		o.setId(verifyID(jsonObj));
		o.setImageId(verifyObject(jsonObj, "imageId"));
		o.setTitle(verifyObject(jsonObj, "titulo"));
		o.setUrlVideo(verifyObject(jsonObj, "urlVideo"));
		o.setUrlPopin(verifyObject(jsonObj, "urlPopin"));
		o.setMediaId(verifyObject(jsonObj, "mediaId"));
		// Every non-null input is marked with emissaoOnlive true; the empty Onlive returned for
		// null skips this step.
		o.setEmissaoOnlive(true);
		return o;
	}
}
