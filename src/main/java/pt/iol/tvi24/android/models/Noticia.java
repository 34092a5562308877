/*
 * Serializable pairing of a publication with its category, placed into Intent extras so that a
 * screen opened from a notification receives both.
 */
package pt.iol.tvi24.android.models;

import java.io.Serializable;

import pt.iol.iolservice2.android.model.Publicacao;

public class Noticia implements Serializable {

    private Publicacao publicacao;

    private Categoria categoria;

    /**
     * Leaves the publication null. setPublicacao can fill it in later.
     */
    public Noticia( Categoria categoria) {
        this(null,categoria);
    }

    public Noticia(Publicacao noticia, Categoria categoria) {
        this.publicacao = noticia;
        this.categoria = categoria;
    }

    public Categoria getCategoria() {
        return this.categoria;
    }

    public void setCategoria(Categoria categoria) {
        this.categoria = categoria;
    }

    public Publicacao getPublicacao() {
        return publicacao;
    }

    public void setPublicacao(Publicacao publicacao) {
        this.publicacao = publicacao;
    }


}
