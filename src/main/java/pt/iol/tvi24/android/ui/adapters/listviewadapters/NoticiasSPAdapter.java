/*
 * Specialises NoticiasAdapter by replacing its image options with ones that also show a grey stub
 * while loading, and by numbering rows from 1. getView sends the first item to a dedicated
 * first-row layout when its article has a cover. Every other row goes to the inherited
 * getRowNoticiaFechada builder.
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
import pt.iol.tvi24.android.listeners.RefreshListener;
import pt.iol.tvi24.android.models.Noticia;

public class NoticiasSPAdapter extends NoticiasAdapter {

    public NoticiasSPAdapter(Context context, ImageLoader imageLoader, List<Noticia> noticias, boolean isMaisLidas, boolean isOpiniao, RefreshListener refreshListener) {
        super(context, imageLoader, noticias, isMaisLidas, isOpiniao, refreshListener);
        options = new DisplayImageOptions.Builder().showStubImage(R.color.bg_cinza) // resource or drawable
                .showImageForEmptyUri(R.color.bg_cinza) // resource or drawable
                .showImageOnFail(R.color.bg_cinza) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        int type = getItemViewType(i);

        // Position 0 uses noticiaslist_row_first only when its article exists and has a cover;
        // otherwise it is built like any other row.
        if(i == 0 && getItem(i).getPublicacao().getArtigo()!=null && getItem(i).getPublicacao().getArtigo().containsCapa())
            return setViewRowFechada(convertView, R.layout.noticiaslist_row_first, i, getItem(i), false);

        return getRowNoticiaFechada(parent, convertView, i, type);
    }

    @Override
    public void setDatePosition(int position, TextView holderDate) {
        // Shows a 1-based rank: position 0 displays "1" and position 4 displays "5".
        holderDate.setText("" + (position+1));
    }

    @Override
    public int getViewTypeCount() {
        // Reports 9 view types. ListView needs every value returned by getItemViewType to lie
        // below this count.
        return 7+2;
    }
}
