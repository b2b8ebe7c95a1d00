/*
 * Wraps one interstitial ad from the Google Mobile Ads SDK for a single activity. The constructor
 * sets request limits and starts the SDK, Load asks for an ad, and show displays it. Two flags
 * connect the asynchronous callbacks to the caller: isLoading stops overlapping requests, and
 * isLoaded tells the caller an ad can be shown. Callers check isLoaded before show and call Load
 * again afterwards, as BeadworkActivity does.
 */
package com.taltalix.beading_braceletes;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MyAdsUnitInterstitial {

    /**
     * True from a successful load until show is called or a new load starts.
     */
    private boolean isLoaded = false;
    /**
     * Keeps at most one request in flight; either load callback clears it.
     */
    private boolean isLoading = false;
    /**
     * Serves as the context for loading and as the host the ad is shown over.
     */
    private Activity activity;
    private InterstitialAd mInterstitialAd;
    private final String ad_unit_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public MyAdsUnitInterstitial(Activity activity) {
        this.activity = activity;
        Initialize();
    }

    private void Initialize() {

        // The current global configuration is copied and only two settings are changed, so any
        // other settings already in place are kept.
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        // Requests are marked as not child-directed and capped at the given content rating;
        // MobileAds.setRequestConfiguration applies this process-wide.
        builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        builder.setMaxAdContentRating("G");
        RequestConfiguration requestConfiguration = builder.build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // The initialization result is ignored, and Load does not wait for it.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    public void Load(){

        // A call while a request is pending does nothing, so repeated FillInBeadwork calls do not
        // stack requests.
        if(!isLoading) {
            isLoading = true;
            isLoaded = false;
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loading is asynchronous; one of the callbacks below runs later, when the SDK
            // answers.
            InterstitialAd.load(activity, ad_unit_id, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            // isLoading is cleared only here or in onAdFailedToLoad, so it stays
                            // true until the SDK answers.
                            isLoaded = true;
                            isLoading = false;
                            Log.i("TAG", "onAdLoaded");
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Log.d("TAG", "The ad was dismissed.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    Log.d("TAG", "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    mInterstitialAd = null;
                                    Log.d("TAG", "The ad was shown.");
                                }
                            });
                        }
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            Log.i("TAG", loadAdError.getMessage());
                            // No retry is scheduled on failure; the next Load call, such as the
                            // one FillInBeadwork makes when no ad is loaded, tries again.
                            mInterstitialAd = null;
                            isLoaded = false;
                            isLoading = false;
                        }
                    });
        }

    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void show(){

        // The reference is null after the ad has been shown or when no ad has loaded, and then
        // nothing is displayed.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
        // isLoaded is cleared either way, so the caller's next check fails and it requests a fresh
        // ad.
        isLoaded = false;
    }

}
