/*
 * Shows one app promotion described by the launching Intent's extras and lets the user open its
 * store listing or go on to MainActivity. The package, title and description strings fill the text
 * and the store link. Images come from the icon and promo resource ids. If either id is absent,
 * they come instead from the internal files "icon" and "promo" written by
 * StartActivity.createImageFromBitmap. Missing extras or an image failure hand off to MainActivity
 * and finish this screen.
 */
package us.FendaDex.Gallery1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

public class PromoActivity extends Activity {

    private ImageView close;
    private ImageView icon;
    private TextView title;
    private TextView description;
    private ImageView promo;
    private TextView install;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);

        close = findViewById(R.id.ads_closing);
        icon = findViewById(R.id.ads_app_icon);
        title = findViewById(R.id.ads_app_title);
        description = findViewById(R.id.ads_app_desc);
        promo = findViewById(R.id.ads_image);
        install = findViewById(R.id.ads_ok);


        Bundle extras = getIntent().getExtras();

        if(extras !=null)
        {
            final String mPackage = extras.getString("package");
            final String mtitle = extras.getString("title");
            final String mdescription = extras.getString("description");
            // 0 is the default when no id was put, which is how StartActivity's downloaded
            // promotion marks its images as files.
            final int mIcon = extras.getInt("icon",0);
            final int mPromo = extras.getInt("promo",0);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing here means back from the gallery does not return to the promotion.
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }
            });
            title.setText(mtitle);
            description.setText(mdescription);
            install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The market: link is tried first; if no app handles it, startActivity throws
                    // and the same listing opens as a web page.
                    try {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse("market://details?id="
                                + mPackage));
                        startActivity(myIntent);
                    }catch(Exception ex){
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                                + mPackage));
                        startActivity(myIntent);
                    }
                    finish();
                }
            });

            // If either id is 0, both images are read from files. try-with-resources closes both
            // streams, and a missing file throws into the fallback to MainActivity.
            if (mIcon == 0 || mPromo == 0) {
                try (InputStream iconFile = openFileInput("icon");
                     InputStream promoFile = openFileInput("promo")) {
                    icon.setImageBitmap(BitmapFactory.decodeStream(iconFile));
                    promo.setImageBitmap(BitmapFactory.decodeStream(promoFile));
                } catch (Exception | Error ex) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }
            }
            else {
                try {
                icon.setImageResource(mIcon);
                promo.setImageResource(mPromo);
                }
                catch (Error ex){
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }
            }

        }
        else {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }

    }
}
