package com.android.billingclient.api;

import java.util.ArrayList;

// Test code alone: plays the store's side for the billing stand-in, as if a payment went through.
public final class Store {
    public static void clear() {
        BillingClient.purchases.clear();
    }

    public static Purchase sell(String sku, int purchaseState) {
        Purchase purchase = new Purchase(sku, "token-" + sku, purchaseState);
        BillingClient.purchases.computeIfAbsent(BillingClient.SkuType.INAPP, type -> new ArrayList<>()).add(purchase);
        return purchase;
    }

    public static BillingResult result(int responseCode) {
        return new BillingResult(responseCode);
    }
}
