/*
 * Checks a plain start: MainActivity attaches to AdManager with 15 slots, the engine first
 * receives "launch", and exactly one config request brings cfgState to 1 with a valid config.
 */
package com.jaltalor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ProgramTest {

    @Test
    public void startFetchesConfigAttachesAdsAndDecidesLaunch() throws Exception {
        MainActivity activity = startActivity();
        assertSame(activity, AdManager.getInstance().getActivity());
        // The 15 slots already exist before the fetch has answered.
        assertEquals(15, slots().size());
        // The launch decision reaches the engine during startActivity, before the config arrives.
        assertEquals("launch", UnityPlayer.messages.get(0));
        waitFor(() -> App.getInstance().getCfgState() == 1);
        assertTrue(ConfigManager.isValid());
        // Exactly one request: starting the activity must not fetch the config twice.
        assertEquals(1, server.configRequests.size());
    }
}
