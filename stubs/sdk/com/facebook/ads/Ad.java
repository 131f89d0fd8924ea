// Stand-in for Facebook Audience Network's Ad: a marker interface for ad objects.
package com.facebook.ads;

public interface Ad {
}
