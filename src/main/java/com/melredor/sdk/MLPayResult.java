package com.melredor.sdk;

/**
 * A paid order, told to the game by the product bought.
 */
public class MLPayResult {
    private final String productID;

    public MLPayResult(String productID) {
        this.productID = productID;
    }

    public String getProductID() {
        return productID;
    }
}
