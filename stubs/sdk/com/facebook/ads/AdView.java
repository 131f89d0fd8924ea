// Stand-in for Facebook Audience Network's AdView: a plain empty view; ads never fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Sends no ad request, unlike the library; only a posted NO_FILL follows.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener current = listener;
                if (current != null) {
                    current.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.listener = adListener;
    }

    public void destroy() {
    }
}
