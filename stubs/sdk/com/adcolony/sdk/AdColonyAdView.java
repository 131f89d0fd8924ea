// Stand-in for AdColony's AdColonyAdView: a plain empty FrameLayout; ads never fill.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    public AdColonyAdView(Context context) {
        super(context);
    }
}
