/*
 * Base of every ad slot: requestAd and show both reach load(), which uses loadState and
 * lastLoadTime to avoid overlapping SDK loads and keeps in showOnLoad whether the answer should
 * also show. The SDK load listener sets loaded and loadedTime and posts the caller's callbacks to
 * mainHandler. The slot is then its own interaction listener, so onAdShown, onAdClicked,
 * onAdClosed and onAdError update showing and loaded and forward to whichever callback show stored
 * last. Subclasses choose the SDK loader in loadAd, and full-screen ones override showLoaded.
 * mainHandler must be set before any load answers, because every callback is posted through it.
 */
package com.jaltalor.ad;

import android.view.ViewGroup;

import com.StringDecoder;
import com.jaltalor.util.AppLog;
import com.jaltalor.util.MainHandler;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdInteractionListener;
import com.xiaomi.ad.mediation.MMAdLoader;
import com.xiaomi.ad.mediation.MMContainerAd;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** An ad slot: one ad id of the mediation SDK, loaded, kept until it expires, shown and hidden. */
public abstract class AdBase implements MMAdInteractionListener {
    /**
     * Shared by all slots; load callbacks and the deferred show run on its looper.
     */
    public static MainHandler mainHandler;
    public static Map<String, Long> lastShownTimes = new HashMap<>();

    public String slotKey;
    public String adId;
    public String adData = "";
    /**
     * Age limit of a loaded ad in ms; isReady treats anything older as not loaded.
     */
    protected long expireMillis;
    /**
     * requestAd ignores a call made within this many ms of the last load, and load treats a
     * pending load older than this as stale.
     */
    protected long minIntervalMillis = 5000L;
    protected AdCallback callback;
    protected boolean loaded;
    protected boolean showing;
    /** 0 idle, 1 loading, 2 loaded, 3 failed. */
    protected int loadState;
    protected long lastLoadTime;
    /**
     * Zero until the first load answers, so isExpired is true before then for any expireMillis
     * below the current epoch time.
     */
    protected long loadedTime;
    /** Whether the pending load shows once it answers, to this slot's callback (a show while it is pending asks this too). */
    protected boolean showOnLoad;
    /** Where a container ad shows; null for a full-screen ad. */
    protected ViewGroup container;
    private MMContainerAd containerAd;

    protected abstract void loadAd(boolean showWhenLoaded, AdCallback cb);

    public void requestAd() {
        AppLog.log(StringDecoder.decode(new byte[]{}, "") + slotKey + StringDecoder.decode(new byte[]{}, "") + adId);
        long now = System.currentTimeMillis();
        // Throttle repeated requests
        if (now - lastLoadTime < minIntervalMillis) {
            AppLog.log(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // A ready slot is left as it is, so a preload never replaces an unexpired ad.
        if (!isReady()) {
            loadState = 0;
            lastLoadTime = now;
            loaded = false;
            // Clearing callback means a preload reports to nobody, and loadAd(false, null) passes
            // no callback either.
            callback = null;
            AppLog.log(StringDecoder.decode(new byte[]{}, ""));
            loadAd(false, null);
        } else {
            AppLog.log(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public boolean isReady() {
        // Also clears loaded once the ad has expired, so later checks stay false until a new load
        // answers.
        if (isExpired()) {
            loaded = false;
        }
        return loaded;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isExpired() {
        // Example: with expireMillis 60000 and loadedTime 1000, the ad counts as expired from time
        // 61001.
        return (System.currentTimeMillis() - loadedTime) > expireMillis;
    }

    /** Takes a container ad out of its container. */
    public void hide() {
        // A full-screen slot has no container, so for it only the flag changes.
        if (container != null) {
            container.removeAllViews();
        }
        showing = false;
    }

    public void reset() {
        loaded = false;
    }

    protected void log(String msg) {
        AppLog.log(msg);
    }

    /** Shows the loaded ad, or loads one and shows it once loaded (RewardVideoAdapter has its own). */
    public void show(AdCallback cb) {
        // Stored before loading, so a load that is already pending reaches this caller: that load
        // answers to callback when showOnLoad is set.
        this.callback = cb;
        if (isReady()) {
            showLoaded();
        } else {
            loadAd(true, cb);
        }
    }

    /** Shows the loaded container ad in its container, with this slot as its listener; a full-screen slot overrides this. */
    protected void showLoaded() {
        containerAd.showAd(this);
    }

    /** Loads a container ad (template, banner) for this slot's container. */
    protected void loadContainerAd(MMAdLoader<MMContainerAd> loader, boolean showWhenLoaded, AdCallback cb) {
        MMAdConfig config = new MMAdConfig();
        config.setContainer(container);
        // keep stores the SDK's ad in containerAd, which showLoaded later uses.
        load(loader, config, showWhenLoaded, cb, ad -> containerAd = ad);
    }

    /**
     * Loads through the SDK unless a load is pending (one pending longer than the interval is stale),
     * which then also shows if asked; keep takes the loaded ad.
     */
    protected <A> void load(MMAdLoader<A> loader, MMAdConfig config, boolean showWhenLoaded, AdCallback cb, Consumer<A> keep) {
        long now = System.currentTimeMillis();
        // Example with the 5000 ms default: a load started 7000 ms ago that is still in state 1 is
        // dropped, and a new one starts.
        if (now - lastLoadTime > minIntervalMillis) {
            loadState = 0;
        }
        // A recent pending load is not started twice. It only gains the show request, which this
        // line can turn on but never off.
        if (loadState == 1) {
            showOnLoad |= showWhenLoaded;
            return;
        }
        lastLoadTime = now;
        // A new load sets showOnLoad outright instead of OR-ing it.
        showOnLoad = showWhenLoaded;
        loadState = 1;
        loader.onCreate();
        loader.load(config, new MMAdLoader.LoadListener<A>() {
            @Override
            public void onAdLoaded(A ad) {
                keep.accept(ad);
                loadState = 2;
                loaded = true;
                loadedTime = System.currentTimeMillis();
                ConfigManager.reportEventSimple(adId, 1);
                // If a show was asked, the callback waiting is the slot's stored one, since show
                // may have replaced it while the load was pending; otherwise it is the caller of
                // this load.
                AdCallback waiting = showOnLoad ? callback : cb;
                if (waiting != null) {
                    mainHandler.post(waiting::onLoaded);
                }
                if (showOnLoad) {
                    // Posted after onLoaded, so the caller hears loaded before show. show then
                    // finds the slot ready, stores waiting as callback again and calls showLoaded.
                    mainHandler.post(() -> show(waiting));
                }
            }

            @Override
            public void onAdLoadError(MMAdError error) {
                loadState = 3;
                loaded = false;
                ConfigManager.reportEvent(adId, 2, error.toString());
                AdCallback waiting = showOnLoad ? callback : cb;
                if (waiting != null) {
                    mainHandler.post(() -> waiting.onError(error.errorCode, error.errorMessage));
                }
            }
        });
    }

    @Override
    public void onAdShown() {
        // A shown ad is spent, so the next show must load a new one.
        loaded = false;
        showing = true;
        ConfigManager.reportEventSimple(adId, 3);
        AdCallback cb = callback;
        if (cb != null) {
            mainHandler.post(cb::onShow);
        }
    }

    @Override
    public void onAdClicked() {
        ConfigManager.reportEventSimple(adId, 4);
        AdCallback cb = callback;
        if (cb != null) {
            mainHandler.post(cb::onClick);
        }
    }

    @Override
    public void onAdClosed() {
        // hide and reset run before onClose is posted, so a show started from onClose finds the
        // slot not ready and loads.
        hide();
        reset();
        ConfigManager.reportEventSimple(adId, 5);
        AdCallback cb = callback;
        if (cb != null) {
            mainHandler.post(cb::onClose);
        }
    }

    @Override
    public void onAdError(MMAdError error) {
        // An error while showing also ends the showing state and spends the ad.
        loaded = false;
        showing = false;
        ConfigManager.reportEvent(adId, 2, error.toString());
        AdCallback cb = callback;
        if (cb != null) {
            mainHandler.post(() -> cb.onError(error.errorCode, error.errorMessage));
        }
    }
}
