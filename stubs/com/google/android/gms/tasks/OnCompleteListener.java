// Stand-in for the Google Play services SDK (tasks).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult>
{
    void onComplete (Task<TResult> task);
}
