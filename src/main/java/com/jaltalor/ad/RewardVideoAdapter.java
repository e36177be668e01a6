/*
 * Wraps a mediation SDK reward video slot behind the AdBase show and load contract. show stores
 * the caller's callback and displays a cached ad that is still ready; otherwise it calls loadAd
 * with showWhenLoaded set. loadAd keeps a load state in shared base fields (0 idle, 1 loading, 2
 * loaded, 3 failed) and merges overlapping requests. On success it posts show back to mainHandler,
 * so a pending show loops once into display. Listener events update loaded and showing, report
 * numbered events to ConfigManager and forward to the callback on mainHandler.
 */
package com.jaltalor.ad;

import android.util.DisplayMetrics;

import com.StringDecoder;
import com.jaltalor.game.App;
import com.jaltalor.util.AppLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class RewardVideoAdapter extends AdBase {

    /**
     * A new loader is created for each request. rewardVideoAd holds the loaded ad until the next
     * loadAd destroys it.
     */
    private MMAdRewardVideo rewardVideo;
    private MMRewardVideoAd rewardVideoAd;

    public RewardVideoAdapter(String slotKey, String adId, long expireTime) {
        this.slotKey = slotKey;
        this.adId = adId;
        this.expireMillis = expireTime;
    }

    @Override
    public void show(AdCallback cb) {
        // Stored in the base field so the listener methods, and any load started below with
        // showWhenLoaded, report to this caller.
        this.callback = cb;
        AppLog.log(StringDecoder.decode(new byte[]{}, "") + slotKey + StringDecoder.decode(new byte[]{}, "") + adId);
        if (rewardVideoAd != null) {
            // A cached ad that has expired is reloaded and shown once loaded
            if (!isReady()) {
                loadAd(true, cb);
                return;
            }
            // The listener is attached again on each show. Every forward to the caller is posted
            // to mainHandler, so callback methods run on that handler's thread.
            rewardVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                @Override
                public void onAdShown(MMRewardVideoAd ad) {
                    AppLog.log(StringDecoder.decode(new byte[]{}, ""));
                    log(StringDecoder.decode(new byte[]{}, "") + slotKey);
                    // Cleared so the ad already on screen is not offered as loaded again.
                    loaded = false;
                    showing = true;
                    ConfigManager.reportEventSimple(adId, 3);
                    if (callback != null) {
                        mainHandler.post(this::notifyShown);
                    }
                }

                private void notifyShown() {
                    callback.onShow();
                }

                @Override
                public void onAdClicked(MMRewardVideoAd ad) {
                    AppLog.log(StringDecoder.decode(new byte[]{}, ""));
                    ConfigManager.reportEventSimple(adId, 4);
                    if (callback != null) {
                        mainHandler.post(this::notifyClicked);
                    }
                    ConfigManager.fetchConfig();
                }

                private void notifyClicked() {
                    callback.onClick();
                }

                @Override
                public void onAdError(MMRewardVideoAd ad, MMAdError error) {
                    AppLog.log(StringDecoder.decode(new byte[]{}, ""));
                    // A display error clears both flags but posts no reset.
                    loaded = false;
                    showing = false;
                    ConfigManager.reportEvent(adId, 2, error.toString());
                    if (callback != null) {
                        mainHandler.post(() -> notifyError(error));
                    }
                }

                private void notifyError(MMAdError error) {
                    callback.onError(error.errorCode, error.errorMessage);
                }

                @Override
                public void onAdVideoComplete(MMRewardVideoAd ad) {
                    AppLog.log(StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onAdClosed(MMRewardVideoAd ad) {
                    AppLog.log(StringDecoder.decode(new byte[]{}, ""));
                    showing = false;
                    loaded = false;
                    // The flags are cleared at once. The base reset runs later on mainHandler.
                    mainHandler.post(this::resetAfterClose);
                    ConfigManager.reportEventSimple(adId, 5);
                    if (callback != null) {
                        mainHandler.post(this::notifyClosed);
                    }
                }

                private void resetAfterClose() {
                    reset();
                }

                private void notifyClosed() {
                    callback.onClose();
                }

                @Override
                public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {
                    AppLog.log(StringDecoder.decode(new byte[]{}, ""));
                    loaded = false;
                    mainHandler.post(this::resetAfterReward);
                    // The reward is passed on directly instead of being posted to mainHandler.
                    App.getInstance().onReward(0);
                    ConfigManager.fetchConfig();
                }

                private void resetAfterReward() {
                    reset();
                }

                @Override
                public void onAdVideoSkipped(MMRewardVideoAd ad) {
                    AppLog.log(StringDecoder.decode(new byte[]{}, ""));
                    loaded = false;
                    mainHandler.post(this::resetAfterSkip);
                }

                private void resetAfterSkip() {
                    reset();
                }
            });
            rewardVideoAd.showAd(AdManager.getInstance().getActivity());
            // Set right after requesting display, so showing is already true before onAdShown
            // arrives.
            showing = true;
        } else {
            loadAd(true, cb);
        }
    }

    @Override
    protected void loadAd(boolean showWhenLoaded, AdCallback cb) {
        AppLog.log(StringDecoder.decode(new byte[]{}, "") + slotKey + StringDecoder.decode(new byte[]{}, "") + adId);
        long now = System.currentTimeMillis();
        // A load that has been pending longer than the interval is treated as stale
        if (now - lastLoadTime > minIntervalMillis) {
            // A request started longer ago than minIntervalMillis drops from 1 to 0, so a new
            // request starts. A call within the interval falls into the merge below.
            loadState = 0;
        }
        if (loadState == 1) {
            AppLog.log(StringDecoder.decode(new byte[]{}, ""));
            // OR keeps a pending show. A later preload with false cannot cancel it, and a later
            // show call upgrades an earlier preload.
            showOnLoad |= showWhenLoaded;
            return;
        }
        lastLoadTime = now;
        showOnLoad = showWhenLoaded;
        if (rewardVideoAd != null) {
            // The previous ad is released before being replaced.
            rewardVideoAd.destroy();
            rewardVideoAd = null;
        }
        DisplayMetrics dm = AdManager.getInstance().getActivity().getResources().getDisplayMetrics();
        // Pixels become density-independent units; for example, 1080 px at density 3.0 gives 360,
        // and the int cast truncates.
        int w = (int) (dm.widthPixels / dm.density);
        int h = (int) (dm.heightPixels / dm.density);
        MMAdConfig config = new MMAdConfig();
        config.supportDeeplink = true;
        config.imageWidth = w;
        config.imageHeight = h;
        config.viewWidth = w;
        config.viewHeight = h;
        config.rewardCount = 200;
        config.rewardName = StringDecoder.decode(new byte[]{}, "");
        config.userId = ConfigManager.configCache;
        config.setRewardVideoActivity(AdManager.getInstance().getActivity());
        // Set before load starts, so calls made meanwhile are merged instead of starting a second
        // request.
        loadState = 1;
        rewardVideo = new MMAdRewardVideo(AdManager.getInstance().getActivity(), adId);
        rewardVideo.onCreate();
        rewardVideo.load(config, new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                AppLog.log(StringDecoder.decode(new byte[]{}, ""));
                loadState = 2;
                rewardVideoAd = ad;
                loaded = true;
                loadedTime = System.currentTimeMillis();
                ConfigManager.reportEventSimple(adId, 1);
                // With a pending show, the callback stored by show is used, which may come from a
                // later merged call. A plain preload reports to this call's cb.
                AdCallback waiting = showOnLoad ? callback : cb;
                if (waiting != null) {
                    mainHandler.post(() -> waiting.onLoaded());
                }
                if (showOnLoad) {
                    // show runs again, and with rewardVideoAd now set it takes the display branch
                    // if isReady holds.
                    mainHandler.post(() -> show(waiting));
                }
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                AppLog.log(StringDecoder.decode(new byte[]{}, "") + error);
                // Any state other than 1 lets the next loadAd start a fresh request at once,
                // without waiting for the interval.
                loadState = 3;
                loaded = false;
                ConfigManager.reportEvent(adId, 2, error.toString());
                AdCallback waiting = showOnLoad ? callback : cb;
                if (waiting != null) {
                    mainHandler.post(() -> waiting.onError(error.errorCode, error.errorMessage));
                }
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        showing = false;
        // Returning to 0 lets the next loadAd start a request even within the interval.
        loadState = 0;
    }
}
