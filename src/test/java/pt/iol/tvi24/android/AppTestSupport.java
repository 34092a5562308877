package pt.iol.tvi24.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.tvi24.android.models.ItemMenu;
import stubs.server.ContentServer;

/** Test helpers: the content stand-in behind the setting, and waiting for the app's requests. */
public final class AppTestSupport {

    private AppTestSupport() {}

    /** Starts the stand-in once per JVM and points every host the code names at it. */
    public static String startServer() {
        try {
            String base = ContentServer.start(0);
            System.setProperty(URLService.BASE_PROPERTY, base);
            return base;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Cancels the app's requests still in flight when a test ends: the queue outlives the test, and an
     * answer delivered on the main looper while the next test starts would reach a fragment of this one.
     */
    public static void cancelRequests() {
        RequestQueue requests = queue();
        if (requests != null) requests.cancelAll(request -> true);
    }

    /** The app's requests not yet answered on the main looper: Volley's current set, copied. */
    @SuppressWarnings("unchecked")
    public static List<Request<?>> requestsInFlight() {
        try {
            java.lang.reflect.Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            RequestQueue requests = queue();
            if (requests == null) return new ArrayList<>();
            Set<Request<?>> set = (Set<Request<?>>) current.get(requests);
            synchronized (set) {
                return new ArrayList<>(set);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's Volley queue, or null before the service is first asked for. */
    public static RequestQueue queue() {
        try {
            java.lang.reflect.Field instance = IOLService2Volley.class.getDeclaredField("instance");
            java.lang.reflect.Field queue = IOLService2Volley.class.getDeclaredField("mRequestQueue");
            instance.setAccessible(true);
            queue.setAccessible(true);
            Object service = instance.get(null);
            return service == null ? null : (RequestQueue) queue.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds (requests run on Volley's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Application providersOf;

    /**
     * Creates the content providers the manifest declares (FirebaseInitProvider, PicassoProvider...), as the
     * system does when the app's process starts; Robolectric leaves them out. Once per application.
     */
    @SuppressWarnings("unchecked")
    public static void installProviders() {
        Application app = RuntimeEnvironment.getApplication();
        if (providersOf == app) return;
        providersOf = app;
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (ProviderInfo p : providers) {
                Class<?> type = Class.forName(p.name);
                // a FileProvider works unstarted; started, it keeps this test's files folder in a static map
                if (androidx.core.content.FileProvider.class.isAssignableFrom(type)) continue;
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) type).create(p);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds and shows the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        installProviders();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the menu entry with this title once the menu has it, and returns what fills main_fragment. */
    public static Fragment openFromMenu(FragmentActivity main, String title) {
        Fragment menu = main.getSupportFragmentManager().findFragmentByTag("MenuFrag");
        ListView list = menu.getView().findViewById(android.R.id.list);
        int[] pos = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (title.equals(((ItemMenu) list.getAdapter().getItem(i)).getTitulo())) pos[0] = i;
            return pos[0] >= 0;
        });
        list.performItemClick(null, pos[0], 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView() != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }
}
