/*
 * One no-argument refresh() hook; each implementer decides what it does.
 */
package pt.iol.tvi24.android.listeners;

public interface RefreshListener {

    void refresh();
}
