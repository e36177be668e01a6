/*
 * Ids for the two template slots, kept beside the default ids.
 */
package com.jaltalor.ad;

/** Template ad ids: one character each and distinct from DefaultAdIds, for the reason given there. */
public class StringConstants {
    public static final String TEMPLATE_ID_1 = "t";
    public static final String TEMPLATE_ID_2 = "u";
}
