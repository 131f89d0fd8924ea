/*
 * Shows one rectangle banner ad on a screen with a back action. onCreate initializes the ad
 * network, builds the banner, adds it to its container and then starts loading it.
 */
package com.solrelix.multilevelearningapp;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

public class OfferWall extends AppCompatActivity {

    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_wall);
        getSupportActionBar().hide();

        // Initialization comes first, ahead of building and loading the banner.
        AudienceNetworkAds.initialize(getApplicationContext());
        adView = new AdView(getApplicationContext(), "YOUR_BANNER_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);
        LinearLayout adContainer = findViewById(R.id.banner_container_offer);
        adContainer.addView(adView);
        adView.loadAd();
    }

    /**
     * Plain back navigation; the offer wall test checks that it finishes this screen.
     */
    public void back(View view) {
        super.onBackPressed();
    }
}
