package com.jaltalor.ad;

import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMContainerAd;
import com.xiaomi.ad.mediation.banner.MMAdBanner;

/** A banner ad shown in its container. */
public class MiBannerAd extends AdBase {

    private MMContainerAd bannerAd;

    public MiBannerAd(String slotKey, String adId, long expireTime, FrameLayout container) {
        this.slotKey = slotKey;
        this.adId = adId;
        this.expireMillis = expireTime;
        this.container = container;
    }

    @Override
    protected void showLoaded() {
        bannerAd.showAd(this);
    }

    @Override
    protected void loadAd(boolean showWhenLoaded, AdCallback cb) {
        MMAdConfig config = new MMAdConfig();
        config.setContainer(container);
        load(new MMAdBanner(AdManager.getInstance().getActivity(), adId), config, showWhenLoaded, cb, ad -> bannerAd = ad);
    }
}
