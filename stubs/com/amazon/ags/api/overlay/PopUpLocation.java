// Stand-in for the Amazon GameCircle SDK.
package com.amazon.ags.api.overlay;

public enum PopUpLocation
{
    TOP_CENTER
}
