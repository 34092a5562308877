/*
 * Holds one video: its URL, duration, text, image path, keywords, author data and optional TV
 * context (Programa, Temporada, Episodio), plus the premium, exclusivo and programaIntegra flags.
 * Two setters derive data instead of only storing it: setPalavrasChave also overwrites categoria,
 * and setTexto turns HTML into plain text. Equality is by id alone, and containsCapa answers from
 * caminhoImagem. The contains* methods test only for null, so callers can check which TV context
 * is attached before reading it.
 */
package pt.iol.iolservice2.android.model;

import android.text.Html;

import java.io.Serializable;
import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Episodio;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.model.tvi.Temporada;

/**
 * Classe que representa um Video
 */
public class Video extends ItemBase implements Serializable {

    private static final long serialVersionUID = 1L;
    private int duracao;
    private List<String> palavrasChave;
    private List<String> palavrasChaveControlo;
    private String videoUrl;
    /**
     * Overwritten by every setPalavrasChave call, so a value from setCategoria survives only if it
     * is set after the keywords.
     */
    private String categoria;
    private Personalidade personalidade;
    private String outroAutor;
    /**
     * Stored on its own; it is not derived from the first element of palavrasChave.
     */
    private String primeiraPalavraChave;
    private String texto;
    private String conteudo;
    private String caminhoImagem;
    private String id2;
    private Episodio episodio;
    private Temporada temporada;
    private Programa programa;
    /**
     * Starts false, as do exclusivo and programaIntegra, which are primitive booleans.
     */
    private boolean isPremium = false;
    private boolean exclusivo;
    private boolean programaIntegra;

    public Video() {
        super();
    }

    public String getOutroAutor() {
        return outroAutor;
    }

    public void setOutroAutor(String outroAutor) {
        this.outroAutor = outroAutor;
    }

    public Personalidade getPersonalidade() {
        return personalidade;
    }

    public void setPersonalidade(Personalidade personalidade) {
        this.personalidade = personalidade;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public List<String> getPalavrasChave() {
        return palavrasChave;
    }

    /**
     * Derives categoria: it is "Desporto" when the list contains "maisfutebol", otherwise the
     * list's first element. So ["maisfutebol", "x"] gives "Desporto" and ["x", "y"] gives "x". The
     * list must be non-null and non-empty: null throws on contains, and an empty list throws on
     * get(0).
     */
    public void setPalavrasChave(List<String> palavrasChave) {
        this.palavrasChave = palavrasChave;
        if (palavrasChave.contains("maisfutebol")) {
            this.categoria = "Desporto";
        } else {
            this.categoria = palavrasChave.get(0);
        }
    }

    public List<String> getPalavrasChaveControlo() {
        return palavrasChaveControlo;
    }

    public void setPalavrasChaveControlo(List<String> palavrasChaveControlo) {
        this.palavrasChaveControlo = palavrasChaveControlo;
    }

    public String getPrimeiraPalavraChave() {
        return primeiraPalavraChave;
    }

    public void setPrimeiraPalavraChave(String primeiraPalavraChave) {
        this.primeiraPalavraChave = primeiraPalavraChave;
    }

    /**
     * Equality is by id only. An argument that is not a Video gives false; a null id makes the
     * equals call throw.
     */
    @Override
    public boolean equals(Object video) {
        if (!(video instanceof Video)) {
            return false;
        }
        return ((Video) video).getId().equals(this.getId());
    }

    public int getDuracao() {
        return duracao;
    }

    public void setDuracao(int duracao) {
        this.duracao = duracao;
    }

    public String getTexto() {
        return texto;
    }

    /**
     * Converte o texto HTML recebido em texto simples
     *
     * @param texto texto original
     */
    public void setTexto(String texto) {
        // Strips tags and decodes entities, e.g. "<b>A &amp; B</b>" becomes "A & B". Null is
        // stored as null.
        if (texto != null) {
            this.texto = Html.fromHtml(texto).toString();
        } else {
            this.texto = texto;
        }
    }

    public String getConteudo() {
        return conteudo;
    }

    public void setConteudo(String conteudo) {
        this.conteudo = conteudo;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public String getCaminhoImagem() {
        return caminhoImagem;
    }

    public void setCaminhoImagem(String caminhoImagem) {
        this.caminhoImagem = caminhoImagem;
    }

    /**
     * Overrides the ItemBase check so that a video has a cover whenever caminhoImagem is non-null;
     * an empty string still counts as a cover.
     */
    @Override
    public boolean containsCapa() {
        return caminhoImagem != null;
    }

    public Episodio getEpisodio() {
        return episodio;
    }

    public void setEpisodio(Episodio episodio) {
        this.episodio = episodio;
    }

    public Temporada getTemporada() {
        return temporada;
    }

    public void setTemporada(Temporada temporada) {
        this.temporada = temporada;
    }

    public Programa getPrograma() {
        return programa;
    }

    public void setPrograma(Programa programa) {
        this.programa = programa;
    }

    /**
     * These three checks test only for null, so an Episodio, Temporada or Programa that is present
     * but has no data still gives true.
     */
    public boolean containsEpisodio() {
        return episodio != null;
    }

    public boolean containsTemporada() {
        return temporada != null;
    }

    public boolean containsPrograma() {
        return programa != null;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public boolean isExclusivo() {
        return exclusivo;
    }

    public void setExclusivo(boolean exclusivo) {
        this.exclusivo = exclusivo;
    }

    public boolean isProgramaIntegra() {
        return programaIntegra;
    }

    public void setProgramaIntegra(boolean programaIntegra) {
        this.programaIntegra = programaIntegra;
    }

}
