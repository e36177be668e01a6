package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

/** Stand-in for the ad mediation SDK (an ad service, not rebuilt): what an ad load is asked for. */
public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public int rewardCount;
    public String rewardName;
    public String userId;
    ViewGroup container;

    /** A stand-in video needs no activity to play in. */
    public void setRewardVideoActivity(Activity activity) {
    }

    /** Where a container ad (template, banner) shows. */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }
}
