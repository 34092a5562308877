/*
 * Callback with one no-argument loaded() notification that returns nothing.
 */
package pt.iol.tvi24.android.listeners;

public interface NoticiaLoadListener {

    void loaded();

}
