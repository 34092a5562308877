package pt.iol.tvi24.android.listeners;

/**
 * interface utilizada para ouvir o clique numa imagem do adapter
 */

public interface ImageListener {
    /**
     * position is an adapter index, so it counts from zero.
     */
    public void onClick(int position);
}
