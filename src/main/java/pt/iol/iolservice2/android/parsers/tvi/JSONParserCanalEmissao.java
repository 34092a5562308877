/*
 * Turns one channel JSON object into a CanalEmissao. parseObject hands the object to
 * getCanalEmissao, which fills the scalar fields through the inherited verify helpers and then
 * sets one feature flag for each recognised control keyword. The constructor only passes its
 * object up to JSONParser.
 */
package pt.iol.iolservice2.android.parsers.tvi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserCanalEmissao extends JSONParser<CanalEmissao>{

    public JSONParserCanalEmissao(JSONObject json){
        super(json);
    }
 
	@Override
	public CanalEmissao parseObject(JSONObject json) {
		return getCanalEmissao(json);
	}
	
	public CanalEmissao getCanalEmissao(JSONObject json){
		CanalEmissao canalEmissao = new CanalEmissao();
		canalEmissao.setId(verifyID(json));
		canalEmissao.setData(verifyData(json));
		canalEmissao.setIdCanal(verifyObject(json, "idCanal"));
		canalEmissao.setLabel(verifyObject(json, "label"));
		canalEmissao.setNumero(verifyObjectInt(json,"numero"));
		canalEmissao.setHorasInicio(verifyObjectInt(json, "horasInicio"));
		canalEmissao.setMinutosInicio(verifyObjectInt(json, "minutosInicio"));
		canalEmissao.setVideoUrl(verifyObject(json, "videoUrl"));
        // The keyword array is optional. When it is absent, the JSONException is caught here, the
        // four flags keep whatever default CanalEmissao gives them, and the fields already set
        // above are still returned.
        try {
            JSONArray palavrasChave = json.getJSONArray("palavrasChaveControlo");
            for (int i = 0; i < palavrasChave.length(); i++){
                String palavraChave = palavrasChave.getString(i);
                // Each known keyword switches on one flag, and unknown keywords fall through with
                // no effect. A repeated keyword only sets the same flag again, so
                // ["tviplayer_live","other"] turns on live and nothing else.
                switch (palavraChave){
                    case "tviplayer_live":
                        canalEmissao.setLive(true);
                        break;
                    case "tviplayer_guiatv":
                        canalEmissao.setGrelha(true);
                        break;
                    case "tviplayer_programas":
                        canalEmissao.setProgramas(true);
                        break;
                    case "tviplayer_ultimos":
                        canalEmissao.setUltimos(true);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return canalEmissao;
	}
}
