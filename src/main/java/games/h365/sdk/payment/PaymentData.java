/*
 * Holds one order for a payment request. PaymentProvider serializes it with Gson, so the private
 * field names become the JSON keys. The four-argument constructor sets currency to "USD".
 */
package games.h365.sdk.payment;

public class PaymentData {
    private String orderId;
    private String callbackUrl;
    private String message;
    private PaymentItem item;
    private String currency;

    public PaymentData(String orderId, String callbackUrl, String message, PaymentItem item) {
        this(orderId, callbackUrl, message, item, "USD");
    }

    public PaymentData(String orderId, String callbackUrl, String message, PaymentItem item, String currency) {
        this.orderId = orderId;
        this.callbackUrl = callbackUrl;
        this.message = message;
        this.item = item;
        this.currency = currency;
    }
}
