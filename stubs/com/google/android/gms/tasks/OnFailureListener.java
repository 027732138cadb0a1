// Stand-in for the Google Play services SDK (tasks).
package com.google.android.gms.tasks;

public interface OnFailureListener
{
    void onFailure (Exception e);
}
