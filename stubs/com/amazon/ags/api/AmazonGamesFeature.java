// Stand-in for the Amazon GameCircle SDK.
package com.amazon.ags.api;

public enum AmazonGamesFeature
{
    Achievements,
    Leaderboards
}
