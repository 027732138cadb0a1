// Stand-in for the Amazon GameCircle SDK.
package com.amazon.ags.api;

public interface AmazonGamesCallback
{
    void onServiceNotReady (AmazonGamesStatus status);

    void onServiceReady (AmazonGamesClient client);
}
