/*
 * Gson model of a merchant's shipping charge: merchantShipping and merchantShippingVatIncluded are
 * Strings, vatOnShipping holds the VAT part as a String, and vatRateOnShipping is untyped. The
 * accessors only move field values; none computes one amount from the others.
 */
package com.obmetra.vinci_android.response.v2;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ShippingDetail {

    /**
     * Boxed Boolean read from the "discounted" key; null when absent, so if (getDiscounted())
     * throws NullPointerException.
     */
    private Boolean discounted;
    @SerializedName("merchant_id")
    private Integer merchantId;
    @SerializedName("merchant_shipping")
    private String merchantShipping;
    @SerializedName("merchant_shipping_vat_included")
    private String merchantShippingVatIncluded;
    @SerializedName("vat_on_shipping")
    private String vatOnShipping;
    /**
     * Object, so a rate such as 20 arrives as the Double 20.0 and quoted text as a String; check
     * with instanceof before casting.
     */
    @SerializedName("vat_rate_on_shipping")
    private Object vatRateOnShipping;
    /**
     * Shared live through getAdditionalProperties; a repeated name in setAdditionalProperty
     * replaces the earlier value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Boolean getDiscounted() {
        return discounted;
    }

    public Integer getMerchantId() { return merchantId; }

    public String getMerchantShipping() {
        return merchantShipping;
    }

    public String getMerchantShippingVatIncluded() {
        return merchantShippingVatIncluded;
    }

    public String getVatOnShipping() {
        return vatOnShipping;
    }

    public Object getVatRateOnShipping() {
        return vatRateOnShipping;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setDiscounted(Boolean discounted) {
        this.discounted = discounted;
    }

    public void setMerchantId(Integer merchantId) { this.merchantId = merchantId; }

    public void setMerchantShipping(String merchantShipping) {
        this.merchantShipping = merchantShipping;
    }

    public void setMerchantShippingVatIncluded(String merchantShippingVatIncluded) {
        this.merchantShippingVatIncluded = merchantShippingVatIncluded;
    }

    public void setVatOnShipping(String vatOnShipping) {
        this.vatOnShipping = vatOnShipping;
    }

    public void setVatRateOnShipping(Object vatRateOnShipping) {
        this.vatRateOnShipping = vatRateOnShipping;
    }
}
