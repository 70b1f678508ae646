// Stand-in for Google Play Games Services v2 (play-services-games-v2, served only as an AAR): the signed-in player
// and their friends, answered from the state the run set in PlayGames.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class PlayersClient {
    PlayersClient() {}

    /** The signed-in player, or a failure: SIGN_IN_REQUIRED when no one is signed in. */
    public Task<Player> getCurrentPlayer() {
        Player player = PlayGames.player();
        if (player == null)
            return Task.forException(PlayGames.signInRequired());
        ApiException failure = PlayGames.currentPlayerFailure();
        if (failure != null)
            return Task.forException(failure);
        return Task.forResult(player);
    }

    /** The first pageSize friends of the signed-in player; forceReload changes nothing, the data is always fresh. */
    public Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload) {
        if (PlayGames.player() == null)
            return Task.forException(PlayGames.signInRequired());
        // Fails only as the run set; the library can also fail here until the user consents to
        // share their friends list.
        ApiException failure = PlayGames.friendsFailure();
        if (failure != null)
            return Task.forException(failure);
        List<Player> friends = PlayGames.friends();
        int count = Math.max(0, Math.min(pageSize, friends.size()));
        return Task.forResult(new AnnotatedData<>(new PlayerBuffer(friends.subList(0, count))));
    }
}
