/*
 * Runs ad loading and display for a game on the Mobile Ads SDK, with every operation addressed by
 * a product name from a JSON config. init reads the entries under android.AdMob.ads into
 * mProductMap, then initializes the SDK in the background; when that finishes, it requests every
 * configured ad if auto-caching is on. cache, show and hide look up the entry's type and post the
 * SDK work to the main thread. Load and display state sit in singleton fields, with one slot each
 * for interstitial, rewarded and banner ads, so all products of the same type share that slot.
 * Results reach AdMobEventListener, which setListener must create before init for initialization
 * results to be reported.
 */
package zl.sdk.admob;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import zl.sdk.ZLListener;
import zl.sdk.ZLSDK;

public class AdMobManager implements ZLListener {
  private static final String TAG = "AdMobManager";
  /**
   * Created lazily by getInstance, which also registers it with ZLSDK so the lifecycle callbacks
   * at the end of the class reach the banner.
   */
  private static AdMobManager sInstance = null;

  private AdMobEventListener mEventListener = null;
  /**
   * Maps a product name to its config object, which holds at least "type" and "id", and for
   * banners also "alignment", "width" and "height"; each successful init rebuilds it.
   */
  private HashMap<String, JSONObject> mProductMap = new HashMap<>();
  /**
   * True from the start of an interstitial load until either load callback runs; it blocks a
   * second concurrent load.
   */
  private boolean adInterstitialIsLoading = false;
  private boolean adRewardedIsLoading     = false;
  /**
   * The state moves 0→1 on request, 1→2 on load, 2→3 on show and 3→2 on hide; only a load failure
   * returns it from 1 to 0.
   */
  private int adBannerState               = 0;   // 1: Loading, 2: Loaded, 3: Showing

  /**
   * When true, every configured ad is requested after SDK initialization, and a full-screen ad is
   * requested again after it is dismissed.
   */
  private boolean _autoCache = true;
  /**
   * Held from a successful load until the ad is dismissed or fails to show; a non-null value is
   * what makes interstitial products report state 2.
   */
  private InterstitialAd interstitialAd = null;
  private RewardedAd rewardedAd = null;
  private AdView bannerAd = null;
  /**
   * Created once, on the first banner request, and added to ZLSDK's current view; the banner
   * AdView is attached to it on show and detached on hide.
   */
  private FrameLayout bannerAdsContainerView = null;

  public static AdMobManager getInstance()
  {
    // Only the first call constructs the instance and registers the listener, so later calls
    // return the same object.
    if (null == sInstance)
    {
      sInstance = new AdMobManager();
      ZLSDK.addListener(sInstance);
    }
    return sInstance;
  }

  private void _setListener()
  {
    if (null == mEventListener)
    {
      mEventListener = new AdMobEventListener();
    }
  }

  /**
   * Walks the nested keys android → AdMob → ads; a missing level or a non-object entry throws
   * JSONException.
   */
  private void _init(String jsonConfig)
  {
    try {

      JSONObject jsonObject;
      JSONObject obj  = new JSONObject(jsonConfig);

      jsonObject = obj.getJSONObject("android");
      jsonObject = jsonObject.getJSONObject("AdMob");
      jsonObject = jsonObject.getJSONObject("ads");

      // Cleared before filling, so a second init drops products that are absent from the new
      // config.
      mProductMap.clear();
      Iterator<String> iterator = jsonObject.keys();
      while(iterator.hasNext()) {
        String productName = iterator.next();
        JSONObject info = jsonObject.getJSONObject(productName);
        mProductMap.put(productName, info);
      }
    }
    catch (JSONException e) {
      // With a listener set, a parse error reports onInitialized(false) and stops before the SDK
      // is initialized.
      if (null != mEventListener)
      {
        mEventListener.onInitialized(false);
        Log.d("AdMobManager", "onInitialized false : " + e.toString());
        return;
      }
    }
    this.initAdmob();
  }

  private void initAdmob() {
    ZLSDK.executeInBackground(new Runnable() {
      @Override
      public void run() {

        // The completion callback reports success whatever the adapter statuses are, and then,
        // with auto-caching, loads ads for all products.
        MobileAds.initialize(getActivity(), initializationStatus -> {
          if (null != mEventListener)
          {
            mEventListener.onInitialized(true);
          }

          if (AdMobManager.this._autoCache) {
            requestAds();
          }

        });
      }
    });
  }

  /**
   * Looks up the product's type and posts the matching show routine to the main thread; an unknown
   * type does nothing and sends no event.
   */
  private void _show(String productName)
  {
    Log.d("AdMobManager", "show : " + productName);
    if (!mProductMap.containsKey(productName)) {
      Log.d("AdMobManager", "not found productName : " + productName);
      return;
    }

    JSONObject obj = mProductMap.get(productName);
    try {
      String adType = obj.getString("type");
      if (adType.equals("interstitial")) {
        ZLSDK.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            // A missing interstitial is skipped silently inside showInterstitialAds, so callers
            // should check isAvailable first.
            AdMobManager.this.showInterstitialAds();
          }
        });
      }
      else if (adType.equals("rewarded_video")) {
        ZLSDK.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            AdMobManager.this.showVideoAds(productName);
          }
        });
      }
      else if (adType.equals("banner")) {
        ZLSDK.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            AdMobManager.this.showBannerAds();
          }
        });
      }
    }
    catch (JSONException e) {
      Log.i("AdMobManager", e.getMessage());
      if (null != mEventListener) {
        mEventListener.adViewDidFailToPresentWithError(productName, e.getMessage());
      }
    }
  }

  private int _getBannerHeight(String productName)
  {
    return 0;
  }

  /**
   * Only banners react to hide; for other types the call is a lookup with no effect.
   */
  private void _hide(String productName)
  {
    Log.d("AdMobManager", "hide : " + productName);
    if (!mProductMap.containsKey(productName)) {
      Log.d("AdMobManager", "not found productName : " + productName);
      return;
    }

    JSONObject obj = mProductMap.get(productName);
    try {
      String adType = obj.getString("type");
      if (adType.equals("banner")) {
        ZLSDK.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            // The check runs on the main thread; a banner that is not showing is left as it is, so
            // calling hide twice is harmless.
            if (adBannerState != 3) {
              return;
            }
            // Back to 2 (loaded) rather than 0, so a later show can re-attach the same AdView
            // without loading again.
            adBannerState = 2;
            bannerAdsContainerView.removeAllViews();
          }
        });
      }
    }
    catch (JSONException e) {
      Log.i("AdMobManager", e.getMessage());
    }
  }

  /**
   * Reads every needed field before posting to the main thread, so a missing field is reported as
   * adViewDidFailToReceiveAdWithError on the calling thread.
   */
  private void _cache(String productName)
  {
    Log.d("AdMobManager", "cache : " + productName);
    if (!mProductMap.containsKey(productName)) {
      Log.d("AdMobManager", "not found productName : " + productName);
      return;
    }

    JSONObject obj = mProductMap.get(productName);
    try {
      String productId = obj.getString("id");
      String adType = obj.getString("type");
      if (adType.equals("interstitial")) {

        // When the debug config flag is set, a fixed ad unit id written in the code replaces the
        // configured one for this type.
        if (ZLSDK.getDebugConfig()) {
          productId = "ca-app-pub-3940256099942544/1033173712";
          Log.d("AdMobManager", "BuildConfig.DEBUG : change productId " + productName);
        }
        final String finalProductId1 = productId;
        ZLSDK.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            AdMobManager.this.requestInterstitialAds(finalProductId1, productName);
          }
        });
      }
      else if (adType.equals("rewarded_video")) {

        if (ZLSDK.getDebugConfig()) {
          productId = "ca-app-pub-3940256099942544/5224354917";
          Log.d("AdMobManager", "BuildConfig.DEBUG : change productId " + productName);
        }
        final String finalProductId1 = productId;
        ZLSDK.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            AdMobManager.this.requestVideoAds(finalProductId1, productName);
          }
        });
      }
      else if (adType.equals("banner")) {
        if (ZLSDK.getDebugConfig()) {
          productId = "ca-app-pub-3940256099942544/9214589741";
          Log.d("AdMobManager", "BuildConfig.DEBUG : change productId " + productName);
        }
        // getInt throws when width or height is missing, so banner entries must carry all three
        // fields even if they are 0.
        final String alignment = obj.getString("alignment");
        final int width = obj.getInt("width");
        final int height = obj.getInt("height");
        final String finalProductId1 = productId;
        ZLSDK.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            AdMobManager.this.requestBannerAds(finalProductId1, productName, alignment, width, height);
          }
        });
      }
    }
    catch (JSONException e) {
      Log.i("AdMobManager", e.getMessage());
      if (null != mEventListener) {
        mEventListener.adViewDidFailToReceiveAdWithError(productName, e.getMessage());
      }
    }
  }

  /**
   * Returns 0 for none, 1 for loading or 2 for loaded; banners can also return 3 for showing. A
   * loaded ad reports 2 even while a flag says loading.
   */
  private int _getStateAds(String productName)
  {
    if (!mProductMap.containsKey(productName)) {
      Log.d("AdMobManager", "not found productName : " + productName);
      return 0;
    }

    JSONObject obj = mProductMap.get(productName);
    try {
      String adType = obj.getString("type");
        if (adType.equals("interstitial")) {
          if (null != this.interstitialAd) {
            return 2;
          }
          if (this.adInterstitialIsLoading) {
            return 1;
          }
        }
        else if (adType.equals("rewarded_video")) {
          if (null != this.rewardedAd) {
            return 2;
          }
          if (this.adRewardedIsLoading) {
            return 1;
          }
        }
        else if (adType.equals("banner")) {
          // The banner state is returned directly, so a showing banner reports 3 here while
          // isAvailable reports false.
          return this.adBannerState;
        }
    }
    catch (JSONException e) {
      Log.i("AdMobManager", e.getMessage());
    }
    return 0;
  }

  /**
   * Unknown products, a missing "type" field and unknown types all return false.
   */
  private boolean _isAvailable(String productName) {
    if (!mProductMap.containsKey(productName)) {
      Log.d("AdMobManager", "not found productName : " + productName);
      return false;
    }

    JSONObject obj = mProductMap.get(productName);
    try {
      String adType = obj.getString("type");
      if (adType.equals("interstitial")) {
        if (null != this.interstitialAd) {
          return true;
        }
      }
      else if (adType.equals("rewarded_video")) {
        if (null != this.rewardedAd) {
          return true;
        }
      }
      else if (adType.equals("banner")) {
        // Only state 2 counts as available; a banner that is already showing (3) is not.
        if (this.adBannerState == 2) {
          return true;
        }
      }
    }
    catch (JSONException e) {
      Log.i("AdMobManager", e.getMessage());
    }

    return false;
  }

  /**
   * Builds the callbacks for one loaded full-screen ad; rewarded selects which slot a dismissal or
   * failure clears.
   */
  private FullScreenContentCallback createFullScreenContentCallback(final String productName, final boolean rewarded) {
    FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
      @Override
      public void onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        // Make sure to set your reference to null so you don't
        // show it a second time.
        if (rewarded) {
          // The slot must become null here, because both request methods refuse to load while
          // their slot is held.
          AdMobManager.this.rewardedAd = null;
        }
        else {
          AdMobManager.this.interstitialAd = null;
        }
        Log.d("AdMobManager", "The ad was dismissed.");
        if (null != AdMobManager.this.mEventListener)
        {
          AdMobManager.this.mEventListener.adViewDidDismissScreen(productName);
        }
        // Re-requests through _cache so the debug id swap and the main-thread posting apply again.
        if (AdMobManager.this._autoCache) {
          AdMobManager.this._cache(productName);
        }
      }

      @Override
      public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when fullscreen content failed to show.
        // Make sure to set your reference to null so you don't
        // show it a second time.
        if (rewarded) {
          // A failed show clears the slot but starts no new load, even with auto-caching on; the
          // next load needs a cache call.
          AdMobManager.this.rewardedAd = null;
        }
        else {
          AdMobManager.this.interstitialAd = null;
        }
        Log.d("AdMobManager", "The ad failed to show.");
        if (null != AdMobManager.this.mEventListener)
        {
          AdMobManager.this.mEventListener.adViewDidFailToPresentWithError(productName, adError.getMessage());
        }
      }

      @Override
      public void onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown.
        Log.d("AdMobManager", "The ad was shown.");
        if (null != AdMobManager.this.mEventListener)
        {
          AdMobManager.this.mEventListener.adViewWillPresentScreen(productName);
        }
      }
    };
    return fullScreenContentCallback;
  }

  /**
   * Only called while the container is null, so the ad unit id, alignment, size and the
   * productName captured by the listener all come from the first banner request.
   */
  private void initBannerContainer(String productId, final String productName, String alignment, int width, int height) {

    this.bannerAdsContainerView = new FrameLayout(getActivity());
    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.WRAP_CONTENT,
      FrameLayout.LayoutParams.WRAP_CONTENT
    );
    // Any alignment containing "top", such as "top_center", pins the banner to the top centre; all
    // other values, such as "center", pin it to the bottom centre.
    frameLayoutParams.gravity = (alignment.contains("top")) ?
      Gravity.CENTER_HORIZONTAL | Gravity.TOP :
      Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    bannerAdsContainerView.setLayoutParams(frameLayoutParams);
    ViewGroup viewGroup = ZLSDK.getCurrentView();
    // If no current view is returned, the container is never attached and a shown banner stays
    // invisible.
    if (viewGroup != null)
    {
      viewGroup.addView(bannerAdsContainerView);
    }

    this.bannerAd = new AdView(getActivity());
    AdMobManager.this.bannerAd.setAdUnitId(productId);

    AdSize adSize;
    // Example: width 320 and height 50 give a fixed 320x50 size; width 0 and height 50 give an
    // inline adaptive size of window width by 50; any other pair, such as 0 and 0, gives an
    // anchored adaptive size for the current orientation.
    if ((width > 0) && (height > 0)) {
      adSize = new AdSize(width, height);
    }
    else if ((width == 0) && (height > 0)) {
      adSize = AdSize.getInlineAdaptiveBannerAdSize(getWindowSize(true).getWidth(), height);
    }
    else {
      AdSize windowSize = this.getWindowSize(true);
      adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), windowSize.getWidth());
    }
    bannerAd.setAdSize(adSize);

    // Both callbacks change the state only from 1, so a load that finishes while the banner is
    // showing (3) leaves it showing.
    this.bannerAd.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(LoadAdError adError) {
        // Code to be executed when an ad request fails.

        if (adBannerState == 1)
          adBannerState = 0;
        if (null != mEventListener)
        {
          mEventListener.adViewDidFailToReceiveAdWithError(productName, adError.getMessage());
        }
      }

      @Override
      public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        if (adBannerState == 1)
          adBannerState = 2;
        if (null != mEventListener)
        {
          mEventListener.adViewDidReceiveAd(productName);
        }
      }
    });
  }

  /**
   * Only one banner can be in flight or held, because any state above 0 returns early; after a
   * load failure resets the state to 0, the next cache call retries.
   */
  private void requestBannerAds(final String productId, final String productName, final String alignment, final int width, final int height) {

    if (this.adBannerState > 0) {
      return;
    }

    if (null == this.bannerAdsContainerView) {
      this.initBannerContainer(productId, productName, alignment, width, height);
    }

    AdRequest adRequest = new AdRequest.Builder().build();
    this.bannerAd.loadAd(adRequest);
    // Set after loadAd has been started; the listener callbacks above then move it to 2 or back to
    // 0.
    this.adBannerState = 1;
  }

  private void requestInterstitialAds(final String productId, final String productName) {
    // A request arriving while an interstitial is loading or held is dropped with no event, even
    // when it comes from a different product name.
    if ((!this.adInterstitialIsLoading) && (null == this.interstitialAd)) {
      this.adInterstitialIsLoading = true;

      AdRequest adRequest = new AdRequest.Builder().build();

      // The callbacks capture this request's productName, so events and the later dismiss-driven
      // re-cache refer to the product that started the load.
      InterstitialAd.load(getActivity(), productId, adRequest,
        new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(@NonNull InterstitialAd ad) {
            // The interstitialAd reference will be null until
            // an ad is loaded.
            AdMobManager.this.interstitialAd = ad;
            AdMobManager.this.adInterstitialIsLoading = false;
            Log.i("AdMobManager", "onAdLoaded");

            ad.setFullScreenContentCallback(AdMobManager.this.createFullScreenContentCallback(productName, false));
            if (null != AdMobManager.this.mEventListener)
            {
              AdMobManager.this.mEventListener.adViewDidReceiveAd(productName);
            }
          }

          @Override
          public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            Log.i("AdMobManager", loadAdError.getMessage());
            AdMobManager.this.interstitialAd = null;
            AdMobManager.this.adInterstitialIsLoading = false;
            if (null != AdMobManager.this.mEventListener)
            {
              AdMobManager.this.mEventListener.adViewDidFailToReceiveAdWithError(productName, loadAdError.getMessage());
            }
          }
        });
    }
  }



  private void requestVideoAds(final String productId, final String productName) {

    // The same guard as for interstitials, using the rewarded flag and slot.
    if ((!this.adRewardedIsLoading) && (null == this.rewardedAd)) {
      this.adRewardedIsLoading = true;
      AdRequest adRequest = new AdRequest.Builder().build();
      RewardedAd.load(getActivity(), productId,
        adRequest, new RewardedAdLoadCallback() {
          @Override
          public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Handle the error.
            Log.d("AdMobManager", loadAdError.getMessage());
            AdMobManager.this.rewardedAd = null;
            AdMobManager.this.adRewardedIsLoading = false;
            if (null != AdMobManager.this.mEventListener) {
              AdMobManager.this.mEventListener.adViewDidFailToReceiveAdWithError(productName, loadAdError.getMessage());
            }
          }

          @Override
          public void onAdLoaded(@NonNull RewardedAd ad) {
            AdMobManager.this.rewardedAd = ad;
            AdMobManager.this.adRewardedIsLoading = false;
            Log.d("AdMobManager", "onAdLoaded");

            ad.setFullScreenContentCallback(AdMobManager.this.createFullScreenContentCallback(productName, true));

            if (null != AdMobManager.this.mEventListener)
            {
              AdMobManager.this.mEventListener.adViewDidReceiveAd(productName);
            }
          }
        });
    }
  }

  /**
   * Calls _cache for every configured product; per-type guards mean that only the first product of
   * each full-screen type to reach the main thread actually loads.
   */
  private void requestAds()
  {
    Iterator<String> it = mProductMap.keySet().iterator();
    while (it.hasNext()) {
      String productName = it.next();
      AdMobManager.this._cache(productName);
    }
  }

  public static void cache(String productName)
  {
    getInstance()._cache(productName);
  }

  /**
   * Call setListener before this, because without a listener a config parse error is not reported
   * and initialization continues anyway.
   */
  public static void init(String jsonConfig)
  {
    getInstance()._init(jsonConfig);
  }

  public static void setListener()
  {
    getInstance()._setListener();
  }

  public static void show(String productName)
  {
    getInstance()._show(productName);
  }

  public static void hide(String productName)
  {
    getInstance()._hide(productName);
  }

  public static boolean isAvailable(String productName)
  {
    return getInstance()._isAvailable(productName);
  }

  public static int getStateAds(String productName)
  {
    return getInstance()._getStateAds(productName);
  }

  public static int getBannerHeight(String productName)
  {
    return getInstance()._getBannerHeight(productName);
  }

  /**
   * Does nothing unless a loaded banner is waiting; re-attaching a banner that is already showing
   * would add the view twice.
   */
  private void showBannerAds() {
    if  (adBannerState != 2) {
      return;
    }
    adBannerState = 3;
    this.bannerAdsContainerView.addView(bannerAd);
  }

  /**
   * The ad's FullScreenContentCallback, attached at load time, handles the slot cleanup and events
   * afterwards.
   */
  private void showInterstitialAds() {
    if (null != this.interstitialAd) {
      this.interstitialAd.show(getActivity());
    }
  }

  private void showVideoAds(final String productName) {
    if (null != this.rewardedAd) {
      // The reward event is sent separately from the dismiss event and may fire before it; the
      // type and amount come from the SDK's RewardItem.
      this.rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
          Log.d("TAG", "The user earned the reward.");
          int rewardAmount = rewardItem.getAmount();
          String rewardType = rewardItem.getType();
          if (null != AdMobManager.this.mEventListener)
          {
            AdMobManager.this.mEventListener.reward(productName, rewardType, rewardAmount);
          }
        }
      });
    }
  }

  private Activity getActivity() {
    return Cocos2dxHelper.getActivity();
  }

  /**
   * Returns the display size as an AdSize, in dp when isDp is true and in raw pixels when it is
   * false.
   */
  private AdSize getWindowSize(boolean isDp)
  {
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float heightPixels = outMetrics.heightPixels;
    float density = 1;

    if (isDp)
    {
      density = outMetrics.density;
    }
    // Example: 1080 px wide at density 2.625 gives 411.4, which the int cast truncates to 411 dp.
    float widthDp = widthPixels / (density);
    float heightDp = heightPixels / (density);
    return new AdSize((int)widthDp, (int)heightDp);
  }

  @Override
  public boolean onBackPressed() {
    // Reports the back press as not handled here.
    return false;
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  /**
   * Forwards activity pauses to the banner AdView once one exists; before the first banner request
   * these callbacks do nothing.
   */
  @Override
  public void onPause() {
    if (null != this.bannerAd) {
      this.bannerAd.pause();
    }
  }

  @Override
  public void onResume() {
    if (null != this.bannerAd) {
      this.bannerAd.resume();
    }
  }

  @Override
  public void onDestroy() {
    // Destroys the AdView but leaves the field and adBannerState as they are.
    if (null != this.bannerAd) {
      this.bannerAd.destroy();
    }
  }
}
