package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdInteractionListener;

/**
 * Stand-in for the ad mediation SDK (an ad service, not rebuilt): a loaded interstitial.
 * Shown, it reports shown and then closed, on the main thread.
 */
public class MMFullScreenInterstitialAd {
    private MMAdInteractionListener listener;

    public void setInteractionListener(MMAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onAdShown);
        // Ignores the activity and closes at once, with no user action.
        main.post(listener::onAdClosed);
    }
}
