// Stand-in for Google Mobile Ads, which is not served here; no ad ever loads.
package com.google.android.gms.ads.nativead;

/**
 * No instance is ever made.
 */
public abstract class NativeAd {

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
