// Stand-in for the Google Play services SDK (common).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception
{
    public GooglePlayServicesNotAvailableException (int errorCode)
    {
        super(GoogleApiAvailability.getInstance().getErrorString(errorCode));
    }
}
