/*
 * Forwards a push token to the engine as an asynchronous "PNToken" answer.
 */
package com.jalsatix;

/**
 * Firebase push notifications: hands the push token to the engine.
 */
public class FirebasePNPlatformExtension extends PlatformExtension {
    public static void send_token(String token) {
        nativeResponse("PNToken", token);
    }
}
