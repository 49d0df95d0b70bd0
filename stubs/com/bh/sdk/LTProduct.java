package com.bh.sdk;

/** Stand-in for the union SDK (the host that loads this plug-in): only what the plug-in and its start call. */
public class LTProduct {
    private final String productName;
    private final String price;
    private final String rate;
    private final String currency;
    private final String orderId;

    /** price: an integer string; rate: a decimal string of currency units per price unit. */
    public LTProduct(String productName, String price, String rate, String currency, String orderId) {
        this.productName = productName;
        this.price = price;
        this.rate = rate;
        this.currency = currency;
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public String getRate() {
        return rate;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOrderId() {
        return orderId;
    }
}
