/*
 * Lets an implementer report an int position through getPositionAberta.
 */
package pt.iol.tvi24.android.listeners;

public  interface NoticiaAbertaListener {
    public int getPositionAberta();
}
