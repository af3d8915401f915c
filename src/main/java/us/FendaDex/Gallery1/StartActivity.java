/*
 * Runs the first screen. It starts the same ad networks, analytics and rating prompt as the
 * gallery, then prepares an optional house promotion that the start button opens before the
 * gallery. With a network, ShowFullscreenHouseAds downloads a '?'-separated text. If its app is
 * not installed, the task saves that app's images to internal files and points myAds at
 * PromoActivity. If the download failed or the app is installed, openBuiltInAds picks a random
 * built-in entry. CheckPackageOnline then sets myAds only on a 200 store page. While myAds is
 * null, start opens MainActivity.
 */
package us.FendaDex.Gallery1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.kila.apprater_dialog.lars.AppRater;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class StartActivity extends AppCompatActivity {

    /**
     * MainActivity reads this same constant, so one value gates both screens.
     */
    public static final long time = 1593414000000l; // ads and navigation are active only after this moment (epoch millis)

    public static final String unityID = "YOUR_UNITY_GAME_ID";
    public static final String flurryID = "YOUR_FLURRY_API_KEY";
    public static final String admobID = "YOUR_ADMOB_APP_ID";
    public static final String admobAdsID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

    /**
     * Same lifecycle as in MainActivity: loaded in onCreate and reloaded after each close.
     */
    private InterstitialAd mInterstitialAd;


    /**
     * Same order as MainActivity.ads: a loaded interstitial, then a ready "video" SHOW_AD
     * placement, otherwise nothing; also nothing before time.
     */
    private void ads() {
        if (System.currentTimeMillis() > time) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                if (UnityMonetization.isReady("video")) {
                    PlacementContent placementContent = UnityMonetization.getPlacementContent("video");

                    if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                        ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                        ad.show(StartActivity.this, null);
                        return;
                    }
                }
            }
        }

    }

    /**
     * After time, a ready SHOW_AD placement is shown and the activity finishes once it reports
     * finished; without one, back works normally. Before time the press is ignored.
     */
    @Override
    public void onBackPressed() {

        if (System.currentTimeMillis() > time) {
            if (UnityMonetization.isReady("video")) {
                PlacementContent placementContent = UnityMonetization.getPlacementContent("video");

                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                    ad.show(StartActivity.this, new IShowAdListener() {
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

    Button start;
    private SharedPreferences prefs;
    /**
     * Set in the background by ShowFullscreenHouseAds or CheckPackageOnline; a tap on start before
     * either finishes finds null and opens the gallery directly.
     */
    Intent myAds = null;
    /**
     * Index into the five parallel ads_ arrays, written by openBuiltInAds and read later in
     * CheckPackageOnline.onPostExecute.
     */
    public int offlineAdSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // removing title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // to keep screen active
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        new AppRater.StarBuilder(this, getPackageName()).showDefault()
                .minimumNumberOfStars(4).daysToWait(0).timesToLaunch(1).appLaunched();

        MobileAds.initialize(this, admobID);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(admobAdsID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });
        UnityMonetization.initialize(this, unityID, null, false);

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .build(this, flurryID);

        // Same preferences file as MainActivity, named after the package.
        prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);

        // Comes after requestWindowFeature, which Android accepts only before content is set.
        setContentView(R.layout.activity_start);
        start = findViewById(R.id.first_ok);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before time a tap does nothing. After it, the promotion opened is whatever myAds
                // holds at the moment of the tap.
                if (System.currentTimeMillis() > time) {
                    //if myAds not equals null -- show activity with built-in advertisement
                    if (myAds != null)
                        startActivity(myAds);
                    else
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }
            }
        });
        //Check if network is available
        if (isNetworkAvailable()) {
//execute async and get advertisement information (what and where to go)
            new ShowFullscreenHouseAds().execute(new String[]{""});
        } else
            Toast.makeText(context, "Turn on INTERNET to use all features", Toast.LENGTH_LONG).show();
    }

    /**
     * Field initializers run at construction, so this is set before onCreate uses it for the Toast
     * even though it is declared below.
     */
    Context context = this;

    /**
     * Needs a fully connected active network; on false no promotion task runs and only a Toast
     * appears.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the app's enabled flag, so an installed but disabled app counts as absent; an
     * unknown package throws NameNotFoundException and gives false.
     */
    public boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            return  pm.getApplicationInfo(packageName,0).enabled;
        }catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*
    Built-in promotion entries, used when no online advertisement is available
     */
    public static final int[] ads_icons = {
            R.drawable.thermometer_icon,
            R.drawable.number_locator_icon,
            R.drawable.tv_remote_icon
    };
    /**
     * Parallel to ads_icons and the arrays below. Index i of each describes one promotion, so all
     * five must keep the same length and order, since the index is drawn from ads_icons.length.
     */
    public static final int[] ads_promos = {
            R.drawable.thermometer_promo,
            R.drawable.number_locator_promo,
            R.drawable.tv_remote_promo
    };
    public static final String[] ads_packages = {
            "us.B3S.Thermometer",
            "us.FunTiming.NumberLocator",
            "us.remote.control.tv.television.toolmakers"
    };
    public static final String[] ads_titles = {
            "Thermometer",
            "Number locator",
            "TV remote"
    };
    public static final String[] ads_description = {
            "Measure temperature in your room using mobile phone!",
            "Enter phone number and locate your friends on the map",
            "Control TV using your phone as remote controller!"
    };

    /**
     * nextInt(3) gives 0, 1 or 2. An app not installed here is checked online before being
     * offered; an installed one sets no promotion and an ad is shown instead.
     */
    private void openBuiltInAds() {
        Random r = new Random();
        offlineAdSelected = r.nextInt(ads_icons.length);

        if (!isPackageInstalled(ads_packages[offlineAdSelected]))
            new CheckPackageOnline().execute(ads_packages[offlineAdSelected]);
        else
            ads();
    }

    /**
     * Returns the HTTP status of the store page for the package, or 0 on any failure, such as no
     * network or a timeout (15 s to connect, 10 s to read).
     */
    private class CheckPackageOnline extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... packages) {
            try {
                URL url = new URL("https://play.google.com/store/apps/details?id=" + packages[0]);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                try {
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.connect();
                    return httpURLConnection.getResponseCode();
                } finally {
                    // Runs after getResponseCode has produced the return value.
                    httpURLConnection.disconnect();
                }
            } catch (Exception ex) {
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only exactly 200 builds the promotion; 0 or any other status leaves myAds unchanged.
            // The resource-id extras make PromoActivity use bundled images, not files.
            if (result == 200) {
                myAds = new Intent(getApplicationContext(), PromoActivity.class);

                myAds.putExtra("package", ads_packages[offlineAdSelected]);
                myAds.putExtra("title", ads_titles[offlineAdSelected]);
                myAds.putExtra("description", ads_description[offlineAdSelected]);
                myAds.putExtra("icon", ads_icons[offlineAdSelected]);
                myAds.putExtra("promo", ads_promos[offlineAdSelected]);
            }
        }
    }
    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, then writes it to a private file of
     * that name, replacing earlier content. Returns the name, or null on any failure, including a
     * null bitmap, whose compress call throws.
     */
    public String createImageFromBitmap(Bitmap bitmap, String fileName) {
    String file_path = fileName;
    try {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The file output is closed even when the write fails.
        try (FileOutputStream fo = openFileOutput(file_path, Context.MODE_PRIVATE)) {
            fo.write(bytes.toByteArray());
        }
    } catch (Exception e) {
        file_path = null;
    }
    return file_path;
}
    /**
     * Fetches the online promotion in the background, then in onPostExecute either builds myAds
     * for it or falls back to openBuiltInAds. promoText carries the result between the two phases;
     * null means the download failed.
     */
    public class ShowFullscreenHouseAds extends AsyncTask<String, Void, Boolean> {
        //Read from internet - this is our file with information encoded to html format
        private Bitmap promoBitmap;
        private Bitmap ad_icon;
        String promoText = null;
        private String promoPackage;

        /**
         * Inside the task this shadows the outer isPackageInstalled and counts any successful
         * lookup, whether or not the app is enabled.
         */
        private boolean isPackageInstalled(String packagename) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(packagename, 0);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected Boolean doInBackground(String... arg) {
            //promoText holds the text read from the online file
            promoText = null;
            try {
                // downloadUrl throws on any network failure, and the empty catch then leaves
                // promoText null.
                promoText = downloadUrl(new URL("https://promo-host.example/fullscreenad.html"));
            } catch (Exception ex) {

            }
            //the text is split on '?', giving:
            //0 - package name
            //1 - title
            //2 - description
            boolean result = false;
            try {
            // If the download failed, promoText is null and split throws; the catch leaves result
            // false and promoText null, which leads to the built-in promos.
            promoPackage = promoText.split("\\?")[0];
            // An installed promoted app leaves nothing to promote, so true sends onPostExecute to
            // the built-in entries.
            if (isPackageInstalled(promoPackage)) {
                result = true;
            }
            else {
                if (promoText != null && !((Activity) context).isFinishing()) {
                    // Skipped once the activity is finishing. Either download may return null, and
                    // createImageFromBitmap then writes no file for it.
                    promoBitmap =  getBitmapFromURL("https://promo-host.example/fullscreenad.jpg");
                    ad_icon = getBitmapFromURL("https://promo-host.example/fullscreenad_icon_rectangle.jpg");
                }
            }

        }
        catch (Exception | Error ex){

        }
            // true only when the promoted app is installed. false covers both a failed download
            // and a promotion to show, which onPostExecute tells apart by promoText.
            return result;
        }

        //0 - package name
        //1 - title
        //2 - description
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // Example: "p?T?D" with p not installed gives result false and non-null promoText,
                // so the else branch builds a promotion for p titled T with description D.
                if (result || promoText == null) {
                    if (!((Activity) context).isFinishing()) {
                        openBuiltInAds();
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {

                        //define myAds activity
                        myAds = new Intent(getApplicationContext(), PromoActivity.class);

                        // No icon or promo extra is put, so PromoActivity reads 0 for both and
                        // loads the images from the files written just below.
                        myAds.putExtra("package", promoText.split("\\?")[0]);
                        myAds.putExtra("title", promoText.split("\\?")[1]);
                        myAds.putExtra("description", promoText.split("\\?")[2]);
                        createImageFromBitmap(ad_icon, "icon");
                        createImageFromBitmap(promoBitmap,"promo");
                    }
                }
            } catch (Exception | Error ex) {
                // A text with fewer than three fields offers no half-built promo.
                myAds = null;
            }
        }

        /**
         * Returns the decoded image, or null when connecting, reading or decoding fails;
         * disconnect still runs after the return inside try.
         */
        public Bitmap getBitmapFromURL(String link){
            Bitmap bitmap=null;
            try {
                URL url = new URL(link);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    return bitmap;
                } finally {
                    connection.disconnect();
                }
            }catch (Exception ex)
            {
                return bitmap;
            }
        }

        /**
         * readLine drops line terminators and the lines are joined with nothing between, so "a?b"
         * then "c" become "a?bc". An unreachable URL throws from openStream.
         */
        private String downloadUrl(URL url) throws IOException {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()));
            String inputLine;
            String result = "";
            try {
                while ((inputLine = in.readLine()) != null)
                    result += inputLine;
            } finally {
                in.close();
            }


            return result;
        }
    }
}
