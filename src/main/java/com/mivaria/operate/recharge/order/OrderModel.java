/*
 * Immutable holder of an order's product name.
 */
package com.mivaria.operate.recharge.order;

public class OrderModel {

    private final String productName;

    public OrderModel(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }
}
