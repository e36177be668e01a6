/*
 * Interstitial slot. loadAd sizes the ad in dp from the display, halving each side unless
 * fullScreen is set, and passes an SDK full-screen interstitial loader to AdBase.load, whose keep
 * step stores the loaded ad in interstitialAd. showLoaded then makes the slot the ad's listener
 * and shows it on AdManager's current activity.
 */
package com.jaltalor.ad;

import android.util.DisplayMetrics;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

/** An interstitial ad, over the whole screen or over half of it. */
public class InterstitialAdWrapper extends AdBase {

    private final boolean fullScreen;
    private MMFullScreenInterstitialAd interstitialAd;

    public InterstitialAdWrapper(String slotKey, String adId, long expireTime, boolean fullScreen) {
        this.slotKey = slotKey;
        this.adId = adId;
        this.expireMillis = expireTime;
        this.fullScreen = fullScreen;
    }

    @Override
    protected void showLoaded() {
        // Set before showing, so the slot's onAdShown and onAdClosed keep its state and callbacks
        // in step.
        interstitialAd.setInteractionListener(this);
        interstitialAd.showAd(AdManager.getInstance().getActivity());
    }

    @Override
    protected void loadAd(boolean showWhenLoaded, AdCallback cb) {
        DisplayMetrics dm = AdManager.getInstance().getActivity().getResources().getDisplayMetrics();
        int share = fullScreen ? 1 : 2;
        MMAdConfig config = new MMAdConfig();
        // Pixels divided by density give dp; for example 1080 px at density 3 is 360 dp, and 180
        // dp for a half-screen ad.
        config.viewWidth = (int) (dm.widthPixels / dm.density) / share;
        config.viewHeight = (int) (dm.heightPixels / dm.density) / share;
        load(new MMAdFullScreenInterstitial(AdManager.getInstance().getActivity(), adId), config, showWhenLoaded, cb, ad -> interstitialAd = ad);
    }
}
