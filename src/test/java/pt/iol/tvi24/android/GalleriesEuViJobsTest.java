/*
 * Robolectric tests that open the photo gallery screens and the Eu Vi reader-submission screens
 * the way the app does, through intent extras or the side menu, and check what they show, what
 * they request and what they start next. The local ContentServer is started once for the whole
 * class, and in-flight requests are cancelled after every test. The requested helper reads the
 * server's log of request paths, and upload reads its private map of received uploads. The form
 * tests launch EuViActivity with the intent built by formIntent from real JPEG files written by
 * photoFile, then fill it with fill. Asynchronous responses are awaited with
 * AppTestSupport.waitFor before any assertion reads the screen.
 */
package pt.iol.tvi24.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.PublicacoesListener;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.euvi.EuViActivity;
import pt.iol.tvi24.android.ui.activities.euvi.WebViewPDFActivity;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.noticias.ImageFullActivity;
import pt.iol.tvi24.android.ui.activities.photos.MultimediaImagemViewActivity;
import pt.iol.tvi24.android.ui.activities.photos.PhotoGalleryActivity;
import pt.iol.tvi24.android.ui.activities.photos.PhotoGalleryActivityViewPagerActivity;
import pt.iol.tvi24.android.ui.fragments.euvi.EuViIntroFragment;
import pt.iol.tvi24.android.ui.fragments.euvi.EuViMediaPreviewFragment;
import pt.iol.tvi24.android.ui.fragments.euvi.EuViPostFormFragment;
import pt.iol.tvi24.android.ui.fragments.euvi.EuViSubmitFormFragment;
import stubs.server.ContentServer;

/** Photo galleries and Eu Vi, each job from the screen that opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GalleriesEuViJobsTest {

    /**
     * Runs after every test, so a response still pending from one test cannot land in the screens
     * of the next one.
     */
    @After
    public void cancelRequests() {
        AppTestSupport.cancelRequests();
    }

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    // ------------------------------------------------------------------ galleries

    @Test
    public void galleryFromAHighlightShowsItsPhotosAndOpensOneFullScreen() {
        // The gallery id g1 travels in the "ID_" extra, and the screen loads everything else from
        // it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryActivity.class).putExtra("ID_", "g1");
        PhotoGalleryActivity gallery = AppTestSupport.<PhotoGalleryActivity>launch(open).get();
        GridView grid = gallery.findViewById(R.id.photogal_gridView);
        // The assertions below need the loaded gallery, so the test first waits until the grid has
        // an adapter.
        AppTestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals("O debate em imagens", ((TextView) gallery.findViewById(R.id.photogal_titulo)).getText().toString());
        // The "3 FOTOS" label must agree with the three grid cells asserted on the next line.
        assertEquals("3 FOTOS", ((TextView) gallery.findViewById(R.id.photogal_totalphoto)).getText().toString());
        assertEquals(3, grid.getAdapter().getCount());
        // Building the cell at position 1 with no recycled view makes the adapter bind a real row,
        // and that binding is what produces the image requests checked next.
        grid.getAdapter().getView(1, null, grid);
        // Both fragments are matched as substrings anywhere in any logged request path.
        AppTestSupport.waitFor(() -> requested("/img/i2/400") && requested("smartTop"));

        // Tapping position 1 with id 1 must start the full-screen viewer at that same position,
        // for the same gallery.
        grid.performItemClick(null, 1, 1);
        Intent full = AppTestSupport.nextStarted(gallery);
        assertEquals(ImageFullActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("POSITION", -1));
        assertEquals("g1", full.getStringExtra("GALERIAID"));
    }

    @Test
    public void galleriesOfAListSwipeAndOlderOnesArriveNearTheEnd() {
        // The gallery list is fetched directly through the shared client, so the pager's page
        // count and titles can be compared with the same data.
        List<Publicacao> galerias = fetchGalleries();
        Publicacao first = galerias.get(0);
        // The extras follow the app's own pattern: the first gallery's id and its Noticia under
        // index 0, list position 0, FIRST_MAX 1, and the "últimas" menu tag as FROM.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryActivityViewPagerActivity.class)
                .putExtra("ID_0", first.getGaleria().getId())
                .putExtra("NOTICIA_0", new Noticia(first, Categoria.parse(first.getGaleria().getCategoria())))
                .putExtra("LIST_POSITION", 0)
                .putExtra("FIRST_MAX", 1)
                .putExtra("FROM", RuntimeEnvironment.getApplication().getString(R.string.menu_tag_ultimas));
        PhotoGalleryActivityViewPagerActivity pager = AppTestSupport.<PhotoGalleryActivityViewPagerActivity>launch(open).get();
        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        // The count can only reach the full list size if the pager fetched the remaining galleries
        // on its own.
        AppTestSupport.waitFor(() -> viewPager.getAdapter().getCount() == galerias.size());
        // Either the raw or the URL-encoded form of the query value is accepted, because colons
        // may or may not be percent-encoded in the logged path.
        assertTrue(requested("data=LT::") || requested("data=LT%3A%3A"));
        TextView title = viewPager.getChildAt(0).findViewById(R.id.photogal_titulo);
        // Page 0's view is child 0 right after launch, so its title must become the first
        // gallery's title.
        AppTestSupport.waitFor(() -> first.getGaleria().getTitulo().equals(title.getText().toString()));
        viewPager.setCurrentItem(1);
        // ViewPager child order does not follow page order, so after moving to page 1 the test
        // searches the titles of all attached pages.
        AppTestSupport.waitFor(() -> pageTitles(viewPager).contains(galerias.get(1).getGaleria().getTitulo()));
    }

    @Test
    public void photosFullScreenToggleTheBarsAndKeepThePositionOverARotation() {
        // POSITION is zero-based and the counter is one-based, so position 1 of a three-photo
        // gallery should read "2 DE 3".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageFullActivity.class).putExtra("POSITION", 1).putExtra("GALERIAID", "g1");
        ActivityController<ImageFullActivity> controller = AppTestSupport.launch(open);
        ImageFullActivity full = controller.get();
        TextView count = full.findViewById(R.id.photogal_totalphoto);
        AppTestSupport.waitFor(() -> "2 DE 3".contentEquals(count.getText()));
        assertEquals("Mercado municipal", ((TextView) full.findViewById(R.id.if_gallery_title)).getText().toString());

        ViewPager pager = full.findViewById(R.id.galleryfull);
        pager.setCurrentItem(2);
        // The counter is checked straight after setCurrentItem, with no wait, so it must update
        // synchronously on a page change.
        assertEquals("3 DE 3", count.getText().toString());
        View bar = full.findViewById(R.id.if_bottombar);
        // Each tap on the visible page toggles the bottom bar: the first tap hides it with GONE
        // and the second brings it back.
        currentPage(pager).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        currentPage(pager).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());

        // recreate destroys the activity and builds a new one, as a rotation does, so page 2 and
        // its counter must come back from the saved state.
        controller.recreate();
        ImageFullActivity turned = controller.get();
        assertEquals(2, ((ViewPager) turned.findViewById(R.id.galleryfull)).getCurrentItem());
        assertEquals("3 DE 3", ((TextView) turned.findViewById(R.id.photogal_totalphoto)).getText().toString());
    }

    @Test
    public void rotatingBeforeTheGalleryArrivesKeepsTheScreen() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageFullActivity.class).putExtra("POSITION", 2).putExtra("GALERIAID", "g1");
        // Only create runs before the recreate, so the activity is rebuilt before the gallery
        // response can arrive. POSITION 2 must still end up showing "3 DE 3".
        ActivityController<ImageFullActivity> controller = Robolectric.buildActivity(ImageFullActivity.class, open).create();
        controller.recreate();
        TextView count = controller.get().findViewById(R.id.photogal_totalphoto);
        AppTestSupport.waitFor(() -> "3 DE 3".contentEquals(count.getText()));
    }

    // ------------------------------------------------------------------ Eu Vi

    @Test
    public void euViFromTheMenuListsReadersItemsAndOpensEach() {
        // setup takes the main activity through create, start and resume, so the menu can be used.
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        EuViIntroFragment euvi = (EuViIntroFragment) AppTestSupport.openFromMenu(main, "EU VI");
        ListView list = euvi.getView().findViewById(R.id.euvi_grid);
        // At least five rows are required, so the list holds enough reader items to include each
        // kind checked below.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() >= 5);
        List<String> kinds = new ArrayList<>();
        // Row 0 is skipped, here and in tap, so only rows from index 1 onward are cast to Noticia.
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            kinds.add(((Noticia) list.getAdapter().getItem(i)).getPublicacao().getTipo().name());
        assertTrue(kinds.toString(), kinds.contains("IMAGEM") && kinds.contains("VIDEO") && kinds.contains("GALERIA"));

        assertEquals(MultimediaImagemViewActivity.class.getName(), tap(main, list, "IMAGEM").getComponent().getClassName());
        Intent galeria = tap(main, list, "GALERIA");
        assertEquals(PhotoGalleryActivity.class.getName(), galeria.getComponent().getClassName());
        assertEquals("g3", galeria.getStringExtra("ID_"));
        // The player activity is compared by its class name as a string rather than through a
        // class reference.
        assertEquals("pt.iol.tvi24.android.ui.activities.videos.PlayerActivity", tap(main, list, "VIDEO").getComponent().getClassName());
    }

    @Test
    public void aSingleEuViImageShowsWithItsTitle() {
        // The single image is opened by id i7, and the screen must show its title and request that
        // image's 600 rendition.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MultimediaImagemViewActivity.class).putExtra("ID_", "i7");
        MultimediaImagemViewActivity image = AppTestSupport.<MultimediaImagemViewActivity>launch(open).get();
        TextView title = image.findViewById(R.id.mi_titulo_foto);
        AppTestSupport.waitFor(() -> "Árvore caída na avenida".contentEquals(title.getText()));
        AppTestSupport.waitFor(() -> requested("/img/i7/600"));
    }

    @Test
    public void sendToEuViFromTheDevicePickerThroughFormAndUpload() throws Exception {
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        EuViIntroFragment euvi = (EuViIntroFragment) AppTestSupport.openFromMenu(main, "EU VI");
        View choose = euvi.getView().findViewById(R.id.euvi_llinicioescolher);

        // No permissions have been granted yet, so choosing media must fail with the permission
        // error toast.
        choose.performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Ocorreu um erro de permissões", ShadowToast.getTextOfLatestToast());

        // Camera and storage permissions are granted at application level before the capture flow
        // is tried.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        euvi.getView().findViewById(R.id.euvi_lliniciocaptar).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent must say where the photo is to be written. The result is then
        // returned as cancelled, so the flow continues with no photo.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);

        choose.performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // This time the first option of the choice dialog opens the system content picker.
        choice.getListView().performItemClick(null, 0, 0);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        File photo = photoFile("leitor.jpg");
        // The picker returns a real JPEG file URI, as a gallery app would.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent[] form = new Intent[1];
        // A one-element array is used because the lambda can only capture effectively final
        // variables. The condition saves each started intent and waits for one that names a
        // component.
        AppTestSupport.waitFor(() -> (form[0] = shadowOf(main).getNextStartedActivity()) != null && form[0].getComponent() != null);
        assertEquals(EuViActivity.class.getName(), form[0].getComponent().getClassName());

        // Robolectric does not start the next activity by itself, so the form activity is launched
        // from the captured intent.
        ActivityController<EuViActivity> controller = AppTestSupport.launch(form[0]);
        EuViActivity activity = controller.get();
        fill(activity, "Ana", "Lisboa", "ana@mail.example", "A árvore caiu.");
        activity.findViewById(R.id.euvi_llformenviar).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        // Sending first brings up a dialog that warns about mobile data ("dados móveis"). Pressing
        // OK confirms the upload.
        assertTrue(((TextView) warning.findViewById(R.id.de_message)).getText().toString().contains("dados móveis"));
        warning.findViewById(R.id.OK_btn).performClick();
        AppTestSupport.waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The form's result is delivered to the main activity by hand, which makes the intro
        // fragment show its thank-you view.
        shadowOf(main).receiveResult(form[0], Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        AppTestSupport.waitFor(() -> euvi.getView().findViewById(R.id.euvi_obrigado).getVisibility() == View.VISIBLE);
        // Every recorded upload is searched for one whose first part carries both the chosen file
        // name and the typed name.
        assertTrue(upload().values().stream().anyMatch(parts -> "leitor.jpg".equals(parts.get(0).get("file")) && "Ana".equals(parts.get(0).get("nome"))));
    }

    @Test
    public void previewRemovesAFileAndTheTermsOpen() throws Exception {
        // The form starts with two files. Tapping the second thumbnail opens the preview fragment
        // once the main looper runs the pending transaction.
        EuViActivity activity = Robolectric.buildActivity(EuViActivity.class, formIntent(photoFile("a.jpg"), photoFile("b.jpg"))).setup().get();
        View thumb = activity.findViewById(R.id.euvi_img_2);
        thumb.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment preview = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_eu_vi);
        assertTrue(preview instanceof EuViMediaPreviewFragment);
        preview.getView().findViewById(R.id.euvi_preview_trash).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Trashing the previewed file takes the list from 2 to 1 and returns the container to the
        // submit form.
        assertEquals(1, activity.getListSize());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_eu_vi) instanceof EuViSubmitFormFragment);

        activity.findViewById(R.id.termos_e_condicoes_button).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewPDFActivity.class.getName(), terms.getComponent().getClassName());
        WebViewPDFActivity pdf = AppTestSupport.<WebViewPDFActivity>launch(terms).get();
        // The PDF screen must load exactly the URL it was given in the webViewURL extra.
        assertEquals(terms.getStringExtra("webViewURL"), shadowOf((WebView) pdf.findViewById(R.id.webview_pdf)).getLastLoadedUrl());
    }

    @Test
    public void theFormKeepsTheChosenFilesAndTheDetailsOverARotation() throws Exception {
        // Two files are chosen and one is removed through the preview, so the count that must
        // survive the rebuild is 1.
        ActivityController<EuViActivity> controller = Robolectric.buildActivity(EuViActivity.class, formIntent(photoFile("r1.jpg"), photoFile("r2.jpg"))).setup();
        controller.get().findViewById(R.id.euvi_img_2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container_eu_vi).getView().findViewById(R.id.euvi_preview_trash).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        fill(controller.get(), "Ana", "Lisboa", "ana@mail.example", "Texto");

        // After the rebuild, both the shortened file list and the typed name and description must
        // still be there.
        controller.recreate();
        EuViActivity turned = controller.get();
        assertEquals(1, turned.getListSize());
        assertEquals("Ana", ((EditText) turned.findViewById(R.id.euvi_fNome)).getText().toString());
        assertEquals("Texto", ((EditText) turned.findViewById(R.id.euvi_fDescricao)).getText().toString());
    }

    @Test
    public void theFormRefusesAnEmptyNameOrEmail() throws Exception {
        EuViActivity activity = Robolectric.buildActivity(EuViActivity.class, formIntent(photoFile("c.jpg"))).setup().get();
        // fill always ticks the terms box, so here only the empty name can cause the refusal
        // toast.
        fill(activity, "", "Lisboa", "ana@mail.example", "Texto");
        activity.findViewById(R.id.euvi_llformenviar).performClick();
        assertEquals("Preencha todos os campos e aceite os termos e condições", ShadowToast.getTextOfLatestToast());
        fill(activity, "Ana", "Lisboa", "", "Texto");
        activity.findViewById(R.id.euvi_llformenviar).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_eu_vi) instanceof EuViSubmitFormFragment);
        // Two toasts were shown in this test, one for each refused tap, and the screen stayed on
        // the submit form.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void laterFilesAreJoinedToTheFirstOnesUploadId() throws Exception {
        // The number of recorded uploads is read first, because uploads from earlier tests stay in
        // the server's map.
        int before = upload().size();
        EuViActivity activity = Robolectric.buildActivity(EuViActivity.class, formIntent(photoFile("um.jpg"), photoFile("dois.jpg"), photoFile("tres.jpg"))).setup().get();
        fill(activity, "Rui", "Porto", "rui@mail.example", "Três fotos.");
        activity.findViewById(R.id.euvi_llformenviar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.OK_btn).performClick();
        AppTestSupport.waitFor(() -> activity.isFinishing());
        // The result intent must carry euvi_result as true; the default false is what a missing
        // extra would give.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("euvi_result", false));
        // Three files add exactly one entry to the map, which means the later files are joined to
        // the first upload rather than sent on their own.
        assertEquals(before + 1, upload().size());
        // The new upload's parts are found through the file name of its first part. The parts keep
        // the chosen order um, dois, tres, and the first part has no Content-Type field.
        List<Map<String, String>> parts = upload().values().stream().filter(p -> "um.jpg".equals(p.get(0).get("file"))).findFirst().get();
        assertEquals(3, parts.size());
        assertEquals("dois.jpg", parts.get(1).get("file"));
        assertEquals("tres.jpg", parts.get(2).get("file"));
        assertNull(parts.get(0).get("Content-Type"));
        TextView percent = activity.findViewById(R.id.upload_several_files).findViewById(R.id.include_one).findViewById(R.id.euvi_enviar_percentagem);
        // The progress row for the first file must show completion, "100%".
        assertEquals("100%", percent.getText().toString());
    }

    @Test
    public void cancellingAnUploadCancelsItsRequest() throws Exception {
        EuViActivity activity = Robolectric.buildActivity(EuViActivity.class, formIntent(photoFile("cancelada.jpg"))).setup().get();
        fill(activity, "Rui", "Porto", "rui@mail.example", "Cancelada.");
        activity.findViewById(R.id.euvi_llformenviar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.OK_btn).performClick();
        // Pending fragment transactions are run right away, so the sending fragment is in place
        // before the test looks for it.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment sending = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_eu_vi);
        assertTrue(sending instanceof EuViPostFormFragment);
        // The test picks the in-flight request that is an EuViPostRequest, so it can check that
        // exact request after the cancel.
        com.android.volley.Request<?> upload = AppTestSupport.requestsInFlight().stream()
                .filter(r -> r instanceof pt.iol.iolservice2.android.requests.EuViPostRequest).findFirst().get();

        sending.getView().findViewById(R.id.button_cancelar).performClick();
        // Cancel must mark that request as cancelled and bring back the submit form.
        assertTrue(upload.isCanceled());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_eu_vi) instanceof EuViSubmitFormFragment);
    }

    @Test
    public void aFailedUploadGoesBackToTheFormAndLeavesTheClientTheScreensHoldWorking() throws Exception {
        // The shared client is obtained before the failing upload, so the same instance can be
        // used again afterwards.
        IOLService2Volley held = IOLService2Volley.getInstance(RuntimeEnvironment.getApplication());
        File gone = photoFile("apagada.jpg");
        EuViActivity activity = Robolectric.buildActivity(EuViActivity.class, formIntent(photoFile("x.jpg"), gone)).setup().get();
        // The second file is deleted after the form was built. The assertion confirms it is really
        // gone, so the upload fails when it is sent.
        assertTrue(gone.delete());
        fill(activity, "Rui", "Porto", "rui@mail.example", "Falhou.");
        activity.findViewById(R.id.euvi_llformenviar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.OK_btn).performClick();
        AppTestSupport.waitFor(() -> "Problemas a aceder ao servidor, por favor tente mais tarde!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_eu_vi) instanceof EuViSubmitFormFragment);
        // After the failure the form stays up, showing the server-error toast, and the activity
        // keeps running.
        assertFalse(activity.isFinishing());

        List<Object> got = new ArrayList<>();
        // The cast to GaleriaListener selects the listener overload. A response for g2 shows the
        // client still works after the failed upload.
        held.addRequest("Galeria", "g2", (pt.iol.iolservice2.android.listeners.GaleriaListener) got::add);
        AppTestSupport.waitFor(() -> !got.isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private static boolean requested(String part) {
        // The scan holds the log list's monitor while it streams over the list, so any code that
        // also synchronizes on that list cannot change it mid-scan.
        synchronized (ContentServer.requests) {
            return ContentServer.requests.stream().anyMatch(r -> r.contains(part));
        }
    }

    /**
     * Builds the query the pager test compares against: Publicacao items under ctag tvi24, with
     * ordenar false and local Galeria. The cast to PublicacoesListener picks the overload, and the
     * first list delivered is returned.
     */
    private static List<Publicacao> fetchGalleries() {
        URLService url = new URLService("Publicacao");
        url.ctag("tvi24");
        url.ordenar(false);
        url.local("Galeria");
        List<List<Publicacao>> got = new ArrayList<>();
        IOLService2Volley.getInstance(RuntimeEnvironment.getApplication()).addRequest(url, (PublicacoesListener) got::add);
        AppTestSupport.waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    /**
     * Collects the titles of every attached page in child order, which need not match page order.
     */
    private static List<String> pageTitles(ViewPager pager) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++)
            l.add(((TextView) pager.getChildAt(i).findViewById(R.id.photogal_titulo)).getText().toString());
        return l;
    }

    /**
     * The page on screen is the child whose left edge equals the pager's horizontal scroll. For
     * example, with 480-pixel pages and a scrollX of 960, that is the child whose left is 960. If
     * no child lines up, the test fails with an assertion error.
     */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() - pager.getScrollX() == 0) return child;
        }
        throw new AssertionError("no page on screen");
    }

    /**
     * Taps the first row from index 1 whose publication type name equals tipo, and returns the
     * intent that tap started. If no row matches, the test fails.
     */
    private static Intent tap(Activity main, ListView list, String tipo) {
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (((Noticia) list.getAdapter().getItem(i)).getPublicacao().getTipo().name().equals(tipo)) {
                list.performItemClick(null, i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no " + tipo + " row");
    }

    /**
     * Writes an 8 by 6 RGB JPEG into the app's cache directory with desktop ImageIO, which is
     * available because the tests run on the JVM. A file with the same name is overwritten, so
     * every file starts with real, non-empty image bytes.
     */
    private static File photoFile(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** What EuViIntroFragment sends after the pickers return these files. */
    private static Intent formIntent(File... files) {
        // Each file becomes a ChosenImage with its absolute path, its file URI, type image, MIME
        // type image/jpeg and its length. The length is read here, so deleting the file afterwards
        // does not change the recorded size.
        List<ChosenImage> chosen = new ArrayList<>();
        for (File f : files) {
            ChosenImage c = new ChosenImage();
            c.setOriginalPath(f.getAbsolutePath());
            c.setQueryUri(Uri.fromFile(f).toString());
            c.setType("image");
            c.setMimeType("image/jpeg");
            c.setSize(f.length());
            chosen.add(c);
        }
        return EuViActivity.getLaunchIntentForSubmissionForm(RuntimeEnvironment.getApplication(), chosen);
    }

    /**
     * Sets the name, place, email and description fields, and always ticks the terms checkbox.
     */
    private static void fill(Activity form, String nome, String local, String email, String texto) {
        ((EditText) form.findViewById(R.id.euvi_fNome)).setText(nome);
        ((EditText) form.findViewById(R.id.euvi_fLocalidade)).setText(local);
        ((EditText) form.findViewById(R.id.euvi_fEmail)).setText(email);
        ((EditText) form.findViewById(R.id.euvi_fDescricao)).setText(texto);
        ((CheckBox) form.findViewById(R.id.euvi_fChkli)).setChecked(true);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<Map<String, String>>> upload() throws Exception {
        // The server's private static uploads field is read by reflection, so get takes null. Each
        // value is an ordered list of parts, and each part maps field names such as file, nome or
        // Content-Type to their values.
        java.lang.reflect.Field f = ContentServer.class.getDeclaredField("uploads");
        f.setAccessible(true);
        return (Map<String, List<Map<String, String>>>) f.get(null);
    }
}
