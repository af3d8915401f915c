// Stand-in for the rating dialog library com.kila.apprater_dialog (no registry serves it), doing
// its work for real: it counts launches and, once timesToLaunch launches and daysToWait days are
// reached, asks for a star rating with a 5-star dialog. A rating at or above minimumNumberOfStars
// opens the store page of the package. Once answered, it asks no more.
package com.kila.apprater_dialog.lars;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * StarBuilder collects the thresholds, then appLaunched keeps the first launch time and a launch
 * count in the shared preferences file "apprater" and shows the rating dialog once both thresholds
 * are met. The Rate button sets "answered", which makes later appLaunched calls return at once.
 * Set the thresholds before calling appLaunched, since it reads them then.
 */
public class AppRater {
    private static final long DAY = 24L * 60 * 60 * 1000;

    public static class StarBuilder {
        private final Context context;
        private final String packageName;
        private int minimumNumberOfStars = 1;
        private int daysToWait;
        private int timesToLaunch;

        public StarBuilder(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        /** The default dialog: a title and five stars. */
        public StarBuilder showDefault() {
            return this;
        }

        public StarBuilder minimumNumberOfStars(int minimumNumberOfStars) {
            this.minimumNumberOfStars = minimumNumberOfStars;
            return this;
        }

        public StarBuilder daysToWait(int daysToWait) {
            this.daysToWait = daysToWait;
            return this;
        }

        public StarBuilder timesToLaunch(int timesToLaunch) {
            this.timesToLaunch = timesToLaunch;
            return this;
        }

        public void appLaunched() {
            final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
            if (prefs.getBoolean("answered", false)) return;
            long now = System.currentTimeMillis();
            long firstLaunch = prefs.getLong("first_launch", now);
            int launches = prefs.getInt("launches", 0) + 1;
            prefs.edit().putLong("first_launch", firstLaunch).putInt("launches", launches).apply();
            if (launches >= timesToLaunch && now - firstLaunch >= daysToWait * DAY) askForRating(prefs);
        }

        private void askForRating(final SharedPreferences prefs) {
            final RatingBar stars = new RatingBar(context);
            stars.setNumStars(5);
            stars.setStepSize(1);
            LinearLayout frame = new LinearLayout(context);
            frame.setGravity(Gravity.CENTER);
            frame.addView(stars);
            new AlertDialog.Builder(context)
                    .setTitle("Rate this app")
                    .setView(frame)
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putBoolean("answered", true).apply();
                            if (stars.getRating() >= minimumNumberOfStars) openStorePage();
                        }
                    })
                    .show();
        }

        private void openStorePage() {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException ex) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }
}
