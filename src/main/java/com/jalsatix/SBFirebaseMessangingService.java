/*
 * Receives Firebase Cloud Messaging token refreshes, caches the token in private preferences and
 * forwards it to FirebasePNPlatformExtension.send_token. getToken_2 serves the cached token; when
 * none is cached it starts a fetch whose result takes the same cache-and-forward path.
 */
package com.jalsatix;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.DRATATIA.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class SBFirebaseMessangingService extends FirebaseMessagingService {
    private static final String TAG = "SBFirebaseMessangingService";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        // Make sure the native libraries are loaded
        com.DRATATIA.Activity.ensureLoadLibraryForContext(getApplicationContext());
        
        Log.d(TAG, "Refreshed token");
        // The token is cached in the private preferences file "_" under "PNToken", the same place
        // getToken_2 reads, and handed to the engine.
        getSharedPreferences("_", MODE_PRIVATE).edit().putString("PNToken", token).apply();
        onTokenReceived(this, token);
    }

    private static void onTokenReceived(Context context, @NonNull String token) {
        FirebasePNPlatformExtension.send_token(token);
    }

    /**
     * True only for ConnectionResult.SUCCESS; any other status, or an exception, gives false.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(context);
            return result == ConnectionResult.SUCCESS;
        } catch (Exception e) {}

        return false;
    }

    /**
     * Returns the cached token at once. With an empty cache it returns null and starts a fetch, so
     * the first caller gets null. The token then reaches the engine only through send_token, and
     * later calls find it cached.
     */
    public static String getToken_2(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("_", MODE_PRIVATE);
        String token = sharedPref.getString("PNToken", null);
        if (token != null) {
            return token;
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed fetch is only logged, so nothing is cached and the next call fetches
                // again.
                if (task.isSuccessful() == false) {
                    Log.w(TAG, "Fetching FCM registration token failed: " + task.getException());
                    return;
                }

                String token = task.getResult();
                sharedPref.edit().putString("PNToken", token).apply();
                Log.d(TAG, "Received token");
                onTokenReceived(context, token);
            }
        });

        return null;
    }

}
