package com.velderex.ConferenceApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Empties the request token when the screen goes off.
 */
public class ScreenOffActionBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked, so any other intent delivered here leaves the token alone.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // The token is emptied, not removed. Later requests then go out with an empty token.
            UserAgentInterceptorWithToken.setToken("");
        }
    }
}
