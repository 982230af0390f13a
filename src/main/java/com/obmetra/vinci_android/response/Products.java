/*
 * The products list of a response, read through one getter.
 */
package com.obmetra.vinci_android.response;

import java.util.List;

public class Products {
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
