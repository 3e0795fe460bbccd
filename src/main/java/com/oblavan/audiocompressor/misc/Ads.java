package com.oblavan.audiocompressor.misc;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class Ads {

    public static void initialize(Context context) {
        MobileAds.initialize(context);
    }

    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
}
