/*
 * Relays three success-or-failure events (initialized, values loaded, value changed) into native
 * code: each public method posts a Runnable to the GL thread, which then calls the matching native
 * method with mDelegate and the flag.
 */
package zl.sdk.firestore;

import zl.sdk.ZLSDK;

public class FireStoreEventListener {
    private static final String TAG = "FireStoreEventListener";

    /**
     * Passed unchanged as the first argument of every native call; the Java methods here only read
     * it.
     */
    private long mDelegate = 0;

    public void onCloudKeyValueChange(final boolean isSuccess) {
        ZLSDK.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onCloudKeyValueChange(mDelegate, isSuccess);
            }
        });
    }
    public void onCloudKeyValueLoaded(final boolean isSuccess) {
        ZLSDK.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onCloudKeyValueLoaded(mDelegate, isSuccess);
            }
        });
    }
    public void onInitialized(final boolean isSuccess) {
        ZLSDK.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onInitialized(mDelegate, isSuccess);
            }
        });
    }

    private native void onCloudKeyValueChange(long delegate, boolean isSuccess);
    private native void onCloudKeyValueLoaded(long delegate, boolean isSuccess);
    private native void onInitialized(long delegate, boolean isSuccess);
}
