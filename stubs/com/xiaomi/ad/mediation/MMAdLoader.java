package com.xiaomi.ad.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.function.Consumer;

/**
 * Stand-in for the ad mediation SDK (an ad service, not rebuilt): loads one ad id.
 * A load answers on the main thread: loaded, or an MMAdError when the ad id is empty.
 */
public abstract class MMAdLoader<A> {
    public interface LoadListener<A> {
        void onAdLoaded(A ad);

        void onAdLoadError(MMAdError error);
    }

    protected final Context context;
    protected final String adId;

    protected MMAdLoader(Context context, String adId) {
        this.context = context;
        this.adId = adId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, LoadListener<A> listener) {
        answer(config, listener::onAdLoaded, listener::onAdLoadError);
    }

    protected void answer(MMAdConfig config, Consumer<A> loaded, Consumer<MMAdError> failed) {
        // Answers on the next main-looper turn with no network request; only an empty ad id fails,
        // with code -100.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adId)) {
                failed.accept(new MMAdError(-100, "no ad id"));
            } else {
                loaded.accept(create(config));
            }
        });
    }

    protected abstract A create(MMAdConfig config);
}
