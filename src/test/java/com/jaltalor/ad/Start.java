/*
 * Runs the whole program as a narrated script rather than as assertions. It starts MainActivity,
 * prints what App, AdManager and the engine messages hold, then waits for the config fetch. Next
 * it acts as the game engine: it asks for the settings path and shows an ad with a callback that
 * reports events the way the game does. Output goes to standard out with a [start] prefix, and the
 * run ends once the ad callback records a close, a failure or an error.
 */
package com.jaltalor.ad;

import android.view.View;

import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.petterp.floatingx.FloatingX;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pellevan.settings.AssetExtractor;

/**
 * The program's start, not a test (the test command leaves it out): brings up the config-server
 * stand-in, launches App and MainActivity under Robolectric as the Android host, then plays the
 * game engine's part. Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends ProgramTest {

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    private static String icon() {
        // control gives null for a tag with no view installed, so this throws NullPointerException
        // if the icon was never installed.
        return FloatingX.control(ConfigKeys.floatingViewTag).getView().getVisibility() == View.VISIBLE ? "visible" : "hidden";
    }

    @Test
    public void start() throws Exception {
        say("config server stand-in on " + AdStrings.configUrl);
        MainActivity activity = startActivity();
        say("App started: " + App.getInstance().getClass().getName());
        // Compares identity: true only if AdManager holds this very activity instance.
        say("ad layout attached: " + (AdManager.getInstance().getActivity() == activity) + ", " + slots().size() + " ad slots");
        say("launch decided: the game got " + UnityPlayer.messages);
        // The fetch is asynchronous, so cfgState reaches 1 only after waitFor has run the looper
        // long enough.
        waitFor(() -> App.getInstance().getCfgState() == 1);
        say("config from the stand-in server (" + server.configRequests.size() + " request): cfgState "
                + App.getInstance().getCfgState() + ", reward icon " + App.getInstance().getRewardIcon()
                + " (" + icon() + "), ad slots " + slots().keySet());

        say("-- the game engine's part --");
        // Asks for the settings path as the engine would; per AssetExtractorTest, the callback
        // receives the files folder's absolute path.
        AssetExtractor.fetchRemoteConfig(path -> say("settings path: " + path));
        List<String> events = new ArrayList<>();
        // On show, the callback reports a tagged event for the show-ad key, and on close a basic
        // event with 4, as the game does.
        AdManager.getInstance().showAdWithCallback(ConfigKeys.eventShowAdKey, 1, new AdCallback() {
            @Override
            public void onShow() {
                ConfigManager.reportEventWithTag(ConfigKeys.eventShowAdKey, 1, "");
                say("ad shown; reward icon " + icon());
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClose() {
                ConfigManager.reportEventBasic(ConfigKeys.eventShowAdKey, 4);
                say("ad closed; reward icon " + icon());
                // Every end of the ad (closed, failed or error) adds an entry to events, and the
                // wait below watches for exactly that.
                events.add("closed");
            }

            @Override
            public void onFail() {
                events.add("failed");
            }

            @Override
            public void onError(int code, String msg) {
                events.add("error " + code + " " + msg);
            }
        });
        // Returns at the first end event; onShow alone does not end the wait.
        waitFor(() -> !events.isEmpty());
        say("the game got " + UnityPlayer.messages + "; the server received " + server.reports.size() + " event reports");
    }
}
