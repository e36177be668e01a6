/*
 * Fetches the remote ad configuration and reports analytics events, and holds the result in static
 * state that other ad code reads. fetchConfig posts encrypted device details and gets back an
 * encrypted AdConfig. On success it stores the config, saves it, starts ad loading and sets the
 * app's config state. reportEvent sends nothing until that has marked configResponse valid and the
 * config's c01 switch is 1. handleFloatingEvent hides the floating view while a full-screen ad or
 * splash is shown and shows it again afterwards. Integer counters live in a SharedPreferences file
 * named after the package, and the device id is kept in the default preferences.
 */
package com.jaltalor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.StringDecoder;
import com.alibaba.fastjson.JSONObject;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.jaltalor.game.App;
import com.jaltalor.util.AppLog;
import com.jaltalor.util.CryptoUtils;
import com.jaltalor.util.DeviceUtils;
import com.petterp.floatingx.FloatingX;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class ConfigManager {

    public static final String tagPrefix = StringDecoder.decode(new byte[]{}, "");
    public static final String launchCountKey = StringDecoder.decode(new byte[]{}, "");

    /**
     * Starts as a default AdConfig that isValid reports as not valid. A successful fetch replaces
     * the whole object, and reportEvent reads its data from whichever object is current.
     */
    public static AdConfig configResponse = new AdConfig();
    public static String configCache;
    /**
     * Set from the event state alone: true on state 1 and false on state 4, whatever the event
     * name.
     */
    public static boolean floatingShown = false;
    /**
     * True while the floating view has not been hidden for an ad. It flips to false when an ad or
     * splash starts (state 1) and back to true when one ends (state 2, 3 or 4).
     */
    private static boolean floatingEnabled = true;

    public static String tagSuffix = StringDecoder.decode(new byte[]{}, "");
    public static String prefixKey = StringDecoder.decode(new byte[]{}, "");
    public static String keyValueA = StringDecoder.decode(new byte[]{}, "");
    public static String keyValueB = StringDecoder.decode(new byte[]{}, "");
    public static String keyValueC = StringDecoder.decode(new byte[]{}, "");
    public static String eventShowSplash = StringDecoder.decode(new byte[]{}, "");
    public static String eventShowAd = StringDecoder.decode(new byte[]{}, "");

    public static boolean isValid() {
        return configResponse != null && configResponse.valid;
    }

    /**
     * 增加
     */
    public static void incrementCounter(String key) {
        // A missing key reads as 0, so the first call for a key stores 1.
        SharedPreferences sharedPreferences = DeviceUtils.getContext().getSharedPreferences(DeviceUtils.getContext().getPackageName(), Context.MODE_PRIVATE);
        int currentValue = sharedPreferences.getInt(key, 0);
        int newValue = currentValue + 1;
        AppLog.d(StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + newValue);
        // apply writes to disk asynchronously, but the new value is already in memory, so an
        // immediate getCounter sees it.
        sharedPreferences.edit().putInt(key, newValue).apply();
    }

    /**
     * 读取次数
     */
    public static int getCounter(String key) {
        SharedPreferences sharedPreferences = DeviceUtils.getContext().getSharedPreferences(DeviceUtils.getContext().getPackageName(), Context.MODE_PRIVATE);
        int currentValue = sharedPreferences.getInt(key, 0);
        AppLog.d(StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + currentValue);
        return currentValue;
    }

    /**
     * 赋值
     */
    public static void setCounter(String key, int newValue) {
        SharedPreferences sharedPreferences = DeviceUtils.getContext().getSharedPreferences(DeviceUtils.getContext().getPackageName(), Context.MODE_PRIVATE);
        AppLog.d(StringDecoder.decode(new byte[]{}, "") + key + StringDecoder.decode(new byte[]{}, "") + newValue);
        sharedPreferences.edit().putInt(key, newValue).apply();
    }

    /**
     * 重置
     */
    public static void resetCounter(String key) {
        SharedPreferences sharedPreferences = DeviceUtils.getContext().getSharedPreferences(DeviceUtils.getContext().getPackageName(), Context.MODE_PRIVATE);
        // Writes 0 rather than removing the key, which getCounter cannot tell apart from a key
        // that was never set.
        sharedPreferences.edit().putInt(key, 0).apply();
    }

    public static void fetchConfig() {
        JSONObject params = new JSONObject();
        params.put(StringDecoder.decode(new byte[]{}, ""), DeviceUtils.getChannel());
        params.put(StringDecoder.decode(new byte[]{}, ""), DeviceUtils.getVersionName());
        params.put(StringDecoder.decode(new byte[]{}, ""), getDeviceId());
        // The OAID field is added only on devices that support it, so the server may receive the
        // request without it.
        if (DeviceID.supportedOAID(App.getInstance())) {
            String oaid = DeviceIdentifier.getOAID(App.getInstance());
            params.put(StringDecoder.decode(new byte[]{}, ""), oaid);
        }
        params.put(StringDecoder.decode(new byte[]{}, ""), Build.VERSION.SDK_INT);
        params.put(StringDecoder.decode(new byte[]{}, ""), Build.MODEL);

        // Sends the stored launch count as it is; fetchConfig only reads this counter and never
        // increments it.
        params.put(launchCountKey, getCounter(launchCountKey));

        AppLog.i(StringDecoder.decode(new byte[]{}, "") + params.toJSONString());
        try {
            // The whole parameter JSON is encrypted with CryptoUtils.secretKey and posted as a
            // plain string body. If encryption throws, the catch at the end only prints the error,
            // sends no request and leaves cfgState unchanged.
            String body = CryptoUtils.encrypt(params.toJSONString(), CryptoUtils.secretKey, StringDecoder.decode(new byte[]{}, ""));
            OkHttpUtils.postString().url(AdStrings.configUrl).content(body).mediaType(MediaType.parse(StringDecoder.decode(new byte[]{}, ""))).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Response response, Exception e, int id) {
                    AppLog.d(response);
                    AppLog.i(StringDecoder.decode(new byte[]{}, ""));
                    // Debug builds treat a network failure as success: the existing default config
                    // is marked code 200 and valid, so isValid turns true with no server data. No
                    // ads are loaded here.
                    if (AppLog.isDebug) {
                        configResponse.code = 200;
                        configResponse.valid = true;
                        App.getInstance().setCfgState(1);
                    } else {
                        configResponse.code = -1;
                        // In release builds, only channels that start with AdStrings.channelPrefix
                        // still get cfgState 1 after a failure. Other channels keep their current
                        // state.
                        if (DeviceUtils.getChannel().startsWith(AdStrings.channelPrefix)) {
                            App.getInstance().setCfgState(1);
                        }
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        //解密JSON响应
                        String decryptedResponse = CryptoUtils.decrypt(response, CryptoUtils.secretKey, StringDecoder.decode(new byte[]{}, ""));

                        AppLog.d(decryptedResponse);
                        AdConfig configRtn = DeviceUtils.parseObject(decryptedResponse, AdConfig.class);
                        if (configRtn.code == 200) {
                            AppLog.i(StringDecoder.decode(new byte[]{}, "") + decryptedResponse);
                            // The new config is assigned, marked valid and saved before loadAds
                            // runs, so ad loading sees it. If data is null, the exception that
                            // follows comes after this point and lands in the catch below, so
                            // isValid stays true.
                            configResponse = configRtn;
                            configResponse.valid = true;
                            DeviceUtils.saveConfig(JSONObject.toJSONString(configResponse));
                            AdManager.getInstance().loadAds();

                            // Example: c10 = 0 sets reward icon 0, and any other value, such as 2,
                            // sets 1. c13 maps to reward intercept the same way.
                            if (configResponse.data.c10 == 0) {
                                //无图标方案
                                App.getInstance().setRewardIcon(0);
                            } else {
                                App.getInstance().setRewardIcon(1);
                            }
                            if (configResponse.data.c13 == 0) {
                                App.getInstance().setRewardIntercept(0);
                            } else {
                                App.getInstance().setRewardIntercept(1);
                            }

                            //准备好啦
                            App.getInstance().setCfgState(1);
                        } else if (configRtn.code == 300) {
                            // Code 300 is accepted only in debug builds, by rewriting it to 200.
                            // That path skips saveConfig and loadAds. Release builds set cfgState
                            // -1 instead.
                            if (AppLog.isDebug) {
                                configRtn.code = 200;
                                configResponse = configRtn;
                                configResponse.valid = true;
                                App.getInstance().setCfgState(1);
                            } else {
                                App.getInstance().setCfgState(-1);
                            }
                        } else {
                            // Any other code is only logged, so configResponse and cfgState stay
                            // as they were.
                            AppLog.d(decryptedResponse);
                        }
                    } catch (UnsupportedEncodingException e) {
                        AppLog.d(StringDecoder.decode(new byte[]{}, ""));
                        if (DeviceUtils.getChannel().startsWith(AdStrings.channelPrefix)) {
                            App.getInstance().setCfgState(1);
                        }
                    } catch (Exception e) {
                        AppLog.d(StringDecoder.decode(new byte[]{}, ""));
                        if (DeviceUtils.getChannel().startsWith(AdStrings.channelPrefix)) {
                            App.getInstance().setCfgState(1);
                        }
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void reportEventSimple(String eventName, int eventState) {
        // Same as reportEvent with an empty extra string.
        reportEvent(eventName, eventState, "");
    }

    /**
     * 上报
     */
    public static void reportEvent(String eventName, int eventState, String extra) {
        // Nothing is sent unless the config is valid, data is present and c01 equals 1. Each
        // failed check only writes a log line.
        if (ConfigManager.isValid()) {
            //开关
            if (configResponse.data != null && configResponse.data.c01 == 1) {
                JSONObject params = new JSONObject();
                params.put(StringDecoder.decode(new byte[]{}, ""), eventName);
                params.put(StringDecoder.decode(new byte[]{}, ""), eventState);
                params.put(StringDecoder.decode(new byte[]{}, ""), extra);
                params.put(StringDecoder.decode(new byte[]{}, ""), getDeviceId());
                params.put(StringDecoder.decode(new byte[]{}, ""), DeviceUtils.getChannel());
                params.put(StringDecoder.decode(new byte[]{}, ""), DeviceUtils.getVersionName());

                //封装整体再加密
                AppLog.d(StringDecoder.decode(new byte[]{}, "") + params.toJSONString());
                try {
                    String body = CryptoUtils.encrypt(params.toJSONString(), CryptoUtils.secretKey, StringDecoder.decode(new byte[]{}, ""));
                    // Fire-and-forget: the reply is only decrypted and logged, and the caller is
                    // never told whether it succeeded.
                    OkHttpUtils.postString().url(AdStrings.reportUrl).content(body).mediaType(MediaType.parse(StringDecoder.decode(new byte[]{}, ""))).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int id) {
                            AppLog.d(response + StringDecoder.decode(new byte[]{}, ""));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String decryptedResponse = CryptoUtils.decrypt(response, CryptoUtils.secretKey, StringDecoder.decode(new byte[]{}, ""));
                                //明文打印
                                AppLog.d(decryptedResponse + StringDecoder.decode(new byte[]{}, ""));
                            } catch (UnsupportedEncodingException e) {
                                AppLog.d(StringDecoder.decode(new byte[]{}, ""));
                            }
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //不需要接口返回
            } else {
                AppLog.d(StringDecoder.decode(new byte[]{}, ""));
            }
        } else {
            AppLog.d(StringDecoder.decode(new byte[]{}, ""));
        }
    }


    /**
     * Routes to handleFloatingEvent with empty ad type and placement, not to the network report.
     */
    public static void reportEventWithTag(String tag, int eventType, String extra) {
        handleFloatingEvent(tag, eventType, "", "");
    }


    public static void reportEventBasic(String eventName, int eventState) {
        handleFloatingEvent(eventName, eventState, "", "");
    }

    /**
     * 浮标开关逻辑
     */
    public static void handleFloatingEvent(String eventName, int state, String adType, String adPlacement) {
        AppLog.d(StringDecoder.decode(new byte[]{}, "") + eventName + StringDecoder.decode(new byte[]{}, "") + state
                + StringDecoder.decode(new byte[]{}, "") + adType + StringDecoder.decode(new byte[]{}, "") + adPlacement);
        // Two-state toggle. Example: show-ad with state 1 hides the view and clears
        // floatingEnabled, then show-ad with state 4 shows it again and sets it. Events with other
        // names, or other states, change nothing here.
        if (floatingEnabled) {
            //全屏广告打开时和移除时，控制浮标显隐
            if (eventName.equals(ConfigKeys.eventShowAdKey)
                    || eventName.equals(ConfigKeys.eventShowSplashKey)) {
                // If the view is not installed at state 1, floatingEnabled stays true, so the
                // later end-of-ad state has nothing to restore.
                if (state == 1 && FloatingX.isInstalled(ConfigKeys.floatingViewTag)) {
                    // 需要在广告点后隐藏浮标，在广告关闭或失败时重新显示浮标
                    View view = FloatingX.control(ConfigKeys.floatingViewTag).getView();
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    //标记浮标被关闭
                    floatingEnabled = false;
                }
            }
        } else if ((eventName.equals(ConfigKeys.eventShowAdKey) || eventName.equals(ConfigKeys.eventShowSplashKey))
                && (state == 2 || state == 3 || state == 4)) {
            //全屏广告出错、失败或关闭时重新显示浮标
            if (FloatingX.isInstalled(ConfigKeys.floatingViewTag)) {
                View view = FloatingX.control(ConfigKeys.floatingViewTag).getView();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                // Set only when the tag is installed. Otherwise the flag stays false, and a later
                // end state tries again.
                floatingEnabled = true;
            }
        }

        // Runs for every event, including those handled by neither branch above.
        if (state == 1) {
            floatingShown = true;
        } else if (state == 4) {
            floatingShown = false;
        }
    }

    public static String getDeviceId() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DeviceUtils.getContext());
        String deviceId = "";
        // Order of preference: a supported, non-empty OAID first, then the id stored earlier, then
        // a new random UUID.
        if (DeviceID.supportedOAID(App.getInstance())) {
            deviceId = DeviceIdentifier.getOAID(App.getInstance());
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = sharedPreferences.getString(StringDecoder.decode(new byte[]{}, ""), null);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
        }
        // Every branch above leaves deviceId non-empty, so the id is stored on every call. A
        // generated UUID therefore stays the same across calls, until a non-empty OAID replaces
        // the stored value.
        if (!TextUtils.isEmpty(deviceId)) {
            sharedPreferences.edit().putString(StringDecoder.decode(new byte[]{}, ""), deviceId).apply();
        }
        return deviceId;
    }

}
