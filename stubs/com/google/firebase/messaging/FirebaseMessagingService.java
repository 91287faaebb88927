// Stand-in for Firebase's messaging service base class (firebase-messaging), which needs Play
// services: a service that is handed each push message through onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, and no intent ever reaches onMessageReceived, unlike Firebase's
        // service, which delivers each push to it.
        return null;
    }
}
