/*
 * Receives the outcome codes of the billing module's purchase and restore requests, each call
 * naming the module that reported it.
 */
package org.cocos2dx.cpp.Billing.Interface;

import org.cocos2dx.cpp.Billing.BillingModule;

// billingCode: 0 success, 1 canceled, 6 failed, 7 already owned, 8 nothing to restore
public interface BillingModuleCallback {
    void onPurchaseResult(BillingModule billingModule, int billingCode);

    void onRestoreResult(BillingModule billingModule, int billingCode);
}
