/*
 * Adapts a list of Noticia items into two kinds of list rows: video cards and publicity banners.
 * getItemViewType picks the kind for each item and getView sends it to the matching builder.
 * notifyDataSetChanged caches the position of the first publicity row so that banner request can
 * be marked as the first one. Scrolling near the end of the list calls the RefreshListener to load
 * more.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.listeners.RefreshListener;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.utils.Utils;

public class VideosAdapter extends CustomAdapter<Noticia>{

	private RefreshListener refreshListener;
	/**
	 * Position of the first type-0 row, recomputed after each data change; it starts at 0.
	 */
	private int firstAdIndex;

	public VideosAdapter(Context context, List<Noticia> cartoesVideo, ImageLoader imageLoader, RefreshListener listener) {
		super(context, R.layout.cartao_video, imageLoader, cartoesVideo);
		refreshListener = listener;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Stops at the first type-0 row; if none is found the field keeps its previous value.
		for (int i = 0; i < getCount(); i++) {
			if(getItemViewType(i) == 0){
				firstAdIndex = i;
				break;
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		Noticia cartaoVideo = getItem(position);
		// Type 0 also covers items lacking a publicacao or a video, so those are drawn as
		// publicity rows rather than video cards.
		return cartaoVideo.getCategoria().equals(Categoria.PUBLICIDADE) || cartaoVideo.getPublicacao() == null
		|| cartaoVideo.getPublicacao().getVideo() == null ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reaching the sixth row from the end, ad rows included, asks the listener for more
		// items. With 20 items this happens at position 14.
		if(position == getCount()-6){
			refreshListener.refresh();
		}
		if(getItemViewType(position) == 0){
			return getViewPublicidade(position, convertView, parent);
		}else {
			Noticia cartaoVideo = getItem(position);
			return getViewVideo(cartaoVideo, convertView, parent);		
		}
	}
	
	private View getViewPublicidade(int position, View convertView, ViewGroup parent) {
		boolean consent = false;
		ViewHolderPub holder;
		SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(getContext());

		// A missing preferences object or a missing "consent" key both leave consent false.
		if (mySharedPreferences != null)		 
			consent = mySharedPreferences.getBoolean("consent", false);
		
		// A new row is inflated on every call; convertView is not reused for publicity rows.
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.publicity, parent, false);
		
		if (consent) {
			holder = new ViewHolderPub();
			holder.viewPub = (LinearLayout) mView.findViewById(R.id.pub_viewPubLayout);
			// The flag passed last is true only for the row at firstAdIndex.
			holder.viewPub.addView(
					Publicity.getBannerMREQ(getContext(), "videos", "listagem",
							position == firstAdIndex, ""));
		}else{
			// Without consent the row gets 0 by 0 list layout params, so it takes no space in the
			// list.
			ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(0, 0);
			mView.setLayoutParams(layoutParams);
		}

		return mView;
	}
	
	private static class ViewHolderPub{
		LinearLayout viewPub;
	}
}
