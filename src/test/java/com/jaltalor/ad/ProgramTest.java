/*
 * Base for the Robolectric tests and for Start. One ConfigServer per test class serves
 * stubs/config.json on the port of AdStrings.configUrl, so the program's own fetches reach it.
 * Before each test, AdManager's singleton, the config, the floating icon and the engine messages
 * are reset. Subclasses start MainActivity with startActivity, read AdManager's slots by
 * reflection, and wait for asynchronous results with waitFor, which drives the main looper.
 */
package com.jaltalor.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltalor.game.MainActivity;
import com.jaltalor.server.ConfigServer;
import com.petterp.floatingx.FloatingX;
import com.unity3d.player.UnityPlayer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The program as the host starts it, against the config-server stand-in; the singletons start anew for each test. */
public abstract class ProgramTest {
    protected static ConfigServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port comes from configUrl so that the program needs no change to find this server;
        // the data file path is relative to the working directory.
        server = new ConfigServer(URI.create(AdStrings.configUrl).getPort(), new File("stubs/config.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshProgram() throws Exception {
        // Clearing the private static field by reflection makes the next getInstance work on a
        // fresh AdManager; a rename of that field fails every test here.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Without this, state a test changed, such as valid set to false or c01 set to 0, would
        // carry over into the next test.
        ConfigManager.configResponse = new AdConfig();
        FloatingX.uninstall(ConfigKeys.floatingViewTag);
        UnityPlayer.messages.clear();
    }

    protected static MainActivity startActivity() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The slots that AdManager holds, by ad id. */
    @SuppressWarnings("unchecked")
    protected static Map<String, AdBase> slots() {
        try {
            Field slotMap = AdManager.class.getDeclaredField("slotMap");
            slotMap.setAccessible(true);
            // A renamed or retyped field surfaces as an AssertionError rather than as a null map.
            return (Map<String, AdBase>) slotMap.get(AdManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, five seconds at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper's clock by 50 ms and sleeps 10 ms of real time, so
        // that background threads such as HTTP calls can finish and post their answers; 500 rounds
        // bound the wait.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checked once more so that a condition still false after the last round fails the test.
        assertTrue(condition.getAsBoolean());
    }
}
