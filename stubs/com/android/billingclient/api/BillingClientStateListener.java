// A stand-in for the Play Billing Library's BillingClientStateListener (the billing service cannot be had here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}
