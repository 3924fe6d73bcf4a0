/*
 * Wraps a Play Billing BillingClient for a fixed list of SKU ids and reports each outcome through
 * open hook methods that subclasses override. init stores the SKUs, builds the client with this
 * object as purchase listener and starts connecting. When setup succeeds, onBillingSetupFinished
 * marks the handler connected and loads owned purchases and SKU details. launchPurchase maps the
 * code returned by the launch to a hook, while the purchase result itself arrives later in
 * onPurchasesUpdated. A purchase already recorded in existingPurchases is not passed to
 * handlePurchase again.
 */
package effr

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import unnamed.StringDecoder2

open class IAPHandler : BillingClientStateListener,
                        PurchasesUpdatedListener {

  /**
   * Assigned only in init, so start, stop, launchPurchase and the query methods throw if called
   * before init.
   */
  private lateinit var billingClient: BillingClient
  /**
   * Set on an OK setup result and cleared on disconnect; launchPurchase checks both this flag and
   * isReady.
   */
  private var connected: Boolean = false

  private var skuList = ArrayList<String>()
  private var existingPurchases = HashSet<Purchase>()
  /**
   * Filled by the asynchronous callback in queryItems and keyed by SKU id, so getPrice and
   * getCurrency return null until it has answered, or for a SKU it did not return.
   */
  private var skusInfo = HashMap<String, SkuDetails>()

  /**
   * A second call appends the SKUs to skuList again and replaces billingClient.
   */
  fun init(context: Context, vararg skus: String) {
    skus.forEach { 
      skuList.add(it)
    }  

    billingClient = BillingClient.newBuilder(context).setListener(this).build()
    start()
  }

  fun start() {
    // The isReady guard keeps a connected client from being asked to connect again.
    if (!billingClient.isReady) {
      billingClient.startConnection(this)
    }
  }

  fun stop() {
    if (billingClient.isReady) {
      billingClient.endConnection()
    }
  }

  fun getPrice(sku: String) : String? {
    val skuInfo = skusInfo[sku]
    return skuInfo?.price
  }

  fun getCurrency(sku: String) : String? {
    val skuInfo = skusInfo[sku]
    return skuInfo?.priceCurrencyCode
  }

  fun launchPurchase(activity: Activity, skuId: String) {
    // Without a connection no purchase is launched and no hook is called; start only requests a
    // reconnect, so the caller must try again later.
    if (connected == false || !billingClient.isReady) {
      start();
      return
    }

    val params = BillingFlowParams.newBuilder()
        .setSku(skuId)
        .setType(StringDecoder2.decode(""))
        .build()

    // This code only says whether the billing flow could start. For example 7 goes to
    // handleItemAlreadyOwned, and a code not listed below, such as 3, goes to handleBillingError
    // with that code.
    val responseCode = billingClient.launchBillingFlow(activity, params)
    when (responseCode) {
      0 /* BillingResponseCode.OK */ -> handlePurchaseOk(skuId)
      4 /* BillingResponseCode.ITEM_UNAVAILABLE */ -> handleUnavailableItem(skuId)
      7 /* BillingResponseCode.ITEM_ALREADY_OWNED */ -> handleItemAlreadyOwned(skuId)
      -1 /* BillingResponseCode.SERVICE_DISCONNECTED */ -> handlePurchaseFailedBecauseServiceDisconnected(skuId)
      else -> handleBillingError(skuId, responseCode)
    }
  }

  fun queryPurchases() {
    // Unlike onPurchasesUpdated, purchases found here skip verifyPurchase and reach handlePurchase
    // with inPurchaseFlow false.
    val purchasesResult = billingClient.queryPurchases(StringDecoder2.decode(""))
    if (purchasesResult != null && purchasesResult.purchasesList != null) {
      for (purchase in purchasesResult.purchasesList) {
        if (!existingPurchases.contains(purchase)) {
          handlePurchase(purchase, false)
          existingPurchases.add(purchase)
        }
      }
    }
  }

  fun queryItems() {
    val paramsBuilder = SkuDetailsParams.newBuilder()
    paramsBuilder.setSkusList(skuList).setType(StringDecoder2.decode(""))

    // The callback may run after this method returns; entries are only added or overwritten, so a
    // failed or null response leaves skusInfo as it was.
    billingClient.querySkuDetailsAsync(paramsBuilder.build()) { responseCode, skuDetailsList ->
      if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
        for (i in skuDetailsList) {
          skusInfo.put(i.sku, i)
        } 
      }
    }
  } 

  //BillingClientStateListener IAPHandler
  override fun onBillingSetupFinished(billingResponseCode: Int) {
    // Purchases and SKU details are loaded only after an OK setup; any other code leaves connected
    // unchanged and queries nothing.
    if (billingResponseCode == BillingClient.BillingResponse.OK) {
      connected = true
      queryPurchases()
      queryItems()
    }
  }

  override fun onBillingServiceDisconnected() {
    connected = false
  }

  //PurchasesUpdatedListener IAPHandler
  override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
    // Each purchase must pass verifyPurchase before the duplicate check. Failed ones go to
    // handleUnveryfiedPurchase every time they arrive and are never recorded.
    if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
      for(purchase in purchases) {
            if(verifyPurchase(purchase) == true) {
          if (!existingPurchases.contains(purchase)) {
            handlePurchase(purchase, true)
            existingPurchases.add(purchase)
          }
            } else {
              handleUnveryfiedPurchase(purchase)
            }
      }
    } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
      handleUserCanceledPurchase()
    } else {
      handlePurchaseUpdateError()
    }  
  }
  
  /**
   * Accepts every purchase unless a subclass overrides it.
   */
  open fun verifyPurchase(purchase: Purchase): Boolean {
    return true
  }

  /**
   * These default hooks do nothing; subclasses such as DefaultIAPHandler override the ones they
   * need.
   */
  open fun handlePurchase(purchase: Purchase, inPurchaseFlow: Boolean) {}
  open fun handlePurchaseOk(skuId: String) {}
  open fun handleUnveryfiedPurchase(purchase: Purchase) {}
  open fun handleUnavailableItem(skuId: String) {}
  open fun handleItemAlreadyOwned(skuId: String) {}
  open fun handleUserCanceledPurchase() {}
  open fun handlePurchaseUpdateError() {}
  open fun handleBillingError(skuId: String, responseCode: Int) {}
  open fun handlePurchaseFailedBecauseServiceDisconnected(skuId: String) {}
}
