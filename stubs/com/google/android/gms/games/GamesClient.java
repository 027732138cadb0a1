// Stand-in for the Google Play services SDK (games). The stand-in shows no popups.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient
{
    GamesClient ()
    {
    }

    public void setViewForPopups (View view)
    {
    }
}
