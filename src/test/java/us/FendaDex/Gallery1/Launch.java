package us.FendaDex.Gallery1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as Android does, from the manifest's launcher, with the stand-in
 * promo host up, taps the start button and prints what the user sees. Not one of the tests: the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Activity start = StartActivityTest.launchOnline();
        System.out.println("Started " + start.getClass().getSimpleName()
                + ", button \"" + ((Button) start.findViewById(R.id.first_ok)).getText() + "\"");
        if (ShadowAlertDialog.getLatestAlertDialog() != null)
            System.out.println("Asked: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        Intent next = StartActivityTest.startButtonOpens(start);
        System.out.println("Start button opens " + next.getComponent().getShortClassName()
                + (next.getExtras() == null ? "" : " with " + next.getExtras()));
    }
}
