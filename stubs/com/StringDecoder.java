package com;

/**
 * Stand-in for the program's string decoder, which hides its own strings from a reader.
 * It decodes nothing: every hidden string is empty at run time.
 */
public class StringDecoder {
    public static String decode(byte[] data, String key) {
        return "";
    }
}
