/*
 * Bridges native game code to the Flurry analytics and interstitial ad SDK. Initialise stores the
 * Unity host activity and builds the Flurry agent on the UI thread; StartSession and EndSession
 * also post to that thread, and the session ID reaches native code through onSessionOpened.
 * LogEvent and EndTimedEvent turn a flat JSON object into string parameters before calling
 * FlurryAgent. Ads are tracked per ad space in a map: CacheAd creates a slot and starts a fetch,
 * the listener forwards most ad events to native code and updates the slot, and ShowAd displays a
 * ready interstitial. Initialise must run first, because the session and ad calls use the activity
 * it stores.
 */
package org.lorvanix.MarketingLib.Managers;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryEventRecordStatus;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;

import java.util.HashMap;
import java.util.Iterator;

import org.lorvanix.CoreLib.Common.CyConstants;
import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class CyFlurryManager {
    private static final String TAG = "CyFlurryManager";
    private String m_strFlurryKey;
    private String m_strFlurryAppVersion;
    private String m_strFlurryUserID;
    /**
     * Static, so every instance shares it. Initialise sets it and Deinitialise nulls it; the
     * session and ad methods dereference it, so they require Initialise to have run and
     * Deinitialise not yet.
     */
    private static Activity s_kHostActivity = null;
    /**
     * Becomes true only when the posted runnable in Initialise runs on the UI thread, not when
     * Initialise returns.
     */
    private static boolean s_bInitialised = false;

    private FlurryAgent.Builder m_kFlurryAgentBuilder = null;

    /**
     * Sends the new session's ID to native code through the same onSessionOpened callback that
     * StartSession uses when a session is already active, so native code gets the ID in both
     * cases.
     */
    private class CyFlurrySessionListener implements FlurryAgentListener {
        @Override
        public void onSessionStarted() {
            CyDebug.i(TAG, "CyFlurrySessionListener onSessionStarted: " + FlurryAgent.getSessionId());
            onSessionOpened(FlurryAgent.getSessionId());
        }
    }

    /**
     * Per-ad-space state. m_bIsCaching is true while a fetch is in flight, and m_bIsCached becomes
     * true once it has been fetched. Close, click, error and video completion of the interstitial
     * that the slot still holds clear both and drop it; those of an earlier one leave the slot.
     */
    private class CyFlurryAd {
        public FlurryAdInterstitial m_kFlurryAd;
        public String m_strAdSpace;
        public boolean m_bIsCached;
        public boolean m_bIsCaching;

        public CyFlurryAd (String strAdSpace) {
            m_strAdSpace = strAdSpace;
            m_kFlurryAd = null;
            m_bIsCached = false;
            m_bIsCaching = false;
        }
    }

    /**
     * One slot per ad space name. Entries are created by CacheAd and are never removed; callbacks
     * only reset them.
     */
    private HashMap<String, CyFlurryAd> m_kCachedAdSpaces = new HashMap<String, CyFlurryAd>();

    /**
     * Each listener is bound to one ad space. A slot can be refetched while an older interstitial
     * is still alive, so the reset callbacks compare the reporting interstitial with the one the
     * slot currently holds.
     */
    private class CyFlurryAdInterstitialListener implements FlurryAdInterstitialListener {

        private String m_strAdSpace = "";

        public CyFlurryAdInterstitialListener(String strAdSpace) {
            m_strAdSpace = strAdSpace;
        }

        @Override
        public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
            // Called when the ad exits the application, due to a click-through for example.
        }

        @Override
        public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {
            onAdClicked(m_strAdSpace);

            // Identity check: if CacheAd has since replaced the slot's interstitial with a new
            // fetch, a click on the older ad must not wipe the newer one.
            if (m_kCachedAdSpaces.containsKey(m_strAdSpace) && m_kCachedAdSpaces.get(m_strAdSpace).m_kFlurryAd == flurryAdInterstitial) {
                CyFlurryAd kCachedAd = m_kCachedAdSpaces.get(m_strAdSpace);
                kCachedAd.m_kFlurryAd = null;
                kCachedAd.m_bIsCached = false;
                kCachedAd.m_bIsCaching = false;
                // The put stores the same object already in the map; the reset takes effect
                // through the field writes above.
                m_kCachedAdSpaces.put(m_strAdSpace, kCachedAd);
            }
        }

        @Override
        public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
            // Called when the ad is dismissed and user goes back to the application.
            onAdClose(m_strAdSpace);

            if (m_kCachedAdSpaces.containsKey(m_strAdSpace) && m_kCachedAdSpaces.get(m_strAdSpace).m_kFlurryAd == flurryAdInterstitial) {
                CyFlurryAd kCachedAd = m_kCachedAdSpaces.get(m_strAdSpace);
                kCachedAd.m_kFlurryAd = null;
                kCachedAd.m_bIsCached = false;
                kCachedAd.m_bIsCaching = false;
                m_kCachedAdSpaces.put(m_strAdSpace, kCachedAd);
            }
        }

        @Override
        public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {
            // Called when the ad appears and user has switched to the ad.
            onAdDisplay(m_strAdSpace);
        }

        @Override
        public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int i) {
            // Called when this ad encountered an error.
            onAdFailed(m_strAdSpace);

            if (m_kCachedAdSpaces.containsKey(m_strAdSpace) && m_kCachedAdSpaces.get(m_strAdSpace).m_kFlurryAd == flurryAdInterstitial) {
                CyFlurryAd kCachedAd = m_kCachedAdSpaces.get(m_strAdSpace);
                kCachedAd.m_kFlurryAd = null;
                kCachedAd.m_bIsCached = false;
                kCachedAd.m_bIsCaching = false;
                m_kCachedAdSpaces.put(m_strAdSpace, kCachedAd);
            }
        }

        @Override
        public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
            // Called when the ad was successfully assigned to Interstitial instance.
            onAdLoaded(m_strAdSpace);

            // Unlike the reset callbacks, there is no identity check here, so a fetch by any
            // interstitial for this space marks the slot cached and ends its caching state.
            if (m_kCachedAdSpaces.containsKey(m_strAdSpace)) {
                CyFlurryAd kCachedAd = m_kCachedAdSpaces.get(m_strAdSpace);
                kCachedAd.m_bIsCached = true;
                kCachedAd.m_bIsCaching = false;
                m_kCachedAdSpaces.put(m_strAdSpace, kCachedAd);
            }
        }

        @Override
        public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {
            // Called when the ad was rendered so that we can properly show the interstitial.
        }

        @Override
        public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
            // Video completion resets the slot the same way close, click and error do, so the next
            // ShowAd returns false until the space is cached again.
            onAdVideoFinished(m_strAdSpace);

            if (m_kCachedAdSpaces.containsKey(m_strAdSpace) && m_kCachedAdSpaces.get(m_strAdSpace).m_kFlurryAd == flurryAdInterstitial) {
                CyFlurryAd kCachedAd = m_kCachedAdSpaces.get(m_strAdSpace);
                kCachedAd.m_kFlurryAd = null;
                kCachedAd.m_bIsCached = false;
                kCachedAd.m_bIsCaching = false;
                m_kCachedAdSpaces.put(m_strAdSpace, kCachedAd);
            }
        }
    }

    //************************************************************************************************
    //
    // NATIVE ONLY:
    //

    public static native void onNativeInit(Class<?> unityActivityClass);
    private static native void onSessionOpened(String strSessionID);

    private static native void onAdLoaded(String strAdSpace);
    private static native void onAdFailed(String strAdSpace);
    private static native void onAdDisplay(String strAdSpace);
    private static native void onAdClicked(String strAdSpace);
    private static native void onAdClose(String strAdSpace);
    private static native void onAdVideoFinished(String strAdSpace);

    //************************************************************************************************
    //
    // PUBLIC ONLY:
    //

    public void Initialise(final String strFlurryKey, final String strFlurryAppVersion, final String strFlurryUserID) {
        // Captures the current Unity activity; every later UI-thread post and interstitial
        // constructor uses it.
        s_kHostActivity = CyUnityActivity.s_pGameActivity;

        m_strFlurryKey = strFlurryKey;
        m_strFlurryAppVersion = strFlurryAppVersion;
        m_strFlurryUserID = strFlurryUserID;

        CyDebug.i(TAG, "Initializing");

        // The Flurry setup runs later on the UI thread, which is why the key, version and user ID
        // are stored in fields before posting.
        s_kHostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Version and user ID are set before build so that they apply to the agent being
                // started.
                FlurryAgent.setVersionName(m_strFlurryAppVersion);
                FlurryAgent.setUserId(m_strFlurryUserID);

                m_kFlurryAgentBuilder = new FlurryAgent.Builder();
                m_kFlurryAgentBuilder.withLogEnabled(CyConstants._DEBUG);
                m_kFlurryAgentBuilder.withListener(new CyFlurrySessionListener());
                // A session resumed within 5000 ms of the app leaving the foreground continues the
                // same Flurry session rather than starting a new one.
                m_kFlurryAgentBuilder.withContinueSessionMillis(5000L);
                m_kFlurryAgentBuilder.build(s_kHostActivity, m_strFlurryKey);

                s_bInitialised = true;
            }
        });
    }

    //************************************************************************************************

    public void StartSession() {
        s_kHostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When a session is already active the listener will not fire again, so the
                // existing ID is reported to native code directly.
                if (FlurryAgent.isSessionActive()) {
                    onSessionOpened(FlurryAgent.getSessionId());
                } else {
                    FlurryAgent.onStartSession(s_kHostActivity);
                    CyDebug.i(TAG, "Session started");
                }
            }
        });
    }

    public void EndSession() {
        s_kHostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlurryAgent.onEndSession(s_kHostActivity);
                CyDebug.i(TAG, "Session ended");
            }
        });
    }

    /**
     * Clears only the static activity and flag; it does not end the session or clear the ad slots
     * held by this instance.
     */
    public void Deinitialise() {
        s_kHostActivity = null;
        s_bInitialised = false;
    }

    //************************************************************************************************

    private int FromFlurryEventRecordStatusToInt(FlurryEventRecordStatus eStatus) {
        // The integers are the values LogEvent returns to its caller, so any code reading them
        // depends on this mapping. A status not listed keeps the default 0, the same code as a
        // failed event.
        int iResult = 0;
        switch (eStatus) {
            case kFlurryEventFailed:
                iResult = 0;
            break;
            case kFlurryEventRecorded:
                iResult = 1;
            break;
            case kFlurryEventUniqueCountExceeded:
                iResult = 2;
            break;
            case kFlurryEventParamsCountExceeded:
                iResult = 3;
            break;
            case kFlurryEventLogCountExceeded:
                iResult = 4;
            break;
            case kFlurryEventLoggingDelayed:
                iResult = 5;
            break;
            case kFlurryEventAnalyticsDisabled:
                iResult = 6;
            break;
        }

        return iResult;
    }

    public int LogEvent(final String strEventName, final String strParamsJSONData, final boolean bIsTimedEvent) {
        HashMap<String, String> kParams = null;
        // An empty string means no parameters. Example: '{"a":"1","b":"2"}' yields a two-entry
        // map; malformed text throws JSONException, the partly filled map is discarded, and the
        // event is logged without parameters.
        if (strParamsJSONData.length() > 0) {
            kParams = new HashMap<String, String>();
            try {
                JSONObject jRoot = new JSONObject(strParamsJSONData);

                Iterator<String> keys = jRoot.keys();

                while( keys.hasNext() ) {
                    String key = keys.next();
                    String value = jRoot.getString(key);
                    kParams.put(key, value);
                }
            } catch (JSONException ex) {
                kParams = null;
                CyDebug.i(TAG, "Failed to parse JSON params.");
            }
        }

        // The initial value is always overwritten by one of the two calls below.
        FlurryEventRecordStatus eFEventIDResult = FlurryEventRecordStatus.kFlurryEventFailed;
        if (kParams != null) {
            // Passes bIsTimedEvent through, so a timed event must later be closed with
            // EndTimedEvent under the same name.
            eFEventIDResult = FlurryAgent.logEvent(strEventName, kParams, bIsTimedEvent);
        } else {
            eFEventIDResult = FlurryAgent.logEvent(strEventName, bIsTimedEvent);
        }

        return FromFlurryEventRecordStatusToInt(eFEventIDResult);
    }

    /**
     * Parses parameters exactly as LogEvent does; a parse failure ends the timed event without
     * parameters instead of skipping the call.
     */
    public void EndTimedEvent(final String strEventName, final String strParamsJSONData) {
        HashMap<String, String> kParams = null;
        if (strParamsJSONData.length() > 0) {
            kParams = new HashMap<String, String>();
            try {
                JSONObject jRoot = new JSONObject(strParamsJSONData);

                Iterator<String> keys = jRoot.keys();

                while( keys.hasNext() ) {
                    String key = keys.next();
                    String value = jRoot.getString(key);
                    kParams.put(key, value);
                }
            } catch (JSONException ex) {
                kParams = null;
                CyDebug.i(TAG, "Failed to parse JSON params.");
            }
        }

        if (kParams != null) {
            FlurryAgent.endTimedEvent(strEventName, kParams);
        } else {
            FlurryAgent.endTimedEvent(strEventName);
        }
    }

    //************************************************************************************************

    public void CacheAd(final String strAdSpace) {
        // The first request for a space creates an empty slot, so the check below always finds an
        // entry.
        if (!m_kCachedAdSpaces.containsKey(strAdSpace))
        {
            CyFlurryAd kCachedAd = new CyFlurryAd(strAdSpace);
            kCachedAd.m_bIsCached = false;
            m_kCachedAdSpaces.put(strAdSpace, kCachedAd);
        }

        if (m_kCachedAdSpaces.containsKey(strAdSpace))
        {
            CyFlurryAd kCachedAd = m_kCachedAdSpaces.get(strAdSpace);
            // Prevents a second fetch while one is in flight. After onFetched clears m_bIsCaching,
            // calling CacheAd again replaces the ready interstitial with a new fetch, and
            // callbacks from the older one then leave the slot untouched.
            if (!kCachedAd.m_bIsCaching) {
                kCachedAd.m_bIsCaching = true;
                kCachedAd.m_kFlurryAd = new FlurryAdInterstitial(s_kHostActivity, strAdSpace);
                // The listener carries the space name so its callbacks can find this slot again.
                kCachedAd.m_kFlurryAd.setListener(new CyFlurryAdInterstitialListener(strAdSpace));
                kCachedAd.m_kFlurryAd.fetchAd();
                m_kCachedAdSpaces.put(strAdSpace, kCachedAd);
            }
        }
    }

    /**
     * Returns true only when a ready interstitial was displayed. For an unknown space it starts
     * caching and returns false, so the first call only begins loading; a known space with nothing
     * ready returns false without fetching again.
     */
    public boolean ShowAd(final String strAdSpace) {
        boolean bResult = false;

        if (m_kCachedAdSpaces.containsKey(strAdSpace)) {
            CyFlurryAd kCachedAd = m_kCachedAdSpaces.get(strAdSpace);

            // The interstitial is cleared once the ad was closed, clicked or failed.
            if (kCachedAd.m_kFlurryAd != null && kCachedAd.m_kFlurryAd.isReady()) {
                // isReady guards against showing an interstitial whose fetch has not finished,
                // even when the slot still holds it.
                bResult = true;
                kCachedAd.m_kFlurryAd.displayAd();
                // The slot is not reset here; the close, click, error or video callbacks clear it
                // after display.
                m_kCachedAdSpaces.put(strAdSpace, kCachedAd);
            }
        } else {
            CacheAd(strAdSpace);
        }

        return bResult;
    }
}
