// A stand-in for the Play Billing Library's BillingClient (1.x API): the billing service cannot be had here.
// It answers UNPAID: no purchase exists and nothing can be bought (launchBillingFlow reports BILLING_UNAVAILABLE).
// Only a test's own call to addTestPurchase(sku) records a purchase, which is then reported like the service would.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponse() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports OK at once on the calling thread, whereas the library binds to the Play service and
     * answers later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        synchronized (connected) {
            ready = true;
            connected.add(this);
        }
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        synchronized (connected) {
            ready = false;
            connected.remove(this);
        }
    }

    /**
     * Always returns BILLING_UNAVAILABLE here, whereas the library opens the purchase screen.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    /**
     * Answers OK with the test purchases even when not ready, whereas the library then reports
     * SERVICE_DISCONNECTED.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (connected) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(purchases));
        }
    }

    /**
     * Gives an empty list at once, whereas the library answers later with the skus' details.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
    }

    /** For tests only: records a purchase of sku and reports it to the connected clients. */
    public static void addTestPurchase(String sku) {
        Purchase purchase = new Purchase(sku);
        List<BillingClient> clients;
        synchronized (connected) {
            purchases.add(purchase);
            clients = new ArrayList<>(connected);
        }
        List<Purchase> update = new ArrayList<>();
        update.add(purchase);
        for (BillingClient client : clients) {
            if (client.listener != null) {
                client.listener.onPurchasesUpdated(BillingResponse.OK, update);
            }
        }
    }

    /** For tests only: forgets the purchases recorded by addTestPurchase. */
    public static void clearTestPurchases() {
        synchronized (connected) {
            purchases.clear();
        }
    }
}
