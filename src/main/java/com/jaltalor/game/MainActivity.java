/*
 * Activity that attaches itself and its content view to AdManager, runs the launch-config check,
 * and relays strings to the game engine.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.res.R;
import com.jaltalor.ad.AdManager;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        View root = findViewById(android.R.id.content);
        AdManager.getInstance().attach(this, root);
        AdManager.getInstance().checkLaunchConfig();
    }

    /** Hands a message to the game engine. */
    public void sendMsg(String msg) {
        // Delivered to method OnNativeMessage of the engine object GameManager.
        UnityPlayer.UnitySendMessage("GameManager", "OnNativeMessage", msg);
    }
}
