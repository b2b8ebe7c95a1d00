// Stand-in for Google Mobile Ads (play-services-ads), which is not served here: it displays nothing.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
