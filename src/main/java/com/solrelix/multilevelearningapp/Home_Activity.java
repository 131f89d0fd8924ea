/*
 * Runs the app's main screen, with a pager for pages 0 to 4 that a bottom navigation bar drives, a
 * side drawer opened by a menu button, and click handlers bound from the layout that share
 * referral text, compose an email or open other screens. onCreate first starts loading an
 * interstitial ad whose listener schedules a delayed show. It then binds the views, warns when no
 * network is active and loads the profile picture. Last, it wires the pager and the navigation bar
 * so that each follows the other. The "userdataa" preferences supply the image URL, referral code
 * and email read here.
 */
package com.solrelix.multilevelearningapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Home_Activity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    ImageView drawer_btn;
    ViewPager viewPager;
    HomeViewPagerAdapter homeViewPagerAdapter;
    BottomNavigationView bottomNavigationView;
    WebView webView;
    ImageView imageView;


    /**
     * Visible in portrait and hidden in landscape by onConfigurationChanged, which Android calls
     * only when the activity is declared to handle orientation changes itself; otherwise the
     * activity is recreated from its layout.
     */
    CardView topcardView, bottomcardview;
    String date;
    Calendar calendar;

    ProgressBar progressBar;

    SimpleDateFormat dateFormat;
    /**
     * Created in onCreate and set to null in onDestroy; the delayed runnable in showAdWithDelay
     * reads it again when it fires, so it sees that reset.
     */
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_);
        getSupportActionBar().hide();

        // The ads SDK is initialized before any ad object is built from it.
        AudienceNetworkAds.initialize(getApplicationContext());

        // Test mode follows the ads library's own BuildConfig debug flag, not the app's.
        if (com.facebook.ads.BuildConfig.DEBUG) {
            AdSettings.setTestMode(true);
        }

        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only a successful load leads to showing; every other callback is empty, so a
                // failed load leaves the screen with no ad and no message.
                showAdWithDelay();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // The listener is attached before loadAd so that the asynchronous load result reaches
        // onAdLoaded.
        interstitialAd.setAdListener(interstitialAdListener);

        interstitialAd.loadAd();

        drawerLayout = findViewById(R.id.home_drawer);
        drawer_btn = findViewById(R.id.menu_options);
        bottomNavigationView = findViewById(R.id.bottom_menu_bar);
        viewPager = findViewById(R.id.fragment_container);
        imageView = findViewById(R.id.nav_menu_profile_pic);
        topcardView = findViewById(R.id.hometopcard);
        bottomcardview = findViewById(R.id.homebottomcard);

        // The connection check only shows an error; onCreate goes on to build the screen either
        // way.
        if (!isNetworkConnected()) {
            Connection.showConnectionError(this);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("userdataa", MODE_PRIVATE);
        // When no "imageurl" is saved, the default "url" is not a loadable address, so Picasso
        // shows ic_getting while it tries and then ic_people; any image is scaled and
        // center-cropped to 150 by 150 pixels. The callback ignores both outcomes.
        Picasso.get().load("" + sharedPreferences.getString("imageurl", "url")).error(R.drawable.ic_people).resize(150, 150).centerCrop().placeholder(R.drawable.ic_getting).into(imageView, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {

            }
        });
        // With a limit of 4, pages up to four steps away on either side stay alive, so once
        // created, none of pages 0 to 4 is dropped while swiping.
        viewPager.setOffscreenPageLimit(4);
        // With this behavior only the visible fragment reaches the resumed state; the others kept
        // offscreen stay started.
        homeViewPagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, viewPager);
        viewPager.setAdapter(homeViewPagerAdapter);


        drawer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same left_drawer view is looked up on each tap and used both to test the
                // drawer and to open or close it, so one button toggles the drawer.
                if (drawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {
                    drawerLayout.closeDrawer(findViewById(R.id.left_drawer));
                } else {
                    drawerLayout.openDrawer(findViewById(R.id.left_drawer));
                }

            }
        });

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Maps menu ids to page indexes; this mapping must match the reverse one in
                // onPageSelected. An unknown id moves no page but still returns true, which marks
                // that item selected.
                switch (item.getItemId()) {
                    case R.id.home_btn:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.news_btn:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.games_btn:
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.net_btn:
                        viewPager.setCurrentItem(3);
                        break;
                    case R.id.profile_btn:
                        viewPager.setCurrentItem(4);
                        break;
                }
                return true;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bar in step with swipes, for example a swipe to page 2 selects
                // games_btn. setSelectedItemId runs the item listener above, which asks for the
                // page that is already current.
                switch (position) {
                    case 0:
                        bottomNavigationView.setSelectedItemId(R.id.home_btn);
                        break;
                    case 1:
                        bottomNavigationView.setSelectedItemId(R.id.news_btn);
                        break;
                    case 2:
                        bottomNavigationView.setSelectedItemId(R.id.games_btn);
                        break;
                    case 3:
                        bottomNavigationView.setSelectedItemId(R.id.net_btn);
                        break;
                    case 4:
                        bottomNavigationView.setSelectedItemId(R.id.profile_btn);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, so that test must come
        // first to avoid calling isConnected on null.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Resolves the host name; an InetAddress never equals a String, so the result is true whenever
     * the lookup succeeds and false whenever it throws.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            return !ipAddr.equals("");
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the landscape and portrait values change the cards; any other orientation value
        // leaves them as they were.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topcardView.setVisibility(View.GONE);
            bottomcardview.setVisibility(View.GONE);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            topcardView.setVisibility(View.VISIBLE);
            bottomcardview.setVisibility(View.VISIBLE);
        }

    }

    public void refer(View view) {
        // The referral code is read from preferences at tap time, so a code saved after launch is
        // included; when none is saved, the literal "Ref_code" is appended.
        String message = "\u2605Part Time \u092e\u0947\u0902 \u0915\u0930\u0947 SAMPLECO \u092c\u093f\u095b\u0928\u0947\u0938\n\u2605\u092f\u0947 \u0938\u0941\u0935\u093f\u0927\u093e \u0938\u092d\u0940 \u0938\u094d\u092e\u093e\u0930\u094d\u091f\u092b\u094b\u0928 \u092f\u0942\u091c\u0930 \u0915\u0947 \u0932\u093f\u090f \u0928\u093f\u0903\u0936\u0941\u0932\u094d\u0915 \u0939\u0948\n\u2605\u092a\u0942\u0930\u0947 \u0926\u093f\u0928 \u092e\u0947\u0902 \u0915\u0947\u0935\u0932 1 \u0918\u0902\u091f\u0947 Smart-work \u0915\u0930\u0947\n\n\u2605\u0918\u0930 \u092c\u0948\u0920\u0947 \u092f\u0947 \u092c\u093f\u095b\u0928\u0947\u0938 \u0915\u0930 \u0938\u0915\u0924\u0947 \u0939\u0948\n\n\u2605\u0915\u093f\u0938\u0940 \u092d\u0940 \u092a\u094d\u0930\u0915\u093e\u0930 \u0915\u0940 Qualification \u0915\u0940 \u0906\u0935\u0936\u094d\u092f\u0915\u0924\u093e \u0928\u0939\u0940 \u0939\u0948\n\n\u2605\u092f\u0926\u093f \u0906\u092a Facebook \u0914\u0930 Whatsapp \u091a\u0932\u0928\u093e \u091c\u093e\u0928\u0924\u0947 \u0939\u0948\n\n\u2605\u0924\u094b \u0906\u092a 90 \u0926\u093f\u0928\u094b\u0902 \u092e\u0947\u0902 25000 \u0930\u0941\u092a\u092f\u0947 \u0939\u0930 \u092e\u0939\u0940\u0928\u0947 \u0915\u0940 \u0915\u092e\u093e\u0908 \u0915\u0930 \u0938\u0915\u0924\u0947 \u0939\u0948\n\n\u2605Join \u0915\u0930\u0928\u0947 \u0915\u0947 \u092c\u093e\u0926 \u092e\u0941\u091d\u0947 \u092e\u0948\u0938\u0947\u091c \u0915\u0930\u0947..\n\n\u2605\u0906\u092a\u0915\u094b \u092e\u0947\u0930\u0940 \u0924\u0930\u092b \u0938\u0947 \u092a\u0942\u0930\u0940 \u091c\u093e\u0928\u0915\u093e\u0930\u0940 \u0926\u0940 \u091c\u093e\u090f\u0917\u0940\n\u2605Link \u092a\u0930 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947\ud83d\udc47\ud83d\udc47\n" + "https://play.google.com/store/apps/details?id=com.solrelix.multilevelearningapp" + "\n Install app using this code " + getSharedPreferences("userdataa", MODE_PRIVATE).getString("refercode", "Ref_code");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // Wrapping the intent in a chooser shows the app picker on every share instead of reusing
        // a default app.
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    public void contact(View view) {
        composeEmail("care@sampleco.example", "Sampleco Query");
    }

    /**
     * The mailto URI carries the recipient, while EXTRA_EMAIL holds the user's saved email, or
     * "Your email" when none is saved. When resolveActivity finds no app for mailto, nothing
     * starts and the user sees no message.
     */
    public void composeEmail(String addresses, String subject) {
        SharedPreferences sharedPreferences = getSharedPreferences("userdataa", MODE_PRIVATE);
        String Emailm = sharedPreferences.getString("email", "Your email");
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + addresses));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Emailm});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Releases the interstitial; the delayed show then finds no ad, so a closed screen shows none.
     */
    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    /**
     * Posts a single check 5000 ms after the load; the ad is shown only if it is still present,
     * loaded and valid when the runnable runs.
     */
    private void showAdWithDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Check if interstitialAd has been loaded successfully
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    return;
                }
                // Check if ad is already expired or invalidated, and do not show ad if that is the case
                if (interstitialAd.isAdInvalidated()) {
                    return;
                }
                // Show the ad
                interstitialAd.show();
            }
        }, 5000);
    }

    private String getDateTime() {
        // The pattern gives a four-digit year, two-digit month and two-digit day with no
        // separators, using the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    public void network(View view) {
        // Page 3 is the page the bar maps to net_btn, so the page listener also selects that item.
        viewPager.setCurrentItem(3);
    }

    public void transactions(View view) {
        startActivity(new Intent(getApplicationContext(), HistoryActivity.class));
    }

    public void offer(View view) {
        startActivity(new Intent(getApplicationContext(), OfferWall.class));

    }

    public void wallet(View view) {
        startActivity(new Intent(getApplicationContext(), ViewWallet.class));
    }

    public void telegram(View view) {
        // If no app can open the link, startActivity throws and the catch shows a toast instead of
        // crashing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/joinchat/EXAMPLE_INVITE")));
        } catch (Exception e) {
            Toast.makeText(this, "Telegram not found", Toast.LENGTH_SHORT).show();
        }
    }

    public void getDeviceIMEI() {
        // Shows the Firebase instance ID after a fixed prefix in a short toast.
        Toast.makeText(this, "ime1" + FirebaseInstanceId.getInstance().getId(), Toast.LENGTH_SHORT).show();
    }

    public void referdraw(View view) {
        // Same share as refer, except that the drawer is closed first.
        drawerLayout.closeDrawer(findViewById(R.id.left_drawer));
        String message = "\u2605Part Time \u092e\u0947\u0902 \u0915\u0930\u0947 SAMPLECO \u092c\u093f\u095b\u0928\u0947\u0938\n\u2605\u092f\u0947 \u0938\u0941\u0935\u093f\u0927\u093e \u0938\u092d\u0940 \u0938\u094d\u092e\u093e\u0930\u094d\u091f\u092b\u094b\u0928 \u092f\u0942\u091c\u0930 \u0915\u0947 \u0932\u093f\u090f \u0928\u093f\u0903\u0936\u0941\u0932\u094d\u0915 \u0939\u0948\n\u2605\u092a\u0942\u0930\u0947 \u0926\u093f\u0928 \u092e\u0947\u0902 \u0915\u0947\u0935\u0932 1 \u0918\u0902\u091f\u0947 Smart-work \u0915\u0930\u0947\n\n\u2605\u0918\u0930 \u092c\u0948\u0920\u0947 \u092f\u0947 \u092c\u093f\u095b\u0928\u0947\u0938 \u0915\u0930 \u0938\u0915\u0924\u0947 \u0939\u0948\n\n\u2605\u0915\u093f\u0938\u0940 \u092d\u0940 \u092a\u094d\u0930\u0915\u093e\u0930 \u0915\u0940 Qualification \u0915\u0940 \u0906\u0935\u0936\u094d\u092f\u0915\u0924\u093e \u0928\u0939\u0940 \u0939\u0948\n\n\u2605\u092f\u0926\u093f \u0906\u092a Facebook \u0914\u0930 Whatsapp \u091a\u0932\u0928\u093e \u091c\u093e\u0928\u0924\u0947 \u0939\u0948\n\n\u2605\u0924\u094b \u0906\u092a 90 \u0926\u093f\u0928\u094b\u0902 \u092e\u0947\u0902 25000 \u0930\u0941\u092a\u092f\u0947 \u0939\u0930 \u092e\u0939\u0940\u0928\u0947 \u0915\u0940 \u0915\u092e\u093e\u0908 \u0915\u0930 \u0938\u0915\u0924\u0947 \u0939\u0948\n\n\u2605Join \u0915\u0930\u0928\u0947 \u0915\u0947 \u092c\u093e\u0926 \u092e\u0941\u091d\u0947 \u092e\u0948\u0938\u0947\u091c \u0915\u0930\u0947..\n\n\u2605\u0906\u092a\u0915\u094b \u092e\u0947\u0930\u0940 \u0924\u0930\u092b \u0938\u0947 \u092a\u0942\u0930\u0940 \u091c\u093e\u0928\u0915\u093e\u0930\u0940 \u0926\u0940 \u091c\u093e\u090f\u0917\u0940\n\u2605Link \u092a\u0930 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947\ud83d\udc47\ud83d\udc47\n" + "https://play.google.com/store/apps/details?id=com.solrelix.multilevelearningapp" + "\n Install app using this code " + getSharedPreferences("userdataa", MODE_PRIVATE).getString("refercode", "Ref_code");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    public void contactdraw(View view) {
        // The email intent is started before the drawer closes; when no mail app exists, only the
        // drawer closes.
        composeEmail("care@sampleco.example", "Sampleco Query");
        drawerLayout.closeDrawer(findViewById(R.id.left_drawer));
    }

    public void networkdraw(View view) {
        // Moves to page 3 as network does and then closes the drawer.
        viewPager.setCurrentItem(3);
        drawerLayout.closeDrawer(findViewById(R.id.left_drawer));
    }

    public void offerdraw(View view) {
        // Closes the drawer and then opens the same OfferWall screen as offer.
        drawerLayout.closeDrawer(findViewById(R.id.left_drawer));
        startActivity(new Intent(getApplicationContext(), OfferWall.class));
    }
}
