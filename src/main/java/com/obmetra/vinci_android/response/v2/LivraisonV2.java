/*
 * Groups cart lines and their shipping options under one merchantId as parsed by Gson: items holds
 * CartItemsV2 entries and shippingChoices holds ShippingChoice entries, each built through the
 * nested types' own field mappings. selectedChoice is a bare Integer that nothing here checks
 * against shippingChoices.
 */
package com.obmetra.vinci_android.response.v2;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LivraisonV2 {

    /**
     * Both lists stay null rather than empty when their keys are absent, so iterate only after a
     * null check.
     */
    private List<CartItemsV2> items = null;
    @SerializedName("merchant_id")
    private Integer merchantId;
    @SerializedName("selected_choice")
    private Integer selectedChoice;
    @SerializedName("shipping_choices")
    private List<ShippingChoice> shippingChoices = null;
    /**
     * Returned live by getAdditionalProperties; setAdditionalProperty overwrites the value on a
     * repeated name.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public List<CartItemsV2> getItems() {
        return items;
    }

    public Integer getMerchantId() {
        return merchantId;
    }

    public Integer getSelectedChoice() {
        return selectedChoice;
    }

    public List<ShippingChoice> getShippingChoices() {
        return shippingChoices;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setItems(List<CartItemsV2> items) {
        this.items = items;
    }

    public void setMerchantId(Integer merchantId) {
        this.merchantId = merchantId;
    }

    public void setSelectedChoice(Integer selectedChoice) {
        this.selectedChoice = selectedChoice;
    }

    public void setShippingChoices(List<ShippingChoice> shippingChoices) {
        this.shippingChoices = shippingChoices;
    }

}
