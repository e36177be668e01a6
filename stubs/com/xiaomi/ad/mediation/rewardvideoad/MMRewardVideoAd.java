package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdError;

/**
 * Stand-in for the ad mediation SDK (an ad service, not rebuilt): a loaded reward video.
 * Shown, it reports shown, completed, rewarded and closed, on the main thread.
 */
public class MMRewardVideoAd {
    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }

    private RewardVideoAdInteractionListener listener;

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the activity and plays out at once: shown, complete, reward, closed, never clicked
     * or skipped, unlike a real video.
     */
    public void showAd(Activity activity) {
        RewardVideoAdInteractionListener l = listener;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> l.onAdShown(this));
        main.post(() -> l.onAdVideoComplete(this));
        main.post(() -> l.onAdReward(this, new MMAdReward()));
        main.post(() -> l.onAdClosed(this));
    }

    public void destroy() {
        listener = null;
    }
}
