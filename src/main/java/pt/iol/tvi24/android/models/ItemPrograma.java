package pt.iol.tvi24.android.models;

import pt.iol.iolservice2.android.model.Video;

/**
 * One row of the programme page. The Tipo ordinal is the row's view type in ProgramaViewAdapter,
 * which declares 5 view types.
 */
public class ItemPrograma {

    public enum Tipo {
        HEADER, TITLE, SINOPSE, VIDEO
    }

    private Tipo tipo;
    private String sinopse;
    private Video video;

    public ItemPrograma(Tipo tipo) {
        this.tipo = tipo;
    }

    /**
     * The "sobre o programa" title row.
     */
    public ItemPrograma() {
        this.tipo = Tipo.TITLE;
    }

    public ItemPrograma(String sinopse) {
        this.tipo = Tipo.SINOPSE;
        this.sinopse = sinopse;
    }

    public ItemPrograma(Video video) {
        this.tipo = Tipo.VIDEO;
        this.video = video;
    }

    public Tipo getTipo() {
        return tipo;
    }

    public String getSinopse() {
        return sinopse;
    }

    public Video getVideo() {
        return video;
    }

    /**
     * Rows are equal when they have the same type and content, so ProgramaViewFragment can use
     * contains() to avoid adding the title and synopsis twice.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemPrograma)) return false;
        ItemPrograma other = (ItemPrograma) o;
        if (tipo != other.tipo) return false;
        if (sinopse == null ? other.sinopse != null : !sinopse.equals(other.sinopse)) return false;
        return video == null ? other.video == null : video.equals(other.video);
    }

    @Override
    public int hashCode() {
        int h = tipo.hashCode();
        h = 31 * h + (sinopse != null ? sinopse.hashCode() : 0);
        h = 31 * h + (video != null ? video.hashCode() : 0);
        return h;
    }
}
