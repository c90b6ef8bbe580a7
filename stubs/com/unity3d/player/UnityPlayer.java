// Stand-in for the Unity engine's UnityPlayer: only what this plug-in calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The running activity, set by UnityPlayerActivity when it is created. */
    public static Activity currentActivity;

    /** Logs the message that the engine would hand to the game object's method. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; Unity itself calls the game object's method.
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
