// A stand-in for the Play Billing Library's PurchasesUpdatedListener (the billing service cannot be had here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
