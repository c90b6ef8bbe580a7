// Stand-in for the Unity engine's UnityPlayerActivity: only what this plug-in needs.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's, starts no player.
        UnityPlayer.currentActivity = this;
    }
}
