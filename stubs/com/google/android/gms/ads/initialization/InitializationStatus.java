// Stand-in for Google Mobile Ads' InitializationStatus, because the ads SDK can't be had here.
// The app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
