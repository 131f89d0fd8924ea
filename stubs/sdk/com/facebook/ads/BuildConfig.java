// Stand-in for Facebook Audience Network's BuildConfig: the ads library is a release build.
package com.facebook.ads;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}
