package com.obmetra.vinci_android.response.v2;

/**
 * One row of the cart totals: its title, a quantity (0 shows none) and the price as shown.
 */
public class TotalPanier {
    private String title;
    private int quantity;
    private String price;

    public TotalPanier(String title, int quantity, String price) {
        this.title = title;
        this.quantity = quantity;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }
}
