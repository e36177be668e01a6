package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdLoader;

/** Stand-in for the ad mediation SDK (an ad service, not rebuilt): interstitial ads. */
public class MMAdFullScreenInterstitial extends MMAdLoader<MMFullScreenInterstitialAd> {
    public MMAdFullScreenInterstitial(Context context, String adId) {
        super(context, adId);
    }

    @Override
    protected MMFullScreenInterstitialAd create(MMAdConfig config) {
        // Any non-empty ad id loads; the config goes unused.
        return new MMFullScreenInterstitialAd();
    }
}
