package us.FendaDex.Gallery1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Starts the activity that the manifest names as the launcher, as Android does. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void launcherOpensFullScreenStartScreenAndAsksForInternetWhenOffline() throws Exception {
        goOffline();
        Activity start = launch();

        assertTrue(start instanceof StartActivity);
        assertTrue(start.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((start.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, start.findViewById(R.id.first_ok).getVisibility());
        assertEquals("Turn on INTERNET to use all features", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstLaunchAsksForStarsOnceAndHighRatingOpensStorePage() throws Exception {
        goOffline();
        Activity start = launch();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());

        RatingBar stars = (RatingBar) ((ViewGroup) shadowOf(rating).getView()).getChildAt(0);
        stars.setRating(4);
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent store = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=us.exampledev.Gallery1", store.getDataString());

        launch();
        assertSame(rating, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startButtonOpensGalleryWhenNoPromoIsPrepared() throws Exception {
        goOffline();
        Activity start = launch();

        start.findViewById(R.id.first_ok).performClick();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
