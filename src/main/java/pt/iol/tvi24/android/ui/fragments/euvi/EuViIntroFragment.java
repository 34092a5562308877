/*
 * Shows a paged list of user-sent publications and lets the user capture or pick photos and videos
 * to send in. Creating the view builds the adapter and a list header with two click targets, then
 * requests page 1. The adapter's end-of-list callback advances pagina and requests the next page.
 * Each response is filtered into noticias, a list the adapter shares. Header clicks pass runtime
 * permission checks and a dialog that starts a lazily built picker; its result returns through
 * onActivityResult to that picker, whose callback launches the submission form. Row taps open a
 * detail screen, sometimes after an interstitial ad.
 */
package pt.iol.tvi24.android.ui.fragments.euvi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.jakewharton.rxbinding2.view.RxView;
import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.CameraVideoPicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.VideoPicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.PublicacoesListener;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.analytics.Screen;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.euvi.EuViActivity;
import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.activities.photos.MultimediaImagemViewActivity;
import pt.iol.tvi24.android.ui.activities.photos.PhotoGalleryActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.EuViAdapter;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.utils.Utils;

import timber.log.Timber;

/**
 * Acts as the callback for all four pickers: image pickers report through onImagesChosen, video
 * pickers through onVideosChosen, and both report failures through onError.
 */
public class EuViIntroFragment extends Fragment implements ImagePickerCallback, VideoPickerCallback {

    /**
     * Bundle key under which pickerOutputPath is saved in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String KEY_OUTPUT_PATH = "picker_path";
    private BaseMainActivity activity;
    private IOLService2Volley service;
    private ImagePicker imagePicker;
    private CameraImagePicker cameraImagePicker;
    private VideoPicker videoPicker;
    private ListView listView;
    private FrameLayout frameContainer_euvi;
    private ImageView expandedImageView_euvi;
    private ImageLoader imageLoader;
    private EuViAdapter euvi_Adapter;
    /**
     * The same list instance is handed to the adapter in setupGridView, so items appended here
     * appear after notifyDataSetChanged; it is replaced only in initGrid, before the adapter is
     * built.
     */
    private List<Noticia> noticias;
    private List<Noticia> videos;
    private TextView headerTextObrigado;
    private TextView headerText;
    /**
     * Page number sent with each request; starts at 1 in initGrid and only grows, so the pagina >
     * 0 check in the load-more callback always passes.
     */
    private int pagina;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * File path returned by a camera picker's pickImage or pickVideo; it is saved with the
     * instance state and passed to the camera pickers when they are first built.
     */
    private String pickerOutputPath;
    private CameraVideoPicker cameraVideoPicker;

    public static EuViIntroFragment newInstance() {
        return new EuViIntroFragment();
    }

    /**
     * Registers with EventBus only while started, so consent events received while stopped do not
     * reach onConsentReceivedEvent.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the whole screen once per view: it wires the fields, restores the camera output path
     * and then calls initGrid, which sets up the list and fires the first request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.euvi_fragment_listview, container, false);
        // The cast requires the host activity to be a BaseMainActivity; any other host throws
        // ClassCastException here.
        activity = (BaseMainActivity) getActivity();

        service = IOLService2Volley.getInstance(activity);
        imageLoader = activity.getImageLoader();
        listView = (ListView) view.findViewById(R.id.euvi_grid);

        TextView title = (TextView) view.findViewById(R.id.section_title);
        title.setText(R.string.menu_eu_vi);

        //Types
        title.setTypeface(Utils.getFontRegular(getActivity()));
        title.setTextColor(getResources().getColor(R.color.branco));

        expandedImageView_euvi = (ImageView) view.findViewById(R.id.expanded_image_euvi);
        frameContainer_euvi = (FrameLayout) view.findViewById(R.id.containerLayout);

        // Restores the camera output path before any picker is built, so a camera picker built
        // after recreation gets the saved path, not null.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_OUTPUT_PATH)) {
            pickerOutputPath = savedInstanceState.getString(KEY_OUTPUT_PATH);
        }

        // Must come after the views and service are assigned, because setupGridView and the first
        // request use listView, imageLoader and service.
        initGrid();
        return view;
    }

    /**
     * Reports the screen to both analytics managers each time the fragment resumes, including on
     * return from a detail screen or the submission form.
     */
    @Override
    public void onResume() {
        super.onResume();
        TVI24App.get(activity).getAnalyticsManager().trackScreen(Screen.EUVI);
        TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(Screen.EUVI.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
    }

    /**
     * Resets paging: the list is emptied and pagina set to 1 before the adapter is created with
     * that list and page 1 is requested.
     */
    private void initGrid() {
        noticias = new ArrayList<Noticia>();
        pagina = 1;
        setupGridView();
        get_Noticias_FromService();
    }

    /**
     * Only redraws the existing rows; the list contents and the page counter stay as they are.
     */
    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent consentReceivedEvent) {
        euvi_Adapter.notifyDataSetChanged();
    }

    /**
     * Builds the adapter and the header, wires the header clicks and row taps, and attaches the
     * adapter last.
     */
    private void setupGridView() {
        euvi_Adapter = new EuViAdapter(activity, imageLoader,
                expandedImageView_euvi, frameContainer_euvi, noticias, () -> {
            // load the next page
            if (pagina > 0) {
                // Example: with pages 1 and 2 loaded and the device online, reaching the end makes
                // pagina 3 and requests page 3; offline, pagina stays at 2 and the call shows the
                // error dialog, so a later retry asks for page 3 again.
                if (Utils.isOnline(activity)) pagina++;
                get_Noticias_FromService();
            }
        });

        // The header is inflated without a parent; listView.addHeaderView attaches it further
        // down.
        View header = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.euvi_fragment_listheader, null);
        defineTypeface(header);

        // One RxPermissions instance serves both header buttons; it is bound to this fragment so
        // permission prompts are requested through it.
        RxPermissions rxPermissions = new RxPermissions(this);
        LinearLayout captar = (LinearLayout) header.findViewById(R.id.euvi_lliniciocaptar);
        captar.setClickable(true);
        // ensure emits a single true only when every listed permission is granted, so a refusal of
        // any one of the three leads to the toast. The subscription is stored so onDestroyView can
        // drop it along with the header views.
        compositeDisposable.add(RxView.clicks(captar).compose(rxPermissions.ensure(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)).subscribe(granted -> {
            Context context = getContext();

            if (granted) {
                final String[] items = new String[] {
                        "Fotografia",
                        "Vídeo"
                };

                new AlertDialog.Builder(context)
                        .setTitle("Captar:")
                        .setItems(items, (dialog, item) -> {
                            switch (item) {
                                case 0:
                                    // Dialog item 0 is the photo and item 1 the video, matching
                                    // the items array; the returned path is kept so it can be
                                    // saved across recreation and reused by the camera picker.
                                    pickerOutputPath = getCameraImagePicker().pickImage();
                                    break;

                                case 1:
                                    pickerOutputPath = getCameraVideoPicker().pickVideo();
                                    break;
                            }
                        })
                        .show();
            } else {
                // Shown when any of the camera or storage permissions is refused; no dialog or
                // picker is opened.
                Toast.makeText(getContext(), "Ocorreu um erro de permissões", Toast.LENGTH_SHORT).show();
            }
        }));
        LinearLayout pick = (LinearLayout) header.findViewById(R.id.euvi_llinicioescolher);
        pick.setClickable(true);
        // The pick flow asks only for the storage permissions, since it reads existing files and
        // never opens the camera.
        compositeDisposable.add(RxView.clicks(pick).compose(rxPermissions.ensure(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)).subscribe(granted -> {
            Context context = getContext();

            if (granted) {
                final String[] items = new String[] {
                        "Fotografia",
                        "Vídeo"
                };

                new AlertDialog.Builder(context)
                        .setTitle("Escolher:")
                        .setItems(items, (dialog, item) -> {
                            switch (item) {
                                case 0:
                                    // Unlike the camera branch, no output path is stored; the
                                    // device pickers are built without one.
                                    getImagePicker().pickImage();
                                    break;

                                case 1:
                                    getVideoPicker().pickVideo();
                                    break;
                            }
                        })
                        .show();
            } else {
                Toast.makeText(activity, "Ocorreu um erro de permissões", Toast.LENGTH_SHORT).show();
            }
        }));

        // The header occupies list position 0, which is why row taps subtract one. Adding it
        // before setAdapter also keeps this working on older Android versions that require that
        // order.
        listView.addHeaderView(header);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Position 0 is the header, so taps on it are ignored here; its buttons have their own
            // click handlers.
            if (position != 0) {
                // Example: a tap on position 3 opens noticias.get(2). Types other than the four
                // handled below do nothing.
                Noticia nEuVi = noticias.get(position - 1);
                if (nEuVi.getPublicacao().getTipo() == Publicacao.Tipo.ARTIGO) {
                    Intent intent = new Intent(activity, NoticiasViewPagerDoisActivity.class);

                    // Any exception while filling the intent or running the ad logic is printed
                    // and swallowed, so the tap then opens nothing.
                    try {
                        intent.putExtra("ARTIGO_0", nEuVi);
                        intent.putExtra("MAXNOTICIAS", 1);
                        intent.putExtra("FRAGPOSITION", 0);

                        // The counter is raised on every tap of this type, then
                        // checkIfIsToShowInterstitialActivity decides whether an ad is due this
                        // time.
                        Publicity.incrementCounterInterstitials();
                        if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                            final InterstitialAd interstitialAd = Publicity.getInterstitial();
                            if (interstitialAd != null) {
                                if (interstitialAd.isLoaded()) {
                                    // When an ad is shown, navigation is deferred until it closes;
                                    // the intent is captured by the listener.
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdOpened() {
                                            // The fragment may be detached while the ad is open,
                                            // so the context is checked before asking the
                                            // analytics manager to ignore its next event.
                                            if (getContext() != null) {
                                                TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                                            }
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            // startActivity on a fragment that is no longer added
                                            // throws IllegalStateException, so the screen is
                                            // dropped if the user left meanwhile.
                                            if (!isAdded()) return;
                                            startActivity(intent);
                                        }
                                    });
                                    // After showing, the counter is reset and a new interstitial
                                    // is requested right away so one can be ready for the next due
                                    // tap.
                                    interstitialAd.show();
                                    Publicity.resetCounterInterstitials();
                                    Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                } else {
                                    // With an ad that is due but not loaded yet, a new load is
                                    // started only when getInterstititialCompleted reports the
                                    // previous one finished, and navigation happens at once.
                                    if (Publicity.getInterstititialCompleted())
                                        Publicity.getIntertitalAds(getContext(), "hp", "hp");

                                    // start Activity
                                    startActivity(intent);

                                }
                            } else {
                                startActivity(intent);
                            }

                        } else {
                            // start Activity
                            startActivity(intent);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (nEuVi.getPublicacao().getTipo() == Publicacao.Tipo.GALERIA) {
                    // Same interstitial flow as the article branch; only the target screen and the
                    // extra differ.
                    Intent intent = new Intent(activity, PhotoGalleryActivity.class);
                    try {
                        // If getGaleria returns null, the NullPointerException is caught below and
                        // nothing opens.
                        intent.putExtra("ID_", nEuVi.getPublicacao().getGaleria().getId());

                        Publicity.incrementCounterInterstitials();
                        if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                            final InterstitialAd interstitialAd = Publicity.getInterstitial();
                            if (interstitialAd != null) {
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdOpened() {
                                            if (getContext() != null) {
                                                TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                                            }
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            if (!isAdded()) return;
                                            startActivity(intent);
                                        }
                                    });
                                    interstitialAd.show();
                                    Publicity.resetCounterInterstitials();
                                    Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                } else {
                                    if (Publicity.getInterstititialCompleted())
                                        Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                    // start Activity
                                    startActivity(intent);
                                }
                            } else {
                                startActivity(intent);
                            }

                        } else {
                            // start Activity
                            startActivity(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (nEuVi.getPublicacao().getTipo() == Publicacao.Tipo.VIDEO) {
                    Intent intent = new Intent(activity, PlayerActivity.class);
                    try {
                        // The whole Noticia and its video are passed together, with a total of 1,
                        // so the player is given this single item.
                        intent.putExtra("IDNOTICIA", nEuVi);
                        intent.putExtra("TOTALNOTICIAS", 1);
                        intent.putExtra("VIDEOATOCAR", nEuVi.getPublicacao().getVideo());

                        Publicity.incrementCounterInterstitials();

                        if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                            final InterstitialAd interstitialAd = Publicity.getInterstitial();
                            if (interstitialAd != null) {
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdOpened() {
                                            if (getContext() != null) {
                                                TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                                            }
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            if (!isAdded()) return;
                                            startActivity(intent);
                                        }
                                    });
                                    interstitialAd.show();
                                    Publicity.resetCounterInterstitials();
                                    Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                } else {
                                    if (Publicity.getInterstititialCompleted())
                                        Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                    // start Activity
                                    startActivity(intent);
                                }
                            } else {
                                startActivity(intent);
                            }

                        } else {
                            // start Activity
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (nEuVi.getPublicacao().getTipo() == Publicacao.Tipo.IMAGEM) {
                    Intent intent = new Intent(activity, MultimediaImagemViewActivity.class);

                    try {
                        // Same interstitial flow as the other branches; an absent multimedia image
                        // ends in the catch block without navigation.
                        intent.putExtra("ID_", nEuVi.getPublicacao().getMultimediaImagem().getId());

                        Publicity.incrementCounterInterstitials();
                        if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                            final InterstitialAd interstitialAd = Publicity.getInterstitial();
                            if (interstitialAd != null) {
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdOpened() {
                                            if (getContext() != null) {
                                                TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                                            }
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            if (!isAdded()) return;
                                            startActivity(intent);
                                        }
                                    });
                                    interstitialAd.show();
                                    Publicity.resetCounterInterstitials();
                                    Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                } else {
                                    if (Publicity.getInterstititialCompleted())
                                        Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                    // start Activity
                                    startActivity(intent);
                                }
                            } else {
                                startActivity(intent);
                            }

                        } else {
                            // start Activity
                            startActivity(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        listView.setAdapter(euvi_Adapter);
    }

    /**
     * Builds the query for one page of publications, newest first, by adding filters to
     * URLService; the page comes from the pagina field at call time.
     */
    private URLService getURL_UltimasPublicacao(String tag) {
        URLService url = new URLService("Publicacao");
        url.ordenar(false);
        url.dataLE("agora");
        // This class only calls the method with null, so the first two branches are unused here; a
        // Desporto tag swaps the site ctag for a different one.
        if (tag != null) {
            if (tag.equals("Desporto")) {
                url.ctag("maisfutebol");
            } else {
                url.tag(tag);
                url.ctag("tvi24");
            }
        } else {
            url.ctag("tvi24");
        }
        // The page is fixed when the URL is built, so the value of pagina at request time is what
        // gets fetched, even if it changes before the response.
        url.pagina(pagina);
        // These ctag and local calls run for every tag case, adding to whichever site ctag was
        // chosen above.
        url.ctag("euvi");
        url.ctag("NE::semsite");
        url.ctag("NE::semlista");
        url.local("Multimedia");
        url.local("Galeria");

        return url;
    }

    /**
     * Each call adds one request; responses are appended, so two calls before a response both
     * append their page's items.
     */
    public void get_Noticias_FromService() {
        // When offline, no request is made and an error dialog is shown instead. The caller
        // increments pagina only when online.
        if (Utils.isOnline(activity)) {
            // service is assigned in onCreateView; before that the call returns without a request
            // or a dialog.
            if (service == null) return;

            service.addRequest(getURL_UltimasPublicacao(null), (PublicacoesListener) publicacoes -> {
                // A null or empty response changes nothing, so the list keeps what it had and the
                // adapter is not refreshed.
                if (publicacoes != null && !publicacoes.isEmpty()) {
                    addNoticias_Publicacao(publicacoes);
                    euvi_Adapter.notifyDataSetChanged();
                }
            });
        } else {
            Utils.showDialogError(activity, false, false);
        }
    }

    /**
     * Turns each publication into a Noticia using the category of its own typed part. Items of
     * other types, or with a null category, are skipped; each item matches at most one of the four
     * checks because its type has a single value.
     */
    private void addNoticias_Publicacao(List<Publicacao> publicacoes) {
        for (Publicacao publicacao : publicacoes) {
            if (publicacao.getTipo().equals(Publicacao.Tipo.ARTIGO) && publicacao.getArtigo().getCategoria() != null) {
                noticias.add(new Noticia(publicacao, getCategoria(publicacao.getArtigo().getCategoria())));
            }
            if (publicacao.getTipo().equals(Publicacao.Tipo.GALERIA) && publicacao.getGaleria().getCategoria() != null) {
                noticias.add(new Noticia(publicacao, getCategoria(publicacao.getGaleria().getCategoria())));
            }
            if (publicacao.getTipo().equals(Publicacao.Tipo.VIDEO) && publicacao.getVideo().getCategoria() != null) {
                noticias.add(new Noticia(publicacao, getCategoria(publicacao.getVideo().getCategoria())));
            }
            if (publicacao.getTipo().equals(Publicacao.Tipo.IMAGEM) && publicacao.getMultimediaImagem().getCategoria() != null) {
                noticias.add(new Noticia(publicacao, getCategoria(publicacao.getMultimediaImagem().getCategoria())));
            }
        }
    }

    /**
     * Delegates to Categoria.parse; what comes back for an unknown name is decided there.
     */
    private Categoria getCategoria(String categoria) {
        return Categoria.parse(categoria);
    }

    /**
     * Besides applying the regular font, this stores the two header texts that onActivityResult
     * changes after a successful upload.
     */
    private void defineTypeface(View view) {
        headerTextObrigado = (TextView) view.findViewById(R.id.euvi_obrigado);
        headerText = (TextView) view.findViewById(R.id.euvi_inicio_titulo);
        headerText.setTypeface(Utils.getFontRegular(getActivity()));

        TextView textView = (TextView) view.findViewById(R.id.euvi_enviados);
        textView.setTypeface(Utils.getFontRegular(getActivity()));
        textView.setTextColor(getResources().getColor(R.color.branco));

        TextView captar = (TextView) view.findViewById(R.id.euvi_inicio_captar);
        captar.setTypeface(Utils.getFontRegular(getActivity()));

        TextView fotoVideo1 = (TextView) view.findViewById(R.id.euvi_inicio_fotovideo1);
        fotoVideo1.setTypeface(Utils.getFontRegular(getActivity()));

        TextView escolher = (TextView) view.findViewById(R.id.euvi_inicio_escolher);
        escolher.setTypeface(Utils.getFontRegular(getActivity()));

        TextView fotoVideo2 = (TextView) view.findViewById(R.id.euvi_inicio_fotovideo2);
        fotoVideo2.setTypeface(Utils.getFontRegular(getActivity()));
    }

    /**
     * Only RESULT_OK results are handled, so cancelled uploads and cancelled pickers are ignored.
     * Picker request codes are passed to the matching picker, which then calls onImagesChosen,
     * onVideosChosen or onError.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == UPLOAD_REQUEST_CODE) {

                // The submission form reports success with a boolean extra; a missing extra counts
                // as false and leaves the header unchanged.
                if (data.getBooleanExtra("euvi_result", false)) {
                    headerTextObrigado.setVisibility(View.VISIBLE);
                    headerText.setText(R.string.euvi_fim_titulo);

                    // scroll to the top
                    listView.clearFocus();
                    // Posting the selection lets it run after the list processes the header's new
                    // visibility and text, so the scroll lands on the top row.
                    listView.post(() ->
                            listView.setSelection(0));
                }
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                // Uses the same lazily built picker that started the capture, or a new one built
                // with the restored output path after recreation.
                getCameraImagePicker().submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                getImagePicker().submit(data);
            } else if (requestCode == Picker.PICK_VIDEO_CAMERA) {
                getCameraVideoPicker().submit(data);
            } else if (requestCode == Picker.PICK_VIDEO_DEVICE) {
                getVideoPicker().submit(data);
            }
        }
    }

    /**
     * Clearing, not disposing, drops the header click subscriptions while keeping the container
     * usable, so a new view can add fresh ones.
     */
    @Override
    public void onDestroyView() {
        compositeDisposable.clear();
        super.onDestroyView();
    }

    /**
     * Clears again in case subscriptions were added after the view was destroyed; clear on an
     * empty container does nothing.
     */
    @Override
    public void onDestroy() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        super.onDestroy();
    }

    /**
     * Built once, on first use, with whatever pickerOutputPath holds at that moment; later changes
     * to the field do not reach an existing picker. Files are cached in the external cache
     * directory.
     */
    public CameraImagePicker getCameraImagePicker() {
        if (cameraImagePicker == null) {
            cameraImagePicker = new CameraImagePicker(this, pickerOutputPath);
            cameraImagePicker.setImagePickerCallback(this);
            cameraImagePicker.setCacheLocation(CacheLocation.EXTERNAL_CACHE_DIR);
        }
        return cameraImagePicker;
    }

    /**
     * Same lazy build as the camera image picker, but for video and reporting to onVideosChosen.
     */
    public CameraVideoPicker getCameraVideoPicker() {
        if (cameraVideoPicker == null) {
            cameraVideoPicker = new CameraVideoPicker(this, pickerOutputPath);
            cameraVideoPicker.setVideoPickerCallback(this);
            cameraVideoPicker.setCacheLocation(CacheLocation.EXTERNAL_CACHE_DIR);
        }
        return cameraVideoPicker;
    }

    /**
     * Built once with multiple selection enabled, so onImagesChosen can receive more files than
     * the form accepts.
     */
    public ImagePicker getImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(this);
            imagePicker.setImagePickerCallback(this);
            imagePicker.allowMultiple();
            imagePicker.setCacheLocation(CacheLocation.EXTERNAL_CACHE_DIR);
        }
        return imagePicker;
    }

    /**
     * Built once with multiple selection enabled; results reach onVideosChosen, where the count is
     * capped.
     */
    public VideoPicker getVideoPicker() {
        if (videoPicker == null) {
            videoPicker = new VideoPicker(this);
            videoPicker.setVideoPickerCallback(this);
            videoPicker.allowMultiple();
            videoPicker.setCacheLocation(CacheLocation.EXTERNAL_CACHE_DIR);
        }
        return videoPicker;
    }

    /**
     * A selection above EuViActivity.MAX_FILES is cut to its first MAX_FILES images in picked
     * order before the form is opened; the form returns with UPLOAD_REQUEST_CODE.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        List<ChosenImage> chosenImages = list;
        // Only the count is checked; an empty list still opens the form.
        if (chosenImages.size() > EuViActivity.MAX_FILES) {
            Toast.makeText(getContext(), "Apenas pode enviar no máximo 4 ficheiros.", Toast.LENGTH_SHORT).show();
            chosenImages = chosenImages.subList(0, EuViActivity.MAX_FILES);
        }
        startActivityForResult(EuViActivity.getLaunchIntentForSubmissionForm(getContext(), chosenImages), UPLOAD_REQUEST_CODE);
    }

    /**
     * Same cap as for images, applied to videos before launching the submission form.
     */
    @Override
    public void onVideosChosen(List<ChosenVideo> list) {
        List<ChosenVideo> chosenVideos = list;
        if (chosenVideos.size() > EuViActivity.MAX_FILES) {
            Toast.makeText(getContext(), "Apenas pode enviar no máximo 4 ficheiros.", Toast.LENGTH_SHORT).show();
            chosenVideos = chosenVideos.subList(0, EuViActivity.MAX_FILES);
        }
        startActivityForResult(EuViActivity.getLaunchIntentForSubmissionForm(getContext(), chosenVideos), UPLOAD_REQUEST_CODE);
    }

    /**
     * Receives picker errors from all four pickers; the message is logged and the user sees a
     * generic toast.
     */
    @Override
    public void onError(String s) {
        Timber.e(s);
        Toast.makeText(getContext(), "Ocorreu um erro ao importar foto/video", Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the camera output path so a camera picker built after the activity is recreated still
     * gets it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Store the file path into the bundle.
        outState.putString(KEY_OUTPUT_PATH, pickerOutputPath);
    }

    /**
     * Request code used to start the submission form and matched in onActivityResult to recognise
     * its result.
     */
    private static final int UPLOAD_REQUEST_CODE = 80;
}
