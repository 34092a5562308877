package pt.iol.tvi24.android.models;

import pt.iol.iolservice2.android.model.Capa;

/**
 * One row of the side menu. The Tipo ordinal is the row's view type in MenuListAdapter.
 */
public class ItemMenu {

    public enum Tipo {
        LOGOTIPO, SECCAO, TOPO, TOPO_ESPECIAL, FOOTER, SEPARADOR1, SEPARADOR2
    }

    private Tipo tipo;
    private String titulo;
    private String simbolo;
    /**
     * Hex colour without '#', e.g. "FF0000".
     */
    private String cor;
    private Capa capa;

    public ItemMenu(Tipo tipo) {
        this.tipo = tipo;
    }

    public ItemMenu(String titulo, Tipo tipo) {
        this.titulo = titulo;
        this.tipo = tipo;
    }

    /**
     * A top row drawn with an icon-font symbol next to the title.
     */
    public ItemMenu(String titulo, String simbolo) {
        this.titulo = titulo;
        this.simbolo = simbolo;
        this.tipo = Tipo.TOPO_ESPECIAL;
    }

    /**
     * A dynamic section row; capa may be null.
     */
    public ItemMenu(String seccao, String cor, Capa capa) {
        this.titulo = seccao;
        this.cor = cor;
        this.capa = capa;
        this.tipo = Tipo.SECCAO;
    }

    public Tipo getTipo() {
        return tipo;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getSimbolo() {
        return simbolo;
    }

    public String getCor() {
        return cor;
    }

    public Capa getCapa() {
        return capa;
    }
}
