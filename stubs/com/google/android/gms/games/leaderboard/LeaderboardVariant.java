// Stand-in for the Google Play services SDK (games): leaderboard time spans and collections.
package com.google.android.gms.games.leaderboard;

public class LeaderboardVariant
{
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;
}
