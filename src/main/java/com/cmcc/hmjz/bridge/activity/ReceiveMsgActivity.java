/*
 * Entry activity for an incoming push message. It logs every extra of the launching intent and
 * stores the "msg" string in the shared static SNPushNotificationCenter.ntfctJson. It then starts
 * InitActivity in this package by class name and finishes itself.
 */
package com.cmcc.hmjz.bridge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cmcc.hmjz.bridge.common.SNPushNotificationCenter;

public class ReceiveMsgActivity extends AppCompatActivity {
    public static String TAG="ReceiveMsgActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            receiveOfflineMsg(getIntent());

            Intent intent = new Intent();
            intent.setClassName(getPackageName(), "com.dortatra.rnhotupdate.page.activity.InitActivity");
            startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // This runs even when the launch throws, because the catch only prints the error, so the
        // activity always closes.
        finish();
    }


    void receiveOfflineMsg(Intent data) {
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Log.i("Bundle Content", "Key=" + key + ", content=" + bundle.getString(key));
            }
        }
        SNPushNotificationCenter.ntfctJson = data.getStringExtra("msg");
        Log.i(TAG, "offlineMsg : " + SNPushNotificationCenter.ntfctJson);
    }
}
