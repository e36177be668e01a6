/*
 * Container template slot: loadAd picks the SDK template loader and leaves configuration, loading
 * and showing to AdBase's container path.
 */
package com.jaltalor.ad;

import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.template.MMAdTemplate;

/** A template ad shown in its container. */
public class TemplateAdSlot2 extends AdBase {

    public TemplateAdSlot2(String slotKey, String adId, long expireTime, FrameLayout container) {
        this.slotKey = slotKey;
        this.adId = adId;
        this.expireMillis = expireTime;
        this.container = container;
    }

    @Override
    protected void loadAd(boolean showWhenLoaded, AdCallback cb) {
        loadContainerAd(new MMAdTemplate(AdManager.getInstance().getActivity(), adId), showWhenLoaded, cb);
    }
}
