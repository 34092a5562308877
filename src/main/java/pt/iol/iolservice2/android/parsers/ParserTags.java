/*
 * Holds tag and key names as public string constants so callers can refer to them by name instead
 * of repeating literals. The values are compared verbatim, so each must match the source data
 * exactly, case included.
 */
package pt.iol.iolservice2.android.parsers;

public class ParserTags
{

	public static final String EPISODIO = "episodio";
	public static final String PROGRAMA = "programa";
	public static final String CAPA = "capa";
	/**
	 * AUTOR holds "autor1" and AUTORES holds "autor", so the two are not interchangeable.
	 */
	public static final String AUTOR = "autor1";
	public static final String AUTORES = "autor";
	public static final String TITULO = "titulo";

	// TAGS FUTEBOL
	public static final String COMPETICAO = "competicao";
	public static final String FASE = "fase";
	public static final String GRUPO = "grupo";
	public static final String CLASSIFICACAO = "classificacao";
	public static final String EPOCA = "epoca";
	public static final String TEMPORADA = "temporada";
	public static final String EQUIPA = "equipa";
	public static final String ESTADIO = "estadio";
	public static final String EVENTO = "evento";
	public static final String JOGO = "jogo";
	public static final String MULTIMEDIAS = "multimedias";
	public static final String VIDEO = "video";
	public static final String PESSOA = "pessoa";
	public static final String ELEMENTO = "elemento";
	public static final String CONVOCADO = "convocado";
	public static final String PERSONALIDADE = "personalidade";
	public static final String OPCOES = "opcoes";

	public static final String ELEM = "elem";

	// tags gerais
	public static final String ID = "id";
	public static final String ID2 = "id2";
	public static final String DATA = "data";

	/**
	 * The values keep the camel case of the keys equipaA and equipaB, even though the constant
	 * names are upper case.
	 */
	public static final String EQUIPAA = "equipaA";
	public static final String EQUIPAB = "equipaB";

	public static final String OLDID = "oldId";

	public static final String FOTO = "foto";

	public static final String GALERIAS = "galerias";
	public static final String PAIS = "pais";
}
