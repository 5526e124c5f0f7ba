/*
 * Preloads a chain of interstitial ads and shows them one at a time. Each constructor call appends
 * an ad to a list shared by every instance and loads it. Each successful load raises a shared
 * loaded count and, while that count is under three, starts the next ad. showAd reads the list in
 * order using a separate shown counter.
 */
package com.online.translator.admobs;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class EPAdUtility {

    public static final String AD_ID_CALL_SCREEN = "ca-app-pub-0000000000000000/0000000000";
    private Context _context;
    private String adUnitId;
    public static ArrayList<InterstitialAd> mInterstitialAdArray;
    public static int counter = 0;
    public static int adLoadedCounter = 0;



    public EPAdUtility(Context _context, String adUnitId) {
        this._context = _context;
        this.adUnitId = adUnitId;

        if (mInterstitialAdArray == null) {
            mInterstitialAdArray = new ArrayList<InterstitialAd>();
        }
        loadNewAd();
    }

    public void loadNewInterstitial() {


        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loads the last list entry, so loadNewAd must append its ad before calling here; any
            // exception is caught and ignored.
            mInterstitialAdArray.get(mInterstitialAdArray.size() - 1).loadAd(adRequest);
        } catch (Exception ex) {
        }
    }

    public static void showAd() {
        try {
            // Shows only when more ads have loaded than have been shown: with 2 loaded and 1
            // shown, index 1 is shown and counter becomes 2, and the next call finds 2 > 2 false.
            if (adLoadedCounter > counter) {
                if (mInterstitialAdArray.get(counter) != null) {
                    if (mInterstitialAdArray.get(counter).isLoaded()) {
                        mInterstitialAdArray.get(counter).show();
                        counter++;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    private void loadNewAd() {
        InterstitialAd mInterstitialAd = new InterstitialAd(_context);
        mInterstitialAd.setAdUnitId(adUnitId);
        mInterstitialAdArray.add(mInterstitialAd);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                adLoadedCounter++;
                if (adLoadedCounter < 3) {
                    loadNewAd();
                }
            }

            // A failed load leaves the loaded count unchanged and starts no further ad.
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        loadNewInterstitial();
    }
}
