package pt.iol.tvi24.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.iol.tvi24.android.ui.activities.SplashScreenActivity;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Test
    public void launcherReachesTheMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TVI24App);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(splash)) != null);
        MainSmartphoneActivity main = AppTestSupport.<MainSmartphoneActivity>launch(next[0]).get();
        assertNotNull(main);
    }
}
