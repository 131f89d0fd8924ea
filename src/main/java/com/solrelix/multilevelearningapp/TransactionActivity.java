/*
 * Confirmation screen that shows the payment mode, detail and amount passed in as extras param1 to
 * param3. On execute it forwards the mode and amount to FinalActivity and closes. It also loads an
 * Audience Network interstitial; once the ad loads, showAdWithDelay shows it three seconds later
 * if it is still loaded and valid. onDestroy destroys the ad and clears the field, so the pending
 * task then does nothing.
 */
package com.solrelix.multilevelearningapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class TransactionActivity extends AppCompatActivity {

    String paymentMode,paymentDetail,amount;
    TextView mode,modedata,tranamount;
    Button execute;
    AlertDialog.Builder builder;
    private long mLastClickTime = 0;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        getSupportActionBar().hide();

        AudienceNetworkAds.initialize(getApplicationContext());
        // Test mode follows the ads library's own build flag, not this app's.
        if (com.facebook.ads.BuildConfig.DEBUG) {
            AdSettings.setTestMode(true);
        }
        interstitialAd = new com.facebook.ads.InterstitialAd(TransactionActivity.this, "YOUR_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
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

                showAdWithDelay();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();

        // getExtras is null when the starting intent carries no extras, and the call fails here. A
        // missing key gives null, which the views show as "null".
        paymentMode = getIntent().getExtras().getString("param1");
        paymentDetail = getIntent().getExtras().getString("param2");
        amount = getIntent().getExtras().getString("param3");

        mode=findViewById(R.id.transaction_mode_detail);
        modedata=findViewById(R.id.transaction_to);
        tranamount=findViewById(R.id.transaction_amount);
        execute=findViewById(R.id.trans_execute);

        // The leading spaces indent each value inside its view.
        mode.setText("      "+paymentMode);
        modedata.setText("      "+paymentDetail);
        tranamount.setText("      "+amount);

        execute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // Disabling the button stops a second tap from starting another FinalActivity
                // before finish takes effect.
                execute.setClickable(false);
                execute.setEnabled(false);
                Intent intent=new Intent(getApplicationContext(),FinalActivity.class);
                intent.putExtra("mode",""+paymentMode);
                intent.putExtra("amount",""+amount);

                startActivity(intent);
                // Finishing removes this screen, so pressing back from FinalActivity does not
                // return to it.
                finish();

          }
        });

    }

    /**
     * Takes a View so it can serve as a click handler, and runs the activity's normal back
     * handling.
     */
    public void back(View view) {
        super.onBackPressed();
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

    private void showAdWithDelay() {
        // The task checks the field again when it runs, because the screen may be destroyed during
        // the three-second wait.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    return;
                }
                // Do not show an ad that has expired or been invalidated.
                if (interstitialAd.isAdInvalidated()) {
                    return;
                }
                // Show the ad
                interstitialAd.show();
            }
        }, 3000);
    }
}
