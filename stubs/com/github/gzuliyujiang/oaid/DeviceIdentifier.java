package com.github.gzuliyujiang.oaid;

import android.content.Context;

/** Stand-in for the device identifier (OAID) library: this host has no vendor identifier service. */
public class DeviceIdentifier {
    public static String getOAID(Context context) {
        return "";
    }
}
