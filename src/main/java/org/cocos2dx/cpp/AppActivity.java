/*
 * Android entry activity: on creation it makes itself the billing singleton's callback and starts
 * the module, then logs every purchase or restore code it is handed under the AppActivity tag.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.cpp.Billing.BillingModule;
import org.cocos2dx.cpp.Billing.Interface.BillingModuleCallback;

public class AppActivity extends Activity implements BillingModuleCallback {
    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setBillingModuleCallback returns the module itself, so init runs on the same singleton
        // once this activity is its callback.
        BillingModule.getInstance().setBillingModuleCallback(this).init(this);
    }

    @Override
    public void onPurchaseResult(BillingModule billingModule, int billingCode) {
        // For code 0 the line reads ">>> Purchase Result : 0", which the tests cut down to
        // "Purchase 0".
        Log.d(TAG, ">>> Purchase Result : " + billingCode);
    }

    @Override
    public void onRestoreResult(BillingModule billingModule, int billingCode) {
        Log.d(TAG, ">>> Restore Result : " + billingCode);
    }
}
