// Stand-in for the Amazon GameCircle SDK.
package com.amazon.ags.api;

public interface AGResponseCallback<T>
{
    void onComplete (T result);
}
