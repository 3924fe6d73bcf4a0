/*
 * Turns billing outcomes reported by IAPHandler into alert dialogs on the given activity.
 * Cancellation, unavailable items, items already owned, disconnection and generic billing errors
 * each show one fixed string resource. Successful launches, unverified purchases and
 * purchase-update errors show nothing.
 */
package effr

import android.app.Activity
import android.app.AlertDialog
import com.android.billingclient.api.Purchase
import zenderex.Crash
import zpfr.R

open class DefaultIAPHandler(val activity: Activity) : IAPHandler() {

  override fun handlePurchaseUpdateError() {
  }

  override fun handlePurchaseOk(skuId: String) {
  }

  override fun handleUserCanceledPurchase() {
    alert(R.string.user_canceled_purchase)
  }

  override fun handleUnavailableItem(skuId: String) {
    alert(R.string.purchase_unavailable_item)
  }

  override fun handleItemAlreadyOwned(skuId: String) {
    alert(R.string.purchase_item_already_owned)
  }

  override fun handleUnveryfiedPurchase(purchase: Purchase) {
  }

  override fun handleBillingError(skuId: String, responseCode: Int) {
    alert(R.string.purchase_generic_billing_error)
  }

  override fun handlePurchaseFailedBecauseServiceDisconnected(skuId: String) {
    alert(R.string.purchase_failed_because_of_disconnection)
  }

  fun alert(messageId: Int) {
    val msg = activity.getString(messageId)
    alert(msg)
  }

  fun alert(message: String) {
    // A finishing activity can no longer host a dialog, so the message is dropped rather than
    // shown.
    if (activity.isFinishing) {
      return
    }
    
    // Any failure while building or showing the dialog is logged through Crash instead of being
    // thrown back to the caller.
    try {
      val builder = AlertDialog.Builder(activity)
      builder.setMessage(message)
      builder.setNeutralButton(activity.getString(R.string.general_OK), null)
      builder.create().show()
    } catch (t: Throwable) {
      Crash.logException(t)
    }
  }
}
