package com.xiaomi.ad.mediation.rewardvideoad;

/** Stand-in for the ad mediation SDK (an ad service, not rebuilt): the reward a video paid. */
public class MMAdReward {
}
