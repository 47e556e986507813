/*
 * Places no call: it only shows the number and mute flags from the intent extras, with a hang-up
 * button, and closes on that button or on the local broadcast that sendFinishActivityBroadcast
 * sends.
 */
package com.xylink.sdk.sample;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the video-call SDK sample's call screen (not in the tree): shows the number called
 * and whether microphone and camera are muted, with a button that hangs up. It closes on the
 * finish broadcast.
 */
public class XyCallActivity extends Activity {

    private static final String ACTION_FINISH = "com.xylink.sdk.sample.FINISH_CALL";

    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static void sendFinishActivityBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_FINISH));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView number = new TextView(this);
        number.setText("Call " + intent.getStringExtra("number"));
        layout.addView(number);
        TextView mute = new TextView(this);
        mute.setText("Microphone " + (intent.getBooleanExtra("muteAudio", false) ? "off" : "on")
                + ", camera " + (intent.getBooleanExtra("muteVideo", false) ? "off" : "on"));
        layout.addView(mute);
        Button hangUp = new Button(this);
        hangUp.setText("Hang up");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(hangUp);
        setContentView(layout);
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver, new IntentFilter(ACTION_FINISH));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }
}
