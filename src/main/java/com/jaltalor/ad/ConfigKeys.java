/*
 * Holds string constants that are decoded once, when the class is first loaded, and then shared as
 * fixed keys. ConfigManager compares incoming event names against eventShowAdKey and
 * eventShowSplashKey to decide when a full-screen ad or splash starts or ends. It also passes
 * floatingViewTag to FloatingX to find the floating view it hides and shows.
 */
package com.jaltalor.ad;

import com.StringDecoder;

/**
 * Every field is final and set during static initialization, so any decoding cost is paid once, on
 * first access to any member.
 */
public class ConfigKeys {
    public static final String cipherKey = StringDecoder.decode(new byte[]{}, "");
    public static final String cipherIv = StringDecoder.decode(new byte[]{}, "");
    public static final String cipherPadding = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldA = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldB = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldC = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldD = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldE = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldF = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Matched with equals in ConfigManager.handleFloatingEvent, so the event name a caller reports
     * must equal this decoded value exactly.
     */
    public static final String eventShowSplashKey = StringDecoder.decode(new byte[]{}, "");
    public static final String eventShowAdKey = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldH = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldI = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldJ = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldK = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldL = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldM = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldN = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldO = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldP = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldQ = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldR = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldS = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldT = StringDecoder.decode(new byte[]{}, "");
    /**
     * Tag given to FloatingX.isInstalled and FloatingX.control, so it must match the tag the
     * floating view was installed under.
     */
    public static final String floatingViewTag = StringDecoder.decode(new byte[]{}, "");
    public static final String keyFieldU = StringDecoder.decode(new byte[]{}, "");

}
