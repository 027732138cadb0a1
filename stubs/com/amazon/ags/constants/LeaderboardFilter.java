// Stand-in for the Amazon GameCircle SDK.
package com.amazon.ags.constants;

public enum LeaderboardFilter
{
    /**
     * The SDK has more scopes, such as weekly and friends.
     */
    GLOBAL_ALL_TIME
}
