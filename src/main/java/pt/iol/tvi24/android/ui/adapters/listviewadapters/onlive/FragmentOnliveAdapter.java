/*
 * Renders Video items as cards with a title, a duration and a cover image, and highlights the card
 * at the constructor's index with a watermark and a dimmed cover. The constructor builds the
 * inflater, the image options and the typefaces once. getView creates a ViewHolder only when it
 * inflates a new row and stores it as the row tag for later reuse. Covers load through the shared
 * ImageLoader, which gets a default configuration the first time it is found uninitialised.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters.onlive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Locale;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.utils.Utils;

public class FragmentOnliveAdapter extends ArrayAdapter<Video> {
	private Context context;
	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Typeface bold,fontRegular,fontIcone;
			
	/**
	 * Position of the highlighted card; every other position is drawn normally.
	 */
	private int index;

	public FragmentOnliveAdapter(Context context, List<Video> carouselList, int index,
			ImageLoader loader) {
		super(context, R.layout.video_card, carouselList);
		this.context = context;
		this.index = index;
		this.imageLoader = loader;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The grey colour shows while loading, for an empty URI and on failure; RGB_565 uses two
		// bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.cinzafundo)
		.showImageForEmptyUri(R.color.cinzafundo).showImageOnFail(R.color.cinzafundo)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		bold = Utils.getFontGoodHeadlinePro(context);
		fontRegular = Utils.getFontRegular(context);
		fontIcone = Utils.getIconsFont(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		
		// Views are looked up and fonts set only on fresh inflation; recycled rows already carry
		// both.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.fragmentvideo_card, parent, false);
			holder.titulo = (TextView) convertView.findViewById(R.id.fvc_titulo);
			holder.titulo.setTypeface(bold);
			holder.duracao = (TextView) convertView.findViewById(R.id.fvc_duracao);
			holder.duracao.setTypeface(fontRegular);
			holder.capa = (ImageView) convertView.findViewById(R.id.fvc_capa);
		
			holder.watermark = (TextView) convertView.findViewById(R.id.fvc_watermark);

			convertView.setTag(holder);
		}
		
		holder = (ViewHolder) convertView.getTag();	
		Video video = getItem(position);
		
		// Both branches set visibility and alpha, so a recycled row never keeps the highlight of
		// the position it showed before.
		if(position==index){
			holder.watermark.setVisibility(View.VISIBLE);
			holder.capa.setAlpha(80);
		}else{
			holder.watermark.setVisibility(View.GONE);
			holder.capa.setAlpha(255);
		}
		
		// A null item leaves the recycled row's previous content in place. A null title clears the title.
		if(video != null){
			if(video.getTitulo() != null)
				holder.titulo.setText(video.getTitulo());
			else
				holder.titulo.setText("");
			holder.duracao.setText(getFormattedTime(video.getDuracao()));
			Categoria.parse(video.getCategoria());
		
			// Items without a cover get the bg_cinza colour, which replaces the image a recycled
			// row was showing.
			if(video.containsCapa()){
				if (!imageLoader.isInited())
					imageLoader.init(ImageLoaderConfiguration.createDefault(context));
				// The URL is built from the image path and the screen width.
				imageLoader.displayImage(IOLService2Volley.getImageUrl(video.getCaminhoImagem(), Utils.getScreenWidth()), holder.capa, options);
			}else
				holder.capa.setImageResource(R.color.bg_cinza);
		}
		
		return convertView;
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds without wrapping the hours, so 3725 becomes
	 * 01:02:05 and 90000 becomes 25:00:00.
	 */
	public  String getFormattedTime(int segundos){
		int hours = segundos / 3600;
		int minutes = (segundos % 3600) / 60;
		int seconds = segundos % 60;
		
		return String.format(new Locale("pt"), "%02d:%02d:%02d", hours, minutes, seconds);
	}

	private static class ViewHolder{
		ImageView capa;
		TextView duracao;
		TextView titulo;
		TextView watermark;
	}
}
