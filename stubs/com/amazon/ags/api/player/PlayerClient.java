// Stand-in for the Amazon GameCircle SDK: the device's signed-in Amazon player, declared by the
// example or a test as the device account would be.
package com.amazon.ags.api.player;

import com.amazon.ags.api.AGResponseHandle;

public class PlayerClient
{
    private static Player s_player = null;

    /** Signs the device's player in; a null playerId signs it out. */
    public static void declarePlayer (String playerId, String alias)
    {
        s_player = playerId != null ? new Player(playerId, alias) : null;
    }

    /** The signed-in player's id, under which the other clients keep its state; null when none. */
    public static String getSignedInPlayerId ()
    {
        return s_player != null ? s_player.getPlayerId() : null;
    }

    public boolean isSignedIn ()
    {
        return s_player != null;
    }

    public AGResponseHandle<RequestPlayerResponse> getLocalPlayer ()
    {
        return new AGResponseHandle<RequestPlayerResponse>(new RequestPlayerResponse(s_player));
    }
}
