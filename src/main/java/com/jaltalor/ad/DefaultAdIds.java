/*
 * Fallback ids for the slots. The tests show that a two-character configured value such as JJ is
 * replaced by JL1.
 */
package com.jaltalor.ad;

/**
 * Default ad ids. AdManager joins id lists with its separator and splits them with it again,
 * which holds only for one-character ids, so each id is one distinct character.
 */
public class DefaultAdIds {
    /**
     * Digits, then letters: a new id must not reuse any character listed here or in
     * StringConstants.
     */
    public static final String JL1 = "1";
    public static final String JL2 = "2";
    public static final String QP1 = "3";
    public static final String QP2 = "4";
    public static final String ZBN1 = "5";
    public static final String ZBN2 = "6";
    public static final String BP1 = "7";
    public static final String BP2 = "8";
    public static final String BP3 = "9";
    public static final String BP4 = "a";
    public static final String YSDT1 = "b";
    public static final String YSDT2 = "c";
    public static final String YSDT3 = "d";
}
