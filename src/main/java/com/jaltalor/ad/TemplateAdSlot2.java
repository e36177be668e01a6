package com.jaltalor.ad;

import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMContainerAd;
import com.xiaomi.ad.mediation.template.MMAdTemplate;

/** A template ad shown in its container. */
public class TemplateAdSlot2 extends AdBase {

    private MMContainerAd templateAd;

    public TemplateAdSlot2(String slotKey, String adId, long expireTime, FrameLayout container) {
        this.slotKey = slotKey;
        this.adId = adId;
        this.expireMillis = expireTime;
        this.container = container;
    }

    @Override
    protected void showLoaded() {
        templateAd.showAd(this);
    }

    @Override
    protected void loadAd(boolean showWhenLoaded, AdCallback cb) {
        MMAdConfig config = new MMAdConfig();
        config.setContainer(container);
        load(new MMAdTemplate(AdManager.getInstance().getActivity(), adId), config, showWhenLoaded, cb, ad -> templateAd = ad);
    }
}
