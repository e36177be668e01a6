/*
 * Builds a table of ad slots keyed by ad unit ID and a table of rule groups keyed by ad-type key,
 * then picks, preloads and shows slots from them through a single shared instance. loadAds fills
 * both tables from a saved or fetched AdConfig. showAdWithCallback rotates a group's unit IDs by a
 * persisted counter, appends cross-type fallback IDs, and then either shows the first ready slot
 * while preloading the rest through showSequence, or walks the list one slot at a time through
 * showChain. The config-flag handlers, the timer hooks and onPageChanged decide when showAd runs,
 * and pendingAction holds one follow-up that processPendingAction runs when a chain ends. attach
 * must run before loadAds, because loadAds reads preview_container from rootView.
 */
package com.jaltalor.ad;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import app.res.R;
import com.StringDecoder;
import com.petterp.floatingx.assist.FxGravity;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.util.AppLog;
import com.jaltalor.util.DeviceUtils;
import com.jaltalor.util.MainHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdManager {

    private Activity activity;
    /**
     * Unit IDs in use. It starts as a default AdSlots and is replaced by the checked list from a
     * valid config; every slot and rule below reads its IDs from here.
     */
    private AdConfig.AdSlots adState;
    private boolean initialized;
    /**
     * Maps an ad-type key to its groups. In each group, [0] holds the primary unit IDs, which are
     * rotated, and [1] holds cross-type IDs, which are appended as fallbacks and hidden before a
     * show. showAd always uses group 1.
     */
    private Map<String, String[][][]> slotRules;
    /**
     * Maps a unit ID to its slot and is rebuilt by loadAds. If two adState IDs are equal, the
     * later put replaces the earlier slot.
     */
    private Map<String, AdBase> slotMap;
    /**
     * Recomputed by onPageChanged as c14 + 1, so the constructor's 3 only matters until the first
     * page change.
     */
    private int cycleSize;
    private String separator;
    /**
     * A single queued follow-up. A new value overwrites the old one, and processPendingAction
     * matches it by substring and then clears it.
     */
    private String pendingAction;
    /**
     * Only used by checkAndShowAds as an interval of maxRetries + 1, which is 3 with this default.
     */
    private int maxRetries = 2;
    private View rootView;
    private FrameLayout adContainer;
    private FrameLayout navAdContainer;
    private FrameLayout topAdsContainer;
    private FrameLayout customToolbarView;
    /**
     * Counts the reward shows triggered by incrementCounter(); onPageChanged resets it to 0 once a
     * cycle completes.
     */
    private int adCounter;

    private static AdManager instance;
    /**
     * Created together with the singleton and used by the delayed tasks in this class. Slots post
     * through AdBase.mainHandler instead.
     */
    private static MainHandler mainHandler;

    private int splashTimeBase = 0;
    private int marginLeftTop = 170;
    /**
     * Maps index 0..3 to the top, bottom, left and right margins, converted from dp to px. Any
     * other index gives the px value of 0 dp. For example, index 0 converts the 60 dp top margin.
     */
    public int getMarginX(int index) {
        switch(index){
            case 0:
                return DeviceUtils.dpToPx(App.getInstance(),marginTop);
            case 1:
                return DeviceUtils.dpToPx(App.getInstance(),marginBottom);
            case 2:
                return DeviceUtils.dpToPx(App.getInstance(),marginLeft);
            case 3:
                return DeviceUtils.dpToPx(App.getInstance(),marginRight);
                default:
                    return DeviceUtils.dpToPx(App.getInstance(),0);
        }
    }

    /**
     * FloatingX gravity, returned by getGravity and read alongside the getMarginX values.
     */
    private FxGravity gravity = FxGravity. RIGHT_OR_TOP;
    public FxGravity getGravity() {return  gravity;}
    private int marginTop = 60;
    private int marginBottom = 0;
    private int marginLeft = 0;
    private int marginRight = 0;

    private int flagSuffix = 0;

    private int marginSize = 200;

    private FxGravity secondaryGravity = FxGravity.LEFT_OR_TOP;
    public FxGravity getSecondaryGravity(){return secondaryGravity;}
    private int marginLeftTop2 = 170;
    /**
     * The index order differs from getMarginX: 0 is marginLeftTop2 (170 dp) and 1..3 are offsetX,
     * offsetY and offsetZ, each converted dp to px. Any other index gives the px value of 0 dp.
     */
    public int getSecondaryMargin(int index) {
        switch(index){
            case 0:
                return DeviceUtils.dpToPx(App.getInstance(),marginLeftTop2);
            case 1:
                return DeviceUtils.dpToPx(App.getInstance(),offsetX);
            case 2:
                return DeviceUtils.dpToPx(App.getInstance(),offsetY);
            case 3:
                return DeviceUtils.dpToPx(App.getInstance(),offsetZ);
                default:
                    return DeviceUtils.dpToPx(App.getInstance(),0);
        }
    }
    private int offsetX = 0;
    private int offsetY =0;
    private int offsetZ = 0;

    /**
     * Creates the instance and its main-looper handler once, under the class lock; later calls
     * return the same object.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                    mainHandler = new MainHandler(Looper.getMainLooper());
                }
            }
        }
        return instance;
    }

    /**
     * Sets the static handler that slots post through, and the activity. It sets no rootView and
     * loads nothing, so attach is still needed before loadAds.
     */
    public void init(Activity activity) {
        AdBase.mainHandler = new MainHandler(Looper.getMainLooper());
        this.activity = activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Containers are looked up before loadAds because each slot captures its container when it is
     * built. If loadAds returns early because the config is unchanged, the existing slots keep the
     * containers from the earlier attach.
     */
    public void attach(Activity activity, View rootView) {
        AdBase.mainHandler = new MainHandler(Looper.getMainLooper());
        this.activity = activity;
        this.rootView = rootView;
        this.adContainer = rootView.findViewById(R.id.ad_container);
        this.navAdContainer = rootView.findViewById(R.id.nav_ad_container);
        this.topAdsContainer = rootView.findViewById(R.id.top_ads_container);
        this.customToolbarView = rootView.findViewById(R.id.custom_toolbar_view);

        loadAds();

    }

    /**
     * Starts uninitialized with empty tables, so the first loadAds always builds slots.
     */
    public AdManager() {
        this.adState = new AdConfig.AdSlots();
        this.initialized = false;
        this.slotRules = new HashMap<>();
        this.slotMap = new HashMap<>();
        this.cycleSize = 3;
        this.separator = StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Without an activity nothing is built, and later show calls find no rules.
     */
    public void loadAds() {
        if (activity == null) {
            AppLog.warn(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        // A saved config that parses and is marked valid takes priority over the one held by
        // ConfigManager.
        String savedConfig = DeviceUtils.readConfig();
        AdConfig adConfig = ConfigManager.configResponse;

        if (!TextUtils.isEmpty(savedConfig)) {
            AdConfig parsedConfig = DeviceUtils.fromJson(savedConfig, AdConfig.class);
            if (parsedConfig != null && parsedConfig.valid) {
                AppLog.warn(StringDecoder.decode(new byte[]{}, ""));
                adConfig = parsedConfig;
            }
        }

        // If neither config is valid, adState keeps its previous value and the slots are rebuilt
        // from it.
        if (adConfig != null && adConfig.valid) {
            // Skips the rebuild only when slots already exist for an identical unit list, so
            // repeated attach calls do not recreate ad objects.
            if (initialized && adState.isEqual(adConfig.adlist)) {
                AppLog.warn(StringDecoder.decode(new byte[]{}, ""));
                return;
            }
            this.adState = adConfig.adlist.check();
        }

        AppLog.warn(StringDecoder.decode(new byte[]{}, ""));

        // Rules are built first because they copy IDs from the adState just chosen. The old slots
        // are then dropped before new ones are created.
        initRules();
        this.slotMap.clear();

        // These two slots use fixed template IDs rather than config IDs, and render into the nav
        // container.
        TemplateAdSlot2 adSlot1 = new TemplateAdSlot2(ConfigKeys.keyFieldO, StringConstants.TEMPLATE_ID_1, 300000L, navAdContainer);
        slotMap.put(StringConstants.TEMPLATE_ID_1, adSlot1);

        TemplateAdSlot2 adSlot2 = new TemplateAdSlot2(ConfigKeys.keyFieldO, StringConstants.TEMPLATE_ID_2, 300000L, navAdContainer);
        slotMap.put(StringConstants.TEMPLATE_ID_2, adSlot2);

        RewardVideoAdapter adSlot3 = new RewardVideoAdapter(ConfigKeys.eventShowSplashKey, adState.jl1, 300000L);
        slotMap.put(adState.jl1, adSlot3);

        RewardVideoAdapter adSlot4 = new RewardVideoAdapter(ConfigKeys.eventShowSplashKey, adState.jl2, 300000L);
        slotMap.put(adState.jl2, adSlot4);

        MiBannerAd adSlot5 = new MiBannerAd(ConfigKeys.keyFieldM, adState.zbn1, 300000L, adContainer);
        slotMap.put(adState.zbn1, adSlot5);

        MiBannerAd adSlot6 = new MiBannerAd(ConfigKeys.keyFieldM, adState.zbn2, 300000L, adContainer);
        slotMap.put(adState.zbn2, adSlot6);

        // Seeds the rotation counter for this type with a value from 0 to 99. For example, with
        // millis ending in 47 and two IDs, rotateIds uses offset 47 % 2 = 1, so the second banner
        // is tried first.
        ConfigManager.setCounter(ConfigKeys.keyFieldM + ConfigKeys.keyFieldS, (int)(System.currentTimeMillis() % 100));


        FrameLayout previewContainer = rootView.findViewById(R.id.preview_container);
        // Template slots take both the top container and the preview container.
        TemplateAdSlot adSlot7 = new TemplateAdSlot(ConfigKeys.keyFieldQ, adState.ysdt1,
                300000L, topAdsContainer, previewContainer);
        slotMap.put(adState.ysdt1, adSlot7);

        TemplateAdSlot adSlot8 = new TemplateAdSlot(ConfigKeys.keyFieldQ, adState.ysdt2,
                300000L, topAdsContainer, previewContainer);
        slotMap.put(adState.ysdt2, adSlot8);

        TemplateAdSlot adSlot9 = new TemplateAdSlot(ConfigKeys.keyFieldQ, adState.ysdt3,
                300000L, topAdsContainer, previewContainer);
        slotMap.put(adState.ysdt3, adSlot9);

        ConfigManager.setCounter(ConfigKeys.keyFieldQ+ ConfigKeys.keyFieldS, (int)(System.currentTimeMillis() % 100));

        // Interstitials under the ad key receive true as the last argument, while the keyFieldR
        // ones further down receive false.
        InterstitialAdWrapper adSlot10 = new InterstitialAdWrapper(ConfigKeys.eventShowAdKey, adState.qp1, 300000L, true);
        slotMap.put(adState.qp1, adSlot10);

        InterstitialAdWrapper adSlot11 = new InterstitialAdWrapper(ConfigKeys.eventShowAdKey, adState.qp2, 300000L, true);
        slotMap.put(adState.qp2, adSlot11);

        ConfigManager.setCounter(ConfigKeys.eventShowAdKey + ConfigKeys.keyFieldS, (int)(System.currentTimeMillis() % 100));

        // r
        InterstitialAdWrapper adSlot12 = new InterstitialAdWrapper(ConfigKeys.keyFieldR, adState.bp1, 300000L, false);
        slotMap.put(adState.bp1, adSlot12);

        InterstitialAdWrapper adSlot13 = new InterstitialAdWrapper(ConfigKeys.keyFieldR, adState.bp2, 300000L, false);
        slotMap.put(adState.bp2, adSlot13);

        InterstitialAdWrapper adSlot14 = new InterstitialAdWrapper(ConfigKeys.keyFieldR, adState.bp3, 300000L, false);
        slotMap.put(adState.bp3, adSlot14);

        InterstitialAdWrapper adSlot15 = new InterstitialAdWrapper(ConfigKeys.keyFieldR, adState.bp4, 300000L, false);
        slotMap.put(adState.bp4, adSlot15);

        ConfigManager.setCounter(ConfigKeys.keyFieldR + ConfigKeys.keyFieldS, (int)(System.currentTimeMillis() % 100));

        initialized = true;
    }

    /**
     * Each type gets two groups. The splash and ad types cross-fall back to each other, keyFieldR
     * falls back to the ysdt units, and O and M have an empty group 0, so showing them at index 0
     * returns false.
     */
    private void initRules() {
        AppLog.warn(StringDecoder.decode(new byte[]{}, "") + adState.toString());

        // o
        String[][][] rulesO = new String[][][]{
                {new String[0], new String[0]},
                {new String[]{StringConstants.TEMPLATE_ID_1, StringConstants.TEMPLATE_ID_2}, new String[0]}
        };

        // splash
        String[][][] rulesSplash = new String[][][]{
                {new String[]{adState.jl1, adState.jl2}, new String[0]},
                {new String[]{adState.jl1, adState.jl2}, new String[]{adState.qp1, adState.qp2}}
        };


        String[][][] rulesAd = new String[][][]{
                {new String[]{adState.qp1, adState.qp2}, new String[0]},
                {new String[]{adState.qp1, adState.qp2}, new String[]{adState.jl1, adState.jl2}}
        };

        // m
        String[][][] rulesM = new String[][][]{
                {new String[0], new String[0]},
                {new String[]{adState.zbn1, adState.zbn2}, new String[0]}
        };

        // q
        String[][][] rulesQ = new String[][][]{
                {new String[]{adState.ysdt1, adState.ysdt2, adState.ysdt3}, new String[0]},
                {new String[]{adState.ysdt1, adState.ysdt2, adState.ysdt3}, new String[0]}
        };

        // r
        String[][][] rulesR = new String[][][]{
                {new String[]{adState.bp1, adState.bp2, adState.bp3, adState.bp4}, new String[0]},
                {new String[]{adState.bp1, adState.bp2, adState.bp3, adState.bp4}, new String[]{adState.ysdt1, adState.ysdt2, adState.ysdt3}}
        };

        // Cleared first so that a reload never leaves rules from an older adState.
        slotRules.clear();
        slotRules.put(ConfigKeys.keyFieldO, rulesO);
        slotRules.put(ConfigKeys.keyFieldM, rulesM);
        slotRules.put(ConfigKeys.keyFieldQ, rulesQ);
        slotRules.put(ConfigKeys.eventShowSplashKey, rulesSplash);
        slotRules.put(ConfigKeys.keyFieldR, rulesR);
        slotRules.put(ConfigKeys.eventShowAdKey, rulesAd);
    }

    /**
     * Returns true when at least one unit in splash group 0 is ready. As a side effect, it calls
     * requestAd on every unit that is not ready.
     */
    public boolean isAdShowing() {
        if (!slotRules.containsKey(ConfigKeys.eventShowSplashKey)) {
            return false;
        }

        String[][][] rules = slotRules.get(ConfigKeys.eventShowSplashKey);
        if (rules == null) return false;
        boolean hasShowing = false;
        for (String adId : rules[0][0]) {
            if (slotMap.containsKey(adId)) {
                AdBase slot = slotMap.get(adId);
                if (slot != null) {
                    if (slot.isReady()) hasShowing = true;
                    else slot.requestAd();
                }
            }
        }
        return hasShowing;
    }

    public void showSplashAd() {
        AppLog.info(StringDecoder.decode(new byte[]{}, ""));
        showAd(ConfigKeys.eventShowSplashKey);
    }

    /**
     * The index must be 0 or more, since a negative index throws. It returns true once the checks
     * pass, even if every slot was already ready and nothing was requested. The counter read here
     * is not used.
     */
    public boolean preloadAd(String adKey, int index) {
        AppLog.info(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), adKey, index));
        ConfigManager.getCounter(adKey + ConfigKeys.keyFieldS);
        if (!slotRules.containsKey(adKey)) {
            AppLog.warn(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), adKey));
            return false;
        }
        String[][][] rules = slotRules.get(adKey);
        if (rules == null || rules.length == 0) {
            AppLog.warn(StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        String[][] firstRules = rules[0];
        if (firstRules.length == 0) {
            AppLog.warn(StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        // An index past the last group is rejected; for example, there are 2 groups, so index 2
        // returns false.
        if (index >= rules.length) {
            AppLog.info(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), rules.length, index));
            return false;
        }
        // request every slot of the chosen group that has nothing loaded yet
        for (String adId : rules[index][0]) {
            if (slotMap.containsKey(adId)) {
                AdBase slot = slotMap.get(adId);
                if (slot != null && !slot.isReady()) {
                    slot.requestAd();
                }
            }
        }
        return true;
    }

    /**
     * Hides every showing slot of every type, and is used before startRepeatingTasks schedules new
     * work.
     */
    public void pauseAll() {
        AppLog.warn(StringDecoder.decode(new byte[]{}, ""));
        for (String key : slotMap.keySet()) {
            AdBase slot = slotMap.get(key);
            if (slot != null && slot.isShowing()) {
                AppLog.warn(StringDecoder.decode(new byte[]{}, "") + slot.slotKey);
                slot.hide();
            }
        }
    }

    /**
     * Matches on slot.slotKey, the type key given to the slot's constructor, not on the map key.
     * It therefore hides every showing slot of that type.
     */
    public void closeAd(String adKey) {
        AppLog.info(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), adKey));
        if (TextUtils.isEmpty(adKey)) return;

        for (String key : slotMap.keySet()) {
            AdBase slot = slotMap.get(key);
            if (slot != null && slot.slotKey != null && slot.slotKey.equals(adKey)) {
                AppLog.info(StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + slot.slotKey);
                if (slot.isShowing()) {
                    slot.hide();
                }
            }
        }
    }

    /**
     * Matches a slotKey formed by concatenating the type key and the index.
     */
    public void closeAdAt(String adKey, int index) {
        AppLog.info(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), adKey, index));
        if (TextUtils.isEmpty(adKey)) return;

        for (String key : slotMap.keySet()) {
            AdBase slot = slotMap.get(key);
            if (slot != null && slot.slotKey.equals(adKey + index) && slot.isShowing()) {
                slot.hide();
            }
        }
    }

    /**
     * Always uses group 1, the one that carries the cross-type fallbacks.
     */
    public boolean showAd(String adKey) {
        AppLog.info(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), adKey));
        return showAdWithCallback(adKey, 1, null);
    }

    public boolean showAdWithCallback(String adKey, int index, AdCallback callback) {
        AppLog.info(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), adKey, index));
        // Read before the validation checks, but only incremented once a non-empty list has been
        // built, so rejected calls do not advance the rotation.
        int showIndex = ConfigManager.getCounter(adKey + ConfigKeys.keyFieldS);
        if (!slotRules.containsKey(adKey)) {
            AppLog.warn(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), adKey));
            return false;
        }
        String[][][] rules = slotRules.get(adKey);
        if (rules == null || rules.length == 0) {
            AppLog.warn(StringDecoder.decode(new byte[]{}, "") + adKey);
            return false;
        }
        if (index >= rules.length) {
            AppLog.info(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), rules.length, index));
            return false;
        }

        List<String> adIdList = new ArrayList<>();
        // Rotation example: with bp1..bp4 and a counter of 5, the offset is 5 % 4 = 1, giving bp2,
        // bp3, bp4, bp1; the increment below then makes the next start bp3.
        Collections.addAll(adIdList, this.rotateIds(rules[index][0], showIndex));
        if (adIdList.isEmpty()) {
            AppLog.warn(StringDecoder.decode(new byte[]{}, "") + adKey);
            return false;
        }

        AppLog.info(StringDecoder.decode(new byte[]{}, "") + adIdList.size());

        // Cross IDs are appended after the rotated primaries without rotation. Any that are
        // currently showing are hidden so they can serve as fallbacks.
        if (rules[index].length > 1 && rules[index][1].length > 0) {
            String[] extraAdIds = rules[index][1];
            if (extraAdIds.length > 0) {
                Collections.addAll(adIdList, extraAdIds);
                AppLog.info(StringDecoder.decode(new byte[]{}, "") + adIdList.size());

                for (String crossAdId : extraAdIds) {
                    if (slotMap.containsKey(crossAdId)) {
                        AdBase slot = slotMap.get(crossAdId);
                        if (slot != null && slot.isShowing()) {
                            slot.hide();
                        }
                    }
                }
            }
        }

        ConfigManager.incrementCounter(adKey + ConfigKeys.keyFieldS);
        AppLog.info(StringDecoder.decode(new byte[]{}, "") + adKey);

        boolean enableRetry = true;

        // For these four types, the first ready slot that is not showing is shown directly with
        // the caller's callback. Every other ID is handed to showSequence for preloading.
        if (ConfigKeys.keyFieldQ.equals(adKey) || ConfigKeys.eventShowAdKey.equals(adKey)
                || ConfigKeys.keyFieldR.equals(adKey) || ConfigKeys.eventShowSplashKey.equals(adKey)) {
            String selectedAdUnitId = "";
            for (String atAdUnitId : adIdList) {
                if (slotMap.containsKey(atAdUnitId)) {
                    AdBase slot = slotMap.get(atAdUnitId);
                    if (slot != null && slot.isReady() && !slot.isShowing()) {
                        // The slot's adId is used below as a slotMap key.
                        selectedAdUnitId = slot.adId;
                        AppLog.info(StringDecoder.decode(new byte[]{}, "") + selectedAdUnitId);
                        break;
                    }
                }
            }
            List<String> remainingAdUnitIds = new ArrayList<>(adIdList);

            if (TextUtils.isEmpty(selectedAdUnitId)) {
                // When nothing is ready, the first ID is left out of the preload because showChain
                // will try it first.
                remainingAdUnitIds.remove(adIdList.get(0));
            } else {
                remainingAdUnitIds.remove(selectedAdUnitId);
            }

            this.showSequence(0, this.joinIds(StringDecoder.decode(new byte[]{}, ""), remainingAdUnitIds));

            if (slotMap.containsKey(selectedAdUnitId)) {
                AdBase slot = slotMap.get(selectedAdUnitId);
                if (slot != null && slot.isReady()) {
                    AppLog.info(StringDecoder.decode(new byte[]{}, "") + selectedAdUnitId);
                    slot.show(callback);
                    return true;
                }
            }

            // Reached when no slot was ready. showChain then starts at index 0 without stepping
            // through the list on error.
            enableRetry = false;
        }

        // Types O and M reach here with retry on, so each failed unit hands off to the next one.
        return this.showChain(0, this.joinIds(StringDecoder.decode(new byte[]{}, ""), adIdList), callback, enableRetry);
    }

    /**
     * Joins ids into one string that showChain and showSequence split back into a list. A null or
     * empty list gives "", which those methods reject. For example, [a, b, c] becomes a, sep, b,
     * sep, c.
     */
    private String joinIds(String separator, List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }

        String actualSeparator = TextUtils.isEmpty(separator) ? StringDecoder.decode(new byte[]{}, "") : separator;
        int size = ids.size();

        StringBuilder result = new StringBuilder();

        for (int i = 0; i < size; i++) {
            String id = ids.get(i);
            result.append(id);

            if (i < size - 1) {
                result.append(actualSeparator);
            }
        }

        return result.toString();
    }

    /**
     * Returns true once a show has started; the outcome arrives later through the wrapping
     * callback. It returns false with no callback when the index is past the end or the ID has no
     * slot.
     */
    private boolean showChain(int index, String adIdRules, AdCallback callback, boolean enableRetry) {
        AppLog.info(StringDecoder.decode(new byte[]{}, "") + index + StringDecoder.decode(new byte[]{}, "") + adIdRules);
        if (adIdRules == null || adIdRules.isEmpty()) {
            AppLog.warn(StringDecoder.decode(new byte[]{}, ""));
            return false;
        }

        List<String> adIds = Arrays.asList(adIdRules.split(StringDecoder.decode(new byte[]{}, "")));
        String currentAdId;

        if (index < adIds.size()) {
            currentAdId = adIds.get(index);
            if (currentAdId == null) {
                AppLog.warn(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
        } else {
            return false;
        }

        AdBase slot = slotMap.get(currentAdId);
        if (slot == null) {
            AppLog.warn(StringDecoder.decode(new byte[]{}, ""));
            return false;
        }

        slot.show(new AdCallback() {
            @Override
            public void onShow() {
                AppLog.info(StringDecoder.decode(new byte[]{}, "") + slot.slotKey + StringDecoder.decode(new byte[]{}, "") + slot.adId);
                // Reports event code 4 for a show and code 3 for a fail before forwarding to the
                // caller.
                ConfigManager.reportEventBasic(slot.slotKey, 4);
                if (callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public void onClick() {
                AppLog.info(StringDecoder.decode(new byte[]{}, "") + slot.slotKey + StringDecoder.decode(new byte[]{}, "") + slot.adId);
                if (callback != null) {
                    callback.onClick();
                }
            }

            @Override
            public void onClose() {
                AppLog.info(StringDecoder.decode(new byte[]{}, "") + slot.slotKey + StringDecoder.decode(new byte[]{}, "") + slot.adId + StringDecoder.decode(new byte[]{}, "") + slot.adData);
                // Every closed type except O raises a floating event carrying the slot's adData.
                if (!ConfigKeys.keyFieldO.equals(slot.slotKey)) {
                    ConfigManager.handleFloatingEvent(slot.slotKey, 1, "", slot.adData);
                }
                if (callback != null) {
                    callback.onClose();
                }
            }

            @Override
            public void onFail() {
                AppLog.info(StringDecoder.decode(new byte[]{}, "") + slot.slotKey + StringDecoder.decode(new byte[]{}, "") + slot.adId);
                ConfigManager.reportEventBasic(slot.slotKey, 3);
                if (callback != null) {
                    callback.onFail();
                }
            }

            @Override
            public void onError(int code, String msg) {
                AppLog.warn(StringDecoder.decode(new byte[]{}, "") + slot.slotKey + StringDecoder.decode(new byte[]{}, "") + slot.adId + StringDecoder.decode(new byte[]{}, "") + code + StringDecoder.decode(new byte[]{}, "") + msg);
                // With retry on, the next index is tried after 100 ms. For example, with 3 IDs, an
                // error at index 2 gives 3 < 3 as false, so the chain ends: it stamps
                // lastShownTimes, reports code 2, and only when a caller callback exists, posts
                // the pending-action step and forwards onError.
                if (enableRetry) {
                    if (index + 1 < adIds.size()) {
                        AdBase.mainHandler.postDelayed(() -> retryNext(index, adIdRules), 100L);
                    } else {
                        AdBase.lastShownTimes.put(slot.slotKey, System.currentTimeMillis());
                        ConfigManager.reportEventWithTag(slot.slotKey, 2, code + StringDecoder.decode(new byte[]{}, "") + msg);
                        if (callback != null) {
                            AdBase.mainHandler.post(() -> finishChain());
                            callback.onError(code, msg);
                        }
                    }
                } else {
                    // With retry off, the first ready slot in the list is shown with the caller's
                    // callback. If none is ready, only the pending action runs.
                    for (String adId : adIds) {
                        if (slotMap.containsKey(adId)) {
                            AdBase slot = slotMap.get(adId);
                            if (slot != null && slot.isReady()) {
                                slot.show(callback);
                                return;
                            }
                        }
                    }
                    AdBase.mainHandler.post(() -> finishChainDelayed());
                }
            }

            private void retryNext(int index, String adIdRules) {
                showChain(index + 1, adIdRules, callback, enableRetry);
            }

            // Both end-of-chain paths run the queued pending action.
            private void finishChain() {
                processPendingAction();
            }

            private void finishChainDelayed() {
                processPendingAction();
            }
        });
        return true;
    }

    /**
     * Preloads units one after another. It stops with false at the first unit that is already
     * ready, so later units in the list are not loaded by this call.
     */
    private boolean showSequence(int index, String adIdRules) {
        AppLog.info(StringDecoder.decode(new byte[]{}, "") + index + StringDecoder.decode(new byte[]{}, "") + adIdRules);
        if (adIdRules == null || adIdRules.isEmpty()) {
            AppLog.info(StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        List<String> adIds = Arrays.asList(adIdRules.split(StringDecoder.decode(new byte[]{}, "")));
        String currentAdId;
        if (index < adIds.size()) {
            currentAdId = adIds.get(index);
            if (currentAdId == null) {
                AppLog.warn(StringDecoder.decode(new byte[]{}, ""));
                return false;
            }
        } else {
            return false;
        }
        AdBase slot = slotMap.get(currentAdId);
        if (slot == null) {
            AppLog.warn(StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        if (slot.isReady()) {
            AppLog.warn(StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        // The sequence advances only in onError. The other callbacks do nothing, so a successful
        // load ends the sequence, and a failure on the last unit stamps lastShownTimes for its
        // type.
        slot.loadAd(false, new AdCallback() {
            @Override
            public void onError(int code, String msg) {
                AppLog.warn(StringDecoder.decode(new byte[]{}, "") + slot.slotKey + StringDecoder.decode(new byte[]{}, "") + slot.adId + StringDecoder.decode(new byte[]{}, "") + code + StringDecoder.decode(new byte[]{}, "") + msg);
                if (index + 1 < adIds.size()) {
                    AdBase.mainHandler.postDelayed(() -> showNextIndex(index, adIdRules), 100L);
                } else {
                    AdBase.lastShownTimes.put(slot.slotKey, System.currentTimeMillis());
                }
            }

            private void showNextIndex(int index, String adIdRules) {
                showSequence(index + 1, adIdRules);
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onFail() {
            }
        });
        return true;
    }

    /**
     * A negative offset, a null array or an empty array returns the input unchanged. Otherwise a
     * new array starts at offset % length and wraps, so any offset of 0 or more works.
     */
    private String[] rotateIds(String[] unitIds, int offset) {
        AppLog.info(StringDecoder.decode(new byte[]{}, "") + offset);
        AppLog.info(StringDecoder.decode(new byte[]{}, "") + String.join(StringDecoder.decode(new byte[]{}, ""), unitIds));
        if (offset < 0 || unitIds == null || unitIds.length == 0) {
            return unitIds;
        }
        int length = unitIds.length;
        String[] result = new String[length];
        for (int i = 0; i < length; i++) {
            result[i] = unitIds[(i + offset) % length];
        }
        AppLog.info(StringDecoder.decode(new byte[]{}, "") + String.join(StringDecoder.decode(new byte[]{}, ""), result));
        return result;
    }

    public void setPendingAction(String action) {
        pendingAction = action;
        AppLog.info(StringDecoder.decode(new byte[]{}, "") + action);
    }

    /**
     * c09 drives type O. Since the early return needs a zero flag, the body acts only when the
     * flag is non-zero, and it closes O before showing it again.
     */
    public void handleBannerConfig() {
        int bannerFlag = ConfigManager.configResponse.data.c09;
        if (ConfigManager.isValid() && bannerFlag == 0) {
            AppLog.debug(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (bannerFlag != 0) {
            closeAd(ConfigKeys.keyFieldO);
            showAd(ConfigKeys.keyFieldO);
        }
    }

    /**
     * c02 drives the banner type M. It closes K, L and M, then shows M group 1.
     */
    public void handleInterstitialConfig() {
        int interstitialFlag = ConfigManager.configResponse.data.c02;
        if (ConfigManager.isValid() && interstitialFlag == 0) {
            AppLog.debug(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (interstitialFlag != 0) {
            closeAd(ConfigKeys.keyFieldK);
            closeAd(ConfigKeys.keyFieldL);
            closeAd(ConfigKeys.keyFieldM);
            showAd(ConfigKeys.keyFieldM);
        }
    }

    /**
     * Uses c02 as well. After its own closes, it delegates to handleInterstitialConfig, which
     * repeats the closes and shows M; the inner flag check repeats the outer one.
     */
    public void handleRewardConfig() {
        int interstitialFlag = ConfigManager.configResponse.data.c02;
        if (ConfigManager.isValid() && interstitialFlag == 0) {
            AppLog.debug(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (interstitialFlag != 0) {
            closeAd(ConfigKeys.keyFieldK);
            closeAd(ConfigKeys.keyFieldM);
            closeAd(ConfigKeys.keyFieldL);
            if (ConfigManager.configResponse.data.c02 != 0) {
                getInstance().handleInterstitialConfig();
            }
        }
    }

    /**
     * Closes the same three types that the c02 handlers close, without showing anything.
     */
    public void dismissOverlays() {
        closeAd(ConfigKeys.keyFieldK);
        closeAd(ConfigKeys.keyFieldM);
        closeAd(ConfigKeys.keyFieldL);
    }

    /**
     * c04 drives type Q, which is closed and shown again.
     */
    public void handleSplashConfig() {
        int splashFlag = ConfigManager.configResponse.data.c04;
        if (ConfigManager.isValid() && splashFlag == 0) {
            AppLog.debug(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (splashFlag != 0) {
            AppLog.debug(StringDecoder.decode(new byte[]{}, ""));
            closeAd(ConfigKeys.keyFieldQ);
            showAd(ConfigKeys.keyFieldQ);
        }
    }

    /**
     * Besides bumping adCounter, this closes Q and shows keyFieldR whenever c03 is non-zero.
     * adCounter grows even if showAd returns false.
     */
    public void incrementCounter() {
        int rewardFlag = ConfigManager.configResponse.data.c03;
        if (ConfigManager.isValid() && rewardFlag == 0) {
            AppLog.debug(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (rewardFlag != 0) {
            AppLog.debug(StringDecoder.decode(new byte[]{}, ""));
            closeAd(ConfigKeys.keyFieldQ);
            showAd(ConfigKeys.keyFieldR);
            adCounter++;
        }
    }

    /**
     * With c14 = 2, cycleSize is 3. An adCounter of 3 passes (2 * 3 > 0 and 3 % 3 == 0), resets to
     * 0 and shows keyFieldR after 500 ms. With c14 = 0, the product is 0, so only the pending
     * action runs.
     */
    public void onPageChanged() {
        AppLog.warn(StringDecoder.decode(new byte[]{}, ""));
        cycleSize = ConfigManager.configResponse. data.c14+ 1;
        int cycleCount = ConfigManager.configResponse.data.c14;


        if ((cycleCount * adCounter > 0)&& adCounter % cycleSize == 0 ) {
        AppLog.warn( StringDecoder.decode(new byte[]{}, ""));
            adCounter = 0;
            mainHandler.postDelayed(() -> delayedShow(), 500 );
        } else {
            AppLog.warn( StringDecoder.decode(new byte[]{}, "") + pendingAction );
            processPendingAction();
        }
    }

    private void delayedShow() {
        showAd(ConfigKeys.keyFieldR);
    }


    /**
     * Checks R, the ad key, M, Q and P in that order, and the first key found as a substring wins.
     * The action is cleared even when no key matched.
     */
    public void processPendingAction() {
        AppLog.warn( StringDecoder.decode(new byte[]{}, "") + pendingAction );
        if (!TextUtils.isEmpty(this.pendingAction)) {
            if (this.pendingAction.contains(ConfigKeys.keyFieldR)) {
                showAd(ConfigKeys.keyFieldR);
            } else if (this.pendingAction.contains(ConfigKeys.eventShowAdKey)) {
                showAd(ConfigKeys.eventShowAdKey);
            } else if (this.pendingAction.contains(ConfigKeys.keyFieldM)) {
                this.handleInterstitialConfig();
            } else if (this.pendingAction.contains(ConfigKeys.keyFieldQ)) {
                this.handleSplashConfig();
            } else if (this.pendingAction.contains(ConfigKeys.keyFieldP)) {
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).sendMsg(StringDecoder.decode(new byte[]{}, ""));
                }
            }

            this.pendingAction = "";
        }
    }

    /**
     * Increments and reads a launch counter. With a cycle of 1, every count passes, so whenever
     * c11 is non-zero the splash (c13 == 1) or ad type is shown. handleLaunch runs on every path,
     * and only the show path returns true.
     */
    public boolean checkLaunchConfig() {
        ConfigManager.incrementCounter(StringDecoder.decode(new byte[]{}, ""));
        int launchCount = ConfigManager.getCounter(StringDecoder.decode(new byte[]{}, ""));
        if (ConfigManager.configResponse.data.c11 == 0) {
            App.getInstance().handleLaunch(activity);
            return false;
        }
        int launchCycle = 1;
        if (launchCount % launchCycle == 0) {
            if (ConfigManager.configResponse.data.c13 == 1) {
                showAd(ConfigKeys.eventShowSplashKey);
            } else {
                showAd(ConfigKeys.eventShowAdKey);
            }

            App.getInstance().handleLaunch(activity);
            return true;
        }

        App.getInstance().handleLaunch(activity);

        return false;
    }

    /**
     * When c05 is 1, a reward show happens right away, and the reward and banner handlers follow
     * after 5 s. Nothing reschedules this, so it runs once per call.
     */
    public boolean startTimer() {
        AppLog.debug(
                StringDecoder.decode(new byte[]{}, "")
        );

        if (ConfigManager.configResponse.data.c05 == 1) {
            incrementCounter();
        }

        mainHandler.postDelayed(() -> {
            runPeriodicTask();
        }, 5000);

        return true;
    }

    private void runPeriodicTask() {
        handleRewardConfig();
        handleBannerConfig();
    }

    /**
     * Hides everything that is showing, then after 1 s runs the same sequence that startTimer
     * spreads over two steps. It runs once per call.
     */
    public boolean startRepeatingTasks() {
        AppLog.debug(StringDecoder.decode(new byte[]{}, ""));
        pauseAll();
        mainHandler.postDelayed(() -> {
            runDelayedTasks();
        }, 1000);

        return true;
    }

    private void runDelayedTasks() {
        if (ConfigManager.configResponse.data.c05 == 1) {
            incrementCounter();
        }

        handleRewardConfig();
        handleBannerConfig();
    }

    /**
     * Interval 3. An automatic call increments the counter first; a manual call tests count + 1
     * without incrementing and only increments on a miss. For example, with the counter at 2, an
     * automatic call makes it 3, 3 % 3 == 0, and the ad type is shown; a manual call returns true
     * without showing or incrementing.
     */
    public boolean checkAndShowAds(boolean isManualTrigger) {
        // Check if the ad display requirements are met
        if (!isManualTrigger) {
            ConfigManager.incrementCounter(ConfigKeys.eventShowAdKey + ConfigKeys.keyFieldT);
        }

        // With an invalid config the cadence is skipped: automatic calls always show and manual
        // calls always return true.
        if (ConfigManager.isValid()) {
            int showInterval = maxRetries + 1;

            // Zero only if maxRetries is -1, which would otherwise make the modulo below divide by
            // zero.
            if (showInterval == 0) {
                AppLog.debug(
                        StringDecoder.decode(new byte[]{}, "")
                );
                return false;
            }

            int currentCount = ConfigManager.getCounter(ConfigKeys.eventShowAdKey + ConfigKeys.keyFieldT);

            if (isManualTrigger) {
                currentCount += 1;
            }

            if (currentCount * showInterval > 0 && currentCount % showInterval == 0) {
                AppLog.warn(
                        StringDecoder.decode(new byte[]{}, "")  + currentCount + StringDecoder.decode(new byte[]{}, "")  + showInterval + StringDecoder.decode(new byte[]{}, "")
                );
            } else {
                AppLog.debug(
                        StringDecoder.decode(new byte[]{}, "")  + currentCount + StringDecoder.decode(new byte[]{}, "")  + showInterval + StringDecoder.decode(new byte[]{}, "")  + (currentCount % showInterval)
                );

                if (isManualTrigger) {
                    ConfigManager.incrementCounter(ConfigKeys.eventShowAdKey + ConfigKeys.keyFieldT);
                }

                return false;
            }
        }

        if (isManualTrigger) {
            return true;
        }

        AppLog.debug(
                StringDecoder.decode(new byte[]{}, "")
        );

        showAd(ConfigKeys.eventShowAdKey);
        return true;
    }
}
