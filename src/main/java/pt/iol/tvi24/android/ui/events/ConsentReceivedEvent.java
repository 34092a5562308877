package pt.iol.tvi24.android.ui.events;

/**
 * Event enviado quando é recebido o consentimento.
 */
public class ConsentReceivedEvent {
}
