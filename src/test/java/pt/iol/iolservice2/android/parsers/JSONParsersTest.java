/*
 * Checks the JSON parsers against hand-written payloads in three shapes: lists under "elem" with
 * an optional "contSemPaginacao" count, single items under "elemento", and plain objects for the
 * TV, app-control and match endpoints. Each test builds a parser over a JSONObject made by json(),
 * calls parseAll, parseOne, parseObject or a getter, and asserts on the model objects that come
 * back. ARTIGO is the shared article payload, and FOTO is an untyped photo nested inside it. Tests
 * derive variants of ARTIGO by plain string replacement. The last test pins the results for null
 * roots, missing keys, non-object list items and placeholder values.
 */
package pt.iol.iolservice2.android.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.model.AppControl;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Autor;
import pt.iol.iolservice2.android.model.EmissaoTVI24;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Pagina;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.Sondagem;
import pt.iol.iolservice2.android.model.maisfutebol.Evento;
import pt.iol.iolservice2.android.model.onlive.OnlivePoll;
import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.parsers.maisfutebol.JSONParserEvento;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserCanalEmissaoTVI24;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserEmissao;
import pt.iol.iolservice2.android.parsers.tvi.JSONParserHoraCanal;

/**
 * Each parser family fed JSON in the shapes the services send (services2 "elem"/"elemento", plain
 * objects for the other endpoints), plus the failure paths the parsers check.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONParsersTest {

	/**
	 * Lets payloads be written with single quotes inside Java string literals. Every apostrophe
	 * becomes a double quote, so no test value may contain one. Malformed text throws
	 * JSONException, which fails the test.
	 */
	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text.replace('\'', '"'));
	}

	// photo of an author or person as sent with _considerar=foto.id,...: no tipoMultimedia
	private static final String FOTO = "{'id2':'f1','titulo':'Foto','caminhoAbsoluto':'https://img.example/f1'}";
	/**
	 * The only "a1" matches are the id and the end of caminho, so replace("a1", "a2") yields a
	 * second article that differs in those two values alone. "data" is epoch milliseconds and
	 * "visitas" is a string.
	 */
	private static final String ARTIGO = "{'id':'a1','titulo':'Titulo','texto':'Resumo','data':1500000000000,"
			+ "'caminho':'politica/a1','autor1':{'id':'au1','nome':'Ana','foto':" + FOTO + "},"
			+ "'personalidade':{'id':'p1','nome':'Rui','foto':" + FOTO + "},"
			+ "'capa':{'id2':'c1','tipoMultimedia':'IMAGEM','caminhoAbsoluto':'https://img.example/c1'},"
			+ "'palavrasChave':['politica'],'visitas':'42'}";

	@Test
	public void articlesListOneAndMostRead() throws Exception {
		// The count arrives as the string '7' and getContar must return the int 7, so the list
		// parser converts it.
		JSONParserArtigo list = new JSONParserArtigo(json("{'elem':[" + ARTIGO + "," + ARTIGO.replace("a1", "a2") + "],'contSemPaginacao':'7'}"));
		List<Artigo> artigos = list.parseAll();
		assertEquals(2, artigos.size());
		// Items keep their order in "elem": the second entry, with id a2, is at index 1.
		assertEquals("a2", artigos.get(1).getId());
		assertEquals(7, list.getContar());

		// parseOne reads the item from the "elemento" wrapper, not from "elem".
		Artigo artigo = new JSONParserArtigo(json("{'elemento':" + ARTIGO + "}")).parseOne();
		assertEquals("Titulo", artigo.getTitulo());
		// 1500000000000 is larger than Integer.MAX_VALUE, so the date must be read and kept as a
		// long.
		assertEquals(1500000000000L, artigo.getLongDate());
		// The cover's path is taken from "caminhoAbsoluto".
		assertEquals("https://img.example/c1", artigo.getCapa().getCaminho());
		// a photo without tipoMultimedia used to abort the whole parse
		assertEquals("Ana", artigo.getAutor().getNome());
		// On the author, the "foto" key comes back through getCapa. On the personality (checked
		// below), the same key comes back through getFoto.
		assertEquals("https://img.example/f1", artigo.getAutor().getCapa().getCaminho());
		assertNull(artigo.getAutor().getCapa().getTipoMultimedia());
		assertEquals("https://img.example/f1", artigo.getPersonalidade().getFoto().getCaminho());

		// The most-read parser reads the same "elem" shape. It also exposes "visitas", which stays
		// the string "42".
		Artigo maisLida = new JSONParserMaisLidas(json("{'elem':[" + ARTIGO + "]}")).parseAll().get(0);
		assertEquals("42", maisLida.getVisitas());
		assertEquals("a1", maisLida.getId());
	}

	@Test
	public void articleMediaKeptWhenOneEntryHasNoType() throws Exception {
		String video = "{'id':'v1','titulo':'Vid','tipoMultimedia':'VIDEO','duracao':90}";
		// The replacement puts a "multimedias" array just before "visitas". The article therefore
		// gets FOTO, which has no type, followed by a typed video. Both entries must survive, and
		// only the video may be counted as a video.
		Artigo artigo = new JSONParserArtigo(json("{'elemento':" + ARTIGO.replace("'visitas'", "'multimedias':[" + FOTO + "," + video + "],'visitas'") + "}")).parseOne();
		assertEquals(2, artigo.getMultimedias().size());
		assertEquals("v1", artigo.getMultimediaVideos().get(0).getId());
		assertEquals(1, artigo.getMultimediaVideoCount());
	}

	@Test
	public void authorsList() throws Exception {
		// The second author has no "foto" key, so containsCapa is false for it. The extra "email"
		// key must not break the parse.
		List<Autor> autores = new JSONParserAutor(json("{'elem':[{'id':'au1','nome':'Ana','email':'a@x.example','foto':" + FOTO + "},{'id':'au2','nome':'Bia'}]}")).parseAll();
		assertEquals(2, autores.size());
		assertTrue(autores.get(0).containsCapa());
		assertFalse(autores.get(1).containsCapa());
		assertEquals("Bia", autores.get(1).getNome());
	}

	@Test
	public void publicationsBuildTheItemOfTheirType() throws Exception {
		// "altura" is the string '600' while "largura" is the number 800. Both must come back as
		// ints, so the parser accepts either form.
		String imagem = "{'objectType':'Multimedia','tipoMultimedia':'IMAGEM','id':'i1','titulo':'Img','caminhoAbsoluto':'https://img.example/i1',"
				+ "'altura':'600','largura':800,'outroAutor':'Leitor','palavrasChave':['maisfutebol','euvi']}";
		String video = "{'objectType':'Multimedia','tipoMultimedia':'VIDEO','id':'v1','titulo':'Vid','duracao':90,"
				+ "'capa':{'id2':'c2','tipoMultimedia':'IMAGEM','caminhoAbsoluto':'https://img.example/c2'},'palavrasChave':['economia']}";
		String galeria = "{'objectType':'Galeria','id':'g1','titulo':'Gal','tamanho':3,'palavrasChave':['sociedade']}";
		// String.replace rewrites every "{'id'", so the nested author and personality objects gain
		// the objectType key as well. FOTO starts with "{'id2'" and does not match. The assertions
		// only look at the top-level type that objectType selects.
		List<Publicacao> publicacoes = new JSONParserPublicacoes(json("{'elem':[" + ARTIGO.replace("{'id'", "{'objectType':'Artigo','id'") + "," + imagem + "," + video + "," + galeria + "]}")).parseAll();

		assertEquals(4, publicacoes.size());
		assertEquals(Publicacao.Tipo.ARTIGO, publicacoes.get(0).getTipo());
		assertEquals("a1", publicacoes.get(0).getArtigo().getId());

		Publicacao img = publicacoes.get(1);
		assertEquals(Publicacao.Tipo.IMAGEM, img.getTipo());
		assertEquals(600, img.getMultimediaImagem().getAltura());
		assertEquals(800, img.getMultimediaImagem().getLargura());
		// Neither media payload has a category key. The image, whose keywords are maisfutebol and
		// euvi, must come out as "Desporto".
		assertEquals("Desporto", img.getMultimediaImagem().getCategoria());
		// containsCapa holds even though the image payload has no "capa" key.
		assertTrue(img.getMultimediaImagem().containsCapa());

		assertEquals(Publicacao.Tipo.VIDEO, publicacoes.get(2).getTipo());
		// The video's image path comes from its nested cover's "caminhoAbsoluto".
		assertEquals("https://img.example/c2", publicacoes.get(2).getVideo().getCaminhoImagem());
		// With "economia" as its only keyword, the video's category is "economia".
		assertEquals("economia", publicacoes.get(2).getVideo().getCategoria());
		assertEquals(Publicacao.Tipo.GALERIA, publicacoes.get(3).getTipo());
		assertEquals(3, publicacoes.get(3).getGaleria().getTamanho());
	}

	@Test
	public void highlightsAndAoMinuto() throws Exception {
		// isLive and isWebLink are both expected from this payload, which carries the 'livehp'
		// control keyword and an absolute https "caminho". The nested "artigo" is parsed into a
		// full Artigo.
		List<Pagina.Destaque> destaques = new JSONParserDestaques(json("{'elem':[{'id':'d1','titulo':'Direto','caminho':'https://web.example/x',"
				+ "'palavrasChaveControlo':['livehp'],'artigo':{'id':'a1','titulo':'Art'}}]}")).parseAll();
		Pagina.Destaque destaque = destaques.get(0);
		assertTrue(destaque.isLive());
		assertTrue(destaque.isWebLink());
		assertEquals("a1", destaque.getArtigo().getId());

		// Ao-minuto items carry their content under "timeline"; the parser exposes it as
		// getTimeLine.
		List<Pagina.Destaque> aoMinuto = new JSONParserAoMinuto(json("{'elem':[{'id':'m1','timeline':{'id':'t1','titulo':'Agora','texto':'Texto'}}]}")).parseAll();
		assertEquals("t1", aoMinuto.get(0).getTimeLine().getId());
		assertTrue(aoMinuto.get(0).containsTimeLine());
	}

	@Test
	public void highlightGalleryApartFromItsArticleGallery() throws Exception {
		String imagem = "{'id':'%s','titulo':'Img','tipoMultimedia':'IMAGEM','caminhoAbsoluto':'https://img.example/%s'}";
		Pagina.Destaque destaque = new JSONParserDestaques(json("{'elem':[{'id':'d1','titulo':'Fotos',"
				+ "'artigo':{'id':'a1','titulo':'Art','galerias':[{'id':'g1','multimedias':[" + String.format(imagem, "i1", "i1") + "]}]},"
				+ "'galeria':{'id':'g2','titulo':'Gal','multimedias':[" + String.format(imagem, "i2", "i2") + "," + String.format(imagem, "i3", "i3") + "]}}]}")).parseAll().get(0);
		// The article's own gallery and the highlight's "galeria" must stay apart. The article's
		// gallery keeps its single image and, having no "titulo", a null title.
		Galeria doArtigo = destaque.getArtigo().getGalerias().get(0);
		assertEquals(1, doArtigo.getMultimedias().size());
		assertEquals("i1", doArtigo.getMultimedias().get(0).getId());
		assertNull(doArtigo.getTitulo());
		assertEquals("g2", destaque.getGaleria().getId());
		assertEquals(2, destaque.getGaleria().getMultimedias().size());
		assertEquals("i2", destaque.getGaleria().getMultimedias().get(0).getId());
	}

	@Test
	public void pollsWithOptions() throws Exception {
		// The poll uses the key "ativo" and its options use "activo", so both spellings must be
		// read. The second option has no "activo" key at all. "numeroVotos" stays a string.
		Sondagem sondagem = new JSONParserSondagem(json("{'elem':[{'id':'s1','ativo':true,'titulo':'Pergunta','aceitarNovasRespostas':true,"
				+ "'opcoes':[{'id':'o1','titulo':'Sim','activo':true,'numeroVotos':'12'},{'id':'o2','titulo':'Nao','numeroVotos':'3'}]}]}")).parseAll().get(0);
		assertTrue(sondagem.isActivo());
		assertTrue(sondagem.isAceitarNovasRespostas());
		assertEquals(2, sondagem.getOpcoes().size());
		assertTrue(sondagem.getOpcoes().get(0).isActivo());
		assertEquals("12", sondagem.getOpcoes().get(0).getNumeroVotos());
		assertEquals("Nao", sondagem.getOpcoes().get(1).getTitulo());

		// the vote answer is read by Gson into OnlivePoll by field name
		OnlivePoll poll = new Gson().fromJson("{\"id\":\"p1\",\"title\":\"Q\",\"open\":true,\"userVoted\":true,\"showResults\":false,"
				+ "\"answers\":[{\"id\":\"r1\",\"text\":\"Sim\",\"value\":62.5}]}", OnlivePoll.class);
		// Gson fills OnlivePoll by field name, so renaming a field in the model breaks this
		// mapping.
		assertTrue(poll.isOpen() && poll.isUserVoted() && !poll.isShowResults());
		assertEquals("Sim", poll.getAnswers().get(0).getText());
		assertEquals(62.5, poll.getAnswers().get(0).getValue(), 0.0);
	}

	@Test
	public void tvScheduleStartHourAndBroadcast() throws Exception {
		// The "canal" string maps to the Emissao.Canal enum constant of the same name. A nested
		// "temporada" object makes containsTemporada true.
		Emissao emissao = new JSONParserEmissao(json("{'elem':[{'id':'e1','titulo':'Jornal','data':1500000000000,'dataFim':1500003600000,"
				+ "'canal':'TVI24','temporada':{'id':'t1','titulo':'T1','numero':2}}]}")).parseAll().get(0);
		assertEquals(Emissao.Canal.TVI24, emissao.getCanal());
		assertTrue(emissao.containsTemporada());

		// Hour and minute are zero-padded to two digits and joined by a hyphen: 5 and 30 become
		// "05-30".
		assertEquals("05-30", new JSONParserHoraCanal(json("{'elemento':{'horasInicio':5,'minutosInicio':30}}")).getHoraCanal());
		// The parser also reads an object without the "elemento" wrapper, accepts the hour as a
		// string, and treats a missing minute as 0, which gives "06-00".
		assertEquals("06-00", new JSONParserHoraCanal(json("{'horasInicio':'6'}")).getHoraCanal());
		// Without "horasInicio", getHoraCanal returns null instead of a partial value.
		assertNull(new JSONParserHoraCanal(json("{'elemento':{'label':'TVI24'}}")).getHoraCanal());

		JSONObject broadcast = json("{'id':'b1','title':'Em direto','cover':'https://img.example/b1','videoUrl':'https://v.example/m.m3u8','videoUrlSmall':'https://v.example/s.m3u8'}");
		// The broadcast parser takes the same object both in its constructor and in parseObject,
		// and maps the English keys directly.
		EmissaoTVI24 direto = new JSONParserCanalEmissaoTVI24(broadcast).parseObject(broadcast);
		assertEquals("Em direto", direto.getTitle());
		assertEquals("https://v.example/s.m3u8", direto.getVideoUrlSmall());
	}

	@Test
	public void appControlStatus() throws Exception {
		// One parser instance serves several objects, because parseObject receives each object as
		// an argument.
		JSONParserAppControl parser = new JSONParserAppControl();
		AppControl blocked = parser.parseObject(json("{'app':'TVI24','os':'Android','message':'Atualize','version':'4.6.0','status':2}"));
		// Status 2 maps to BLOCKED and status 1 to WARNING.
		assertEquals(AppControl.AppStatus.BLOCKED, blocked.getAppStatus());
		assertEquals("Atualize", blocked.getMessage());
		assertEquals(AppControl.AppStatus.WARNING, parser.parseObject(json("{'app':'a','os':'o','message':'m','version':'v','status':1}")).getAppStatus());
		// a missing key stops the parse before status: the app must still be let through
		AppControl partial = parser.parseObject(json("{'app':'TVI24','os':'Android','message':'m'}"));
		// Fields read before the missing key, such as "message", are kept. The status falls back
		// to ALLOWED.
		assertEquals(AppControl.AppStatus.ALLOWED, partial.getAppStatus());
		assertEquals("m", partial.getMessage());
	}

	@Test
	public void matchEventsGetTheirHeader() throws Exception {
		List<Evento> eventos = new JSONParserEvento(json("{'elem':["
				+ "{'id':'ev1','tipo':'GOAL','minuto':'45','convocado':'Rui','descricao':'Cabeceamento'},"
				+ "{'id':'ev2','tipo':'BEGIN','minuto':'0','equipaA':'Porto','equipaB':'Braga'}]}")).parseAll();
		// The minute gets an apostrophe appended: '45' becomes "45'".
		assertEquals("45'", eventos.get(0).getMinuto());
		// A GOAL description is built from a fixed prefix, the player in "convocado", a newline,
		// and then the event's own "descricao".
		assertEquals("GOOOOOOOOOOOOOLO de Rui\nCabeceamento", eventos.get(0).getDescricao());
		// The image type is the ordinal of the Evento.Tipo constant, so reordering that enum
		// changes the expected value.
		assertEquals(Evento.Tipo.GOLO.ordinal(), eventos.get(0).getImageType());
		// A BEGIN event has no "descricao"; its text is built from "equipaA" and "equipaB".
		assertEquals("Começa o Porto - Braga", eventos.get(1).getDescricao());
	}

	@Test
	public void failurePaths() throws Exception {
		// A null root makes both parseAll and parseOne return null, not an empty result.
		assertNull(new JSONParserArtigo(null).parseAll());
		assertNull(new JSONParserArtigo(null).parseOne());
		// A root without "elem" gives an empty list, not null.
		assertTrue(new JSONParserArtigo(json("{'total':0}")).parseAll().isEmpty());
		// Without "contSemPaginacao", the count is 0.
		assertEquals(0, new JSONParserArtigo(json("{'elem':[]}")).getContar());
		// without "elemento" the item is built from nothing
		assertNull(new JSONParserArtigo(json("{}")).parseOne().getId());
		// The other parsers behave the same on an empty object: each returns a non-null item whose
		// fields are left null.
		assertNull(new JSONParserAoMinuto(json("{}")).parseOne().getTimeLine());
		assertNull(new JSONParserSondagem(json("{}")).parseOne().getId());
		assertNull(new JSONParserMultimediaImagem(json("{}")).parseOne().getId());
		assertNull(new JSONParserMultimediaVideo(json("{}")).parseOne().getId());
		// an item that is not an object ends the list; the items before it are kept
		assertEquals(1, new JSONParserArtigo(json("{'elem':[" + ARTIGO + ",'x'," + ARTIGO + "]}")).parseAll().size());
		// "null" and "" count as missing
		Artigo vazio = new JSONParserArtigo(json("{'elemento':{'id':'null','titulo':''}}")).parseOne();
		assertNull(vazio.getId());
		assertNull(vazio.getTitulo());
	}
}
