/*
 * Holds a basket's item value, which is typed as a string, not a number.
 */
package com.obmetra.vinci_android.response;

public class BasketResponse {
    private String basketItems;

    public String getBasketItems() {
        return basketItems;
    }
}
