package pt.iol.tvi24.android.ui.events;

/**
 * Event que manda notificar a classe que o counter para mostrar ou não mostrar interstitials foi
 * incrementado.
 */
public class InterstitialCounterIncremented {

}
