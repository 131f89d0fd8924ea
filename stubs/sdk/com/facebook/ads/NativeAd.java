// Stand-in for Facebook Audience Network's NativeAd: loading does nothing (no listener); ads never fill.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    public NativeAd(Context context, String placementId) {
    }

    public void loadAd() {
    }
}
