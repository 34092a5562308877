/*
 * Holds the views of an opinion timeline row: the date, the container, the personality image, name
 * and comment, plus opiniaoQuantidade, opiniaoSeta and opiniaoBola.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolderOpiniao
{
	public TextView date;

	public LinearLayout llOpiniao;

	public ImageView opiniaoPersonalidade;

	public TextView opiniaoPersonalidadeNome;

	public TextView opiniaoPersonalidadeComentario;

	public TextView opiniaoQuantidade;

	public TextView opiniaoSeta;

	public TextView opiniaoBola;
}
