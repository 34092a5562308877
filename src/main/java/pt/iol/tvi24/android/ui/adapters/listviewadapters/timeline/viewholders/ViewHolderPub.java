/*
 * Holds a publicity row's container layout and a separate view reference, pub.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders;

import android.view.View;
import android.widget.LinearLayout;

public class ViewHolderPub {
	public LinearLayout viewPub;
	public View pub;
}
