/*
 * Exercises the start screen as Android starts it, resolving the launcher activity from the
 * manifest. Each test either cuts the network with goOffline or brings up PromoHost with
 * launchOnline, and can mark packages as installed through the shadow package manager. The
 * activity started by the start button then shows what the app chose: the gallery, the promo
 * served by the host, or one of StartActivity's built-in entries. The host serves the promo files
 * and answers store lookups from its catalogue. In every test, installs and goOffline come before
 * the launch.
 */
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
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import promohost.PromoHost;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Starts the activity that the manifest names as the launcher, as Android does. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric resolves the launch intent from the app's manifest; the class is then loaded
        // by name, so the test follows whatever activity the manifest names.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /** Starts the launch screen with the promo host up, its background tasks run in line. */
    static StartActivity launchOnline() throws Exception {
        // Starts the local HTTPS server once per class loader; later calls return at once.
        PromoHost.start();
        // Makes AsyncTask work run on the calling thread, so downloads the screen starts while
        // launching complete during launch.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity start = launch();
        // Delivers the results those tasks posted back to the main thread before the screen is
        // returned.
        ShadowLooper.idleMainLooper();
        return (StartActivity) start;
    }

    static void install(String packageName) {
        // Registers the package with the shadow package manager so the app's lookups find it
        // installed; the name is set on both the package info and its application info.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static Intent startButtonOpens(Activity start) {
        start.findViewById(R.id.first_ok).performClick();
        // Null if the click started nothing.
        return shadowOf(start).getNextStartedActivity();
    }

    static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app finds no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void launcherOpensFullScreenStartScreenAndAsksForInternetWhenOffline() throws Exception {
        goOffline();
        Activity start = launch();

        assertTrue(start instanceof StartActivity);
        assertTrue(start.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // FLAG_FULLSCREEN is one bit among the window flags, so it is masked out rather than
        // compared.
        assertTrue((start.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, start.findViewById(R.id.first_ok).getVisibility());
        assertEquals("Turn on INTERNET to use all features", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstLaunchAsksForStarsOnceAndHighRatingOpensStorePage() throws Exception {
        goOffline();
        Activity start = launch();
        // On a first launch the latest dialog is the rating question built by AppRater.
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());

        // The dialog's view is AppRater's centred frame, whose first child is the star bar.
        RatingBar stars = (RatingBar) ((ViewGroup) shadowOf(rating).getView()).getChildAt(0);
        // Four stars must reach the minimum the app sets, since the store page is expected to open
        // below.
        stars.setRating(4);
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent store = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=us.exampledev.Gallery1", store.getDataString());

        // A second launch must build no new dialog, because the positive answer was saved.
        launch();
        assertSame(rating, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startButtonOpensGalleryWhenNoPromoIsPrepared() throws Exception {
        goOffline();
        Activity start = launch();

        Intent next = startButtonOpens(start);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onlinePromoOfAppNotInstalledIsOfferedWithItsDownloadedImages() throws Exception {
        // The host's promo package is not installed, so the app is expected to offer it.
        StartActivity start = launchOnline();

        Intent promo = startButtonOpens(start);
        assertEquals(PromoActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("com.example.flashlight", promo.getStringExtra("package"));
        assertEquals("Flashlight", promo.getStringExtra("title"));
        assertEquals("Turn your phone into a bright torch!", promo.getStringExtra("description"));
        // The icon and promo images are downloaded into the app's private files named icon and
        // promo; their widths of 48 and 120 match the images the host serves.
        assertEquals(48, BitmapFactory.decodeStream(start.openFileInput("icon")).getWidth());
        assertEquals(120, BitmapFactory.decodeStream(start.openFileInput("promo")).getWidth());
    }

    @Test
    public void installedOnlinePromoFallsBackToBuiltInEntryListedAtTheStore() throws Exception {
        install("com.example.flashlight");
        StartActivity start = launchOnline();
        // The built-in entry the screen picked is read from its field rather than assumed, and all
        // five extras must come from that index.
        int picked = start.offlineAdSelected;

        Intent promo = startButtonOpens(start);
        assertEquals(PromoActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals(StartActivity.ads_packages[picked], promo.getStringExtra("package"));
        assertEquals(StartActivity.ads_titles[picked], promo.getStringExtra("title"));
        assertEquals(StartActivity.ads_description[picked], promo.getStringExtra("description"));
        // Built-in entries pass resource ids as int extras, whereas the downloaded promo's images
        // are files.
        assertEquals(StartActivity.ads_icons[picked], promo.getIntExtra("icon", 0));
        assertEquals(StartActivity.ads_promos[picked], promo.getIntExtra("promo", 0));
    }

    @Test
    public void installedBuiltInEntryShowsAnAdInsteadOfAPromo() throws Exception {
        install("com.example.flashlight");
        // Every built-in entry and the host's promo are installed, so nothing is left to promote.
        for (String packageName : StartActivity.ads_packages) install(packageName);

        Intent next = startButtonOpens(launchOnline());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // An interstitial takes the promo's place, seen as one log line under InterstitialAd.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void builtInEntryThatTheStoreDoesNotKnowOffersNoPromo() throws Exception {
        install("com.example.flashlight");
        // ads_packages is a static array that later tests share, so it is copied before being
        // filled with an id the store is expected to answer 404 for.
        String[] listed = StartActivity.ads_packages.clone();
        Arrays.fill(StartActivity.ads_packages, "com.example.unlisted");
        try {
            Intent next = startButtonOpens(launchOnline());
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // Puts the original ids back even when the assertion fails.
            System.arraycopy(listed, 0, StartActivity.ads_packages, 0, listed.length);
        }
    }
}
