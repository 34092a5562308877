/*
 * Holds the views of a multimedia timeline row: the date, the container, the cover image,
 * bolaVideo, the title, the text and the duration.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolderMultimedia
{
	public TextView date;

	public LinearLayout llMultimedia;

	public ImageView multimediaBodyCapa;

	public TextView bolaVideo;

	public TextView multimediaTitulo;

	public TextView multimediaTexto;

	public TextView multimediaDuracao;
}
