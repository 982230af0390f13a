/*
 * Callback for switching a processing state and refreshing the basket count.
 */
package com.obmetra.vinci_android.listener;

public interface ExpandListener {
    void setProcessing(Boolean processing);
    void updateBasketCount();
}
