/*
 * Connects a host activity to Google Play Games Services and passes sign-in, leaderboard and
 * achievement results to CyGameCenter callbacks. Sign-in starts either explicitly through
 * Authenticate, whose result comes back in onHandleActivityEvent, or silently on each activity
 * resume. Both paths end in onConnected, which builds the Play Games clients, or in
 * onDisconnected, which nulls them. The leaderboard and achievement methods check their client for
 * null first, so calls made before sign-in completes or after sign-out are dropped. The clients,
 * the host activity and the achievement type map are static and shared across instances, while the
 * player IDs and the sign-in client belong to each instance.
 */
package org.lorvanix.GameLib.Utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesMetadataClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Hashtable;
import java.util.List;

import org.lorvanix.CoreLib.Common.CyDebug;

/**
 * The sign-in client is held per instance, but the Play Games clients and host activity are
 * static, so constructing a second instance replaces the host activity that every instance uses.
 */
public class CyGameCenterGooglePlay
{
	private static final String TAG = "CyGameCenterGooglePlay";


	// Structure and variables
	private static Hashtable<String, Integer> s_achivementTypes = new Hashtable<String, Integer>();

	

	/**
	 * Set by the constructor and used as the context for every client, as the owner of sign-in
	 * listeners, and to start the sign-in, leaderboards, achievements and Play Games screens.
	 */
	private static Activity s_hostActivity = null;


	// Play Games clients
	private static AchievementsClient s_kAchievementsClient 	= null;
	/**
	 * The four clients are set together in onConnected and nulled together in onDisconnected, so
	 * the public methods test a client for null to tell whether a player is connected.
	 */
	private static LeaderboardsClient s_kLeaderboardsClient 	= null;
	private static PlayersClient s_kPlayersClient 				= null;
	private static GamesMetadataClient s_kGamesMetadataClient 	= null;

	/**
	 * Player ID for which a successful login status was last sent; onConnected compares it with
	 * m_strPlayerID so that a repeated sign-in of the same player, such as the silent one on every
	 * resume, sends no second status.
	 */
	private String m_strAuthenticatedPlayerID = "";
	/**
	 * Taken from the account in onConnected before the player lookup, and passed as the account
	 * extra when OpenGameServices opens the game detail screen.
	 */
	private String m_strPlayerID = "";
	private String m_strPlayerName = "";

	/**
	 * Built once in the constructor; silent sign-in, explicit sign-in and sign-out all go through
	 * it.
	 */
	private GoogleSignInClient mGoogleSignInClient;
		
	
	// Build (Called at creation time)
	public CyGameCenterGooglePlay(Activity hostActivity)
	{
		// Only configures the sign-in client; no sign-in begins until Authenticate is called or
		// the host activity reports a resume through onHandleActivityEvent.
		s_hostActivity = hostActivity;

		// Games sign-in defaults plus an ID token request for the server client ID read from the
		// manifest, so that onConnected has a token to forward.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
											.requestIdToken(getServerClientIDFromMetadata(s_hostActivity))
											.build();

		mGoogleSignInClient = GoogleSignIn.getClient(s_hostActivity, gso);
	}


	/**
	 * Reads the server client ID from the application's manifest meta-data under the key below; if
	 * the package lookup fails, the empty default is returned.
	 */
	public static String getServerClientIDFromMetadata(Context context) 
	{
    	String serverClientId = "";
    	
		try 
		{
        	ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle aBundle = info.metaData;
			serverClientId = aBundle.getString("com.lorvanix.GameLib.SERVER_CLIENT_ID");
	    } 
	    catch (PackageManager.NameNotFoundException e) 
	    {
	      // Ignored, an empty id is returned
	    }
	    return serverClientId;
	}



	/**
	 * Attempts sign-in without showing any UI; on success the flow continues in onConnected, and
	 * on failure the clients are cleared.
	 */
	private void signInSilently() 
	{
		if (mGoogleSignInClient == null)
		{
			return;
		}

		mGoogleSignInClient.silentSignIn().addOnCompleteListener(s_hostActivity,
				new OnCompleteListener<GoogleSignInAccount>() 
				{
					@Override
					public void onComplete(@NonNull Task<GoogleSignInAccount> task) 
					{
						if (task.isSuccessful()) 
		  				{
		    				onConnected(task.getResult());
		  				} 
						else
						{
		    				// Only a player previously marked as authenticated is told of the
		    				// loss, so a resume with no earlier sign-in sends no status.
		    				if (CyGameCenter.s_bIsAuthenticatedOnGameServices)
		    				{
								// player will need to sign-in explicitly using via UI
		      					CyGameCenter.onLoginStatus(false, "", "", 2);
		      					CyGameCenter.s_bIsAuthenticatedOnGameServices = false;
		    				}
		    				onDisconnected();
		  				}
					}
				});
	}

	/**
	 * Opens the sign-in screen; onHandleActivityEvent matches its result by this same request code
	 * and hands the account to onConnected.
	 */
	private void startSignInIntent() 
	{
		// Request code for the sign-in result
		s_hostActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), 16384);
	}


	public void Deinitialize() 
	{
		
	}	

	public boolean GetIsAuthenticatedOnGameServices() 
	{
		// True when Play Services are usable and the sign-in API holds a last signed-in account;
		// it does not look at the Play Games clients, so it can be true before onConnected has
		// run.
		if ( (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(s_hostActivity) == ConnectionResult.SUCCESS) && (s_hostActivity != null) && (GoogleSignIn.getLastSignedInAccount(s_hostActivity) != null) )
		{
			return true;
		}

		return false;
	}
	
	public void Authenticate()
	{
		CyDebug.i(TAG, "Google Play Services - Authenticate");

		int googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(s_hostActivity);
		// When Play Services are missing or unusable, status 2 is sent at once instead of opening
		// the sign-in screen.
		if ( googlePlayServicesAvailable == ConnectionResult.SUCCESS )
		{
			startSignInIntent();
		}
		else
		{
			CyDebug.i(TAG, "Google Play Services Not available - Error : " + GoogleApiAvailability.getInstance().getErrorString(googlePlayServicesAvailable));
			CyGameCenter.onLoginStatus(false, "", "", 2);
		}
	}
	
	
	/**
	 * Does nothing when not signed in. The clients and the authenticated flag are cleared once
	 * sign-out completes, whether it succeeded or failed, and no login status is sent.
	 */
	public void Unauthenticate()
	{
		if (!GetIsAuthenticatedOnGameServices())
		{
			return;
		}
		
		CyDebug.i(TAG, "Google Play Services - Unauthenticate");

		mGoogleSignInClient.signOut().addOnCompleteListener(s_hostActivity,
				new OnCompleteListener<Void>() 
				{
					@Override
					public void onComplete(@NonNull Task<Void> task) 
					{
						onDisconnected();
						CyGameCenter.s_bIsAuthenticatedOnGameServices = false;
					}
				});
	}

	/**
	 * Called with the account from either sign-in path. The clients are created right away, so
	 * leaderboard and achievement calls work before the player lookup below finishes; the login
	 * status is sent only from that lookup's listener.
	 */
	private void onConnected(GoogleSignInAccount googleSignInAccount) 
	{
		m_strPlayerID = googleSignInAccount.getId();

		s_kAchievementsClient = Games.getAchievementsClient(s_hostActivity, googleSignInAccount);
		s_kLeaderboardsClient = Games.getLeaderboardsClient(s_hostActivity, googleSignInAccount);
		s_kPlayersClient = Games.getPlayersClient(s_hostActivity, googleSignInAccount);
		s_kGamesMetadataClient = Games.getGamesMetadataClient(s_hostActivity, googleSignInAccount);

		// Show Play Games popups over the activity content
	    Games.getGamesClient(s_hostActivity, googleSignInAccount).setViewForPopups(s_hostActivity.getWindow().getDecorView().findViewById(android.R.id.content));

	    // Retrieve the current player
	    s_kPlayersClient.getCurrentPlayer()
	        			.addOnCompleteListener(new OnCompleteListener<Player>() 
		        			{
		        				@Override
		         				public void onComplete(@NonNull Task<Player> task) 
		        				{
		        					if (task.isSuccessful())
		        					{
		        						// ID TOKEN
		        	    				String idToken = googleSignInAccount.getIdToken();
		        						// The token is forwarded only when it is non-null and
		        						// non-empty.
		        						boolean bHasIdToken = idToken != null && idToken.length() > 0;
		        		        		CyDebug.i(TAG, "ID TOKEN received: " + bHasIdToken);
		        						if (bHasIdToken)
		        						{
		        							CyGameCenter.onIDTokenReceived(idToken);
		        						}


		        						// Retrieve PlayerName
		        		        		m_strPlayerName = task.getResult().getDisplayName();
		        	
		        		        		CyDebug.i(TAG, "Google Play Services - PlayerID: " + m_strPlayerID + ",  PlayerName: " + m_strPlayerName);

		        		    			// Example: on the first connection "" differs from the new
		        		    			// ID, so status 0 with ID and name is sent and the ID is
		        		    			// remembered; a later silent sign-in of the same player
		        		    			// finds them equal and sends nothing, but still sets the
		        		    			// flag below.
		        		    			if (m_strAuthenticatedPlayerID.compareTo(m_strPlayerID) != 0)
		        		    			{
		        		    				CyGameCenter.onLoginStatus(true, m_strPlayerID, m_strPlayerName, 0);		        		    				
		        		    				m_strAuthenticatedPlayerID = m_strPlayerID;
		        		    			}
		        		    			CyGameCenter.s_bIsAuthenticatedOnGameServices = true;
		        					}
		        					else
		        					{
		        						// If the player lookup fails, the clients just created are
		        						// nulled again and status 2 is sent, so no half-connected
		        						// state remains.
		        						onDisconnected();
		        						
										CyGameCenter.onLoginStatus(false, "", "", 2);
		        		    			CyGameCenter.s_bIsAuthenticatedOnGameServices = false;		        						
		        					}
		        				}
		        			});
	}

	
	/**
	 * Clears the clients that the public methods check, and the remembered player ID so the next
	 * onConnected reports a login again; it sends no status itself, which is left to its callers.
	 */
	private void onDisconnected() 
	{
		CyDebug.i(TAG, "onDisconnected");

		s_kAchievementsClient = null;
		s_kLeaderboardsClient = null;
		s_kPlayersClient = null;
		s_kGamesMetadataClient = null;
		m_strAuthenticatedPlayerID = "";		
	}


	public void ShowLeaderboard()
	{
		if(s_kLeaderboardsClient != null)
		{
			// The screen is started under its own request code so that a reconnect-required result
			// from it reaches onHandleActivityEvent; a failure to get the intent is ignored.
			s_kLeaderboardsClient.getAllLeaderboardsIntent()
						.addOnSuccessListener(new OnSuccessListener<Intent>() 
						{
			        		@Override
			        		public void onSuccess(Intent intent) 
			        		{
			        			// Request code for the leaderboards screen
			        			s_hostActivity.startActivityForResult(intent, 60126);
			        		}
			        	})
						.addOnFailureListener(new OnFailureListener() 
						{
		        			@Override
		        			public void onFailure(@NonNull Exception exception) 
		        			{

		        			}
		        		});
		}
	}
	
	
	/**
	 * Loads the signed-in player's all-time public score for the given leaderboard ID and reports
	 * it through onLoadLeaderboardScore; nothing is reported on failure or when not connected.
	 */
	public void LoadScoresForCategory(final String category)
	{
		if(s_kLeaderboardsClient != null)
		{
			// Get the score for the player
			s_kLeaderboardsClient.loadCurrentPlayerLeaderboardScore(category, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
								.addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() 
								{
									@Override
									public void onSuccess(AnnotatedData<LeaderboardScore> data) 
									{
										final LeaderboardScore score = data.get();
										if (score != null)
										{
											// Raw score and rank are longs, narrowed to int by
											// these casts.
											CyGameCenter.onLoadLeaderboardScore(category, (int) score.getRawScore(), (int) score.getRank());
										}
										else
										{
											CyDebug.i(TAG, "Google Play Services - Retrieved Score for " + category + " is NULL. No score was reported for this leaderboard. Returning score 0 and rank 0.");
											CyGameCenter.onLoadLeaderboardScore(category, 0, 0);
										}
									}
								})
								.addOnFailureListener(new OnFailureListener() 
								{
		        					@Override
		        					public void onFailure(@NonNull Exception exception) 
		        					{

		        					}
								});
		}
	}

		
	/**
	 * Submits without waiting for a result; when not connected the score is dropped.
	 */
	public void ReportScoreForCategory(final String category, int score)
	{
		if (s_kLeaderboardsClient != null)
		{
			s_kLeaderboardsClient.submitScore(category, score);
		}
	}
	
	public void LoadAchievements()
	{
		// The type map is cleared before loading, so ReportAchievementIdentifier drops every
		// report until the load succeeds and refills it.
		if(s_kAchievementsClient != null)
		{
			s_achivementTypes.clear();
			
			// The false argument asks for data without forcing a reload from the server.
			s_kAchievementsClient.load(false)
							.addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() 
							{
					            @Override
					            public void onSuccess(AnnotatedData<AchievementBuffer> data) 
					            {
					            	AchievementBuffer achievementBuffer = data.get();		               
					            	// A null buffer counts as zero achievements, so the loop does
					            	// not run and no onLoadAchievement call is made.
					            	final int achievementBufferCount = (achievementBuffer != null) ? achievementBuffer.getCount() : 0;
					            	Achievement currentAchievement;
					            	int currentAchievementState;
					            	boolean bAchievementCompleted;
					            	float achievementProgression;
					            	boolean bLastAchievement;

					            	for (int i = 0; i < achievementBufferCount; i++)
					            	{
					            		// Achievement
					            		currentAchievement = achievementBuffer.get(i);
					            		
					            		// Init
					            		currentAchievementState = currentAchievement.getState();
					            		bAchievementCompleted = false;
					            		achievementProgression = 0;
					            		// Unlocked achievements report completed at 100, locked
					            		// incremental ones a step percentage, and any other locked
					            		// achievement stays at 0.
					            		if (currentAchievementState == Achievement.STATE_UNLOCKED)
					            		{
					            			// Unlocked
					            			bAchievementCompleted = true;
					            			achievementProgression = 100f;
					            		}
					            		else
					            		{
						            		// Incremental progress in percent
						            		if (currentAchievement.getType() == Achievement.TYPE_INCREMENTAL)
						            		{
						            			// Example: 3 of 12 steps gives 3 / 12 * 100 = 25.0;
						            			// the float cast keeps the division from truncating
						            			// to 0.
						            			achievementProgression = ((float) currentAchievement.getCurrentSteps() / currentAchievement.getTotalSteps()) * 100f;						            			
						            		}				            		
					            		}
					            		
					            		// Example: with 5 achievements only i = 4 is flagged as
					            		// last, which tells the receiver that the list is
					            		// complete.
					            		bLastAchievement = (i == achievementBufferCount-1);
					            		
					            		// Remember the type for later reports
					            		s_achivementTypes.put(currentAchievement.getAchievementId(), currentAchievement.getType());
					            		
					            		// Retrieve
					            		CyGameCenter.onLoadAchievement(currentAchievement.getAchievementId(), 
			    								  						achievementProgression, 
			    								  						bAchievementCompleted, 
					            										currentAchievement.getDescription(), 
					            										bLastAchievement);
					            	}
					            	
					            	// Release the buffer
					            	if (achievementBuffer != null)
					            	{
					            		// Released only after the loop, because the achievements
					            		// read above come from this buffer.
					            		achievementBuffer.release();
					            	}
					            }
					        })
					        .addOnFailureListener (new OnFailureListener() 
					        {
			                    @Override
			                    public void onFailure(@NonNull Exception e) 
			                    {
			                    }
			                });
		}
	}
		
	public void ReportAchievementIdentifier(String achievementID, float percentComplete, int totalSteps)
	{
		// Empty or null IDs are ignored, and so are IDs missing from the map, which holds only
		// those seen by the last successful LoadAchievements.
		if(s_kAchievementsClient != null && achievementID != null && achievementID.length() > 0)
		{
			Object objAchivementType = s_achivementTypes.get(achievementID);
			if (objAchivementType != null)
			{
				int iAchivementType = (int) objAchivementType;
				CyDebug.i(TAG, "ReportAchievementIdentifier: " + achievementID + "   = " + iAchivementType);
				if (iAchivementType == Achievement.TYPE_INCREMENTAL)
				{
					CyDebug.i(TAG, "ReportAchievementIdentifier: Achievement.TYPE_INCREMENTAL");
					// increment adds totalSteps to the stored progress rather than setting it, so
					// reporting 2 twice on a 10-step achievement leaves it at 4 steps.
					s_kAchievementsClient.increment(achievementID, totalSteps);
				}
				else
				{
					CyDebug.i(TAG, "ReportAchievementIdentifier: Achievement.TYPE_UNLOCK");
					// Any non-incremental type is unlocked outright.
					s_kAchievementsClient.unlock(achievementID);
				}				
			}
		}
	}
	
	public void ShowAchievements()
	{
		if( s_kAchievementsClient != null )
		{
			// Like ShowLeaderboard, the screen uses its own request code so that
			// onHandleActivityEvent can detect a reconnect-required result.
			s_kAchievementsClient.getAchievementsIntent()
						.addOnSuccessListener(new OnSuccessListener<Intent>() 
						{
			        		@Override
			        		public void onSuccess(Intent intent) 
			        		{
			        			// Request code for the achievements screen
			        			s_hostActivity.startActivityForResult(intent, 44270);
			        		}
			        	})
						.addOnFailureListener(new OnFailureListener() 
						{
		        			@Override
		        			public void onFailure(@NonNull Exception exception) 
		        			{
		        				
		        			}
		        		});
		}
	}

	public void ResetAchievements()
	{
	}

	/**
	 * With no connected clients, the Play Games app is simply launched; otherwise the current game
	 * is fetched and its detail screen in that app is opened for the signed-in player.
	 */
	public void OpenGameServices() 
	{
		if( IsGameServicesAvailable() )
		{
			if( s_kPlayersClient == null || s_kGamesMetadataClient == null )
			{
				Intent launchIntent = s_hostActivity.getPackageManager().getLaunchIntentForPackage("com.google.android.play.games");
				s_hostActivity.startActivity(launchIntent);
			}
			else
			{
				final Intent gameProfileIntent = new Intent();
				gameProfileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// An explicit component in the Play Games app; the extras carry the account ID and
				// a screen value, and the game object is added once it has loaded.
				gameProfileIntent.setComponent(new ComponentName("com.google.android.play.games", "com.google.android.gms.games.ui.destination.games.GameDetailActivity"));
				gameProfileIntent.addCategory(Intent.CATEGORY_DEFAULT);
				gameProfileIntent.putExtra("com.google.android.gms.games.ACCOUNT_KEY", m_strPlayerID);
				gameProfileIntent.putExtra("com.google.android.gms.games.SCREEN", 1050);		
	
				s_kGamesMetadataClient.getCurrentGame()
							.addOnSuccessListener(new OnSuccessListener<Game>() 
							{
								@Override
								public void onSuccess(Game game) 
								{
									gameProfileIntent.putExtra("com.google.android.gms.games.GAME", game);
									
									// The intent is started only when some activity resolves it,
									// so the launch is skipped rather than failing when no
									// matching activity is installed.
									List<ResolveInfo> aList = s_hostActivity.getPackageManager().queryIntentActivities(gameProfileIntent, PackageManager.MATCH_DEFAULT_ONLY);
									boolean activitiesExist = aList.size() > 0;
									if(activitiesExist) 
									{
										s_hostActivity.startActivity(gameProfileIntent);
									}
								}
							})
							.addOnFailureListener(new OnFailureListener() 
							{
		        				@Override
		        				public void onFailure(@NonNull Exception exception) 
		        				{
		        					// Fall back to launching the Play Games app
		        					Intent launchIntent = s_hostActivity.getPackageManager().getLaunchIntentForPackage("com.google.android.play.games");
		        					s_hostActivity.startActivity(launchIntent);
		        				}
		        			});			
			}
		}
	}

	public boolean IsGameServicesAvailable() 
	{
		return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(s_hostActivity) == ConnectionResult.SUCCESS);
	}


	/**
	 * Driven by the host activity: a resume triggers a silent sign-in, and a result either
	 * finishes an explicit sign-in or checks what the Play Games screens returned. Other events
	 * are ignored, and false is returned in every case.
	 */
	public boolean onHandleActivityEvent(int activityEvent, Activity activity, Intent data, int requestCode, int resultCode)
	{
		switch (activityEvent) 
		{
		// Activity resumed
		case 8:
			CyDebug.i(TAG,"onHandleActivityEvent ACTIVITY_EVENT_RESUME");
			signInSilently();
			break;

		// Activity result
		case 16:
			if (requestCode == 16384)
			{
				// The Task returned from this call is always completed, no need to attach a listener.
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

				try 
				{
					// getResult throws ApiException when sign-in failed, which leads to the catch
					// block.
					GoogleSignInAccount account = task.getResult(ApiException.class);
					onConnected(account);
				} 
				catch (ApiException apiException) 
				{
					// On failure the clients are cleared; a cancel is reported as status 1 below
					// and not also as status 2.
					onDisconnected();
					// A failure other than a cancel (reported below) is reported with code 2.
					if (resultCode != Activity.RESULT_CANCELED)
					{
						CyGameCenter.onLoginStatus(false, "", "", 2);
						CyGameCenter.s_bIsAuthenticatedOnGameServices = false;
					}
				}
				
				CyDebug.i(TAG, "ACTIVITY_RESULT_REQUESTCODE_ANDROID_GAMECENTER_GET_TOKEN Result Code " + resultCode);
				// Checked after the try block, so a cancelled sign-in sends status 1 even when the
				// catch block has already run.
				if(resultCode == Activity.RESULT_CANCELED)
				{
					CyGameCenter.onLoginStatus(false, "", "", 1);
					CyGameCenter.s_bIsAuthenticatedOnGameServices = false;
				}
			}
			else if(requestCode == 44270 || requestCode == 60126)
			{
				// The achievements and leaderboards screens can signal that the session is no
				// longer valid. The game is told it is unauthenticated.
				if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
				{
					CyGameCenter.onUnauthenticated();
					CyGameCenter.s_bIsAuthenticatedOnGameServices = false;
				}
			}
			break;
		}

		return false;
	}
}
