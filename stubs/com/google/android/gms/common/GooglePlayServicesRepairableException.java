// Stand-in for the Google Play services SDK (common): Play services that the user could repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception
{
}
