/*
 * Holds two build-wide switches as statics: a debug flag fixed at compile time, and the target
 * store, which is mutable and which CyStore.Initialise reads to decide what to build.
 */
package org.lorvanix.CoreLib.Common;

/**
 * Build-wide settings shared by the managers.
 */
public class CyConstants
{
    /** Turns on the SDKs' own logging. */
    public static final boolean _DEBUG = false;

    /** The stores a build can target. */
    public enum MarketProvider
    {
        MARKET_GOOGLE_PLAY,
        MARKET_AMAZON
    }

    /** The store this build targets; an Amazon build sets MARKET_AMAZON before the managers start. */
    public static MarketProvider MARKET_PROVIDER = MarketProvider.MARKET_GOOGLE_PLAY;
}
