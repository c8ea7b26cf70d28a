// Stand-in for the ad library's AdRequest (the library is not on Maven Central).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
