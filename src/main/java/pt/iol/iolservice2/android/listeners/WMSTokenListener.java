package pt.iol.iolservice2.android.listeners;

/**
 * Callback that receives one token string through getWMSToken.
 */
public interface WMSTokenListener {
	/**
	 * 
	 * @param token Token
	 */
	void getWMSToken(String token);
}
