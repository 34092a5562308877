/*
 * Lists live-coverage highlights (Destaque items) as single-title rows and opens the timeline
 * screen for the tapped one. getView inflates or reuses a row, attaches a click listener bound to
 * that row's Destaque, then fills the title through setTituloDestaque and setTextViewTitulo. Each
 * tap counts toward the interstitial quota kept in Publicity. When Publicity says an ad is due and
 * one is loaded, the ad is shown first and the timeline starts only after it closes; otherwise the
 * timeline starts at once. getDestaqueIndex maps a highlight id back to a list position.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import pt.iol.iolservice2.android.model.Pagina.Destaque;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.ui.activities.timeline.TimelineActicity;
import pt.iol.tvi24.android.utils.Utils;

public class AoMinutoListAdapter extends ArrayAdapter<Destaque> {

    private static class ViewHolder {
        TextView titulo;
    }

    private Context context;
    private ImageLoader imageLoader;
    private LayoutInflater layoutInflater;
    private List<Destaque> destaques;
    private DisplayImageOptions options;

    private int preto;

    /**
     * The same list is handed to ArrayAdapter and kept in destaques, so getCount and getView read
     * the caller's list directly.
     */
    public AoMinutoListAdapter(Context context, ImageLoader imageLoader, List<Destaque> destaques) {
        super(context, R.layout.aominuto_row, destaques);
        this.context = context;
        this.imageLoader = imageLoader;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.destaques = destaques;

        this.preto = this.context.getResources().getColor((R.color.preto));

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.bg_cinza)
                .showImageOnFail(R.color.bg_cinza)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return destaques.size();
    }

    /**
     * Scans in order and returns the first index whose getId equals idDestaque, skipping null
     * entries; for items [a, b, c] and the id of b it returns 1. A null id and an id with no match
     * both return 0, the same as a match on the first row.
     */
    public int getDestaqueIndex(String idDestaque) {
        if(idDestaque!=null) {
            for(int i = 0; i < destaques.size(); i++) {
                Destaque destaque = destaques.get(i);
                if(destaque!=null){
                    if(idDestaque.equals(destaque.getId())){
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the anonymous click listener below captures the Destaque for this
        // position, not for whatever position the row showed before.
        final Destaque destaque = destaques.get(position);
        ViewHolder viewHolder = new ViewHolder();
        // Only a newly inflated row gets the holder tag; every row, reused or not, gets the click
        // listener for the highlight it now shows.
        if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.aominuto_row, parent, false);
			viewHolder.titulo = (TextView) convertView.findViewById(R.id.amr_titulo);


			convertView.setTag(viewHolder);
        }
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The intent is built only inside the click, so its timeline id and title are
                    // read when the row is tapped.
                    if (context != null) {
                        final Intent intent = new Intent(context, TimelineActicity.class);
                        intent.putExtra("EXTRA_ID_TIMELINE", destaque.getTimeLine().getId());
                        intent.putExtra("EXTRA_TEXT_TIMELINE", destaque.getTimeLine().getTitulo());

                        // The counter is raised before the check so this tap already counts toward
                        // the threshold tested on the next line.
                        Publicity.incrementCounterInterstitials();

                        if (Publicity.checkIfIsToShowInterstitialActivity(context)) {
                            InterstitialAd interstitial = Publicity.getInterstitial();

                            if (interstitial != null) {
                                if (interstitial.isLoaded()) {
                                    // The listener is set before show() so that closing the ad is
                                    // what launches the timeline; onAdOpened tells the analytics
                                    // manager to skip its next event.
                                    interstitial.setAdListener(new AdListener() {
                                        public void onAdOpened() {
                                            TVI24App.get(context).getAnalyticsManager().ignoreNextEvent();
                                        }

                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            context.startActivity(intent);
                                        }
                                    });
                                    interstitial.show();

                                    // After an ad is shown, the counter goes back to zero and
                                    // another interstitial is requested with the "hp" arguments
                                    // for later taps.
                                    Publicity.resetCounterInterstitials();

                                    Publicity.getIntertitalAds(context, "hp", "hp");

                                } else {
                                    // An ad was due but is not loaded yet: a new request is made
                                    // only when Publicity reports the previous load completed, and
                                    // the timeline opens without waiting for an ad.
                                    if (Publicity.getInterstititialCompleted()){
                                        Publicity.getIntertitalAds(context, "hp", "hp");
                                    }
                                    context.startActivity(intent);
                                }
                            } else {
                                context.startActivity(intent);
                            }
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            });
		setTituloDestaque(destaque, convertView);
        return convertView;
    }


    private void setTituloDestaque(Destaque destaque, View convertView) {
        // A Destaque with no timeline, or a timeline with no title, leaves the title view's
        // current text untouched.
        if (destaque.getTimeLine() != null && destaque.getTimeLine().getTitulo() != null) {
            setTextViewTitulo(convertView, R.id.amr_titulo, destaque.getTimeLine().getTitulo());
        }
    }

    private void setTextViewTitulo(View convertView, int tvResource, String content) {
        TextView tv = (TextView) convertView.findViewById(tvResource);
        // The font is applied on every bind, and bringToFront raises the title above its sibling
        // views in the row.
        tv.setTypeface(Utils.getFontGoodHeadlinePro(context));
        tv.setText(content);
        tv.bringToFront();
    }


}
