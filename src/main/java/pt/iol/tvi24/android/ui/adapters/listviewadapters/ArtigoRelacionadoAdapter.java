/*
 * Binds related-article rows, each with a bold title and an optional cover image. getView inflates
 * artigorelacionado only when no view is recycled, keeps the two child views in a ViewHolder
 * stored as the view's tag, and on every call sets the title and either loads the cover through
 * the shared ImageLoader or hides the image view. Cover URLs come from
 * IOLService2Volley.getImageUrl at a width the constructor derives once from the screen width.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.utils.Utils;

public class ArtigoRelacionadoAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private Context context;
	private List<Artigo> artigo;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int imageWidth;

	private Typeface regular;
	private Typeface bold;

    public ArtigoRelacionadoAdapter(Context context, List<Artigo> artigo, ImageLoader imageLoader) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.imageLoader = imageLoader;
        this.artigo = artigo;


        this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.color.bg_cinza)
                .showImageOnFail(R.color.bg_cinza).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Multiplies before dividing so integer division loses less precision; a 1080-pixel-wide
        // screen gives 1080 * 200 / 480 = 450.
        this.imageWidth = (Utils.getScreenWidth() * 200) / 480;
        this.regular = Utils.getFontRegular(context);
        this.bold=Utils.getFontGoodHeadlinePro(context);
    }

	@Override
	public int getCount() {
		return artigo.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	public void notifyDataSetChanged(int pos) {
		super.notifyDataSetChanged();

	}

	private class ViewHolder {
		ImageView capa;
		TextView nome;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			convertView = layoutInflater.inflate(R.layout.artigorelacionado, parent,
                            false);
			ViewHolder temp=new ViewHolder();
			temp.capa=(ImageView) convertView.findViewById(R.id.ar_imageview);
			temp.nome=(TextView) convertView.findViewById(R.id.ar_nome);
			
			temp.nome.setTypeface(bold);
			
			convertView.setTag(temp);
		}
		
		// New and recycled rows alike read their holder from the tag set when the row was first
		// inflated.
		ViewHolder temp = (ViewHolder) convertView.getTag();

		Artigo artigoCapa = artigo.get(pos);
		// A null entry leaves a recycled row showing the previous article's title and image.
		if(artigoCapa!=null){
			TextView nome = temp.nome;
            nome.setTypeface(bold);
			nome.setText(artigoCapa.getTitulo());

			// If the caller has not initialised the loader, it is initialised here with the
			// default configuration before the first display call.
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}

			if (artigoCapa.getCapa() != null) {
				// Visibility is set back to VISIBLE because a recycled row may have been hidden by
				// the GONE branch below.
				temp.capa.setVisibility(View.VISIBLE);
				String imageUrl = IOLService2Volley.getImageUrl(artigoCapa.getCapa().getCaminho(), imageWidth);
				imageLoader.displayImage(imageUrl, temp.capa, options);
			} else {
				temp.capa.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

}
