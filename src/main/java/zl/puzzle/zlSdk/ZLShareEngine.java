/*
 * Holds plain state behind a lazily created singleton: init and the setters store the activity and
 * the two links, and isEnableGiftDay reads the flag back.
 */
package zl.puzzle.zlSdk;

import android.app.Activity;

/**
 * The app's side of the game bridge: one per process, holding the running activity, the store
 * links and whether today is a gift day, which the game reads.
 */
public class ZLShareEngine {
	private static ZLShareEngine sInstance = null;

	private Activity mActivity = null;
	private String mLinkPlayStore = "";
	private String mLinkMoreGame = "";
	private boolean mEnableGiftDay = false;

	public static ZLShareEngine getInstance() {
		if(sInstance == null) {
			sInstance = new ZLShareEngine();
		}
		return sInstance;
	}

	public void init(Activity activity) {
		mActivity = activity;
	}

	public void setLinkPlayStore(String link) {
		mLinkPlayStore = link;
	}

	public void setLinkMoreGame(String link) {
		mLinkMoreGame = link;
	}

	/**
	 * This only ever sets true, and nothing here clears it, so once set the flag stays set for the
	 * life of this instance.
	 */
	public void setEnableGiftDay() {
		mEnableGiftDay = true;
	}

	public boolean isEnableGiftDay() {
		return mEnableGiftDay;
	}
}
