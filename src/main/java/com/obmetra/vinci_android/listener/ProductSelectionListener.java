/*
 * Callback handed a chosen Product to show its seances dialog.
 */
package com.obmetra.vinci_android.listener;

import com.obmetra.vinci_android.response.Product;

public interface ProductSelectionListener {
    void showSeancesDialog(Product product);
}
