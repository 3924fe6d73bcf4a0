/*
 * Wraps a billing handler and the product id of the PRO version, so purchase screens can ask for
 * the PRO price in one call.
 */
package billing;

import effr.IAPHandler;

/**
 * Answers the purchase screens about the PRO version from the billing handler.
 */
public class PapIAPHelper {
    protected IAPHandler iapHandler;
    protected String skuPro;

    public PapIAPHelper(IAPHandler iapHandler, String skuPro) {
        this.iapHandler = iapHandler;
        this.skuPro = skuPro;
    }

    /** The price of the PRO version as the billing service gives it, or null when it is not known. */
    public String getProPrice() {
        // If either one is missing, the result is null and the handler is never asked.
        if (iapHandler == null || skuPro == null) {
            return null;
        }
        return iapHandler.getPrice(skuPro);
    }
}
