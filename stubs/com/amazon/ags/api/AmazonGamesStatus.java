// Stand-in for the Amazon GameCircle SDK: why the service is not ready.
package com.amazon.ags.api;

public enum AmazonGamesStatus
{
    SERVICE_NOT_OPTED_IN
}
