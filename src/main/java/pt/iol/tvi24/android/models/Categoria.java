/*
 * Maps free-text category names, as found in article keywords and tags, onto a fixed set of news
 * categories, each holding a display title, a color resource id and a drawable resource id. parse
 * normalizes one string and resolves it to a constant, with OUTROS as the fallback for null or
 * unknown input. parseMartelo runs parse over the tag list and then the keyword list until one
 * entry resolves to something other than OUTROS. Matches are tested by comparing titles, so
 * OUTROS's title serves as the "no match" marker.
 */
package pt.iol.tvi24.android.models;

import java.util.List;

import pt.iol.tvi24.android.R;
import pt.iol.utils.UtilsService;

public enum Categoria {

    SOCIEDADE("Sociedade", R.color.cor_sociedade, R.drawable.circle_default),

    POLITICA("Política", R.color.cor_politica, R.drawable.circle_default),

    ECONOMIA("Economia", R.color.cor_economia, R.drawable.circle_default),

    INTERNACIONAL("Internacional", R.color.cor_internacional, R.drawable.circle_default),

    DESPORTO("Desporto", R.color.cor_desporto, R.drawable.circle_default),

    /**
     * Shares the sports color. parse turns "maisfutebol" into "desporto", so parse never returns
     * this constant.
     */
    MAISFUTEBOL("maisfutebol", R.color.cor_desporto, R.drawable.circle_default),

    TECNOLOGIA("Tecnologia", R.color.cor_tecnologia, R.drawable.circle_default),

    MUSICA("Música", R.color.cor_musica, R.drawable.circle_default),

    CINEMA("Cinema",R.color.cor_cinebox, R.drawable.circle_default),

    ACREDITESEQUISER("Acredite se quiser",R.color.cor_insolito, R.drawable.circle_default),

    OUTROS("Outros",R.color.cor_outros, R.drawable.circle_default),

    OPINIAO("Opinião", R.color.cor_opiniao, R.drawable.circle_default),

    /**
     * Advertising slot entry, with white color and white drawable instead of the default circle.
     */
    PUBLICIDADE("Pub", R.color.branco, R.drawable.branco);


    /**
     * Display title. parseMartelo compares titles to detect OUTROS, so no other constant may share
     * OUTROS's title.
     */
    private String titulo;

    /**
     * Color resource id from R.color.
     */
    private int cor;

    /**
     * Drawable resource id from R.drawable.
     */
    private int circle;


    Categoria(String titulo, int cor, int circle) {
        this.setTitulo(titulo);
        this.setCor(cor);
        this.setCircle(circle);
    }

    public String getTitulo() {
        return this.titulo;
    }

    /**
     * Enum constants are single shared instances, so any setter changes the value for every user
     * of that constant for the rest of the process.
     */
    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public int getCor() {
        return this.cor;
    }

    public void setCor(int cor) {
        this.cor = cor;
    }

    public int getCircle() {
        return this.circle;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }


    /**
     * Returns OUTROS for null, and for any string that names no constant after normalization,
     * hyphen removal and upper-casing.
     */
    public static Categoria parse(String valor){
        Categoria categoria;

        if(valor == null){
            return OUTROS;
        }

        // Hyphens are removed so that hyphenated forms can match constant names written without
        // them. For example, a value normalized to "mais-futebol" becomes "maisfutebol".
        String normString = UtilsService.normalizeString(valor).replace("-", "");

        // Aliases are applied after hyphen removal. Continuing the example, "maisfutebol" becomes
        // "desporto" and resolves to DESPORTO, and "cinebox" resolves to CINEMA.
        normString = normString.equals("maisfutebol") ? "desporto" : normString;
        normString = normString.equals("cinebox") ? "cinema" : normString;

        try {
            // valueOf throws IllegalArgumentException for a name with no constant, which is the
            // only path to the OUTROS fallback below.
            categoria = Categoria.valueOf(normString.toUpperCase());
        }catch (IllegalArgumentException e){
            categoria = OUTROS;
        }

        return categoria;
    }

    /**
     * Tags are tried before keywords, and the first entry that is not OUTROS wins. An empty list
     * is skipped in the same way as a null one.
     */
    public static Categoria parseMartelo(List<String> keywords,  List<String> tags) {
        // The start value comes through parse. It remains the result when neither list yields an
        // entry, for example when one list is null and the other is empty.
        Categoria categoria = Categoria.parse("outrosDeault");

        if (keywords == null && tags == null) {
            // When both lists are null, the result is whatever parse gives for OUTROS's own title.
            categoria = Categoria.parse(OUTROS.getTitulo());
        } else {

            if (tags != null && !tags.isEmpty()) {
                categoria = Categoria.parse(tags.get(0));
                // If the first tag gives OUTROS, the remaining tags are tried in order. If none
                // match, categoria is left as the last tag's result, which is OUTROS, so the
                // keyword check below runs.
                if (categoria.getTitulo().equals(OUTROS.getTitulo()) && tags.size() > 1) {
                    for (int i = 1; i < tags.size(); i++) {
                        categoria = Categoria.parse(tags.get(i));
                        if (!categoria.getTitulo().equals(OUTROS.getTitulo())) {
                            break;
                        }
                    }
                }
            }


            // Fall back to the keywords when the tags are missing or gave no category
            if (categoria.getTitulo().equals(OUTROS.getTitulo()) && keywords != null && !keywords.isEmpty()) {
                categoria = Categoria.parse(keywords.get(0));
                // Same scan over the keywords. The first entry whose title differs from OUTROS's
                // ends the loop and becomes the result.
                if (categoria.getTitulo().equals(OUTROS.getTitulo()) && keywords.size() > 1) {
                    for (int i = 1; i < keywords.size(); i++) {
                        categoria = Categoria.parse(keywords.get(i));
                        if (!categoria.getTitulo().equals(OUTROS.getTitulo())) {
                            break;
                        }
                    }
                }
            }

        }
        return categoria;
    }

}
