/*
 * Exercises config fetching and event reporting against the local ConfigServer that ProgramTest
 * starts. A good config sets App's states and is saved for the ad slots, and an answer with code
 * 300 ends in cfgState -1. When no server answers, AdStrings.channelPrefix alone decides whether
 * cfgState reaches 1. Reports reach the server only while the config is valid and c01 is 1. Tests
 * that repoint AdStrings rely on restoreSettings to undo it after each test, and each test first
 * waits in app() for the startup fetch to finish.
 */
package com.jaltalor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltalor.game.App;
import com.jaltalor.server.ConfigServer;
import com.jaltalor.util.CryptoUtils;
import com.jaltalor.util.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest extends ProgramTest {
    /**
     * Read when JUnit builds the instance, which it does anew for each test, so these hold the
     * values that test started with and restoreSettings can put them back.
     */
    private final String configUrl = AdStrings.configUrl;
    private final String channelPrefix = AdStrings.channelPrefix;

    @After
    public void restoreSettings() {
        AdStrings.configUrl = configUrl;
        AdStrings.channelPrefix = channelPrefix;
    }

    /**
     * Blocks until the startup fetch has set cfgState to 1, so every test begins from a loaded
     * config; waitFor fails the test if that takes too long.
     */
    private static App app() throws Exception {
        waitFor(() -> App.getInstance().getCfgState() == 1);
        return App.getInstance();
    }

    @Test
    public void goodConfigSetsStatesAndIsSavedForLoadAds() throws Exception {
        App app = app();
        assertEquals(1, app.getRewardIcon());
        assertEquals(0, app.getRewardIntercept());
        // The saved JSON must carry the ad id "J" in adlist.jl1, and the slot map built at
        // activity start must then hold "J" as a key.
        AdConfig saved = DeviceUtils.fromJson(DeviceUtils.readConfig(), AdConfig.class);
        assertTrue(saved.valid);
        assertEquals("J", saved.adlist.jl1);
        startActivity();
        assertTrue(slots().containsKey("J"));
    }

    @Test
    public void code300IsRefused() throws Exception {
        app();
        // A second server on a free port (0) answers every /config with code 300, while the shared
        // server keeps running for the other tests.
        File refusal = File.createTempFile("config", ".json");
        Files.write(refusal.toPath(), "{\"code\":300}".getBytes());
        ConfigServer refusing = new ConfigServer(0, refusal);
        try {
            AdStrings.configUrl = "http://127.0.0.1:" + refusing.port() + "/config";
            ConfigManager.fetchConfig();
            waitFor(() -> App.getInstance().getCfgState() == -1);
        } finally {
            // Stopped in finally so that a failed wait does not leave this server and its port
            // bound.
            refusing.stop();
        }
    }

    @Test
    public void withNoServerTheChannelPrefixDecides() throws Exception {
        App app = app();
        // Binding a socket and closing it gives a port with nothing listening, so the fetch fails
        // to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            AdStrings.configUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/config";
        }
        AdStrings.channelPrefix = "other_";
        // Reset to 0 so that the waits below can only pass through this fetch, not an earlier one.
        app.setCfgState(0);
        ConfigManager.fetchConfig();
        // Code -1 on configResponse marks the failed fetch; with the prefix "other_", cfgState
        // must stay 0.
        waitFor(() -> ConfigManager.configResponse.code == -1);
        assertEquals(0, app.getCfgState());

        // The URL still points at the closed port, so this second fetch also fails; with the
        // build's prefix it must nonetheless reach cfgState 1.
        AdStrings.channelPrefix = channelPrefix;
        ConfigManager.fetchConfig();
        waitFor(() -> app.getCfgState() == 1);
    }

    @Test
    public void eventsReachServerOnlyWhenValidAndSwitchedOn() throws Exception {
        app();
        // Counts reports already received, since startup may have sent some.
        int before = server.reports.size();
        ConfigManager.reportEventSimple("event", 1);
        waitFor(() -> server.reports.size() == before + 1);
        // The decrypted body of each report includes the app's version name.
        assertTrue(server.reports.get(before).contains(DeviceUtils.getVersionName()));

        // Of the three reports below, the one with c01 at 0 and the one with valid false must be
        // dropped, so only "on" arrives, two in all with the first.
        ConfigManager.configResponse.data.c01 = 0;
        ConfigManager.reportEvent("event", 1, "off");
        ConfigManager.configResponse.data.c01 = 1;
        ConfigManager.configResponse.valid = false;
        ConfigManager.reportEvent("event", 1, "invalid");
        ConfigManager.configResponse.valid = true;
        ConfigManager.reportEvent("event", 1, "on");
        waitFor(() -> server.reports.size() >= before + 2);
        // The pause gives a dropped report that was sent anyway time to arrive before the exact
        // count is checked.
        Thread.sleep(300);
        assertEquals(before + 2, server.reports.size());
    }

    @Test(expected = UnsupportedEncodingException.class)
    public void aBodyThatDoesNotDecryptIsAnEncodingError() throws Exception {
        // A body encrypted under another key does not decrypt under the program's key; decrypt
        // signals this with UnsupportedEncodingException, the same exception ConfigServer answers
        // with 400.
        CryptoUtils.decrypt(CryptoUtils.encrypt("{}", "another key 0123", ""), CryptoUtils.secretKey, "");
    }

    @Test
    public void countersPersist() throws Exception {
        app();
        ConfigManager.setCounter("count", 5);
        ConfigManager.incrementCounter("count");
        assertEquals(6, ConfigManager.getCounter("count"));
        ConfigManager.resetCounter("count");
        assertEquals(0, ConfigManager.getCounter("count"));
    }

    @Test
    public void deviceIdStaysAndLeavesCountersReadable() throws Exception {
        app();
        String id = ConfigManager.getDeviceId();
        // fromString throws if the id is not in UUID form, which fails the test.
        UUID.fromString(id);
        // A second call must give the same id, so the id is kept rather than made anew.
        assertEquals(id, ConfigManager.getDeviceId());
        // The launch counter must still read back after getDeviceId has stored its id.
        ConfigManager.incrementCounter(ConfigManager.launchCountKey);
        assertTrue(ConfigManager.getCounter(ConfigManager.launchCountKey) > 0);
    }
}
