/*
 * Wraps the Play Billing client around one in-app product, "no_ads", and reports outcomes to a
 * BillingModuleCallback as integer codes. init must run first: it builds the client, sets the
 * context and the acknowledge listener, and connects; once setup succeeds it caches the product
 * details. requestPurchase launches the purchase screen from that cache, and the result arrives in
 * onPurchasesUpdated, which acknowledges purchased items, stores an is_purchase flag in shared
 * preferences and notifies the callback. restorePurchase sets the same flag from the account's
 * owned purchases.
 */
package org.cocos2dx.cpp.Billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.cpp.Billing.Interface.BillingModuleCallback;

/**
 * Registered as the client's purchases listener in init, so every purchase result comes back
 * through onPurchasesUpdated.
 */
public class BillingModule implements PurchasesUpdatedListener {
    private static final String TAG = "BillingModule";
    /**
     * Created on the first getInstance call and shared afterwards, so init and
     * setBillingModuleCallback on it affect every caller.
     */
    private static BillingModule sharedInstance = null;

    private static String NO_ADS_PRODUCT = "no_ads";

    private BillingClient billingClient;
    private Context context;
    /**
     * Token of the last purchased item, used only in the acknowledge log lines; init resets it to
     * empty.
     */
    private String purchaseToken = "";

    /**
     * Stays null until a product query succeeds, and requestPurchase does nothing while it is null
     * or empty.
     */
    private List<SkuDetails> skuDetailsLists;

    private BillingModuleCallback _billingModuleCallback;

    private BillingModule() {}

    public static BillingModule getInstance() {
        if ( sharedInstance == null )
            sharedInstance = new BillingModule();

        return sharedInstance;
    }

    /**
     * Only the PURCHASED state acknowledges and reports success; PENDING is only logged, and any
     * other state is ignored.
     */
    private void handlePurchase(Purchase purchase) {
        Log.d(TAG, ">>>>>> Purchase STATE : " + purchase.getPurchaseState());

        if ( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, ">>> Purchase PURCHASED");

            purchaseToken = purchase.getPurchaseToken();

            AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();

            // Uses the listener assigned in init, so a purchase handled before init would pass a
            // null listener.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

            // Reports success as soon as the acknowledge request is started, without waiting for
            // its result.
            setPurchaseSuccess(0);
        }
        else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING ) {
            Log.d(TAG, ">>> Purchase Pending : " + purchase.getSkus().get(0));
        }
    }

    // billingCode: 0 success, 1 canceled, 6 failed, 7 already owned
    private void setPurchaseSuccess( int billingCode ) {

        Log.d(TAG, ">>> SerPurchase Success : " + billingCode);

        if ( billingCode == 0 ) {
            Log.d(TAG, ">>> Set Purchase Setting?");
            // Same file and key as restorePurchase, so a purchase and a restore both leave the
            // flag set to true.
            SharedPreferences.Editor editor = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
            editor.putBoolean("is_purchase", true);
            editor.apply();
        }

        if ( _billingModuleCallback != null )
            _billingModuleCallback.onPurchaseResult(this, billingCode);
    }

    /**
     * Queries only in-app products; the answer arrives on the client's callback, not before this
     * method returns.
     */
    public void getProductList(final String[] productNames) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(Arrays.asList(productNames)).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
            (billingResult, skuDetailsList) -> {
                // Process the result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if ( skuDetailsList == null ) {
                        Log.d(TAG, "There is No Product information");
                        return;
                    }

                    // Replaces the whole cache, so a later query for other names drops the earlier
                    // details.
                    skuDetailsLists = skuDetailsList;

                    for ( int i = 0; i < skuDetailsLists.size(); i++ ) {
                        Log.d(TAG, ">> SKD DATA : " + skuDetailsLists.get(i).getSku());
                    }
                }
                else {
                    Log.d(TAG, "Get Product List Failed : " + billingResult.getResponseCode());
                }
            });
    }

    public void init(Context context) {
        purchaseToken = "";
        this.context = context;

        billingClient = BillingClient.newBuilder(context)
                            .setListener(this)
                            .enablePendingPurchases()
                            .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; the connection is not restarted here.
                Log.d(TAG, ">> Disconnected From Google Pay Server");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, ">> BillingManager Init Success");

                    // The product list is fetched only after a successful setup, so if setup fails
                    // the cache stays null and purchase requests have no effect.
                    getProductList(new String[] { NO_ADS_PRODUCT });

                } else {
                    Log.d(TAG, ">> BillingManager Init Failed : " + billingResult.getResponseCode());
                }
            }
        });

        acknowledgePurchaseResponseListener = billingResult -> {
            if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                Log.d(TAG, "Acknowledge Success : " + purchaseToken);
            }
            else {
                Log.d(TAG, "Acknowledge Failed - Error : " + billingResult.getResponseCode() + ", Product : " + purchaseToken);
            }
        };
    }

    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // A purchase result maps to a code: OK with a list handles each item, USER_CANCELED gives
        // 1, ITEM_ALREADY_OWNED gives 7 without writing the flag, and anything else, including OK
        // with a null list, gives 6.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                Log.d(TAG, ">>> Purchase Success : " + list);
                handlePurchase(purchase);
            }
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, ">>> User Canceled");
            setPurchaseSuccess(1);
        }
        else if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ) {
            setPurchaseSuccess(7);
        }
        else {
            setPurchaseSuccess(6);
            Log.d(TAG, ">>> Purchase Failed : " + billingResult.getResponseCode());
        }
    }

    public void requestPurchase() {
        // The no-argument form always buys "no_ads".
        requestPurchase(NO_ADS_PRODUCT);
    }

    public void requestPurchase(String productName) {
        Log.d(TAG, "requestPurchase");

        SkuDetails skuDetails = null;

        // Returns without notifying the callback, so a caller waiting for a result gets none.
        if ( skuDetailsLists == null || skuDetailsLists.size() < 1 )
            return;

        // Each non-matching entry resets skuDetails to null, so after the loop it holds the match
        // or null. For example, with a cache of [a, no_ads] and "no_ads" requested, index 0 does
        // not match and is reset, and index 1 matches and breaks.
        for ( int i = 0; i < skuDetailsLists.size(); i++ ) {
            skuDetails = skuDetailsLists.get(i);
            if ( skuDetails.getSku().equals(productName) ) {
                break;
            }

            skuDetails = null;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams
                                                    .newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .build();

        Log.d(TAG, ">>> launchBillingFlow Start");
        // The cast needs the context passed to init to be an Activity.
        billingClient.launchBillingFlow((Activity)context, billingFlowParams);
    }

    public void restorePurchase() {
        // Restore codes are 0 when at least one purchase is in PURCHASED state, 8 when the query
        // succeeds but none is, and 6 when the query fails or returns a null list. Pending
        // purchases do not count as owned, and nothing is acknowledged here.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, mList) -> {

            Log.d(TAG, "Restore Response : " + billingResult.getResponseCode());

            if ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && mList != null ) {
                boolean owned = false;
                for ( Purchase purchase : mList ) {
                    if ( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
                        owned = true;
                        break;
                    }
                }

                if ( owned ) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("is_purchase", true);
                    editor.apply();

                    if ( _billingModuleCallback != null )
                        _billingModuleCallback.onRestoreResult(this, 0);
                }
                else {
                    if ( _billingModuleCallback != null )
                        _billingModuleCallback.onRestoreResult(this, 8);
                }
            }
            else {
                Log.d(TAG, "No Restore Items");

                if ( _billingModuleCallback != null )
                    _billingModuleCallback.onRestoreResult(this, 6);
            }
        });
    }

    /**
     * Returns this so it can be chained after getInstance; passing null stops all callbacks.
     */
    public BillingModule setBillingModuleCallback(BillingModuleCallback callback) {
        _billingModuleCallback = callback;
        return this;
    }
}
