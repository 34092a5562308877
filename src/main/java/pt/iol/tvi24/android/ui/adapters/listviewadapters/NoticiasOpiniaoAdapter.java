/*
 * Binds a list of Autor objects to rows showing each author's name and cover image, with one row
 * drawn as selected. Callers change the selection through notifyDataSetChanged(int), which stores
 * the index and triggers a redraw. getView then compares each position with that index to pick the
 * colours. Rows are recycled through a ViewHolder kept in the row tag. Images are fetched by the
 * shared ImageLoader at a width scaled from the screen.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.Autor;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.utils.Utils;

public class NoticiasOpiniaoAdapter extends BaseAdapter {


    private ImageLoader imageLoader;
    private DisplayImageOptions options;
	private int imageWidth;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Index of the highlighted row. It starts at 0, so the first author shows as selected until
     * another index is passed in.
     */
    private int positionSelected;
    private List<Autor> autores;
    private Typeface fontlight;

    public NoticiasOpiniaoAdapter(Context context, List<Autor> autores, ImageLoader imageLoader) {
        this.context=context;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
        this.autores = autores;
        // Missing or failed images show the grey colour resource. RGB_565 uses half the bitmap
        // memory of ARGB_8888 but drops alpha.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.color.bg_cinza) // resource or drawable
                .showImageOnFail(R.color.bg_cinza) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
                .build();
		// The image width is 200/480 of the screen width in integer arithmetic, e.g. 720 px gives
		// 720*200/480 = 300 px.
		imageWidth = Utils.getScreenWidth()*200/480;

        fontlight = Utils.getFontSlabBold(context);
    }

	/**
	 * The selection is stored before notifying so that every row rebound by the redraw sees the
	 * new index.
	 */
	public void notifyDataSetChanged(int positionSelected) {
		this.positionSelected=positionSelected;
		super.notifyDataSetChanged();
	}


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
    	View row = convertView;
    	ViewHolder holder;
        
    	
    	if(row==null){
    		
    		row = layoutInflater.inflate(R.layout.opiniao_pessoa, parent, false);
    		holder = new ViewHolder();
    		
        	holder.capa = (ImageView) row.findViewById(R.id.op_capa);
        	holder.nome = (TextView) row.findViewById(R.id.op_nome);

            holder.line = (FrameLayout) row.findViewById(R.id.op_line);
      
        	row.setTag(holder);
    	} else {
    		holder = (ViewHolder)row.getTag();
    	}
    	
    	
    	Autor autor = autores.get(position);
    	
    	// A null author leaves the row showing whatever the recycled view last held.
    	if(autor!=null){
    		
    		holder.nome.setTypeface(fontlight);
    		holder.nome.setText(autor.getNome());

    		// Both branches set the layout background, text colour and line colour, so a recycled
    		// row never keeps the highlight of the position it showed before.
    		if(positionSelected==position) {
                row.findViewById(R.id.layout).setBackgroundResource(R.color.branco);
    			holder.nome.setTextColor(context.getResources().getColor(R.color.preto));
    			holder.line.setBackgroundResource(R.color.amarelo);
    		} else {
    			row.findViewById(R.id.layout).setBackgroundResource(R.drawable.pretovermelho);
    			holder.nome.setTextColor(context.getResources().getColor(R.color.brancovermelho));
    			holder.line.setBackgroundResource(R.drawable.pretovermelho);
    		}
    		
    		// Initialises the loader with the default configuration on first use, because
    		// displayImage needs an initialised loader.
    		if(!imageLoader.isInited())
    			imageLoader.init(ImageLoaderConfiguration.createDefault(context));

            // Without a cover the image view is GONE and takes no space. The VISIBLE call restores
            // it on recycled rows.
            if(autor.getCapa()!=null) {
                holder.capa.setVisibility(View.VISIBLE);
       			imageLoader.displayImage(IOLService2Volley.getImageUrl(autor.getCapa().getCaminho(), imageWidth), holder.capa, options);
            } else {
                holder.capa.setVisibility(View.GONE);
            }

		}

    	return row;
    }

	@Override
	public int getCount() {
		return autores.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
    
    private class ViewHolder {
    	ImageView capa;
    	TextView nome;
        FrameLayout line;
    	
    }
    


}
