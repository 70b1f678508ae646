// Stand-in for Firebase Cloud Messaging (firebase-messaging, served only as an AAR): the app's messaging service,
// told of each new push token through onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Called with each new token; does nothing here, as in the SDK. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
