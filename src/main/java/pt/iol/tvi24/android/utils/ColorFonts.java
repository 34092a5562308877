package pt.iol.tvi24.android.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import pt.iol.tvi24.android.models.Categoria;

/**
 * Category colours for the article HTML.
 */
public class ColorFonts {

    /**
     * The colour of a category as CSS, e.g. "#1A2B3C". The name is read as Categoria.parse reads
     * it, so "Opiniao" and "Opinião" are the same category; an unknown or null name gives the
     * colour of OUTROS.
     */
    public static String getCor(String categoria, Context context) {
        int cor = ContextCompat.getColor(context, Categoria.parse(categoria).getCor());
        return String.format(Locale.ROOT, "#%06X", 0xFFFFFF & cor);
    }
}
