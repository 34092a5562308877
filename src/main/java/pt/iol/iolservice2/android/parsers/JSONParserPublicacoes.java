/*
 * Classifies a publication JSON object into a Publicacao.Tipo by its objectType and, for
 * multimedia, by tipoMultimedia. It then passes the whole object to the matching parser:
 * JSONParserArtigo, JSONParserMultimediaVideo, JSONParserGaleria or JSONParserMultimediaImagem.
 * The date is read first, whatever the type.
 */
package pt.iol.iolservice2.android.parsers;

import org.json.JSONObject;

import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.MultimediaImagem;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.Publicacao.Tipo;
import pt.iol.iolservice2.android.model.Video;

public class JSONParserPublicacoes extends JSONParser<Publicacao>{

	public JSONParserPublicacoes(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public Publicacao parseObject(JSONObject jsonObj) {
		return parsePublicacao(jsonObj);
	}
	
	public Publicacao parsePublicacao(JSONObject jsonObj) {

		Publicacao publicacao = new Publicacao();
		String objectType = verifyObject(jsonObj, "objectType");
		publicacao.setData(verifyData(jsonObj));

		// Example: objectType "Multimedia" with tipoMultimedia "VIDEO" gives VIDEO, and objectType
		// equal to Tipo.GALERIA.getTitulo() gives GALERIA. Any other objectType, such as "Artigo",
		// falls to ARTIGO.
		if(objectType.equals("Multimedia")){
			String tipoMultimedia = verifyObject(jsonObj, "tipoMultimedia");
			if(tipoMultimedia.equals("IMAGEM")){
				publicacao.setTipo(Tipo.IMAGEM);
			} 
			if(tipoMultimedia.equals("VIDEO")){
				publicacao.setTipo(Tipo.VIDEO);
			}
		}else if(objectType.equals(
				Tipo.GALERIA.getTitulo())){
			publicacao.setTipo(Tipo.GALERIA);
		}else{
			publicacao.setTipo(Tipo.ARTIGO);
		}

		// Only the branch matching the chosen type runs, so a Publicacao carries at most one of
		// artigo, video, galeria or multimediaImagem.
		if(publicacao.getTipo().equals(Tipo.ARTIGO)){
			publicacao.setArtigo(new JSONParserArtigo(jsonObj).parseArtigo(jsonObj));
		}else if(publicacao.getTipo().equals(Tipo.VIDEO)){
			Video video = new JSONParserMultimediaVideo(jsonObj).parseVideo(jsonObj);
			publicacao.setVideo(video);
		}else if(publicacao.getTipo().equals(Tipo.GALERIA)){
			Galeria galeria = new JSONParserGaleria(jsonObj).parseGalerias(jsonObj);
			publicacao.setGaleria(galeria);
		}else if(publicacao.getTipo().equals(Tipo.IMAGEM)){
			MultimediaImagem foto = new JSONParserMultimediaImagem(jsonObj).parseMultimedia(jsonObj);
			publicacao.setMultimediaImagem(foto);
		}

		return publicacao;
	}
}
