// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd of the Google Mobile Ads SDK,
// which is not served. NotificationActivity only declares a static field of this type; ads are not rebuilt.
package com.google.android.gms.ads.interstitial;

public class InterstitialAd {
}
