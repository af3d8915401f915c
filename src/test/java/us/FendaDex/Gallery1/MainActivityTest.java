/*
 * Drives the gallery screen under Robolectric, opening it with an explicit intent and reading its
 * state back through small helpers: which drawable resource the main image shows, whether the plus
 * view is visible, and which dialog is up. Taps on the image step through PHOTOS. The tests check
 * the wrap-around, the offline warning, the unlock offer on the plus view, the rating question at
 * the midpoint, and how many ads were shown, counted from log lines under the ad classes' tags.
 * Dialogs are answered through answer, which idles the main looper so that posted effects land
 * before the next assertion.
 */
package us.FendaDex.Gallery1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Resource entry names in the order taps are expected to show them; split on spaces this gives
     * 22 names, so index 11 is the midpoint and index 22 wraps to index 0.
     */
    static final String PHOTOS =
            "cover q4 q5 ba1 ba2 ba3 ba4 ba6 ba7 ba8 ba9 ba10 ba11 ba12 ba13 ba14 ba17 ba18 s1 s2 s3 s4";

    /** Opens the gallery as the start button does. */
    static Activity openGallery() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Maps the image's drawable back to the resource id it was made from, then to that id's entry
     * name, so it relies on the image being set from a drawable resource.
     */
    static String photo(Activity gallery) {
        ImageView image = (ImageView) gallery.findViewById(R.id.imageView1);
        int id = shadowOf(image.getDrawable()).getCreatedFromResId();
        return gallery.getResources().getResourceEntryName(id);
    }

    static void tap(Activity gallery, int times) {
        for (int i = 0; i < times; i++) gallery.findViewById(R.id.imageView1).performClick();
    }

    static int plus(Activity gallery) {
        return gallery.findViewById(R.id.plus).getVisibility();
    }

    /** Clicks a button of the dialog on screen, which must have the given title. */
    static void answer(String title, int button) {
        // Only the most recently built dialog is checked, so a test must answer the dialog it
        // expects before another one is built.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Runs what the click posted to the main looper, such as starting an activity or
        // finishing, so callers can assert on it right away.
        ShadowLooper.idleMainLooper();
    }

    static int adsShown(String tag) {
        // The InterstitialAd and ShowAdPlacementContent classes used here each log one line per ad
        // shown, so this counts the shows made so far in the current test.
        return ShadowLog.getLogsForTag(tag).size();
    }

    @Test
    public void tapsStepThroughThePhotosAndWrapToTheFirst() {
        Activity gallery = openGallery();
        String[] photos = PHOTOS.split(" ");
        assertEquals(photos[0], photo(gallery));
        // Runs one tap past the last photo: at i = 22, 22 % 22 = 0, so the last check expects the
        // cover again.
        for (int i = 1; i <= photos.length; i++) {
            tap(gallery, 1);
            assertEquals(photos[i % photos.length], photo(gallery));
        }
    }

    @Test
    public void offlineTapWarnsAndItsOkClosesTheGallery() {
        // Set before the gallery opens, so the gallery sees no active network.
        StartActivityTest.goOffline();
        Activity gallery = openGallery();
        tap(gallery, 1);
        answer("No Internet", DialogInterface.BUTTON_POSITIVE);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void plusShowsOnEveryThirdPhotoUntilUnlockedAndNoMovesOn() {
        Activity gallery = openGallery();
        // Plus shows at indexes 0 and 3 and is hidden at index 1, which is how the three-photo
        // spacing is checked.
        assertEquals(View.VISIBLE, plus(gallery));
        tap(gallery, 1);
        assertEquals(View.GONE, plus(gallery));
        tap(gallery, 2);
        assertEquals(View.VISIBLE, plus(gallery));

        gallery.findViewById(R.id.plus).performClick();
        // Declining moves on one photo, from index 3 to ba2 at index 4.
        answer("Unlock", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("ba2", photo(gallery));

        tap(gallery, 2);
        gallery.findViewById(R.id.plus).performClick();
        // After accepting, plus stays gone even at index 9 (ba8), three taps on from index 6.
        answer("Unlock", DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, plus(gallery));
        tap(gallery, 3);
        assertEquals("ba8", photo(gallery));
        assertEquals(View.GONE, plus(gallery));
    }

    @Test
    public void midpointAsksForRatingUntilYesThenShowsAnAd() {
        Activity gallery = openGallery();
        // Eleven taps from the cover reach index 11, half of the 22 photos, where the rating
        // question comes up.
        tap(gallery, 11);
        answer("Rating", DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(gallery).getNextStartedActivity();
        assertEquals("market://details?id=us.exampledev.Gallery1", store.getDataString());
        // The accepted answer is kept in the app's shared preferences under key a, which the
        // second gallery below shares within this test.
        assertTrue(gallery.getSharedPreferences("us.exampledev.Gallery1", 0).getBoolean("a", false));

        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        // A fresh gallery reaches the midpoint again; the latest dialog is still the first one, so
        // no second question was built.
        Activity later = openGallery();
        tap(later, 11);
        assertEquals(rating, ShadowAlertDialog.getLatestAlertDialog());
        // Exactly one interstitial is logged in the whole test; with no second question, the
        // second gallery's midpoint is where the test expects it.
        assertEquals(1, adsShown("InterstitialAd"));
    }

    @Test
    public void loadedInterstitialIsShownAndLoadedAgainAfterItCloses() {
        Activity gallery = openGallery();
        gallery.findViewById(R.id.plus).performClick();
        answer("Unlock", DialogInterface.BUTTON_NEGATIVE);
        tap(gallery, 2);
        gallery.findViewById(R.id.plus).performClick();
        answer("Unlock", DialogInterface.BUTTON_NEGATIVE);

        // InterstitialAd marks itself unloaded when shown, so a second log line proves that the
        // gallery loaded a new ad after the first one closed; no video ad was used.
        assertEquals(2, adsShown("InterstitialAd"));
        assertEquals(0, adsShown("UnityMonetization"));
    }

    @Test
    public void backPlaysTheReadyVideoAndThenClosesBothScreens() throws Exception {
        StartActivityTest.goOffline();
        // Builds the gallery, then the start screen; back on each must finish it.
        Activity[] screens = {openGallery(), StartActivityTest.launch()};
        for (Activity screen : screens) {
            assertFalse(screen.isFinishing());
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
        // One video ad per back press: two screens give two log lines under UnityMonetization.
        assertEquals(2, adsShown("UnityMonetization"));
    }
}
