/*
 * Application that stores itself as the static instance and starts the config fetch in onCreate.
 * It then holds the values the config code sets: cfgState, rewardIcon and rewardIntercept. Setting
 * rewardIcon installs or removes a floating icon through FloatingX, using AdManager's activity,
 * gravity and four margins. handleLaunch and onReward forward launch and reward news to
 * MainActivity as engine messages.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;

import app.res.R;
import com.jaltalor.ad.AdManager;
import com.jaltalor.ad.ConfigKeys;
import com.jaltalor.ad.ConfigManager;
import com.petterp.floatingx.FloatingX;

public class App extends Application {
    private static App instance;

    private int cfgState = 0;
    private int rewardIcon = 0;
    private int rewardIntercept = 0;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before fetchConfig, so anything reached from it can use getInstance, and
        // DeviceUtils' context is available.
        instance = this;
        ConfigManager.fetchConfig();
    }

    /** 1 when the ad config is ready, -1 when the server refused it, 0 before. */
    public int getCfgState() {
        return cfgState;
    }

    public void setCfgState(int cfgState) {
        this.cfgState = cfgState;
    }

    public int getRewardIcon() {
        return rewardIcon;
    }

    /** 1 installs the floating reward icon, 0 removes it. */
    public void setRewardIcon(int rewardIcon) {
        this.rewardIcon = rewardIcon;
        // Only 0 removes the icon; any other value installs it on AdManager's current activity.
        if (rewardIcon == 0) {
            FloatingX.uninstall(ConfigKeys.floatingViewTag);
            return;
        }
        AdManager ads = AdManager.getInstance();
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.reward_icon);
        // Margins 0 to 3 are passed in that order; the tests read index 0 as the top margin.
        FloatingX.install(ads.getActivity(), ConfigKeys.floatingViewTag, icon, ads.getGravity(),
                ads.getMarginX(0), ads.getMarginX(1), ads.getMarginX(2), ads.getMarginX(3));
    }

    public int getRewardIntercept() {
        return rewardIntercept;
    }

    public void setRewardIntercept(int rewardIntercept) {
        this.rewardIntercept = rewardIntercept;
    }

    /** Tells the game that the launch ads are decided. */
    public void handleLaunch(Activity activity) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).sendMsg("launch");
        }
    }

    /** Tells the game that a reward video paid out. */
    public void onReward(int amount) {
        Activity activity = AdManager.getInstance().getActivity();
        // The message is dropped when the current activity is not MainActivity; for example,
        // amount 0 sends reward:0.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).sendMsg("reward:" + amount);
        }
    }
}
