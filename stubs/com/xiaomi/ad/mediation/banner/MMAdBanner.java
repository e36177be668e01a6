package com.xiaomi.ad.mediation.banner;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdLoader;
import com.xiaomi.ad.mediation.MMContainerAd;

/** Stand-in for the ad mediation SDK (an ad service, not rebuilt): banner ads, shown in green. */
public class MMAdBanner extends MMAdLoader<MMContainerAd> {
    public MMAdBanner(Context context, String adId) {
        super(context, adId);
    }

    @Override
    protected MMContainerAd create(MMAdConfig config) {
        // Every load yields a green placeholder, never a fill failure.
        return new MMContainerAd(config, 0xFF2E7D32);
    }
}
