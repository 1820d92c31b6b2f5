package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Store;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.cpp.Billing.BillingModule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingModuleTest {
    /**
     * One singleton serves every test; only its callback changes, at each launch.
     */
    private final BillingModule module = BillingModule.getInstance();
    private AppActivity activity;

    @Before
    public void launch() {
        // The store is static, so it is emptied before the activity starts the module.
        Store.clear();
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    // The codes AppActivity was handed, and the is_purchase flag the game reads.
    private void assertResults(boolean isPurchase, String... results) {
        // The regex drops ">>> " and " Result :", turning ">>> Restore Result : 8" into "Restore
        // 8". The list holds every line logged in this test so far, so it grows from call to call.
        assertEquals(List.of(results), ShadowLog.getLogsForTag("AppActivity").stream()
                .map(item -> item.msg.replaceAll(">>> | Result :", "")).collect(Collectors.toList()));
        // A missing key reads as false, so false means nothing was recorded.
        assertEquals(isPurchase, activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
                .getBoolean("is_purchase", false));
    }

    @Test
    public void startReachesTheBillingFlowForNoAdsAnsweredUnpaid() {
        module.requestPurchase();
        assertResults(false, "Purchase 1");
    }

    @Test
    public void paidPurchaseIsAcknowledgedAndRecorded() {
        Purchase purchase = Store.sell("no_ads", Purchase.PurchaseState.PURCHASED);
        // Calls the listener directly, as the client does after a payment.
        module.onPurchasesUpdated(Store.result(BillingResponseCode.OK), List.of(purchase));
        assertTrue(ShadowLog.getLogsForTag("BillingModule").stream()
                .anyMatch(item -> item.msg.equals("Acknowledge Success : token-no_ads")));
        assertResults(true, "Purchase 0");
    }

    @Test
    public void restoreReportsNothingOwnedThenRecordsAnOwnedPurchase() {
        // Nothing has been sold yet, so the restore answers 8, nothing to restore.
        module.restorePurchase();
        assertResults(false, "Restore 8");
        Store.sell("no_ads", Purchase.PurchaseState.PURCHASED);
        module.restorePurchase();
        assertResults(true, "Restore 8", "Restore 0");
    }

    @Test
    public void pendingReportsNothingAndErrorsReportTheirCodes() {
        Purchase pending = Store.sell("no_ads", Purchase.PurchaseState.PENDING);
        module.onPurchasesUpdated(Store.result(BillingResponseCode.OK), List.of(pending));
        assertResults(false);
        // ITEM_ALREADY_OWNED reaches the activity as 7, while ITEM_NOT_OWNED and an unlisted
        // product are both reported as 6.
        module.onPurchasesUpdated(Store.result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        module.onPurchasesUpdated(Store.result(BillingResponseCode.ITEM_NOT_OWNED), null);
        module.requestPurchase("not_listed");
        assertResults(false, "Purchase 7", "Purchase 6", "Purchase 6");
    }
}
