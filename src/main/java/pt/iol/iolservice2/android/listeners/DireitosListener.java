package pt.iol.iolservice2.android.listeners;

/**
 * Callback that receives the rights answer as text, or null on error.
 */
public interface DireitosListener {
	void getDireitos(String direitos);
}
