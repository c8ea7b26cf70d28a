// Stand-in for the ad library's InitializationStatus (the library is not on Maven Central).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
