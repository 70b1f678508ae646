// Stand-in for Google Play Games Services v2 (play-services-games-v2, served only as an AAR): sign-in, answered from
// the state the run set in PlayGames.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    GamesSignInClient() {}

    /** Whether a player is signed in already, without any UI. */
    public Task<AuthenticationResult> isAuthenticated() {
        return Task.forResult(new AuthenticationResult(PlayGames.player() != null));
    }

    /**
     * The interactive sign-in: what the user does there is what the run set with PlayGames.setSignInAnswer. Like the
     * service's screen, it answers later (posted to the main looper), not before this returns.
     */
    public Task<AuthenticationResult> signIn() {
        Task<AuthenticationResult> task = new Task<>();
        // Posts the answer that PlayGames.setSignInAnswer chose; the library shows the real
        // sign-in screen here.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                task.setResult(new AuthenticationResult(PlayGames.interactiveSignIn() != null));
            } catch (ApiException e) {
                task.setException(e);
            }
        });
        return task;
    }
}
