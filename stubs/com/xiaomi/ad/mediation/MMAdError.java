package com.xiaomi.ad.mediation;

/** Stand-in for the ad mediation SDK (an ad service, not rebuilt): why a load or show failed. */
public class MMAdError {
    public final int errorCode;
    public final String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMessage;
    }
}
