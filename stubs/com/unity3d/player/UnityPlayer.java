// Stand-in for Unity's player (com.unity3d.player.UnityPlayer): the game's view, the activity it
// runs in, and the message channel from Java to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    /** The activity hosting the game; set by the player activity when it is created. */
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Sends message to method of the game object named object. Here it logs one line, tag
     * "UnitySendMessage", text "object method message".
     */
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("UnitySendMessage", object + " " + method + " " + message);
    }

    /** Resumes the game loop; the stand-in has none to run. */
    public void resume() {
    }
}
