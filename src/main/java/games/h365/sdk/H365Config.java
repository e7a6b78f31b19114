/*
 * Read-only holder of the merchant and service identifiers, created by H365SDK and passed to its
 * auth and payment calls.
 */
package games.h365.sdk;

public class H365Config {
  private String merchantId;
  private String serviceId;

  H365Config(String merchantId, String serviceId) {
    this.merchantId = merchantId;
    this.serviceId = serviceId;
  }

  public String getMerchantId() {
    return merchantId;
  }

  public String getServiceId() {
    return serviceId;
  }
}
