// A stand-in for the Play Billing Library's SkuDetailsResponseListener (the billing service cannot be had here).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
