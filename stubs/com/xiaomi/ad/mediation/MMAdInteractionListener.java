package com.xiaomi.ad.mediation;

/** Stand-in for the ad mediation SDK (an ad service, not rebuilt): what a shown ad tells. */
public interface MMAdInteractionListener {
    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdError(MMAdError error);
}
