/*
 * Hands a fixed set of game-service calls (sign-in, leaderboards, achievements, the services
 * window and activity events) to whichever provider object Initialize created, and starts a
 * background lookup of the device advertising id. Initialize stores the host activity, registers
 * this object for activity events and builds one provider object. Every later call switches on the
 * same provider setting and forwards to that object, or does nothing when it is null. Deinitialize
 * tears the provider down and unregisters, so it should pair with one earlier Initialize on the
 * same instance. Results and events go back to the caller through the static native methods at the
 * end.
 */
package org.lorvanix.GameLib.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.lorvanix.CoreLib.Common.CyConstants;
import org.lorvanix.CoreLib.Common.CyDebug;
import org.lorvanix.CoreLib.Common.CyUnityActivity;

/**
 * Routes game service calls to the provider picked by CyConstants.MARKET_PROVIDER: Google Play
 * through a typed instance, Amazon through reflection on a class looked up by name. For any other
 * provider, and for Amazon while no instance is loaded, every call does nothing and the queries
 * return false. All state is static, so every instance of this class shares one provider.
 */
public class CyGameCenter implements CyUnityActivity.ActivityEventsListener
{
    //----------------------------------------------------------------------------------------------------
    // Private Fields
    //----------------------------------------------------------------------------------------------------
    /** The logger class name. */
    private static final String TAG = "CyGameCenter";

    /**
     * Copied from CyUnityActivity.s_pGameActivity by Initialize and null until then. Both provider
     * constructors receive it, and the background advertising-id request reads it later from
     * another thread.
     */
    private static Activity s_hostActivity = null;
    /**
     * Last known sign-in state, written only by GetIsAuthenticatedOnGameServices. If no provider
     * is loaded, or the reflective Amazon call fails, that method returns this value unchanged
     * rather than false. Unauthenticate does not clear it, so it stays stale until the next query.
     */
    public static boolean s_bIsAuthenticatedOnGameServices = false;

    /**
     * Non-null only between Initialize and Deinitialize, and only when the provider setting is
     * Google Play. Every Google Play branch checks it for null, so a call made before Initialize
     * or after Deinitialize does nothing instead of throwing.
     */
    private static CyGameCenterGooglePlay s_GooglePlayGameServices = null;
    /**
     * Typed as Object because the class is reached only by name. Each call finds its method by
     * name and declared parameter types at run time. A renamed method or a changed signature in
     * that class therefore surfaces as a logged NoSuchMethodException and a skipped call, not as a
     * compile error.
     */
    private static Object s_AmazonGameServices = null;

    //----------------------------------------------------------------------------------------------------
    // Methods
    //----------------------------------------------------------------------------------------------------
    /*! Initializes the object. */
    public void Initialize ()
    {
        // Read first because the provider constructors and GetDeviceMarketingID below all use the
        // stored activity. If CyUnityActivity has not set its activity yet, null is what they
        // receive.
        s_hostActivity = CyUnityActivity.s_pGameActivity;
        CyDebug.w(TAG, "GAME CENTER - Initialize");
        // Makes CyUnityActivity dispatch activity events to onHandleActivityEvent. It happens
        // before any provider exists, which is harmless because that handler returns false while
        // the provider fields are null. Deinitialize unregisters by object, so it must be called
        // on this same instance.
        CyUnityActivity.RegisterEventsListener(this, 28);

        // Every method switches on this same setting. If it differed between Initialize and a
        // later call, the later call would reach a provider field that Initialize never filled,
        // and it would do nothing.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                s_GooglePlayGameServices = new CyGameCenterGooglePlay(s_hostActivity);
                // Only the Google Play path starts the advertising-id lookup. The call returns at
                // once, and the id arrives later through onDeviceMarketingIDReceived.
                GetDeviceMarketingID();
                break;
            }
            case MARKET_AMAZON:
            {
                try
                {
                    // Looking the class up by name lets the code compile and run without that
                    // class. When it is absent, ClassNotFoundException is logged, the Amazon field
                    // stays null, and every Amazon branch then does nothing.
                    Class<?> gameCircleClass = Class.forName("org.lorvanix.GameLib.Utils.CyGameCenterAmazonGameCircle");

                    if (gameCircleClass != null)
                    {
                        // The class needs a public constructor that takes exactly one Activity,
                        // since getConstructor matches only public constructors with exactly these
                        // declared parameter types.
                        Constructor<?> constructor = gameCircleClass.getConstructor(Activity.class);

                        if (constructor != null)
                        {
                            // Any failure from here down leaves the field null, so a half-built
                            // provider is never stored.
                            s_AmazonGameServices = constructor.newInstance(s_hostActivity);
                        }
                    }
                }
                catch (ClassNotFoundException e)
                {
                    // Every catch in this method only logs at info level, so Initialize never
                    // throws for a missing or broken Amazon class; the effect is a provider that
                    // stays absent.
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class not found.");
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (InstantiationException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InstantiationException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    // This exception wraps whatever the constructor itself threw; only the wrapper
                    // type is logged, not the cause.
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }
    }

    /*! Deinitializes the object. */
    public void Deinitialize ()
    {
        // Teardown mirrors Initialize: the provider is shut down first, then the reference is
        // dropped, then the listener is removed.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (s_GooglePlayGameServices != null)
                {
                    // The instance is told to deinitialize before the reference is dropped;
                    // nulling it first would leave that object without its teardown.
                    s_GooglePlayGameServices.Deinitialize();
                    s_GooglePlayGameServices = null;
                }

                break;
            }
            case MARKET_AMAZON:
            {
                // This break leaves only the switch, so the unregister call after it still runs
                // when no Amazon object was loaded.
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    Method method = s_AmazonGameServices.getClass().getMethod("Deinitialize");

                    if (method != null)
                    {
                        method.invoke(s_AmazonGameServices);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                // Cleared whether or not the reflective Deinitialize call succeeded, so all later
                // Amazon calls do nothing until Initialize runs again.
                s_AmazonGameServices = null;
                break;
            }
            default:
            {
                break;
            }
        }

        // Runs for every provider, including the default case and the case where nothing was
        // loaded, so the registration made in Initialize is always undone.
        CyUnityActivity.UnregisterEventsListener(this);
    }

    /*! Authenticates on the game services. */
    public void Authenticate ()
    {
        CyDebug.w(TAG, "GAME CENTER - Authenticate");

        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                // Nothing is returned here; the outcome is read later through
                // GetIsAuthenticatedOnGameServices.
                if (s_GooglePlayGameServices != null)
                {
                    s_GooglePlayGameServices.Authenticate();
                }

                break;
            }
            case MARKET_AMAZON:
            {
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    // getMethod finds only public methods, inherited ones included, so the class
                    // needs a public, parameterless Authenticate. The same lookup pattern,
                    // differing only in method name, repeats in each Amazon branch below.
                    Method method = s_AmazonGameServices.getClass().getMethod("Authenticate");

                    if (method != null)
                    {
                        method.invoke(s_AmazonGameServices);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }
    }

    /*! Logs out of game services. */
    public void Unauthenticate ()
    {
        CyDebug.i(TAG, "GAME CENTER - Unauthenticate");

        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (s_GooglePlayGameServices != null)
                {
                    // The cached sign-in flag is not reset here; it changes only when
                    // GetIsAuthenticatedOnGameServices is next called.
                    s_GooglePlayGameServices.Unauthenticate();
                }

                break;
            }
            case MARKET_AMAZON:
            {
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    Method method = s_AmazonGameServices.getClass().getMethod("Unauthenticate");

                    if (method != null)
                    {
                        method.invoke(s_AmazonGameServices);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }
    }

    /*! Notification callback for when a Google ID Token is received. Currently ignored. */
    public static void ProcessIDTokenReceived (String idToken, String state)
    {
        // Every branch only breaks, so both parameters are ignored. Being static, it can be called
        // before Initialize without effect.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /*! Gets if game service is authenticated. */
    public boolean GetIsAuthenticatedOnGameServices ()
    {
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (s_GooglePlayGameServices != null)
                {
                    // Refreshes the shared cache from the provider, so code reading the public
                    // field afterwards sees this result.
                    s_bIsAuthenticatedOnGameServices = s_GooglePlayGameServices.GetIsAuthenticatedOnGameServices();
                }

                break;
            }
            case MARKET_AMAZON:
            {
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    Method method = s_AmazonGameServices.getClass().getMethod("GetIsAuthenticatedOnGameServices");

                    if (method != null)
                    {
                        // invoke returns the boxed result, and the cast unboxes it into the flag.
                        // An exception caught below leaves the flag at its previous value.
                        s_bIsAuthenticatedOnGameServices = (Boolean)method.invoke(s_AmazonGameServices);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }

        // The cached value is returned even when no provider answered. For example, if an earlier
        // Google Play query stored true and Deinitialize has since run, this still returns true.
        return s_bIsAuthenticatedOnGameServices;
    }

    /*! Gets if game service is available on this device. */
    public boolean IsGameServicesAvailable ()
    {
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (s_GooglePlayGameServices != null)
                {
                    // Returns the provider's answer directly. Unlike the sign-in query, nothing is
                    // cached, so a later failed call reports false, not the previous answer.
                    return s_GooglePlayGameServices.IsGameServicesAvailable();
                }

                break;
            }
            case MARKET_AMAZON:
            {
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    Method method = s_AmazonGameServices.getClass().getMethod("IsGameServicesAvailable");

                    if (method != null)
                    {
                        // The return sits inside the try, so any caught exception falls through to
                        // the break and then to false.
                        return (Boolean)method.invoke(s_AmazonGameServices);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }

        // Reached for providers other than Google Play or Amazon, when no provider object exists,
        // when the Google Play provider is absent, or when the reflective Amazon call failed.
        return false;
    }

    /*! Opens the game services window. */
    public void OpenGameServices ()
    {
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (s_GooglePlayGameServices != null)
                {
                    // Fire and forget: whether the window opened is not reported back to the
                    // caller.
                    s_GooglePlayGameServices.OpenGameServices();
                }

                break;
            }
            case MARKET_AMAZON:
            {
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    Method method = s_AmazonGameServices.getClass().getMethod("OpenGameServices");

                    if (method != null)
                    {
                        method.invoke(s_AmazonGameServices);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }
    }

    /*! Shows the leaderboard. */
    public void ShowLeaderboard ()
    {
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (s_GooglePlayGameServices != null)
                {
                    // No score data comes back here; the result of showing the leaderboard is not
                    // visible to the caller.
                    s_GooglePlayGameServices.ShowLeaderboard();
                }

                break;
            }
            case MARKET_AMAZON:
            {
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    Method method = s_AmazonGameServices.getClass().getMethod("ShowLeaderboard");

                    if (method != null)
                    {
                        method.invoke(s_AmazonGameServices);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }
    }

    /*! Loads the scores for a specific leaderboard category. */
    public void LoadScoresForCategory (String category)
    {
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (s_GooglePlayGameServices != null)
                {
                    // Loading has no return value here. The native onLoadLeaderboardScore
                    // callback, declared below, takes a category, score and rank.
                    s_GooglePlayGameServices.LoadScoresForCategory(category);
                }

                break;
            }
            case MARKET_AMAZON:
            {
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    // The Amazon method must declare exactly one String parameter. The category
                    // passes through unchanged, null included.
                    Method method = s_AmazonGameServices.getClass().getMethod("LoadScoresForCategory", String.class);

                    if (method != null)
                    {
                        method.invoke(s_AmazonGameServices, category);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }
    }

    /*! Reports a score for a leaderboard category. */
    public void ReportScoreForCategory (String category, int score)
    {
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (s_GooglePlayGameServices != null)
                {
                    // The int score goes straight to the typed Google Play method.
                    s_GooglePlayGameServices.ReportScoreForCategory(category, score);
                }

                break;
            }
            case MARKET_AMAZON:
            {
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    // getMethod compares declared types exactly, so the Amazon method's second
                    // parameter must be declared as Integer, not int. When invoke is called below,
                    // the int score is boxed to Integer automatically.
                    Method method = s_AmazonGameServices.getClass().getMethod("ReportScoreForCategory", String.class, Integer.class);

                    if (method != null)
                    {
                        method.invoke(s_AmazonGameServices, category, score);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }
    }

    /*! Loads the achievements. */
    public void LoadAchievements ()
    {
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (s_GooglePlayGameServices != null)
                {
                    // Like the score load, the loaded data is not returned to the caller. The
                    // native onLoadAchievement callback, declared below, carries per-achievement
                    // fields.
                    s_GooglePlayGameServices.LoadAchievements();
                }

                break;
            }
            case MARKET_AMAZON:
            {
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    Method method = s_AmazonGameServices.getClass().getMethod("LoadAchievements");

                    if (method != null)
                    {
                        method.invoke(s_AmazonGameServices);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }
    }

    /*! Resets all the achievements. */
    public void ResetAchievements ()
    {
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (s_GooglePlayGameServices != null)
                {
                    // Forwarded without any confirmation step or return value, so a caller gets no
                    // signal of whether the reset happened.
                    s_GooglePlayGameServices.ResetAchievements();
                }

                break;
            }
            case MARKET_AMAZON:
            {
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    Method method = s_AmazonGameServices.getClass().getMethod("ResetAchievements");

                    if (method != null)
                    {
                        method.invoke(s_AmazonGameServices);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }
    }

    /*! Reports the progress towards a certain achievement. */
    public void ReportAchievementIdentifier (String identifier, float percentComplete, int noIterations)
    {
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (s_GooglePlayGameServices != null)
                {
                    // Both the percentage and the iteration count are passed on; how a provider
                    // uses each one is decided inside that provider.
                    s_GooglePlayGameServices.ReportAchievementIdentifier(identifier, percentComplete, noIterations);
                }

                break;
            }
            case MARKET_AMAZON:
            {
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    // The lookup asks for boxed Float and Integer parameters, so the Amazon method
                    // must declare those exact types. The float and int arguments are boxed when
                    // invoke is called.
                    Method method = s_AmazonGameServices.getClass().getMethod("ReportAchievementIdentifier", String.class, Float.class, Integer.class);

                    if (method != null)
                    {
                        method.invoke(s_AmazonGameServices, identifier, percentComplete, noIterations);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }
    }

    /*! Shows the achievements. */
    public void ShowAchievements ()
    {
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (s_GooglePlayGameServices != null)
                {
                    // Same forwarding pattern as ShowLeaderboard, with no result returned.
                    s_GooglePlayGameServices.ShowAchievements();
                }

                break;
            }
            case MARKET_AMAZON:
            {
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    Method method = s_AmazonGameServices.getClass().getMethod("ShowAchievements");

                    if (method != null)
                    {
                        method.invoke(s_AmazonGameServices);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }
    }

    /*! Requests the advertising id in the background and reports it through onDeviceMarketingIDReceived. Always returns an empty string. */
    public String GetDeviceMarketingID ()
    {
        // doInBackground runs on a worker thread, and onPostExecute runs afterwards on the main
        // thread. The method therefore returns before any id is known.
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                // Stays null if the lookup below throws, which the next try block relies on.
                AdvertisingIdClient.Info adInfo = null;

                try
                {
                    // This call blocks, which is why it runs on the worker thread. Every exception
                    // is printed and swallowed, leaving adInfo null.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(s_hostActivity);
                }
                catch (GooglePlayServicesNotAvailableException e)
                {
                    e.printStackTrace();
                }
                catch (GooglePlayServicesRepairableException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                String id = null;

                try
                {
                    // If adInfo is still null, this line throws NullPointerException, which the
                    // catch below absorbs. For example, with Play services missing: adInfo is
                    // null, id stays null, and onPostExecute reports "NotAvailable".
                    if (!adInfo.isLimitAdTrackingEnabled())
                    {
                        // Reached only when the lookup succeeded and limited ad tracking is off;
                        // the id is kept for onPostExecute to report.
                        id = adInfo.getId();
                    }
                    else
                    {
                        // This call runs on the worker thread, unlike the one in onPostExecute,
                        // and id stays null on this path.
                        onDeviceMarketingIDReceived("NotAvailable");
                    }
                }
                catch  (Exception e)
                {
                    e.printStackTrace();
                }

                // Null on every path except a successful read.
                return id;
            }

            @Override
            protected void onPostExecute(String id)
            {
                // Null and empty are treated alike. For example, an empty id from getId becomes
                // "NotAvailable", so the native side always receives a non-empty string.
                if (id == null || id.length() == 0)
                {
                    id = "NotAvailable";
                }

                // Runs on the main thread with either the real id or "NotAvailable".
                onDeviceMarketingIDReceived(id);
            }
        }.execute();

        // The returned value is always empty; callers get the id only through the native
        // onDeviceMarketingIDReceived callback.
        return "";
    }

    //----------------------------------------------------------------------------------------------------
    // Events Callbacks
    //----------------------------------------------------------------------------------------------------

    /**
     * Handles event dispatching.
     * @param eventId Id of the event received.
     * @param activity Activity that created the event.
     * @param obj Object that generated the event.
     * @param iParam1 First event specific parameter.
     * @param iParam2 Second event specific parameter.
     * @return Returns true if the event has been handled.
     */
    @Override
    public boolean onHandleActivityEvent (int eventId, Activity activity, Object obj, int iParam1, int iParam2)
    {
        // Activity events are forwarded to the active provider, which decides whether it handled
        // them.
        switch (CyConstants.MARKET_PROVIDER)
        {
            case MARKET_GOOGLE_PLAY:
            {
                if (s_GooglePlayGameServices != null)
                {
                    // obj must be null or an Intent, since the cast throws ClassCastException for
                    // any other type before the provider sees it.
                    return s_GooglePlayGameServices.onHandleActivityEvent(eventId, activity, (Intent) obj, iParam1, iParam2);
                }

                break;
            }
            case MARKET_AMAZON:
            {
                if (s_AmazonGameServices == null)
                {
                    break;
                }

                try
                {
                    // The lookup uses boxed Integer types for the event id and both parameters, so
                    // the Amazon method must declare Integer there, not int. obj is cast to Intent
                    // here as well, before the call.
                    Method method = s_AmazonGameServices.getClass().getMethod("onHandleActivityEvent", Integer.class, Activity.class, Intent.class, Integer.class, Integer.class);

                    if (method != null)
                    {
                        // The provider's handled flag is unboxed and returned. A caught exception
                        // falls through and reports the event as unhandled.
                        return (Boolean)method.invoke(s_AmazonGameServices, eventId, activity, (Intent) obj, iParam1, iParam2);
                    }
                }
                catch (SecurityException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method SecurityException.");
                }
                catch (IllegalArgumentException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalArgumentException.");
                }
                catch (NoSuchMethodException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method NoSuchMethodException.");
                }
                catch (IllegalAccessException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method IllegalAccessException.");
                }
                catch (InvocationTargetException e)
                {
                    CyDebug.i(TAG, "GameCenterAmazonGameCircle class method InvocationTargetException.");
                }

                break;
            }
            default:
            {
                break;
            }
        }
        // False also covers a missing provider, so CyUnityActivity sees the event as unhandled
        // then.
        return false;
    }

    //----------------------------------------------------------------------------------------------------
    // Native Methods
    //----------------------------------------------------------------------------------------------------
    public static native void onNativeInit (Class<?> pClass);
    /**
     * These are native methods, so their bodies come from a native library, and a call made before
     * that library is loaded throws UnsatisfiedLinkError. Within this class only
     * onDeviceMarketingIDReceived is called; being public and static, the rest can be called from
     * elsewhere without an instance.
     */
    public static native void onUnauthenticated ();
    public static native void onLoginStatus (boolean bIsLoggedIn, String PlayerID, String PlayerName, int iSource);
    public static native void onLoadAchievement (String achievementId, float percentComplete, boolean rewardGiven, String projectId, boolean CacheOnly);
    public static native void onLoadLeaderboardScore (String category, int score, int rank);
    public static native void onIDTokenReceived (String token);
    /**
     * Called by GetDeviceMarketingID from both the worker thread and the main thread, with either
     * the advertising id or "NotAvailable".
     */
    public static native void onDeviceMarketingIDReceived (String id);
}
