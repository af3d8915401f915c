/*
 * Shows a full-screen photo gallery that the user steps through by tapping, with ads mixed into
 * the navigation. onCreate starts the interstitial, the Unity placement and analytics. If onCreate
 * runs after StartActivity.time, it also wires the photo tap. Each tap advances a circular index
 * into drawables and offers the unlock button on every third photo. At the midpoint it either asks
 * for a rating or calls ads(). The prefs flag "a" records an accepted rating prompt. ads() prefers
 * a loaded interstitial and falls back to a ready Unity SHOW_AD placement; onBackPressed uses only
 * the Unity placement.
 */
package us.FendaDex.Gallery1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class MainActivity extends Activity {
    /**
     * Loaded in onCreate and reloaded from onAdClosed, so each shown interstitial is followed by a
     * request for the next ads() call.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Assigned only when onCreate runs after StartActivity.time, the same branch that installs
     * every listener touching it.
     */
    private ImageView plus;
    private SharedPreferences prefs;
    /**
     * Set by rewardUser. It only decides whether plus appears on every third photo; the photos
     * cycled through are the same either way.
     */
    boolean showAll = false;
    Context context = this;

    /**
     * Shows at most one ad, and only after StartActivity.time: a loaded interstitial first,
     * otherwise a ready "video" SHOW_AD placement with no listener. If neither is ready nothing
     * happens, and callers never wait for an ad to close.
     */
    private void ads() {
        if (System.currentTimeMillis() > StartActivity.time) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                if (UnityMonetization.isReady("video")) {
                    PlacementContent placementContent = UnityMonetization.getPlacementContent("video");

                    if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                        ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                        ad.show(MainActivity.this, null);
                        return;
                    }
                }
            }
        }
    }

    /**
     * After StartActivity.time, a ready SHOW_AD placement delays leaving until the ad finishes,
     * whatever its FinishState. If no placement is ready, or a ready placement is another type, back
     * works normally. Before that moment the press is consumed and the activity stays.
     */
    @Override
    public void onBackPressed() {

        if (System.currentTimeMillis() > StartActivity.time) {
            if (UnityMonetization.isReady("video")) {
                PlacementContent placementContent = UnityMonetization.getPlacementContent("video");

                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                    ad.show(MainActivity.this, new IShowAdListener() {
                        @Override
                        public void onAdStarted(String placementId) {

                        }

                        @Override
                        public void onAdFinished(String placementId, UnityAds.FinishState result) {
                            //close this activity once the ad has finished
                            finish();
                        }

                    });
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * Grants the reward right after ads() returns, whether or not an ad was shown, since ads()
     * neither blocks nor reports its outcome.
     */
    private void showRewarded() {
        //show ads and reward user
        ads();
        rewardUser();
    }

    /**
     * showAll is not stored in prefs, so it lasts only for this activity instance and a new
     * MainActivity starts locked again.
     */
    private void rewardUser() {
        showAll = true;
        plus.setVisibility(View.GONE);
    }

    /**
     * Counts a connecting network as online, unlike StartActivity.isNetworkAvailable, which needs
     * a fully connected one; no active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Index into drawables of the photo on screen, kept in 0..drawables.length - 1 by the wrap in
     * the click listener.
     */
    private int current = 0;
    private ImageView image;
    /**
     * 22 entries, so the midpoint prompt fires at index 11 and plus can appear at 0, 3, 6 ... 21;
     * adding or removing photos moves both.
     */
    private int[] drawables = {
            R.drawable.cover,
            R.drawable.q4,
            R.drawable.q5,
            R.drawable.ba1,
            R.drawable.ba2,
            R.drawable.ba3,
            R.drawable.ba4,
            R.drawable.ba6,
            R.drawable.ba7,
            R.drawable.ba8,
            R.drawable.ba9,
            R.drawable.ba10,
            R.drawable.ba11,
            R.drawable.ba12,
            R.drawable.ba13,
            R.drawable.ba14,
            R.drawable.ba17,
            R.drawable.ba18,
            R.drawable.s1,
            R.drawable.s2,
            R.drawable.s3,
            R.drawable.s4
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // removing title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must come before setContentView, because Android rejects
        // window features requested after content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // to keep screen active
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, StartActivity.admobID);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(StartActivity.admobAdsID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });
        UnityMonetization.initialize(this, StartActivity.unityID, null, false);


        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .build(this, StartActivity.flurryID);

        // Same private file StartActivity opens under the package name, so "a" is one app-wide
        // flag.
        prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);

        image = findViewById(R.id.imageView1);

        // Checked once at creation. Before StartActivity.time no listeners are set and plus is
        // never looked up, so tapping does nothing.
        if (System.currentTimeMillis() > StartActivity.time) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The non-cancelable dialog's only button finishes the activity. Showing it
                    // does not block this method, so the tap still advances the photo below.
                    if (!isOnline()) {
                        new AlertDialog.Builder(context)
                                .setTitle("No Internet")
                                .setMessage("Please TURN ON THE INTERNET to use this app")
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    }

                    // Wrap example: from index 21, current becomes 22, equal to drawables.length,
                    // and is reset to 0, the first photo.
                    current++;

                if (current == drawables.length) current = 0;

                // Indices 0, 3, 6 and so on offer plus until the user is rewarded; every other
                // index hides it.
                if (current % 3 == 0)
                    if (showAll == false) {
                        plus.setVisibility(View.VISIBLE);
                    }
                    else {
                        plus.setVisibility(View.GONE);
                    }
                else plus.setVisibility(View.GONE);

                refreshPhoto();

                // With 22 photos the midpoint is 11. It fires on every lap through index 11,
                // asking again until "a" is true, after which an ad is shown instead.
                if (current == drawables.length / 2) {
                    if (prefs.getBoolean("a", false) == false)
                        askAboutRate();
                    else {
                        ads();
                    }
                }
                }
            });

            plus = findViewById(R.id.plus);
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both answers reach ads(): No also advances through performClick, while Show
                    // ads calls showRewarded, which also unlocks.
                    new AlertDialog.Builder(context)
                            .setTitle("Unlock")
                            .setCancelable(false)
                            .setMessage("Would you like to unlock all photos? If yes - please see advertisements!")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ads();
                                    // performClick runs the image listener, so declining still
                                    // moves one photo forward and can trigger the midpoint logic.
                                    image.performClick();
                                }
                            })

                            .setPositiveButton("Show ads", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showRewarded();
                                }
                            })

                            .show();
                }
            });
        }
    }


    private void refreshPhoto() {
        image.setImageResource(drawables[current]);
    }

    /**
     * Only Yes saves "a". No shows an ad and leaves the flag false, so the prompt returns at the
     * next midpoint.
     */
    public void askAboutRate(){

        new AlertDialog.Builder(context)
                .setTitle("Rating")
                .setCancelable(false)
                .setMessage("Would you like to rate our app?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      ads();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            myIntent.setData(Uri.parse("market://details?id="
                                    + context.getPackageName()));
                            context.startActivity(myIntent);
                        }catch(Exception ex){
                            // Reached when no app can open the market: link. The flag below is
                            // still saved, so the prompt will not come back.
                            ads();
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("a", true); // Flag that the "rate this app" has been shown
                        editor.commit();
                    }
                })
                .show();
    }
}
