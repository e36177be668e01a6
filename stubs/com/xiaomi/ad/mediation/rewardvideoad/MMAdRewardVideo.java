package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdLoader;

/** Stand-in for the ad mediation SDK (an ad service, not rebuilt): reward videos. */
public class MMAdRewardVideo extends MMAdLoader<MMRewardVideoAd> {
    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }

    public MMAdRewardVideo(Context context, String adId) {
        super(context, adId);
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        answer(config, listener::onRewardVideoAdLoaded, listener::onRewardVideoAdLoadError);
    }

    @Override
    protected MMRewardVideoAd create(MMAdConfig config) {
        // Any non-empty ad id loads a video; the config goes unused.
        return new MMRewardVideoAd();
    }
}
