/*
 * Holds a twitter row's web view along with its title, date and text views.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders;

import android.webkit.WebView;
import android.widget.TextView;

public class ViewHolderTwitter {
	public WebView twittWebview;
	public TextView titulo;
	public TextView date;
	public TextView texto;
}
