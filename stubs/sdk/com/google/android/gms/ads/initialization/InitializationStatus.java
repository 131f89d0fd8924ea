// Stand-in for Google Mobile Ads' InitializationStatus: an empty status.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
