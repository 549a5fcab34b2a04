/*
 * Lazily created singleton behind static entry points, registered with ZLSDK for lifecycle calls
 * that it ignores. Initialization reports only through a FireStoreEventListener, so setListener
 * has to be called before init or the init result is never delivered.
 */
package zl.sdk.firestore;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

import zl.sdk.ZLListener;
import zl.sdk.ZLSDK;

public class FireStoreManager implements ZLListener {
    private static final String TAG = "FireStoreManager";

    private static FireStoreManager sInstance;

    private FireStoreEventListener mEventListener = null;

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private Activity getActivity() {
        return Cocos2dxHelper.getActivity();
    }

    /**
     * The first call builds the instance and adds it to ZLSDK's listeners; later calls return the
     * same object.
     */
    public static FireStoreManager getInstance() {
        if (sInstance == null) {
            sInstance = new FireStoreManager();
            ZLSDK.addListener(sInstance);
        }
        return sInstance;
    }

    /**
     * Creates the event listener once; repeated calls keep the existing one.
     */
    private void _setListener() {
        if (mEventListener == null) {
            mEventListener = new FireStoreEventListener();
        }
    }

    /**
     * Reports success straight away, delivered to native code on the GL thread; with no listener
     * set it neither reports nor logs.
     */
    private void _init(final String env) {
        if (mEventListener != null) {
            mEventListener.onInitialized(true);
            Log.d(TAG, "onInitialized true");
        }
    }


    public static void init(String env) {
        getInstance()._init(env);
    }

    /**
     * Static wrappers forward to the shared instance, creating it on first use.
     */
    public static void setListener() {
        getInstance()._setListener();
    }

    private String _getStringSavedGameForKey(String key) {
        return "";
    }

    private void _setStringSavedGameForKey(final String key, final String value) {
    }

    public static String getStringSavedGameForKey(String key) {
        return getInstance()._getStringSavedGameForKey(key);
    }

    public static void setStringSavedGameForKey(String key,String value) {
        getInstance()._setStringSavedGameForKey(key, value);
    }
}
