// Stand-in for Facebook Audience Network's AdSize: only the 250dp-high rectangle size.
package com.facebook.ads;

public class AdSize {
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

    private AdSize() {
    }
}
