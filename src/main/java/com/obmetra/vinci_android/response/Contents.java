/*
 * A list of Product under the products field, read through one getter.
 */
package com.obmetra.vinci_android.response;

import java.util.List;

public class Contents {
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
