package com.jaltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jaltalor.ad.AdManager;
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
        assertTrue(AdManager.getInstance().preloadAd("", 0));
        assertEquals("launch", UnityPlayer.messages.get(0));
        waitFor(() -> App.getInstance().getCfgState() == 1);
    }
}
