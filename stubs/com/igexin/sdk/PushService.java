// Stand-in for Getui (com.igexin; not served): see README. The SDK's core service, which the app
// extends and declares; with no push server there is no connection for it to hold.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
