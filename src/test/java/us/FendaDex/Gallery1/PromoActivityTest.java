/*
 * Opens the promo screen with intents shaped like the ones the start screen sends. These carry
 * string extras package, title and description and int resource ids icon and promo, taken here
 * from entry 1 of StartActivity's parallel ads_ arrays. The tests check that the screen shows
 * those values, that its close button leads to the gallery and its ok button to the package's
 * store page, and that missing extras skip the promo. Every path also expects the promo screen to
 * finish.
 */
package us.FendaDex.Gallery1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {

    static Activity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the test reads them.
        return Robolectric.buildActivity(PromoActivity.class, intent).setup().get();
    }

    static Intent builtInPromo() {
        return new Intent(RuntimeEnvironment.getApplication(), PromoActivity.class)
                .putExtra("package", StartActivity.ads_packages[1])
                .putExtra("title", StartActivity.ads_titles[1])
                .putExtra("description", StartActivity.ads_description[1])
                .putExtra("icon", StartActivity.ads_icons[1])
                .putExtra("promo", StartActivity.ads_promos[1]);
    }

    static void assertOpensGallery(Activity promo) {
        // Taking the next started activity also removes it from the queue, so each promo instance
        // is checked for one start only.
        assertEquals(MainActivity.class.getName(),
                shadowOf(promo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(promo.isFinishing());
    }

    @Test
    public void showsPromoAndItsButtonsLeadToGalleryOrStore() {
        Activity promo = open(builtInPromo());
        assertEquals("Number locator", ((TextView) promo.findViewById(R.id.ads_app_title)).getText().toString());
        assertEquals(StartActivity.ads_description[1],
                ((TextView) promo.findViewById(R.id.ads_app_desc)).getText().toString());
        // The icon view's drawable must come from the same resource id that was passed in the icon
        // extra.
        assertEquals(StartActivity.ads_icons[1], shadowOf(((ImageView)
                promo.findViewById(R.id.ads_app_icon)).getDrawable()).getCreatedFromResId());

        promo.findViewById(R.id.ads_closing).performClick();
        assertOpensGallery(promo);

        // A new instance is needed because the first one has finished.
        promo = open(builtInPromo());
        promo.findViewById(R.id.ads_ok).performClick();
        Intent store = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the package extra of entry 1.
        assertEquals("market://details?id=us.FunTiming.NumberLocator", store.getDataString());
        assertTrue(promo.isFinishing());
    }

    @Test
    public void withoutExtrasOrWithoutItsPictureFilesGoesStraightToGallery() {
        assertOpensGallery(open(new Intent(RuntimeEnvironment.getApplication(), PromoActivity.class)));
        Intent noPictureIds = builtInPromo();
        // Only the icon id is dropped and the other extras stay, yet the screen must still fall
        // back to the gallery.
        noPictureIds.removeExtra("icon");
        assertOpensGallery(open(noPictureIds));
    }
}
