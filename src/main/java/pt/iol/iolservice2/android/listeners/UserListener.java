package pt.iol.iolservice2.android.listeners;

import pt.iol.iolservice2.android.UserError;
import pt.iol.iolservice2.android.model.User;

/**
 * Callback of the user calls. A null user with a null error means success without a user.
 */
public interface UserListener {
	void getUser(User user, UserError error);
}
