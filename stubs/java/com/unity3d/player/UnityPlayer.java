package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player (the engine is not part of this project): UnitySendMessage logs
 * what the Java side sends to the game's scripts under the tag "Unity".
 */
public class UnityPlayer {

    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
