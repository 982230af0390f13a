/*
 * A basket's id and item count; Gson reads the count from the items_count key.
 */
package com.obmetra.vinci_android.response;

import com.google.gson.annotations.SerializedName;

public class BasketResponseV2 {
    private int id;
    @SerializedName("items_count")
    private int itemsCount;

    public int getId() {
        return id;
    }

    public int getItemsCount() {
        return itemsCount;
    }
}
