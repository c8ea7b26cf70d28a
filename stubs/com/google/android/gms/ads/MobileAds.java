// Stand-in for the ad library's MobileAds (the library is not on Maven Central).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once, before returning, unlike the library.
        listener.onInitializationComplete(new InitializationStatus() {});
    }
}
