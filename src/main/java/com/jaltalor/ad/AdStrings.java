/*
 * Static, reassignable strings read by the ad configuration and reporting code.
 */
package com.jaltalor.ad;

/** Where the ad config and the event reports go: the config server on this machine. */
public class AdStrings {
    /**
     * Plain HTTP to loopback port 18765; the two endpoints differ only in path.
     */
    public static String configUrl = "http://127.0.0.1:18765/config";
    public static String reportUrl = "http://127.0.0.1:18765/report";
    /** Channels with this prefix may run ads when the config server can't be reached. */
    public static String channelPrefix = "mi_";
}
