/*
 * Maps a JSON object onto an EmissaoTVI24: parseObject delegates to getEmissaoTVI24, which copies
 * the id, title, cover and two video URLs through the inherited verify helpers and adds no other
 * logic.
 */
package pt.iol.iolservice2.android.parsers.tvi;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.EmissaoTVI24;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserCanalEmissaoTVI24 extends JSONParser<EmissaoTVI24> {

    public JSONParserCanalEmissaoTVI24(JSONObject json) {
        super(json);
    }

    @Override
    public EmissaoTVI24 parseObject(JSONObject json) {
        return getEmissaoTVI24(json);
    }


    public EmissaoTVI24 getEmissaoTVI24(JSONObject json) {
        EmissaoTVI24 tvi24 = new EmissaoTVI24();
        tvi24.setId(verifyID(json));
        tvi24.setTitle(verifyObject(json, "title"));
        tvi24.setCover(verifyObject(json, "cover"));
        // The two video URLs are read independently, so either one can be set without the other.
        tvi24.setVideoUrl(verifyObject(json, "videoUrl"));
        tvi24.setVideoUrlSmall(verifyObject(json, "videoUrlSmall"));
        return tvi24;
    }
}
