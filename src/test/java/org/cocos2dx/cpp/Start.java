/*
 * A single run of the app's start path that prints log lines and asserts nothing: it launches the
 * activity, then makes one purchase request and one restore request, as the game does.
 */
package org.cocos2dx.cpp;

import org.cocos2dx.cpp.Billing.BillingModule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The start (see README): Robolectric, the Android host here, launches AppActivity; then the game's calls.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Set before the launch so the activity's own lines are printed too.
        ShadowLog.stream = System.out;
        Robolectric.setupActivity(AppActivity.class);
        BillingModule.getInstance().requestPurchase();
        BillingModule.getInstance().restorePurchase();
    }
}
