/*
 * Connects the game engine's static calls to Google Play Games: sign-in state, leaderboard scores
 * and screens, achievement steps, and saved-game key/value access passed on to
 * PlayCenterSavedGame. One lazily created instance, registered with ZLSDK as a listener, holds the
 * name-to-id maps parsed from a JSON config, a cached sign-in flag and the player's id and name.
 * Each static entry point forwards to a private method, which moves to the main thread before
 * calling a Play Games client. Results come back asynchronously through PlayCenterEventListener,
 * but only after setListener has created one. init must run before any name lookup can find an id.
 */
package zl.sdk.play;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zl.sdk.ZLListener;
import zl.sdk.ZLSDK;

public class PlayCenterManager implements ZLListener {

    private static final String TAG = "PlayCenterManager";

    private static PlayCenterManager sInstance = null;

    /**
     * The saved-game helper exists from construction, before any listener; _setListener hands it
     * the listener later.
     */
    public PlayCenterManager() {
        mSavedGame = new PlayCenterSavedGame();
    }

    public static PlayCenterManager getInstance() {
        if (null == sInstance) {
            sInstance = new PlayCenterManager();
            // Registration happens once, on first creation, and is how onActivityResult and the
            // lifecycle callbacks reach this object.
            ZLSDK.addListener(sInstance);
        }
        return sInstance;
    }

    ////************* PlayCenterEvent *****************
    private PlayCenterEventListener mEventListener = null;
    /**
     * Keys are the config's "name" fields and values its "id" fields. _init fills them, and
     * setSteps, submitScore and showLeaderboard read them. A repeated name keeps the last id
     * parsed.
     */
    private HashMap<String,String> mProductMapLeaderboards = new HashMap();
    private HashMap<String,String> mProductMapAchievements = new HashMap();

    /**
     * Becomes true only in the player-lookup callback and false after a failed auth check.
     * isSignedIn reads this cache and does not query Play Games.
     */
    private boolean _isAuthenticated = false;
    /**
     * Stays empty if the player lookup fails, even though _isAuthenticated still becomes true.
     */
    private String _playerId = "";
    private String _playerDisplayName = "";

    //**************************** GameSaved *****************************************
    private PlayCenterSavedGame mSavedGame = null;
    private String _getStringSavedGameForKey(String key) {
        if(mSavedGame != null) {
            return mSavedGame.getStringSavedGameForKey(key);
        }
        return "";
    }
    private void _setStringSavedGameForKey(String key, String value) {
        if(mSavedGame != null) {
            mSavedGame.setStringSavedGameForKey(key, value);
        }
    }
    private void _loadGameDataSaved() {
        if(mSavedGame != null) {
            mSavedGame.loadGameDataSaved();
        }
    }
    private void _saveDataGameSaved() {
        if(mSavedGame != null) {
            mSavedGame.saveDataGameSaved();
        }
    }
    /**
     * Returns whether the saved-game helper handled the result. Codes 9003 and 9004 from the
     * achievement and leaderboard screens also arrive here.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(mSavedGame!=null) {
            return mSavedGame.onActivityResult(requestCode, resultCode, intent);
        }
        return false;
    }
    //********************************************************************************


    ///////************ PLAY CENTER ***************
    public static void init(String jsonConfig) {
        getInstance()._init(jsonConfig);
    }
    /**
     * Expects {"android":{"playcenter":{"leaderboards":[{"name","id"}],"achievements":[...]}}}. A
     * missing "android" or "playcenter" object throws JSONException, while a missing array is
     * simply skipped.
     */
    private void _init(String jsonConfig) {
        try {
            JSONObject config = new JSONObject(jsonConfig);
            JSONObject jsonAndroidConfig = config.getJSONObject("android");
            JSONObject jsonPlayConfig = jsonAndroidConfig.getJSONObject("playcenter");
            JSONArray  jsonLeaderboards = jsonPlayConfig.optJSONArray("leaderboards");
            JSONArray  jsonAchievements = jsonPlayConfig.optJSONArray("achievements");
            // Clearing first makes a repeated init replace the maps rather than merge into them.
            // An entry that fails mid-array leaves the entries parsed before it in place.
            mProductMapLeaderboards.clear();
            mProductMapAchievements.clear();
            if(jsonLeaderboards != null) {
                for(int x = 0; x < jsonLeaderboards.length(); x++) {
                    JSONObject jsonProd = jsonLeaderboards.getJSONObject(x);
                    String name = jsonProd.getString("name");
                    String pId = jsonProd.getString("id");
                    mProductMapLeaderboards.put(name, pId);
                }
            }
            if(jsonAchievements != null) {
                for(int x = 0; x < jsonAchievements.length(); x++) {
                    JSONObject jsonProd = jsonAchievements.getJSONObject(x);
                    String name = jsonProd.getString("name");
                    String pId = jsonProd.getString("id");
                    mProductMapAchievements.put(name, pId);
                }
            }
        } catch (JSONException e) {
            // Without a listener a bad config does not stop initialization
            if(mEventListener!=null) {
                // With a listener, a config error is reported and init returns before the SDK is
                // initialized or sign-in is checked.
                mEventListener.onInitialized(false);
                Log.d(TAG, "onInitialized false : " + e.toString());
                return;
            }
        }

        // The SDK is initialized with the application context before any client call in this
        // class.
        PlayGamesSdk.initialize(ZLSDK.getContext());

        if(mEventListener!=null) {
            mEventListener.onInitialized(true);
            Log.d(TAG, "onInitialized true");
        }

        // A silent check for an existing sign-in, run on the main thread, so the cached flag can
        // become true without the user calling signin.
        ZLSDK.runOnMainThread( new Runnable() {
            @Override
            public void run() {
                initCallbackLogin();
            }
        });
    }

    private void initCallbackLogin() {
        Activity activity = getActivity();
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
            // The && short-circuits, so getResult is only read on a successful task. A failed task
            // counts as not authenticated.
            boolean isAuthenticated = (task.isSuccessful() &&
                    task.getResult().isAuthenticated());
            if(isAuthenticated) {
                // If already authenticated, the player is not fetched again, so a repeated check
                // raises no second 1000 event.
                if(!_isAuthenticated) {
                    initCallbackInfoPlayer();
                }
            } else {
                _isAuthenticated = false;
                if(mEventListener!=null) {
                    // The listener gets 1001 for not authenticated and 1000 for authenticated.
                    mEventListener.onConnectionStatusChanged(1001, "not Authenticate");
                    Log.d(TAG, "onConnectionStatusChanged not Authenticate");
                }
            }
        });

    }

    /**
     * Reached only on the change from unauthenticated. The flag is set and 1000 is reported even
     * when the player lookup fails, leaving the name and id as they were.
     */
    private void initCallbackInfoPlayer() {
        Activity activity = getActivity();
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(task -> {
            if(task.isSuccessful()) {
                _playerId = task.getResult().getPlayerId();
                _playerDisplayName = task.getResult().getDisplayName();
            } else {
                Log.d(TAG, "initCallbackInfoPlayer failure : "+task.getException());
            }
            _isAuthenticated = true;
            if(mEventListener!=null) {
                mEventListener.onConnectionStatusChanged(1000, "Authenticated");
                Log.d(TAG, "onConnectionStatusChanged isAuthenticated");
            }
        });
    }

    /**
     * Does nothing when the cached flag is already true. The outcome arrives later via
     * onConnectionStatusChanged, not as a return value.
     */
    private void _signin() {
        if(!_isSignedIn()) {
            ZLSDK.runOnMainThread( new Runnable() {
                @Override
                public void run() {
                    doSignin();
                }
            });
        }
    }

    public static void signin() {
        getInstance()._signin();
    }

    /**
     * Interactive sign-in, handled exactly like initCallbackLogin's result.
     */
    private void doSignin() {
        Activity activity = getActivity();
        PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener(task -> {
            boolean isAuthenticated = (task.isSuccessful() &&
                    task.getResult().isAuthenticated());
            if(isAuthenticated) {
                if(!_isAuthenticated) {
                    initCallbackInfoPlayer();
                }
            } else {
                _isAuthenticated = false;
                if(mEventListener!=null) {
                    mEventListener.onConnectionStatusChanged(1001, "not Authenticate");
                    Log.d(TAG, "onConnectionStatusChanged not Authenticate");
                }
            }
        });
    }

    public static void signout() {
    }
    private boolean _isSignedIn() {
        return _isAuthenticated;
    }

    public static boolean isSignedIn() {
        return getInstance()._isSignedIn();
    }

    private String _getPlayerName() {
        return _playerDisplayName;
    }

    public static String getPlayerName() {
        return getInstance()._getPlayerName();
    }

    private String _getPlayerId() {
        return _playerId;
    }
    public static String getPlayerId() {
        return getInstance()._getPlayerId();
    }

    private void _showAchievements() {
        ZLSDK.runOnMainThread( new Runnable() {
            @Override
            public void run() {
                _doShowAchievements();
            }
        });
    }
    /**
     * Only success is handled: if the intent cannot be obtained, nothing opens and no event is
     * sent.
     */
    private void _doShowAchievements() {
        final Activity activity = getActivity();
        PlayGames.getAchievementsClient(activity)
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // The request code lets the result be recognized when it returns through
                        // onActivityResult.
                        _startActivityForResult(activity, intent,REQUEST_ACHIEVEMENTS);
                    }
                });
    }

    public static void showAchievements() {
        getInstance()._showAchievements();
    }

    private void _setSteps(final String achName, final int steps) {
        ZLSDK.runOnMainThread( new Runnable() {
            @Override
            public void run() {
                _doSetSteps(achName, steps);
            }
        });
    }

    /**
     * An unknown name returns without any listener event. setStepsImmediate sets the achievement's
     * progress to steps rather than adding to it.
     */
    private void _doSetSteps(final String achName, final int steps) {
        String achId = mProductMapAchievements.get(achName);
        if(achId==null) {
            return;
        }
        PlayGames.getAchievementsClient(getActivity())
                .setStepsImmediate(achId,steps)
                .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if(mEventListener!=null) {
                            mEventListener.onSetSteps(achName, steps);
                            Log.d(TAG, "onSetSteps ok");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(mEventListener!=null) {
                            // Failure is reported as 0 steps, which a listener cannot tell apart
                            // from a successful set of 0.
                            mEventListener.onSetSteps(achName, 0);
                            Log.d(TAG, "onSetSteps error : "+e.toString());
                        }
                    }
                });
    }
    public static void setSteps(String achName, int amount) {
        getInstance()._setSteps(achName, amount);
    }

    private void _submitScore(final String name, final int score) {
        ZLSDK.runOnMainThread( new Runnable() {
            @Override
            public void run() {
                _doSubmitScore(name, score);
            }
        });
    }

    /**
     * If the config maps "best" to an id, submitScore("best", 120) posts 120 to that leaderboard
     * and reports onScoreSubmitted("best", 120). An unmapped name returns with no event.
     */
    private void _doSubmitScore(final String name, final int score) {
        String scrId = mProductMapLeaderboards.get(name);
        if(scrId==null) {
            return;
        }
        PlayGames.getLeaderboardsClient(getActivity())
                .submitScoreImmediate(scrId,score)
                .addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                    @Override
                    public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
                        if(mEventListener!=null) {
                            mEventListener.onScoreSubmitted(name, score);
                            Log.d(TAG, "onScoreSubmitted ok");
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(mEventListener!=null) {
                            // Failure reports score 0, the same convention as onSetSteps.
                            mEventListener.onScoreSubmitted(name, 0);
                            Log.d(TAG, "onScoreSubmitted error : "+e.toString());
                        }
                    }
                });
    }
    public static void submitScore(String name, int score) {
        getInstance()._submitScore(name, score);
    }
    private void _showAllLeaderboards() {
        ZLSDK.runOnMainThread( new Runnable() {
            @Override
            public void run() {
                _doShowAllLeaderboards();
            }
        });
    }
    /**
     * Opens the screen listing every leaderboard, so no config lookup is needed.
     */
    private void _doShowAllLeaderboards() {
        final Activity activity = getActivity();
        PlayGames.getLeaderboardsClient(activity)
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        _startActivityForResult(activity, intent, REQUEST_LEADERBOARD);
                    }
                });
    }
    public static void showAllLeaderboards() {
        getInstance()._showAllLeaderboards();
    }
    private void _showLeaderboard(String leaderboardName) {
        ZLSDK.runOnMainThread( new Runnable() {
            @Override
            public void run() {
                _doShowLeaderboard(leaderboardName);
            }
        });
    }
    /**
     * An unmapped name shows nothing and sends no event.
     */
    private void _doShowLeaderboard(String leaderboardName) {
        String lid = mProductMapLeaderboards.get(leaderboardName);
        if(lid==null) {
            return;
        }
        final Activity activity = getActivity();
        PlayGames.getLeaderboardsClient(activity)
                .getLeaderboardIntent(lid)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        _startActivityForResult(activity, intent, REQUEST_LEADERBOARD);
                    }
                });
    }
    public static void showLeaderboard(String leaderboardName) {
        getInstance()._showLeaderboard(leaderboardName);
    }
    /**
     * Only the first call creates a listener, and later calls keep it. The same object is shared
     * with the saved-game helper, so both report through one listener.
     */
    private void _setListener() {
        if(mEventListener==null) {
            mEventListener = new PlayCenterEventListener();
            if(mSavedGame!=null) {
                mSavedGame.setEventListener(mEventListener);
            }
        }
    }
    public static void setListener() {
        getInstance()._setListener();
    }

    public static void setStringSavedGameForKey(String key, String value) {
        getInstance()._setStringSavedGameForKey(key,value);
    }
    public static String getStringSavedGameForKey(String key) {
        return getInstance()._getStringSavedGameForKey(key);
    }
    public static void saveDataGameSaved() {
        getInstance()._saveDataGameSaved();
    }
    public static void loadGameDataSaved() {
        getInstance()._loadGameDataSaved();
    }

    /**
     * A null activity skips the launch. Exceptions from startActivityForResult are caught and
     * dropped, so callers get no sign that the screen did not open.
     */
    private void _startActivityForResult(Activity activity, Intent i, int requestCode) {
        if(activity != null) {
            try {
                activity.startActivityForResult(i, requestCode);
            }
            catch (Exception e) {

            }
        }
    }
    /**
     * Request codes that tell the achievement and leaderboard screens apart when results return.
     */
    private static final int REQUEST_ACHIEVEMENTS = 9003;
    private static final int REQUEST_LEADERBOARD = 9004;

@Override
public void	onStart() {
    //Play not use
}

@Override
public void	onResume() {
    //Play not use
}

@Override
public void	onPause() {
    //Play not use
}

@Override
public void	onStop() {
    //Play not use
}

@Override
public void	onDestroy() {
    //Play not use
}
    /**
     * Returning false leaves the back press unconsumed for other handlers.
     */
    @Override
    public boolean onBackPressed() {
        //Play not use
        return false;
    }
    /**
     * Every Play Games client call and screen launch uses the engine's current activity from here.
     */
    private Activity getActivity() {
        return Cocos2dxHelper.getActivity();
    }
}
