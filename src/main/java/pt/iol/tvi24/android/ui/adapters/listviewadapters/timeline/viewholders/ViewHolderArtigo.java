/*
 * Holds the views of an article timeline row: the date, the container, the cover image,
 * bolaArtigo, the title and the text.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolderArtigo
{
	public TextView date;

	public LinearLayout llArtigo;

	public ImageView artigoBodyCapa;

	public TextView bolaArtigo;

	public TextView artigoTitulo;

	public TextView artigoTexto;
}
