/*
 * Holds the views of a poll row: the parent layout, the pergunta and observacoes text views, and
 * the llSondagem and llResultados layouts.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders;

import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolderSondagem {
	public LinearLayout llParent;
	public TextView pergunta;
	public TextView observacoes;
	public LinearLayout llSondagem;
	public LinearLayout llResultados;
	
}
