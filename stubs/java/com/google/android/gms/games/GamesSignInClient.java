// Stand-in for Google Play Games Services v2 (play-services-games-v2, served only as an AAR): sign-in, answered from
// the state the run set in PlayGames.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    GamesSignInClient() {}

    /** Whether a player is signed in already, without any UI. */
    public Task<AuthenticationResult> isAuthenticated() {
        return Task.forResult(new AuthenticationResult(PlayGames.player() != null));
    }

    /** The interactive sign-in: what the user does there is what the run set with PlayGames.setSignInAnswer. */
    public Task<AuthenticationResult> signIn() {
        try {
            return Task.forResult(new AuthenticationResult(PlayGames.interactiveSignIn() != null));
        } catch (ApiException e) {
            return Task.forException(e);
        }
    }
}
