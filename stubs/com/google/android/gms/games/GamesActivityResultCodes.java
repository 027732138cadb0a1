// Stand-in for the Google Play services SDK (games): result codes of the Play Games screens.
package com.google.android.gms.games;

public class GamesActivityResultCodes
{
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
