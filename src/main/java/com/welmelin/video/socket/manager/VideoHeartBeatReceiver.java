/*
 * Broadcast receiver tied to a heartbeat source; each broadcast casts the source to
 * HeartbeatManager and touches its callback, which throws if the source is another type.
 */
package com.welmelin.video.socket.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.net.session.HeartBeatSource;
import app.net.session.impl.HeartbeatManager;

public class VideoHeartBeatReceiver extends BroadcastReceiver {

    public HeartBeatSource source;

    public VideoHeartBeatReceiver(HeartBeatSource source) {
        this.source = source;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // only requires the manager's callback to be set
        ((HeartbeatManager) source).callback.getClass();
    }

}
