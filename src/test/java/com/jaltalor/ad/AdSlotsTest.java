/*
 * Robolectric tests that start MainActivity, wait until cfgState is 1, and then drive AdManager
 * and single slots. They check callback order through Recorder, the engine messages collected in
 * UnityPlayer.messages, and the shows counter kept under the show-ad key. Many steps are
 * asynchronous, so tests either poll with waitFor or advance the main looper by a fixed time. Each
 * test begins with a new activity and cleared engine messages.
 */
package com.jaltalor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.res.R;
import com.alibaba.fastjson.JSONObject;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.util.DeviceUtils;
import com.petterp.floatingx.FloatingX;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The ad slots as MainActivity's attached AdManager runs them, with the config from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest extends ProgramTest {
    /**
     * Event and counter key for ad shows; shows() reads its S field.
     */
    private static final String KEY = ConfigKeys.eventShowAdKey;
    private MainActivity activity;
    private AdManager manager;

    /**
     * Records each callback by name in call order, so tests can compare the whole sequence.
     */
    static class Recorder implements AdCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onLoaded() {
            events.add("loaded");
        }

        @Override
        public void onShow() {
            events.add("show");
        }

        @Override
        public void onClick() {
            events.add("click");
        }

        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onFail() {
            events.add("fail");
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error");
        }
    }

    @Before
    public void startWithConfig() throws Exception {
        activity = startActivity();
        // The slots are built from the config, so no test step can run before it arrives.
        waitFor(() -> App.getInstance().getCfgState() == 1);
        manager = AdManager.getInstance();
        // Cleared so that only messages caused by the test itself are compared.
        UnityPlayer.messages.clear();
    }

    private static int shows() {
        return ConfigManager.getCounter(KEY + ConfigKeys.keyFieldS);
    }

    /**
     * Waits for close rather than show, so on return the recorder holds the full sequence.
     */
    private static Recorder showAndClose(AdBase slot) throws Exception {
        Recorder recorder = new Recorder();
        slot.show(recorder);
        waitFor(() -> recorder.events.contains("close"));
        return recorder;
    }

    @Test
    public void slotsFollowTheConfigWithDefaultsForBadIds() throws Exception {
        // Copied so that the equality check after loadAds compares against the earlier map.
        // Because AdBase does not override equals, equality shows that loadAds kept the same slot
        // objects.
        Map<String, AdBase> built = new HashMap<>(slots());
        assertTrue(built.keySet().containsAll(Arrays.asList("J", "K", "Q", "R", "Z", "Y", "B", "C", "D", "E", "S", "T", "U",
                StringConstants.TEMPLATE_ID_1, StringConstants.TEMPLATE_ID_2)));
        manager.loadAds();
        assertEquals(built, slots());

        // A two-character id cannot survive the join and split described in DefaultAdIds, so the
        // slot falls back to JL1 and no JJ slot exists.
        ConfigManager.configResponse.adlist.jl1 = "JJ";
        DeviceUtils.saveConfig(JSONObject.toJSONString(ConfigManager.configResponse));
        manager.loadAds();
        assertTrue(slots().containsKey(DefaultAdIds.JL1));
        assertFalse(slots().containsKey("JJ"));
    }

    @Test
    public void showAdShowsAReadySlotFirst() throws Exception {
        // Preloading J makes it ready, so showAdWithCallback shows it at once and the recorder
        // gets no loaded event.
        slots().get("J").requestAd();
        waitFor(() -> slots().get("J").isReady());
        Recorder recorder = new Recorder();
        assertTrue(manager.showAdWithCallback(KEY, 1, recorder));
        waitFor(() -> recorder.events.contains("close"));
        assertEquals(Arrays.asList("show", "close"), recorder.events);
        // Closing J pays out, and the engine receives reward:0.
        assertEquals(Arrays.asList("reward:0"), UnityPlayer.messages);
    }

    @Test
    public void showAdLoadsAndShowsTheChainWhenNoneIsReady() throws Exception {
        Recorder recorder = new Recorder();
        // With nothing preloaded the chain loads and shows, and no reward message reaches the
        // engine on this path.
        assertTrue(manager.showAdWithCallback(KEY, 1, recorder));
        waitFor(() -> recorder.events.contains("close"));
        assertEquals(Arrays.asList("show", "close"), recorder.events);
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void aLoadErrorMovesTheChainOn() throws Exception {
        // A blank adId makes the loads of each of these slots fail.
        for (String id : Arrays.asList("Q", "R", "J")) {
            slots().get(id).adId = "";
        }
        manager.showAd(KEY);
        waitFor(() -> slots().get("K").isReady());
        // J ends in state 3, the failed state, while K is reached and becomes ready.
        assertEquals(3, slots().get("J").loadState);
    }

    @Test
    public void preloadAndReadiness() throws Exception {
        assertFalse(manager.isAdShowing());
        // Mode 0 is accepted and mode 2 is refused for this key.
        assertTrue(manager.preloadAd(KEY, 0));
        assertFalse(manager.preloadAd(KEY, 2));
        // The preload ends with AdManager reporting an ad showing and with both Q and R ready.
        waitFor(() -> manager.isAdShowing());
        assertTrue(slots().get("Q").isReady() && slots().get("R").isReady());
        int shows = shows();
        // showSplashAd counts exactly one show.
        manager.showSplashAd();
        assertEquals(shows + 1, shows());
    }

    @Test
    public void pauseAllHidesWhatCloseAdLeaves() throws Exception {
        FrameLayout container = activity.findViewById(R.id.nav_ad_container);
        AdBase template = slots().get(StringConstants.TEMPLATE_ID_1);
        template.show(null);
        waitFor(() -> template.isShowing() && container.getChildCount() == 1);
        // Neither close call takes the template down.
        manager.closeAd(ConfigKeys.keyFieldO);
        manager.closeAdAt(ConfigKeys.keyFieldO, 0);
        assertTrue(template.isShowing());
        // pauseAll does hide it, and its container is left empty.
        manager.pauseAll();
        assertFalse(template.isShowing());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void configFlagsDecideWhatShowsNowAndOnTimers() {
        AdConfig.Counters data = ConfigManager.configResponse.data;
        // With the four flags at 0, none of the handlers or incrementCounter counts a show.
        data.c02 = data.c03 = data.c04 = data.c09 = 0;
        int shows = shows();
        manager.handleBannerConfig();
        manager.handleInterstitialConfig();
        manager.handleRewardConfig();
        manager.handleSplashConfig();
        manager.incrementCounter();
        assertEquals(shows, shows());

        // With the flags at 1, the same calls count five shows in all.
        data.c02 = data.c03 = data.c04 = data.c09 = 1;
        manager.handleBannerConfig();
        manager.handleInterstitialConfig();
        manager.handleRewardConfig();
        manager.handleSplashConfig();
        manager.incrementCounter();
        assertEquals(shows + 5, shows());

        // Starting the timers counts nothing at first; after 5 seconds of main-looper time they
        // have added four more, nine in all.
        manager.startTimer();
        manager.startRepeatingTasks();
        assertEquals(shows + 5, shows());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shows + 9, shows());
    }

    @Test
    public void pageChangesShowEveryCycleElseRunThePendingAction() {
        // The page-change counts below depend on c14 being 2.
        assertEquals(2, ConfigManager.configResponse.data.c14);
        int shows = shows();
        // One increment followed by a page change counts two shows, and running the pending action
        // afterwards adds none.
        manager.incrementCounter();
        manager.setPendingAction("next");
        manager.onPageChanged();
        assertEquals(shows + 2, shows());
        manager.processPendingAction();
        assertEquals(shows + 2, shows());

        // Two more increments make the next page change count two more shows, and 500 ms later one
        // more is counted, five in all.
        manager.incrementCounter();
        manager.incrementCounter();
        manager.onPageChanged();
        assertEquals(shows + 4, shows());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(shows + 5, shows());
    }

    @Test
    public void launchShowsAnAdOnlyWhenConfigured() {
        // With c11 at 0, checkLaunchConfig returns false but counts one show; with c11 at 1 it
        // returns true and counts two more. Both calls send launch to the engine.
        ConfigManager.configResponse.data.c11 = 0;
        int shows = shows();
        assertFalse(manager.checkLaunchConfig());
        assertEquals(shows + 1, shows());
        ConfigManager.configResponse.data.c11 = 1;
        assertTrue(manager.checkLaunchConfig());
        assertEquals(shows + 3, shows());
        assertEquals(Arrays.asList("launch", "launch"), UnityPlayer.messages);
    }

    @Test
    public void checkAndShowAdsKeepsItsInterval() {
        // From a zeroed T counter, three calls with true give false, false, true, and then two
        // calls with false give true, false.
        ConfigManager.setCounter(KEY + ConfigKeys.keyFieldT, 0);
        assertFalse(manager.checkAndShowAds(true));
        assertFalse(manager.checkAndShowAds(true));
        assertTrue(manager.checkAndShowAds(true));
        assertTrue(manager.checkAndShowAds(false));
        assertFalse(manager.checkAndShowAds(false));
    }

    @Test
    public void rewardVideoRewardsClosesThrottlesAndReloadsWhenExpired() throws Exception {
        AdBase video = slots().get("J");
        // Each close is followed by one more config request, counted from this baseline.
        int requests = server.configRequests.size();
        assertEquals(Arrays.asList("loaded", "show", "close"), showAndClose(video).events);
        assertEquals(Arrays.asList("reward:0"), UnityPlayer.messages);
        waitFor(() -> server.configRequests.size() == requests + 1);

        // Within the interval since the last load, requestAd is throttled, so the slot stays not
        // ready.
        video.requestAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isReady());
        // Moving lastLoadTime back by exactly the interval gets past the throttle, whose check is
        // strictly less-than.
        video.lastLoadTime -= video.minIntervalMillis;
        video.requestAd();
        waitFor(video::isReady);

        // Ageing loadedTime past expireMillis makes isReady false, so show loads again and loaded
        // appears in the sequence.
        video.loadedTime -= video.expireMillis + 1;
        assertEquals(Arrays.asList("loaded", "show", "close"), showAndClose(video).events);
    }

    @Test
    public void aShowWhileAPreloadIsPendingShowsOnceItLoads() throws Exception {
        // requestAd starts a load without a show. The show that follows joins that load through
        // showOnLoad, so the same callback hears loaded and then show.
        for (String id : Arrays.asList("J", "B")) {
            AdBase slot = slots().get(id);
            slot.requestAd();
            assertEquals(Arrays.asList("loaded", "show", "close"), showAndClose(slot).events);
        }
    }

    @Test
    public void otherSlotsShowInTheirPlaceAndHide() throws Exception {
        FrameLayout preview = activity.findViewById(R.id.preview_container);
        // Each slot id paired with the container it must fill.
        Object[][] placed = {
                {StringConstants.TEMPLATE_ID_2, R.id.nav_ad_container},
                {"Z", R.id.ad_container},
                {"S", R.id.top_ads_container}};
        for (Object[] place : placed) {
            AdBase slot = slots().get((String) place[0]);
            FrameLayout container = activity.findViewById((Integer) place[1]);
            slot.show(null);
            // One child in the container marks a shown ad, and hide must remove it.
            waitFor(() -> slot.isShowing() && container.getChildCount() == 1);
            slot.hide();
            assertEquals(0, container.getChildCount());
        }
        AdBase templateWithPreview = slots().get("T");
        templateWithPreview.show(null);
        waitFor(templateWithPreview::isShowing);
        // Slot T swaps visibility with the preview container while it shows.
        assertEquals(View.GONE, preview.getVisibility());
        templateWithPreview.hide();
        assertEquals(View.VISIBLE, preview.getVisibility());

        assertEquals(Arrays.asList("loaded", "show", "close"), showAndClose(slots().get("B")).events);
        // A full-screen slot is no longer showing after close, because onAdClosed calls hide.
        assertFalse(slots().get("B").isShowing());
    }

    @Test
    public void floatingIconHidesWhileAFullScreenAdShows() throws Exception {
        String tag = ConfigKeys.floatingViewTag;
        waitFor(() -> FloatingX.isInstalled(tag));
        View icon = FloatingX.control(tag).getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
        // The icon sits at the top right, with getMarginX(0) as its top margin.
        assertEquals(Gravity.RIGHT | Gravity.TOP, params.gravity);
        assertEquals(manager.getMarginX(0), params.topMargin);

        // Event 1 hides the icon and sets floatingShown; event 4 brings it back and clears the
        // flag.
        ConfigManager.reportEventWithTag(ConfigKeys.eventShowAdKey, 1, "");
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertTrue(ConfigManager.floatingShown);
        ConfigManager.reportEventBasic(ConfigKeys.eventShowAdKey, 4);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertFalse(ConfigManager.floatingShown);
        ConfigManager.reportEventWithTag(ConfigKeys.eventShowAdKey, 1, "");
        // Event 5 leaves the icon hidden, and an event 2 carrying an error shows it again.
        ConfigManager.reportEventBasic(ConfigKeys.eventShowAdKey, 5);
        assertEquals(View.INVISIBLE, icon.getVisibility());
        ConfigManager.reportEventWithTag(ConfigKeys.eventShowAdKey, 2, "error");
        assertEquals(View.VISIBLE, icon.getVisibility());

        // Passing 0 uninstalls the icon and detaches its view.
        App.getInstance().setRewardIcon(0);
        assertFalse(FloatingX.isInstalled(tag));
        assertNull(icon.getParent());
    }
}
