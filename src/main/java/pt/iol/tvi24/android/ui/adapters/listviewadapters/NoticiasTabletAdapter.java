/*
 * Tablet variant of NoticiasAdapter that also serves as a StickyListHeadersAdapter, building each
 * header with the inherited closed-row builder. A NoticiaAbertaListener supplies the index of the
 * currently open item. setDatePosition uses that index to adjust the number shown in each row.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.listeners.NoticiaAbertaListener;
import pt.iol.tvi24.android.listeners.RefreshListener;
import pt.iol.tvi24.android.models.Noticia;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NoticiasTabletAdapter extends NoticiasAdapter implements StickyListHeadersAdapter {


	private NoticiaAbertaListener getPositionAberta;

	public NoticiasTabletAdapter(Context context, List<Noticia> noticias, ImageLoader imageLoader, boolean isMaisLidas, boolean isOpiniao, RefreshListener refreshListener, NoticiaAbertaListener getPositionAberta) {
		super(context,imageLoader,noticias, isMaisLidas, isOpiniao, refreshListener);

		this.getPositionAberta=getPositionAberta;

		options = new DisplayImageOptions.Builder().showStubImage(R.color.bg_cinza) // resource or drawable
				.showImageForEmptyUri(R.color.bg_cinza) // resource or drawable
				.showImageOnFail(R.color.bg_cinza) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public View getHeaderView(int i, View convertView, ViewGroup parent) {
		// Headers are built as closed rows of view type 1.
		return getRowNoticiaFechada(parent, convertView, i, 1);
	}


	@Override
	public void setDatePosition(int position, TextView holderDate) {
		// -1 means no item is open, and then every row shows position+1. With item 2 open,
		// position 1 shows "2", position 2 shows "3" and position 5 shows "5".
		int positionAberta = getPositionAberta.getPositionAberta();
		if(position>positionAberta && positionAberta!=-1)
			holderDate.setText(""+position);
		else
			holderDate.setText(""+(position+1));
	}

	@Override
	public long getHeaderId(int position) {

		// Each position gets its own id, so the sticky-list library gives every row its own header
		// instead of grouping rows under one.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Reports 10 view types to ListView.
		return 9+1;
	}

}
