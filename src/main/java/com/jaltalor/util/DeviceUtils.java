/*
 * Static helpers built on the App context: the manifest channel and version name with empty-string
 * fallbacks, fastjson parsing, dp-to-px conversion, and storage of one config string in a private
 * SharedPreferences file named after the package.
 */
package com.jaltalor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.jaltalor.game.App;

public class DeviceUtils {
    private static final String CONFIG_KEY = "ad_config";

    public static Context getContext() {
        return App.getInstance();
    }

    /** The store channel, from the manifest's CHANNEL meta-data. */
    public static String getChannel() {
        try {
            ApplicationInfo info = getContext().getPackageManager()
                    .getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            String channel = info.metaData == null ? null : info.metaData.getString("CHANNEL");
            // A missing meta-data bundle and a missing key both give an empty string, never null.
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionName() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    /**
     * Same as fromJson under another name.
     */
    public static <T> T parseObject(String json, Class<T> type) {
        return fromJson(json, type);
    }

    public static void saveConfig(String config) {
        // apply writes to disk in the background, but a readConfig in the same process sees the
        // new value at once.
        preferences().edit().putString(CONFIG_KEY, config).apply();
    }

    public static String readConfig() {
        // Null when no config has been saved yet.
        return preferences().getString(CONFIG_KEY, null);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static SharedPreferences preferences() {
        return getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
    }
}
