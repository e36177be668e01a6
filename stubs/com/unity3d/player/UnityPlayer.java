package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game engine (not rebuilt): keeps and logs the messages the program sends to it. */
public class UnityPlayer {
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only records; Unity would call the GameObject's method.
        messages.add(message);
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
