/*
 * Shows one news dossier as a swipeable pager of its timeline items, with a row of numbered tabs
 * above it. The tabs are split into pages of eight, with "-" and "+" tabs to move between tab
 * pages. onCreateView starts a network request for the dossier timeline. The response fills two
 * parallel lists, starts thumbnail downloads, installs the pager adapter and builds the tabs in
 * prepareView. Dragging a finger across the tabs shows a preview of the item under it, and lifting
 * the finger moves the pager there. Swiping the pager updates the tab highlight, the tab page,
 * analytics and video playback. The fields currentPage, selectedTagPos, selectedIndex and
 * selectedRedIndex carry the tab state shared by all of these handlers.
 */
package pt.iol.tvi24.android.ui.fragments.dossiers;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.TimelineListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Dossier;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.AnalyticsEvent;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.adapters.viewpageradapters.DossiersAdapter;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.dossiers.helpers.DossiersViewTypeSelector;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.ArtigoComVideoFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.ArtigoSimplesFragment;
import pt.iol.tvi24.android.ui.views.ArticleShareView;
import pt.iol.tvi24.android.ui.views.TextViewIcon;
import pt.iol.tvi24.android.utils.RoundedImageViewUtils;
import pt.iol.tvi24.android.utils.Utils;

/**
 * Full-screen fragment for a single dossier, built only through newInstance because onCreate reads
 * its arguments bundle without a null check.
 */
public class DossiersFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; both places must use the
     * same constants.
     */
    private static final String DOSSIER_ID_BUNDLE = "dossier_id_bundle";
    private static final String BUNDLE_DOSSIER_TITLE = "dossier_title";
    private static final String BUNDLE_DOSSIER_CAPA = "dossier_capa";

    /**
     * Packs the dossier id, title and cover value into the arguments bundle, so they survive the
     * fragment being recreated by the framework.
     */
    public static DossiersFragment newInstance(String dossierId, String dossierTitle, String capa){
        Bundle bundle = new Bundle();
        bundle.putString(DOSSIER_ID_BUNDLE, dossierId);
        bundle.putString(BUNDLE_DOSSIER_TITLE, dossierTitle);
        bundle.putString(BUNDLE_DOSSIER_CAPA, capa);
        DossiersFragment dossiersFragment = new DossiersFragment();
        dossiersFragment.setArguments(bundle);
        return dossiersFragment;
    }

    private String dossierId;
    private String dossierTitle;
    private String dossierCapa;

    private DossiersAdapter dossierAdapter;
    private ArticleShareView shareView;
    private ViewPager mPager;
    private LinearLayout hLinearLayoutView;
    LinearLayout.LayoutParams linearParams;
    LinearLayout.LayoutParams linearParamsMaisMenos;
    LinearLayout.LayoutParams selectedLinearParams;
    private TextView tvMais;
    private TextView tvMenos;
    private List<TextView> listTextView;
    /**
     * One Dossier per pager page. Index 0 is a synthetic cover entry, and each entry's position
     * string is its index plus one, so position "3" lives at index 2.
     */
    private List<Dossier> noticiasListDossiers;
    /**
     * Raw timeline items offset by one: index 0 holds null so that index i here matches index i of
     * noticiasListDossiers. Its size is also the tab count.
     */
    private List<TimeLine> noticiasRawDossiers;

    private LinearLayout linearLayoutPreview;
    private View smallViewInPreview;
    private int max = 8; // Numero Maximo de itens antes de bota +
    /**
     * 1-based tab page currently shown in the tab row; page p covers positions up to p * max.
     */
    private int currentPage = 1;
    /**
     * Child index, within the tab row, of the tab under the finger during a drag; -1 when no drag
     * has hit a numbered tab.
     */
    private int selectedIndex = -1;
    /**
     * 1-based position of the selected item, which is also the tab's text and tag; set to -1
     * briefly while ACTION_UP looks for the chosen tab.
     */
    private int selectedTagPos = 1;
    /**
     * Child index in the tab row that is repainted red while a drag resets the other tabs.
     */
    private int selectedRedIndex = 0;

    //imageloader
    private String previewImageSize = "/320x320";
    private ImageLoader imageLoader;

    private IOLService2Volley service;
    private LinearLayout loadingPB;
    /**
     * Lets onResume auto-start video on the first page only once, and only after the adapter
     * exists.
     */
    private boolean firstTimeRunning = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() returns null for an instance not created by newInstance, and this line
        // would then throw.
        dossierId = getArguments().getString(DOSSIER_ID_BUNDLE);
        dossierTitle = getArguments().getString(BUNDLE_DOSSIER_TITLE);
        dossierCapa = getArguments().getString(BUNDLE_DOSSIER_CAPA);

        listTextView = new ArrayList<>();
        // Shared request queue used by get_TimeLine_FromService; if it is null there, the request
        // is silently skipped.
        service = IOLService2Volley.getInstance(getActivity());

        // IMAGELOADER
        // Get singletone instance of ImageLoader
        imageLoader = ImageLoader.getInstance();
        // Create default configuration for ImageLoader
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getActivity());
        // Initialize ImageLoader with created configuration.
        imageLoader.init(config);


        // Each tab gets the same LayoutParams objects rather than its own copy, so changing the
        // margins here changes every tab that uses them at once.
        linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        linearParams.setMargins(1, 20, 1, 25);

        linearParamsMaisMenos = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        linearParamsMaisMenos.setMargins(1, 0, 1, 0);

        selectedLinearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // Used for the tab under the finger: dropping the top margin from 20 to 0 makes that tab
        // extend upward toward the preview panel.
        selectedLinearParams.setMargins(1, 0, 1, 25);

        tvMais = new TextView(getActivity());
        tvMais.setLayoutParams(linearParams);
        tvMais.setTextSize(14);
        tvMais.setBackgroundColor(getResources().getColor(
                R.color.dossiers_smartphone_items_tab));
        tvMais.setTextColor(getResources().getColor(R.color.branco));
        tvMais.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        tvMais.setText("+");
        tvMais.setTag("+");
        // Moves one tab page forward, rebuilds the row, then restores the red highlight, because
        // the rebuild re-adds the shared tab views with whatever colour they last had.
        tvMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                updateHorizontalTabsToPage(currentPage);
                updateSelectedColor("" + selectedTagPos);
            }
        });

        tvMenos = new TextView(getActivity());
        tvMenos.setLayoutParams(linearParams);
        tvMenos.setTextSize(14);
        tvMenos.setBackgroundColor(getResources().getColor(
                R.color.dossiers_smartphone_items_tab));
        tvMenos.setTextColor(getResources().getColor(R.color.branco));
        tvMenos.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        tvMenos.setText("-");
        tvMenos.setTag("-");
        // Mirror of the "+" handler. It is only reachable when "-" is shown, which
        // updateHorizontalTabsToPage does only when the page does not start at position 1, so
        // currentPage stays at least 1.
        tvMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage--;
                updateHorizontalTabsToPage(currentPage);
                updateSelectedColor("" + selectedTagPos);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds the header, pager, tab row, preview panel and share bar, then starts the timeline
        // request. The request's callback needs all of these views, so it must start only after
        // they are looked up.
        View return_view = inflater.inflate(R.layout.dossiers_fragment, container, false);
        ((TextView)return_view.findViewById(R.id.dossier_fragment_header_text)).setText(dossierTitle);

        TextViewIcon close = (TextViewIcon) return_view.findViewById(R.id.artigo_simples_close);
        // Closing counts toward the interstitial ad counter and announces that on the EventBus
        // before finishing the host activity.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Publicity.incrementCounterInterstitials();
                EventBus.getDefault().post(new InterstitialCounterIncremented());
                getActivity().finish();
            }
        });


        // Aux Views creation
        loadingPB = (LinearLayout) return_view.findViewById(R.id.progressBar);
        linearLayoutPreview = (LinearLayout) return_view.findViewById(R.id.linearLayout_preview);
        smallViewInPreview = return_view.findViewById(R.id.small_line_preview);
        mPager = (ViewPager) return_view.findViewById(R.id.dossier_pager);
        hLinearLayoutView = (LinearLayout) return_view.findViewById(R.id.hlistview_dossiers);
        shareView = (ArticleShareView) return_view.findViewById(R.id.ll_shares);
        shareView.init(getActivity());
        // shareView.init must run before setupShares, which configures the view it prepared.
        setupShares();
        // The response arrives asynchronously, so the pager and tabs stay empty, with the progress
        // bar visible, until DownloadThumbsForPreview runs.
        get_TimeLine_FromService(dossierId);
        return return_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits one second before trying to autoplay the first page. The adapter is only created
        // when the timeline response arrives, so if it is still null then, nothing plays and
        // firstTimeRunning stays true for a later resume.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared only when the adapter has pages, even if page 0 turns out
                // not to be a video fragment.
                if (firstTimeRunning && dossierAdapter != null && dossierAdapter.getCount() != 0) {
                    Fragment registeredFragment = dossierAdapter.getRegisteredFragment(0);
                    if (registeredFragment != null && registeredFragment instanceof ArtigoComVideoFragment) {
                        ((ArtigoComVideoFragment)registeredFragment).startPlay();
                    }
                    firstTimeRunning = false;
                }
            }
        }, 1000);
    }

    /**
     * Rebuilds the preview panel for the item whose position string equals the tab text.
     * Thumbnails are read from the Dossier as they are at that moment, so an item whose download
     * has not finished yet shows text only.
     */
    private void showPreview(String tag_text) {
        linearLayoutPreview.setVisibility(View.VISIBLE);
        linearLayoutPreview.removeAllViews();

        for (int i = 0; i < noticiasListDossiers.size(); i++) {
            // Positions are unique, so at most one entry matches.
            if (noticiasListDossiers.get(i).getPosition().equals(tag_text)) {
                View return_view = getActivity().getLayoutInflater().inflate(
                        R.layout.dossier_smartphone_preview, null);
                RelativeLayout previewImageParent = (RelativeLayout) return_view.findViewById(R.id.preview_image_parent);
                ImageView img = (ImageView) return_view.findViewById(R.id.img_preview);
                TextView text = (TextView) return_view.findViewById(R.id.text_preview);

                // A failed download also leaves the thumbnail null, because both download paths
                // return null on any error.
                if (noticiasListDossiers.get(i).getThumbPreview() != null) {
                    img.setImageDrawable(noticiasListDossiers.get(i).getThumbPreview());
                } else {
                    previewImageParent.setVisibility(View.GONE);
                }

                text.setText(noticiasListDossiers.get(i).getTextPreview());

                // The cover entry returns before its view is added, leaving the panel visible but
                // empty, since removeAllViews already ran above.
                if(noticiasListDossiers.get(i).isCapa()){
                    // presented in list but not displayed in preview
                    return;
                } else if (DossiersViewTypeSelector.isArtigoComVideoOuVideo(noticiasListDossiers.get(i).getTimelineItem())){
                    TextViewIcon thumbOverlay = (TextViewIcon) return_view.findViewById(R.id.thumb_video);
                    thumbOverlay.setVisibility(View.VISIBLE);
                } else if (DossiersViewTypeSelector.isGaleria(noticiasListDossiers.get(i).getTimelineItem())){
                    TextViewIcon thumbOverlay = (TextViewIcon) return_view.findViewById(R.id.thumb_camera);
                    thumbOverlay.setVisibility(View.VISIBLE);
                } else if (DossiersViewTypeSelector.isArtigoOpiniao(noticiasListDossiers.get(i).getTimelineItem())){
                    previewImageParent.setVisibility(View.VISIBLE);
                    img.setVisibility(View.INVISIBLE);
                    RoundedImageView rIv = (RoundedImageView) return_view.findViewById(R.id.thumb_opiniao_imageview);
                    rIv.setVisibility(View.VISIBLE);
                    RoundedImageViewUtils.setupRoundedImageView(return_view, R.id.thumb_opiniao_imageview);
                    rIv.setImageDrawable(noticiasListDossiers.get(i).getThumbOpiniao());
                }

                // Replaces whatever layout params the inflated view had, because it was inflated
                // without a parent.
                return_view.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                linearLayoutPreview.addView(return_view);
            }
        }
    }

    private void hidePreview() {
        linearLayoutPreview.setVisibility(View.INVISIBLE);
    }

    /**
     * Paints the numbered tab whose tag equals the given position red and every other numbered tab
     * the normal colour; the "+" and "-" tabs are left as they are.
     */
    private void updateSelectedColor(String tag) {
        for (int i = 0; i < hLinearLayoutView.getChildCount(); i++) {
            TextView tv = (TextView) hLinearLayoutView.getChildAt(i);
            // Tab tags are strings, either a position such as "5" or the literals "+" and "-".
            if (tv.getTag().toString().equals("+") || tv.getTag().toString().equals("-")) {
                continue;
            }
            if (!tag.equals(tv.getTag().toString())) {
                tv.setBackgroundColor(getResources().getColor(R.color.dossiers_smartphone_items_tab));
            }else{
                tv.setBackgroundColor(getResources().getColor(R.color.vermelho));
            }
        }
    }

    /**
     * Clears the row and re-adds the eight tabs for the given page, plus "-" and "+" where needed.
     * Example with 20 tabs: page 1 gives tabs 1 to 8 then "+"; page 2 gives "-", tabs 9 to 16,
     * then "+". Page 3 has endIndex capped at 20 and startIndex 12, so it gives "-" then tabs 13
     * to 20, and the last page overlaps the one before it.
     */
    private void updateHorizontalTabsToPage(int page) {
        if(hLinearLayoutView.getChildCount() > 0)
        hLinearLayoutView.removeAllViews();

        int endIndex = page * max;
        if (endIndex > noticiasRawDossiers.size()) {
            endIndex = noticiasRawDossiers.size();
        }
        // The window is measured back from the capped end, so the last page still shows a full
        // eight tabs whenever at least eight exist.
        int startIndex = endIndex - 8;
        for (int i = 0; i <= noticiasRawDossiers.size(); i++) {
            if (i >= startIndex && i <= endIndex + 1) {
                if (i == startIndex && i != 0) {
                    hLinearLayoutView.addView(tvMenos);
                }
                // "+" is added only when more tabs lie beyond this window. It comes after the
                // numbered tabs because i == endIndex + 1 is reached last.
                if ((i == endIndex + 1) && noticiasRawDossiers.size() > endIndex + 1) {
                    hLinearLayoutView.addView(tvMais);
                }
                if (i > startIndex && i < endIndex + 1) {
                    // Tab i is listTextView.get(i - 1); this guard skips indices past the list's
                    // end.
                    if(i > listTextView.size() + 1){
                        continue;
                    }
                    hLinearLayoutView.addView(listTextView.get(i - 1));
                }
            }
        }
    }

    /**
     * Consumir servico
     */
    public void get_TimeLine_FromService(String parameter) {
        // When offline, an error dialog is shown instead and no request is made, so the progress
        // bar stays up.
        if (Utils.isOnline(getActivity())) {
            if (service == null) {
                return;
            }
            service.addRequest(getURL_TimeLineDossier(parameter), new TimelineListener() {
                @Override
                public void getList(List<TimeLine> t) {
                    // The callback can arrive after the fragment is detached, when getActivity()
                    // and getResources() would no longer be usable.
                    if (!isAdded()) return;
                    noticiasRawDossiers = new ArrayList<>();
                    noticiasListDossiers = new ArrayList<>();
                    if(t != null){
                        // Placeholder that shifts the real items to index 1 and onward. Example
                        // with three items a, b and c: raw list is [null, a, b, c], and the
                        // Dossier list is [cover "1", a "2", b "3", c "4"].
                        noticiasRawDossiers.add(null);
                        for (int i = 0; i < t.size(); i++) {
                            noticiasRawDossiers.add(t.get(i));
                        }

                        // Synthetic first page for the dossier cover; it has no timeline item, so
                        // every type check below must skip it.
                        Dossier dossier = new Dossier(null, null, "Capa", "1");
                        dossier.setCapa(true);
                        noticiasListDossiers.add(dossier);
                        for (int i = 1; i < noticiasRawDossiers.size(); i++) {
                            // Position is index plus one, which AsyncDownload relies on when it
                            // maps a position back to a list index.
                            noticiasListDossiers.add(new Dossier(noticiasRawDossiers.get(i), null, null, String.valueOf(i+1)));
                        }
                        // With a null list, both lists stay empty and this is never reached, so no
                        // adapter or tabs are created.
                        DownloadThumbsForPreview();
                    }
                }
            });
        } else {
            Utils.showDialogError(getActivity(), false, false);
        }
    }
    /**
     * get TimeLine Dossier url serve
     */

    private URLService getURL_TimeLineDossier(final String time_ID) {

        // Builds the request for this dossier's timeline, with the ordering, quantity and update
        // options the service applies.
        URLService url = new URLService("TimelineEvento");
        url.setURL(getResources().getString(R.string.iol) + "TimelineEvento");
        url.setTimeLineId(time_ID);
        url.ordenar("data");
        url.quantidadeTodos();
        url.atualizar("galeria");
        url.atualizar("sondagem");
        return url;
    }


    /**
     * Download thumbs for preview
     */
    private void DownloadThumbsForPreview() {

        // Fills each entry's preview text and starts its thumbnail download, then builds the pager
        // and tabs. Downloads finish later and write into the same Dossier objects, so nothing
        // here waits for them.
        for (Dossier noticiaItem : noticiasListDossiers) {
            if(noticiaItem.isCapa()){
                continue;
            }
            // Default preview text, used when none of the type-specific titles below is found.
            noticiaItem.setTextPreview(dossierTitle);

            // The type checks are separate ifs, not an else chain, so an item that matches more
            // than one is processed by each, and the last matching branch decides the preview
            // text.
            if(DossiersViewTypeSelector.isArtigoSimples(noticiaItem.getTimelineItem())){
                AsyncDownload task1 = new AsyncDownload(noticiaItem.getPosition());
                if(noticiaItem.getTimelineItem().getTitulo() != null){
                    noticiaItem.setTextPreview(noticiaItem.getTimelineItem().getTitulo());
                }else if (noticiaItem.getTimelineItem().getArtigo() != null
                    && noticiaItem.getTimelineItem().getArtigo().getTitulo() != null){
                    noticiaItem.setTextPreview(noticiaItem.getTimelineItem().getArtigo().getTitulo());
                }
                if(noticiaItem.getTimelineItem().getCapa() != null
                    && noticiaItem.getTimelineItem().getCapa().getCaminho() != null){
                    // The preview suffix "/320x320" is appended to the image path. If no cover
                    // path is found at all, no task runs and the thumbnail stays null.
                    task1.execute(noticiaItem.getTimelineItem().getCapa().getCaminho() + previewImageSize);
                } else if(noticiaItem.getTimelineItem().getArtigo() != null
                    && noticiaItem.getTimelineItem().getArtigo().getCapa() != null
                    && noticiaItem.getTimelineItem().getArtigo().getCapa().getCaminho() != null){
                    task1.execute(noticiaItem.getTimelineItem().getArtigo().getCapa().getCaminho() + previewImageSize);
                }
            }
            // Opinion items download the person's photo without the size suffix into a separate
            // slot, which showPreview shows in the rounded image.
            if(DossiersViewTypeSelector.isArtigoOpiniao(noticiaItem.getTimelineItem())){
                if(noticiaItem.getTimelineItem().getPersonalidade() != null
                    && noticiaItem.getTimelineItem().getPersonalidade().getFoto() != null
                    && noticiaItem.getTimelineItem().getPersonalidade().getFoto().getCaminho() != null){
                    // Each task is keyed by the item's position string, which it turns back into a
                    // list index when the image arrives.
                    AsyncDownloadOpiniao task2 = new AsyncDownloadOpiniao(noticiaItem.getPosition());
                    task2.execute(noticiaItem.getTimelineItem().getPersonalidade().getFoto().getCaminho());
                }
                if(noticiaItem.getTimelineItem().getTitulo() != null){
                    noticiaItem.setTextPreview(noticiaItem.getTimelineItem().getTitulo());
                }else if (noticiaItem.getTimelineItem().getArtigo() != null
                    && noticiaItem.getTimelineItem().getArtigo().getTitulo() != null){
                    noticiaItem.setTextPreview(noticiaItem.getTimelineItem().getArtigo().getTitulo());
                }else if (noticiaItem.getTimelineItem().getMultimedia() != null
                    && noticiaItem.getTimelineItem().getMultimedia().getTitulo() != null){
                    noticiaItem.setTextPreview(noticiaItem.getTimelineItem().getMultimedia().getTitulo());
                }
            }

            // Title lookup order for video items: the item's own title, then the article title,
            // then the multimedia title. Cover lookup order: item cover, then article video cover,
            // then multimedia cover.
            if(DossiersViewTypeSelector.isArtigoComVideoOuVideo(noticiaItem.getTimelineItem())){
                AsyncDownload task1 = new AsyncDownload(noticiaItem.getPosition());
                if(noticiaItem.getTimelineItem().getTitulo() != null){
                    noticiaItem.setTextPreview(noticiaItem.getTimelineItem().getTitulo());
                }else if (noticiaItem.getTimelineItem().getArtigo() != null
                    && noticiaItem.getTimelineItem().getArtigo().getTitulo() != null){
                    noticiaItem.setTextPreview(noticiaItem.getTimelineItem().getArtigo().getTitulo());
                } else if (noticiaItem.getTimelineItem().getMultimedia() != null
                    && noticiaItem.getTimelineItem().getMultimedia().getTitulo() != null) {
                    noticiaItem.setTextPreview(noticiaItem.getTimelineItem().getMultimedia().getTitulo());
                }
                if(noticiaItem.getTimelineItem().getCapa() != null
                    && noticiaItem.getTimelineItem().getCapa().getCaminho() != null){
                    task1.execute(noticiaItem.getTimelineItem().getCapa().getCaminho() + previewImageSize);
                } else if(noticiaItem.getTimelineItem().getArtigo() != null
                    && noticiaItem.getTimelineItem().getArtigo().getVideo() != null
                    && noticiaItem.getTimelineItem().getArtigo().getVideo().getCapa() != null){
                    task1.execute(noticiaItem.getTimelineItem().getArtigo().getVideo().getCapa().getCaminho() + previewImageSize);
                } else if(noticiaItem.getTimelineItem().getMultimedia() != null
                        && noticiaItem.getTimelineItem().getMultimedia().getCapa() != null
                        && noticiaItem.getTimelineItem().getMultimedia().getCapa().getCaminho() != null){
                    task1.execute(noticiaItem.getTimelineItem().getMultimedia().getCapa().getCaminho() + previewImageSize);
                }
            }
            DossiersViewTypeSelector.isArtigoComVideoOuVideoEPersonalidade(noticiaItem.getTimelineItem());

            // Gallery items fall back from the item title to the gallery title, and look for a
            // cover on the item, then the article, then the gallery.
            if(DossiersViewTypeSelector.isGaleria(noticiaItem.getTimelineItem())){
                AsyncDownload task1 = new AsyncDownload(noticiaItem.getPosition());
                if(noticiaItem.getTimelineItem().getTitulo() != null){
                    noticiaItem.setTextPreview(noticiaItem.getTimelineItem().getTitulo());
                } else if (noticiaItem.getTimelineItem().getGaleria() != null
                        && noticiaItem.getTimelineItem().getGaleria().getTitulo() != null) {
                    noticiaItem.setTextPreview(noticiaItem.getTimelineItem().getGaleria().getTitulo());
                }
                if(noticiaItem.getTimelineItem().getCapa() != null
                        && noticiaItem.getTimelineItem().getCapa().getCaminho() != null){
                    task1.execute(noticiaItem.getTimelineItem().getCapa().getCaminho() + previewImageSize);
                } else if(noticiaItem.getTimelineItem().getArtigo() != null
                        && noticiaItem.getTimelineItem().getArtigo().getCapa() != null
                        && noticiaItem.getTimelineItem().getArtigo().getCapa().getCaminho() != null){
                    task1.execute(noticiaItem.getTimelineItem().getArtigo().getCapa().getCaminho() + previewImageSize);
                } else if(noticiaItem.getTimelineItem().getGaleria() != null
                        && noticiaItem.getTimelineItem().getGaleria().getCapa() != null
                        && noticiaItem.getTimelineItem().getGaleria().getCapa().getCaminho() != null){
                    task1.execute(noticiaItem.getTimelineItem().getGaleria().getCapa().getCaminho() + previewImageSize);
                }
            }
        }
        // The pager and tabs are built right after the tasks start, not after they finish.
        loadingPB.setVisibility(View.GONE);
        // The adapter receives the same list the download tasks write into, so their thumbnails
        // appear in that shared list.
        dossierAdapter = new DossiersAdapter(getActivity(), noticiasListDossiers, getChildFragmentManager(), dossierTitle, dossierCapa);
        mPager.setAdapter(dossierAdapter);



        prepareView();
    }


    /**
     * prepareView
     */
    private void prepareView() {

        // Creates one tab per entry, with text and tag equal to its position, and keeps all of
        // them in listTextView so later rebuilds re-add these same views. Only the first max tabs
        // go into the row, followed by "+" when there are more.
        for (int i = 0; i < noticiasRawDossiers.size(); i++) {
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(linearParams);
            tv.setTextSize(14);
            // The cover tab at index 0 starts red, matching the pager's initial page.
            if (i == 0) {
                tv.setBackgroundColor(getResources().getColor(R.color.vermelho));
            }else{
                tv.setBackgroundColor(getResources().getColor(R.color.dossiers_smartphone_items_tab));
            }
            tv.setTextColor(getResources().getColor(R.color.branco));
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            tv.setText(noticiasListDossiers.get(i).getPosition());
            tv.setTag(noticiasListDossiers.get(i).getPosition());
            listTextView.add(tv);
            // With 20 entries, indices 0 to 7 are shown and "+" is added once at index 8, matching
            // what updateHorizontalTabsToPage produces for page 1.
            if (i < max) {
                hLinearLayoutView.addView(tv);
            } else if (i == max) {
                hLinearLayoutView.addView(tvMais);
            }
        }


        /**
         * Implementacao do Touch Scroll para o menu de tabs
         */
        hLinearLayoutView.setOnTouchListener(new View.OnTouchListener()
        {

            // Handles dragging across the tab row by hit-testing the finger's x position against
            // each child. Every branch returns false.
            public boolean onTouch(View v, MotionEvent event)
            {
                final int action = event.getActionMasked();


                final int count = hLinearLayoutView.getChildCount();
                Rect rect = new Rect();

                switch (action)
                {

                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        // Get X coordinate of the pressed MotionEvent relative to the LinearLayout
                        int[] viewLocation1 = new int[2];
                        hLinearLayoutView.getLocationOnScreen(viewLocation1);
                        // Raw screen x minus the row's screen x gives x inside the row, which is
                        // the same frame as child.getX().
                        int screenX1 = (int) event.getRawX() - viewLocation1[0];

                        // Loop through all children in ViewGroup and compare MotionEvent coordinates to find where user pressed
                        for (int i=0; i < count; i++){
                            final TextView child = (TextView) hLinearLayoutView.getChildAt(i);
                            // Set Rect object with TextView's boundaries


                            child.getHitRect(rect);

                            // Check if the X coordinate is within the child's horizontal bounds
                            if(screenX1 > child.getX() && screenX1 < (child.getX() + child.getWidth()) ){

                                // The "+" and "-" tabs are compared by reference; their tags were
                                // set from the same string literals, which Java interns, so they
                                // match here and never open a preview.
                                if(child.getTag() != "+" && child.getTag() != "-"){
                                    smallViewInPreview.setVisibility(View.VISIBLE);
                                    showPreview(child.getText().toString());
                                    // Swaps in the shared selected params, which pull the tab up
                                    // toward the preview panel.
                                    child.setLayoutParams(selectedLinearParams);
                                    child.setBackgroundColor(getResources().getColor(R.color.dossiers_preview_background));
                                    // This stores the child index in the row, not the item
                                    // position; the position is read back from the tag on
                                    // ACTION_UP.
                                    selectedIndex = i;
                                }
                            } else {

                                // Tabs not under the finger are reset, keeping red only on the
                                // child at selectedRedIndex.
                                child.setLayoutParams(linearParams);
                                if (i == selectedRedIndex) {
                                    child.setBackgroundColor(getResources().getColor(R.color.vermelho));
                                } else {
                                    child.setBackgroundColor(getResources().getColor(R.color.dossiers_smartphone_items_tab));
                                }

                            }
                        }

                        // MOVE and DOWN share this path, so the preview follows the finger as it
                        // moves across tabs.
                        return false;
                    case MotionEvent.ACTION_UP:

                        // Only a drag that touched a numbered tab changes the page; a plain lift
                        // with no hit just resets selectedIndex.
                        if(selectedIndex != -1 ) {

                        hidePreview();
                        smallViewInPreview.setVisibility(View.INVISIBLE);
                        selectedTagPos = -1;
                        for (int i = 0; i < count; i++) {
                            final TextView child = (TextView) hLinearLayoutView.getChildAt(i);


                            child.setLayoutParams(linearParams);
                            if (i != selectedIndex) {
                                child.setBackgroundColor(getResources().getColor(R.color.dossiers_smartphone_items_tab));
                            } else {
                                // Stores a child index; onPageSelected later overwrites this with
                                // the page index.
                                selectedRedIndex = selectedIndex - 1;
                                child.setBackgroundColor(getResources().getColor(R.color.vermelho));
                                // The tag is a position string such as "5". Only numbered tabs can
                                // be at selectedIndex, so parsing does not meet "+" or "-".
                                selectedTagPos = Integer.parseInt(child.getTag().toString());
                            }
                        }

                        // Pager pages are 0-based while positions are 1-based, so tag "5" selects
                        // page 4. That in turn fires onPageSelected below.
                        if (selectedTagPos != -1)
                            mPager.setCurrentItem(selectedTagPos - 1);

                        }
                            // Cleared on every lift so the next gesture starts with no selection.
                            selectedIndex = -1;
                        return false;

                    // Cancel and outside events only log; they do not hide a preview that is still
                    // showing.
                    case MotionEvent.ACTION_CANCEL:
                        Log.d("TAG DEV","Action was CANCEL");
                        return false;
                    case MotionEvent.ACTION_OUTSIDE:
                        Log.d("TAG DEV","Movement occurred outside bounds of current screen element");
                        return false;
                }

                return false;
            }


        });

        ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int index) {


                // Converts the 1-based position into its tab page with Utils.divideAndRoundUp. The
                // row is rebuilt only when the page changes, so swiping within a page just
                // recolours tabs.
                long newValuePage = Utils.divideAndRoundUp(index + 1, max);
                if (newValuePage != currentPage) {
                    currentPage = (int) newValuePage;
                    updateHorizontalTabsToPage(currentPage);
                }
                // Keeps the tab highlight in step with swipes as well as with tab drags.
                selectedTagPos = index + 1;

                updateSelectedColor("" + selectedTagPos);
                // Uses the page index here, while ACTION_UP uses child index minus one.
                selectedRedIndex = index;

                // Analytics swipe-list event
                String action = "Page: " + selectedTagPos;
                AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.Category.DOSSIERS, dossierTitle, action);
                if(getContext() != null) {
                    TVI24App.get(getContext()).getAnalyticsManager().trackEvent(event);
                    // Analytics view screen event...
                    TVI24App.get(getContext()).getAnalyticsManager().trackScreen(dossierTitle);
                    TVI24App.get(getContext()).getFirebaseAnalyticsManager().trackScreenEvent(
                        new FirebaseAnalyticsEvent(dossierTitle,
                            FirebaseAnalyticsEvent.ContentType.LIST.getLabel())
                    );
                }

                // Starts video only on the newly selected page and stops it on every other
                // registered video page. Simple article pages get a fade-in when selected. Pages
                // with no registered fragment are skipped.
                for (int i = 0; i < dossierAdapter.getCount(); i++) {
                    Fragment registeredFragment = dossierAdapter.getRegisteredFragment(i);
                    if(registeredFragment != null && registeredFragment instanceof ArtigoComVideoFragment){
                        ArtigoComVideoFragment fragment = (ArtigoComVideoFragment) registeredFragment;

                        if(i == index){
                            fragment.startPlay();
                        } else {
                            fragment.stopPlay();
                        }
                    }
                    if(registeredFragment != null && registeredFragment instanceof ArtigoSimplesFragment){
                        ArtigoSimplesFragment fragment = (ArtigoSimplesFragment) registeredFragment;

                        if(i == index){
                            fragment.fadeInIfNedded();
                        }
                    }
                }
            }
        };
        mPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * setupShares
     */
    private void setupShares() {
        String normalizeTitle = Utils.normalizarString2(dossierTitle);

        String id = dossierId;
        Artigo artigo = new Artigo();
        // Example: id "42" and a normalized title "x" give "dossier/x/42".
        artigo.setCaminho("dossier/" + normalizeTitle + "/" + id);
        artigo.setTitulo(dossierTitle);
        artigo.setPalavraChaveControlo("tvi24");
        Publicacao publicacao = new Publicacao(artigo);
        Categoria categoria = Categoria.OUTROS;


        Noticia noticia = new Noticia(publicacao, categoria);


        shareView.configShares(noticia, "artigo");
    }


    /**
     * AsyncDownload
     */
    class AsyncDownload extends AsyncTask<String, Void, Drawable> {

        /**
         * 1-based position string of the target Dossier, mapped back to its list index in
         * onPostExecute.
         */
        private String pos;

        public AsyncDownload(String posInList) {
            this.pos = posInList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(String... params) {
            try {
                // Any failure gives a null image, which the preview treats as no thumbnail.
                return LoadImageFromWebOperations(params[0]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable image) {
            super.onPostExecute(image);

            // Runs on the main thread. Position "3" writes to index 2, the same entry that was
            // created with that position.
            noticiasListDossiers.get(Integer.parseInt(pos) - 1).setThumbPreview(image);
        }
    }

    /**
     * AsyncDownloadOpiniao
     */
    class AsyncDownloadOpiniao extends AsyncTask<String, Void, Drawable> {

        private String pos;

        public AsyncDownloadOpiniao(String posInList) {
            this.pos = posInList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(String... params) {
            try {
                return LoadImageFromWebOperations(params[0]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable image) {
            super.onPostExecute(image);

            // Same mapping as AsyncDownload, but fills the opinion photo slot that showPreview
            // reads for opinion items.
            noticiasListDossiers.get(Integer.parseInt(pos) - 1).setThumbOpiniao(image);
        }
    }

    /**
     * LoadImageFromWeb Operation
     */
    public static Drawable LoadImageFromWebOperations(String url) {
        try {
            // Opens the URL's content as a stream and decodes it into a Drawable; any exception,
            // including a network or decode failure, returns null.
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "badedas");
            return d;
        } catch (Exception e) {
            return null;
        }
    }

}
