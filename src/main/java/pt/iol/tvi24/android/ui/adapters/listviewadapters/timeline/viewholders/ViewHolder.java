/*
 * Holds public references to the views of a generic timeline row, so they are looked up once and
 * then filled directly. They cover the title and date, the personality image and name, an
 * associated article, the main cover, and a gallery preview with three images and a photo count. A
 * web view container and a nested ViewHolderSondagem for poll views complete the set.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

public class ViewHolder
{
	public TextView titulo;
	public TextView date;

	public RoundedImageView personalidadeImg;
	public TextView personalidadeNome;
	public TextView artigoTituloNoticia;
	public TextView bolaArtigoAssociado;
	public ImageView mainBodyCapa;
	public RelativeLayout llMainBody;
	public LinearLayout llArtigo;
	public LinearLayout artigoClick;
	public RelativeLayout layoutWebviews;

	public ViewHolderSondagem viewHolderSondagem;

	public LinearLayout llPersonalidade;

	public TextView bolaPersonalidade;

	public TextView bolaGaleria;

	public TextView galeriaComentario;

	public LinearLayout llGallery;

	public ImageView galeriaPreviewImgLeft;

	public ImageView galeriaPreviewImgRight;

	public TextView galeriaNumeroFotos;

	public ImageView galeriaPreviewImgCenter;

}
