/*
 * Banner slot: it only chooses the SDK banner loader, and AdBase.loadContainerAd places the result
 * in the FrameLayout given to the constructor.
 */
package com.jaltalor.ad;

import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.banner.MMAdBanner;

/** A banner ad shown in its container. */
public class MiBannerAd extends AdBase {

    public MiBannerAd(String slotKey, String adId, long expireTime, FrameLayout container) {
        this.slotKey = slotKey;
        this.adId = adId;
        this.expireMillis = expireTime;
        this.container = container;
    }

    @Override
    protected void loadAd(boolean showWhenLoaded, AdCallback cb) {
        loadContainerAd(new MMAdBanner(AdManager.getInstance().getActivity(), adId), showWhenLoaded, cb);
    }
}
