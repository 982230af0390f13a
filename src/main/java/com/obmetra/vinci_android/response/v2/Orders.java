/*
 * One order: an order id string and its amount as a boxed Double.
 */
package com.obmetra.vinci_android.response.v2;

public class Orders {
    private String izbergOrderId;
    private Double amount;

    public String getIzbergOrderId() {
        return izbergOrderId;
    }

    public Double getAmount() {
        return amount;
    }
}
