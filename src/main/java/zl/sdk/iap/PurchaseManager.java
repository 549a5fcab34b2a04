/*
 * Runs in-app purchases through the billing client and reports every outcome to a
 * PurchaseEventListener. The expected order is setListener, then init with a JSON config, which
 * fills mProductConfigMap and builds the client on the main thread. Once setup succeeds it
 * refreshes product details into mSkuDetailsMap, and only then can purchase or restore find items.
 * Callers address products by config name, the key in the items object, while the store reports
 * product ids, so findIAPConfigNameByID maps back. The maps and the current-request field are
 * shared by main-thread work and the client callbacks.
 */
package zl.sdk.iap;

import M.b_2;
import M.h_2;
import M.j_2;
import M.k_2;
import M.m_2;
import M.n_2;
import M.o_2;
import M.p_2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zl.sdk.ZLListener;
import zl.sdk.ZLSDK;

public class PurchaseManager implements ZLListener {
    private static final String TAG = "PurchaseManager";

    private static PurchaseManager sInstance;

    /**
     * Per-item config parsed from the init JSON: the store product id and a type string such as
     * consumable or non_consumable, which decides between consume and acknowledge after a
     * purchase.
     */
    class IAPItemConfig {
        String productId = "";
        String productType = "";
    }

    private PurchaseEventListener mPurchaseEventListener = null;

    private String mLicenseKey;

    /**
     * Built in initBilling6 and reset to null by _init and on service disconnect; every billing
     * call goes through it.
     */
    private a_2 mBillingClient = null;

    /**
     * Maps config name to item config; rebuilt from scratch by each _init.
     */
    private HashMap<String, IAPItemConfig> mProductConfigMap = new HashMap<>();
    /**
     * Maps config name to the product details returned by the last successful refresh; purchase
     * and restore can only see items that are in here.
     */
    private HashMap<String, f_2> mSkuDetailsMap = new HashMap<>();

    /**
     * Details of the item most recently passed to purchase, or null; the purchases-updated
     * callback builds its IAPProduct from this, not from the purchase itself.
     */
    private f_2 mCurrentRequestPurchaseSkuDetails = null;

    private o_2 mPurchasesUpdatedListener = new o_2() {
        @Override
        public void onPurchasesUpdated(d_2 billingResult, List<Purchase> purchases) {
            // Clears the pause flag that _purchase set before launching the flow, whatever the
            // result.
            ZLSDK.setIsPauseSuper(false);

            // 0 = OK, 1 = USER_CANCELED
            if (billingResult.b() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.b() == 1) {
                // Cancel and failure are reported against the item remembered when the flow was
                // launched.
                final IAPProduct product = getProductFromSkuDetails(mCurrentRequestPurchaseSkuDetails);
                mPurchaseEventListener.onCanceled(product);
            } else {
                final IAPProduct product = getProductFromSkuDetails(mCurrentRequestPurchaseSkuDetails);
                // The message passed on is billingResult.a(), the same value logged as
                // debugMessage elsewhere.
                mPurchaseEventListener.onFailure(product, billingResult.a());
            }
        }
    };

    private PurchaseManager() {
    }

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
     * Created lazily on first use and registered with ZLSDK once, so it receives the lifecycle
     * calls, all of which are no-ops here.
     */
    public static PurchaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new PurchaseManager();
            ZLSDK.addListener(sInstance);
        }
        return sInstance;
    }

    /**
     * Turns a numeric response code into a name used only in log and error text; for example, 7
     * gives ITEM_ALREADY_OWNED and 42 gives UNKNOWN.
     */
    private static String billingResponseCodeToString(int responseCode) {
        switch (responseCode) {
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 2:
                return "SERVICE_UNAVAILABLE";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 5:
                return "DEVELOPER_ERROR";
            case 6:
                return "ERROR";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            case -1:
                return "SERVICE_DISCONNECTED";
            case -2:
                return "FEATURE_NOT_SUPPORTED";
            case -3:
                return "SERVICE_TIMEOUT";
            default:
                return "UNKNOWN";

        }
    }

    private void _setListener() {
        if (mPurchaseEventListener == null) {
            mPurchaseEventListener = new PurchaseEventListener();
        }
    }

    private void _init(final String json) {
        // Any earlier client gets c() and is dropped, so calling init again always ends with a
        // freshly built client from initBilling6.
        if (mBillingClient != null) {
            mBillingClient.c();
            mBillingClient = null;
        }

        try {
            // Expected shape, e.g.
            // {"android":{"iap":{"key":K,"items":{"gems":{"id":"pack1","type":"consumable"}}}}},
            // yields the config entry gems -> (pack1, consumable); a missing android, iap, key,
            // items or id throws JSONException.
            JSONObject root = new JSONObject(json);
            JSONObject android = root.getJSONObject("android");
            JSONObject iap = android.getJSONObject("iap");
            mLicenseKey = iap.getString("key");

            JSONObject items = iap.getJSONObject("items");
            // Cleared before refilling so that items removed from the config disappear on re-init;
            // a parse error partway through leaves only the items read so far.
            mProductConfigMap.clear();
            Iterator<String> keys = items.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject item = items.getJSONObject(key);
                String productId = item.getString("id");
                // Items without a type default to consumable, so they are consumed after purchase.
                String type = "consumable";
                if (item.has("type")) {
                    type = item.getString("type");
                }

                IAPItemConfig config = new IAPItemConfig();
                config.productId = productId;
                config.productType = type;

                mProductConfigMap.put(key, config);
            }
        } catch (JSONException e) {
            // With a listener set, a malformed config is reported as onInitialized(false) and
            // billing setup is skipped.
            if (mPurchaseEventListener != null) {
                mPurchaseEventListener.onInitialized(false);
                Log.d(TAG, "onInitialized false : " + e.toString());
                return;
            }
        }

        // Client construction and setup are posted to the main thread; the result arrives later
        // through onBillingSetupFinished.
        ZLSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                initBilling6();
            }
        });
    }

    /**
     * True only when a client exists and its d() returns true; a disconnect nulls the client, so
     * this turns false until init runs again.
     */
    private boolean _isInitialized() {
        return mBillingClient != null && mBillingClient.d();
    }

    /**
     * key is a config name from the init JSON, not a store product id. Every early return is
     * silent: there is no listener call, and mCurrentRequestPurchaseSkuDetails stays null.
     */
    private void _purchase(String key) {
        mCurrentRequestPurchaseSkuDetails = null;
        if (mPurchaseEventListener == null) {
            return;
        }
        if (!_isInitialized()) {
            return;
        }

        // Null until a refresh has returned details for this config name.
        final f_2 skuDetails = mSkuDetailsMap.get(key);
        if (skuDetails == null) {
            return;
        }
        // Remembered before launch because onPurchasesUpdated needs it to name the bought,
        // canceled or failed item.
        mCurrentRequestPurchaseSkuDetails = skuDetails;

        List<c_2.b_2> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(c_2.b_2.a().b(skuDetails).a());

        final c_2 billingFlowParams = c_2.a().b(productDetailsParamsList).a();

        ZLSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ZLSDK.setIsPauseSuper(true);
                mBillingClient.e(getActivity(), billingFlowParams);
            }
        });
    }

    /**
     * Refresh and restore both hop to the main thread and return at once; results come back
     * through the listener.
     */
    private void _refresh() {
        ZLSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                queryProductListAsync();
            }
        });
    }

    private void _restore() {
        ZLSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                queryPurchases();
            }
        });
    }

    private void _getPurchaseHistory() {
    }

    /**
     * Linear scan of the config map for an entry whose productId equals id; it returns the first
     * match in HashMap order, or the initial empty name when nothing matches.
     */
    private String findIAPConfigNameByID(String id) {
        String configName = "";
        for (String key : mProductConfigMap.keySet()) {
            IAPItemConfig config = mProductConfigMap.get(key);
            if (config.productId.equals(id)) {
                configName = key;
                break;
            }
        }
        return configName;
    }

    /**
     * Maps the details' c() back to a config name and builds the IAPProduct with that config's
     * type.
     */
    private IAPProduct getProductFromSkuDetails(f_2 skuDetails) {
        String configName = findIAPConfigNameByID(skuDetails.c());
        return IAPProduct.createFromSkuDetails(skuDetails, configName, mProductConfigMap.get(configName).productType);
    }

    public static void getPurchaseHistory() {
        getInstance()._getPurchaseHistory();
    }

    /**
     * Runs only when g() is false on the purchase; the response is only logged, and the listener
     * hears nothing further after onSuccess.
     */
    private void handleAcknowledge(final Purchase purchase, final IAPProduct product) {
        if (!purchase.g()) {
            M.a_2 acknowledgePurchaseParams =
                    M.a_2.b().b(purchase.e()).a();

            mBillingClient.a(
                    acknowledgePurchaseParams,
                    new b_2() {
                        @Override
                        public void onAcknowledgePurchaseResponse(d_2 billingResult) {
                            Log.d(TAG, String.format(Locale.ENGLISH, "BillingClient onAcknowledgePurchaseResponse: responseCode=%d(%s), debugMessage=%s",
                                    billingResult.b(), billingResponseCodeToString(billingResult.b()), billingResult.a()));
                        }
                    });
        }
    }

    /**
     * The listener always gets onConsumed: an empty message on code 0, otherwise text like
     * responseCode=6(ERROR), debugMessage=..., which is also logged.
     */
    private void handleConsume(final Purchase purchase, final IAPProduct product) {
        j_2 consumeParams =
                j_2.b().b(purchase.e()).a();

        k_2 listener = new k_2() {
            @Override
            public void onConsumeResponse(final d_2 billingResult, final String purchaseToken) {
                if (billingResult.b() == 0) {
                    mPurchaseEventListener.onConsumed(product, "");
                } else {
                    String message = String.format(Locale.ENGLISH, "BillingClient onConsumeResponse failed: responseCode=%d(%s), debugMessage=%s",
                            billingResult.b(), billingResponseCodeToString(billingResult.b()), billingResult.a());
                    Log.d(TAG, message);
                    mPurchaseEventListener.onConsumed(product, message);
                }
            }
        };
        mBillingClient.b(consumeParams, listener);
    }

    private void handlePurchase(final Purchase purchase) {
        // 1 = PURCHASED
        if (purchase.d() != 1) {
            return;
        }

        // notify purchase success
        final IAPProduct product = getProductFromSkuDetails(mCurrentRequestPurchaseSkuDetails);
        product.transactionID = purchase.a();
        product.receipt = purchase.b();
        product.receiptCipheredPayload = purchase.f();
        mPurchaseEventListener.onSuccess(product);

        Runnable runnable;
        // contains is used, and non_consumable contains consumable, hence the second test: type
        // consumable leads to consume, non_consumable to acknowledge, and something like
        // subscription to neither.
        if (product.type.contains("consumable") && !product.type.contains("non_consumable")) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    handleConsume(purchase, product);
                }
            };
        } else if (product.type.contains("non_consumable")) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    handleAcknowledge(purchase, product);
                }
            };
        } else {
            return;
        }
        ZLSDK.runOnMainThread(runnable);
    }

    /**
     * Requests details for every configured id as type inapp and, on success, reports all of them
     * as one JSON array; without a ready client it fails at once with a fixed message.
     */
    private void queryProductListAsync() {
        if (!_isInitialized()) {
            if (mPurchaseEventListener != null) {
                mPurchaseEventListener.onProductRequestFailure("BillingClient is not initialized");
            }
            return;
        }

        List<g_2.b_2> productList = new ArrayList<>();
        for (String key : mProductConfigMap.keySet()) {
            IAPItemConfig config = mProductConfigMap.get(key);
            productList.add(g_2.b_2.a().b(config.productId).c("inapp").a());
        }

        g_2 params = g_2.a().b(productList).a();
        mBillingClient.g(params, new m_2() {
            @Override
            public void onProductDetailsResponse(d_2 billingResult, List<f_2> productDetailsList) {
                // The details map is emptied before any check, so after a null list or an error
                // code, purchase and restore find no items until the next good refresh.
                mSkuDetailsMap.clear();
                if (mPurchaseEventListener == null) {
                    return;
                }

                if (productDetailsList == null) {
                    mPurchaseEventListener.onProductRequestFailure("productDetailsList is empty");
                    return;
                }

                if (billingResult.b() == 0) {
                    try {
                        JSONArray productArray = new JSONArray();
                        for (f_2 details : productDetailsList) {
                            // Details are stored under the config name, which is the key that
                            // purchase looks up.
                            String configName = findIAPConfigNameByID(details.c());
                            mSkuDetailsMap.put(configName, details);
                            IAPProduct product = IAPProduct.createFromSkuDetails(details, configName, mProductConfigMap.get(configName).productType);
                            productArray.put(product.toJson());
                        }
                        mPurchaseEventListener.onProductRequestSuccess(productArray);
                    } catch (JSONException e) {
                        mPurchaseEventListener.onProductRequestFailure(e.getMessage());
                    }
                } else {
                    String message = String.format(Locale.ENGLISH, "queryProductListAsync failed: responseCode=%d(%s), debugMessage=%s",
                            billingResult.b(), billingResponseCodeToString(billingResult.b()), billingResult.a());
                    Log.e(TAG, message);
                    mPurchaseEventListener.onProductRequestFailure(message);
                }
            }
        });
    }

    /**
     * Reports each owned inapp purchase as onRestored, then calls onRestoreComplete(true); an
     * error code gives onRestoreComplete(false, a()).
     */
    private void queryPurchases() {
        mBillingClient.h(
                p_2.a().b("inapp").a(),
                new n_2() {
                    @Override
                    public void onQueryPurchasesResponse(d_2 billingResult, List<Purchase> purchases) {
                        if (billingResult.b() == 0) {
                            for (Purchase purchase : purchases) {
                                // Only the first product id of each purchase is used to find its
                                // config.
                                String productID = purchase.c().get(0);
                                String configName = findIAPConfigNameByID(productID);
                                String productType = mProductConfigMap.get(configName).productType;
                                f_2 details = mSkuDetailsMap.get(configName);
                                // Purchases whose item has no refreshed details are skipped, yet
                                // the restore still completes as successful.
                                if (details == null) {
                                    continue;
                                }
                                IAPProduct product = IAPProduct.createFromSkuDetails(details, configName, productType);
                                product.transactionID = purchase.a();
                                product.receipt = purchase.b();
                                product.receiptCipheredPayload = purchase.f();
                                mPurchaseEventListener.onRestored(product);
                            }
                            mPurchaseEventListener.onRestoreComplete(true, "");
                        } else {
                            mPurchaseEventListener.onRestoreComplete(false, billingResult.a());
                        }
                    }
                }
        );
    }

    /**
     * Public static entry points; each forwards to the singleton, creating it if needed.
     */
    public static void setListener() {
        getInstance()._setListener();
    }

    public static void init(String json) {
        getInstance()._init(json);
    }

    public static boolean isInitialized() {
        return getInstance()._isInitialized();
    }

    /**
     * The value is used as a config-name key into mSkuDetailsMap, not as a store id.
     */
    public static void purchase(String productId) {
        getInstance()._purchase(productId);
    }

    public static void refresh() {
        getInstance()._refresh();
    }

    public static void restore() {
        getInstance()._restore();
    }

    /**
     * Builds a client that delivers purchase updates to mPurchasesUpdatedListener and starts its
     * setup; it is called from _init on the main thread.
     */
    public void initBilling6() {
        mBillingClient = a_2.f(ZLSDK.getContext())
                .d(mPurchasesUpdatedListener)
                .b()
                .a();

        mBillingClient.i(new h_2() {
            @Override
            public void onBillingSetupFinished(d_2 billingResult) {
                boolean result = false;
                if (billingResult.b() == 0) {
                    Log.d(TAG, "BillingClient initialize success");
                    result = true;
                } else {
                    Log.e(TAG, String.format(Locale.ENGLISH, "BillingClient initialize failed: responseCode=%d(%s), debugMessage=%s",
                            billingResult.b(), billingResponseCodeToString(billingResult.b()), billingResult.a()));
                }

                if (mPurchaseEventListener != null) {
                    mPurchaseEventListener.onInitialized(result);
                }

                // On success the product list is refreshed at once, so a product callback follows
                // onInitialized(true).
                if (result == true) {
                    _refresh();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection discards the client; isInitialized turns false, and
                // purchase and refresh refuse to run until init is called again.
                if (mBillingClient != null) {
                    mBillingClient = null;
                }
            }
        });
    }
}
