/*
 * Static tests that sort a dossier TimeLine item by which of its parts are present: galeria,
 * multimedia, artigo (with its video, multimedias and galerias), personalidade, and bare title or
 * text. Each test reads only the item and keeps no state. The tests can overlap: an item with a
 * multimedia that has a video URL and a personalidade passes both isArtigoOpiniao and
 * isArtigoComVideoOuVideoEPersonalidade, so the order in which a caller tests them decides the
 * type.
 */
package pt.iol.tvi24.android.ui.fragments.dossiers.helpers;

import pt.iol.iolservice2.android.model.TimeLine;

/**
 * Classe que indica que tipo de dossierView esta na TimeLine
 */
public class DossiersViewTypeSelector {

    /**
     * Requires no galeria and no multimedia. With an artigo, it also needs no video and no or an
     * empty multimedias list. Without an artigo, a title or a text is enough.
     */
    public static boolean isArtigoSimples(TimeLine dossierItem){
        if(dossierItem.getGaleria() == null && dossierItem.getMultimedia() == null) {
            if (dossierItem.getArtigo() != null) {
                return (dossierItem.getArtigo().getVideo() == null && (dossierItem.getArtigo().getMultimedias() == null || dossierItem.getArtigo().getMultimedias().size() == 0));
            }
            return (dossierItem.getTitulo() != null || dossierItem.getTexto() != null);
        }
        return false;
    }

    /**
     * True when a personalidade comes with an artigo or a multimedia; the kind of media is not
     * checked.
     */
    public static boolean isArtigoOpiniao(TimeLine dossierItem){
        return (dossierItem.getArtigo() != null && dossierItem.getPersonalidade() != null) ||
                ((dossierItem.getMultimedia() != null && dossierItem.getPersonalidade() != null));
    }

    /**
     * True for any multimedia without personalidade, even with no video URL, or for an artigo that
     * has a video and no personalidade.
     */
    public static boolean isArtigoComVideoOuVideo(TimeLine dossierItem) {
        if (dossierItem.getMultimedia() != null && dossierItem.getPersonalidade() == null) {
            return true;
        } else return dossierItem.getArtigo() != null && dossierItem.getArtigo().getVideo() != null && dossierItem.getPersonalidade() == null;
    }

    /**
     * Unlike isArtigoComVideoOuVideo, the multimedia branch here also needs a video URL.
     */
    public static boolean isArtigoComVideoOuVideoEPersonalidade(TimeLine dossierItem){
        if (dossierItem.getMultimedia() != null && dossierItem.getMultimedia().getVideoUrl() != null && dossierItem.getPersonalidade() != null ) {
            return true;
        } else return dossierItem.getArtigo() != null && dossierItem.getArtigo().getVideo() != null && dossierItem.getPersonalidade() != null;
    }


    /**
     * The multimedia must carry a video URL and every other part must be absent.
     */
    public static boolean isOnlyMultimediaVideo(TimeLine dossierItem){
        return dossierItem.getGaleria() == null && dossierItem.getPersonalidade() == null && dossierItem.getArtigo() == null && dossierItem.getMultimedia() != null && dossierItem.getMultimedia().getVideoUrl() != null;
    }

    public static boolean isGaleria(TimeLine dossierItem){
        if(dossierItem.getPersonalidade() == null
                && dossierItem.getMultimedia() == null
                && dossierItem.getArtigo() == null
                && dossierItem.getGaleria() != null) {
            return true;
        }
        // Here the multimedias list must be null; an empty list fails, unlike in isArtigoSimples.
        if(dossierItem.getPersonalidade() == null && dossierItem.getMultimedia() == null && dossierItem.getArtigo() != null){
            return dossierItem.getArtigo().getGalerias() != null && dossierItem.getArtigo().getVideo() == null && dossierItem.getArtigo().getMultimedias() == null;
        }
        return false;
    }
}
