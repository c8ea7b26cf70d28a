// Stand-in for the ad library's AdListener (the library is not on Maven Central).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
