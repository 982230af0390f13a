/*
 * Wrapper whose single field is the list of product selections.
 */
package com.obmetra.vinci_android.response;

import java.util.List;

public class ProductsSelectionsResponse {
    private List<ProductsSelection> productsSelections;

    public List<ProductsSelection> getProductsSelections() {
        return productsSelections;
    }
}
