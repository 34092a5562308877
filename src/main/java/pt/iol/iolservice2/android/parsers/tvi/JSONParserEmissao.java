/*
 * Builds an Emissao from JSON and links its nested objects. Season, episode and programme come
 * from verifyObjectType, and the episode is then given this object's date and the programme. The
 * channel string is mapped onto the Emissao.Canal enum.
 */
package pt.iol.iolservice2.android.parsers.tvi;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.model.tvi.Episodio;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.model.tvi.Temporada;
import pt.iol.iolservice2.android.parsers.JSONParser;

public class JSONParserEmissao extends JSONParser<Emissao>{
	
	public JSONParserEmissao(JSONObject json){
		super(json);
	}

	@Override
	public Emissao parseObject(JSONObject json) {
		return getEmissao(json);
	}
	
	public Emissao getEmissao(JSONObject json){
		Emissao emissao = new Emissao();
		emissao.setId(verifyID(json));
		emissao.setTitulo(verifyTitulo(json));
		emissao.setDataHora(verifyData(json));
		emissao.setDataHoraFim(verifyObjectLong(json, "dataFim"));
		emissao.setTemporada((Temporada) verifyObjectType(json, "temporada"));
		Episodio episodio = (Episodio) verifyObjectType(json, "episodio");
		// The episode's own date is overwritten with emissao.getLongDate(). This is read after the
		// dates above have been set on emissao.
		if(episodio != null){
			emissao.setEpisodio(episodio);
			episodio.setData(emissao.getLongDate());
		}
		Programa programa = (Programa) verifyObjectType(json, "programa");
		if(programa != null){
			emissao.setPrograma(programa);
			// The programme is copied onto the episode only when both nested objects are present.
			if(episodio != null)
				episodio.setPrograma(programa);
		}
		String canal = verifyObject(json, "canal");
		// valueOf throws IllegalArgumentException for a name outside Emissao.Canal, and nothing
		// here catches it, so an unknown channel ends the whole parse. A missing channel just
		// leaves it unset.
		if(canal != null){
			emissao.setCanal(Emissao.Canal.valueOf(canal));
		}
		return emissao;
	}

}
