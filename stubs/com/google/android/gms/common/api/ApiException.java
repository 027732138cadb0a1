// Stand-in for the Google Play services SDK (common): the failure of a Google API call.
package com.google.android.gms.common.api;

public class ApiException extends Exception
{
    public ApiException (String message)
    {
        super(message);
    }
}
