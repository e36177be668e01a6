package com.xiaomi.ad.mediation.template;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdLoader;
import com.xiaomi.ad.mediation.MMContainerAd;

/** Stand-in for the ad mediation SDK (an ad service, not rebuilt): template ads, shown in blue. */
public class MMAdTemplate extends MMAdLoader<MMContainerAd> {
    public MMAdTemplate(Context context, String adId) {
        super(context, adId);
    }

    @Override
    protected MMContainerAd create(MMAdConfig config) {
        return new MMContainerAd(config, 0xFF1565C0);
    }
}
