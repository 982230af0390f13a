/*
 * Describes one shipping option as Gson reads it: snake_case keys map onto annotated fields,
 * carrier becomes a Carrier through that type's mapping, and each accessor only passes a field
 * value through. Current amounts with and without VAT and the VAT amount are Strings, while the
 * previous_* amounts are untyped and can be null or any raw JSON value. Delivery and collection
 * windows are whole hours.
 */
package com.obmetra.vinci_android.response.v2;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ShippingChoice {

    @SerializedName("amount_old")
    private String amountOld;
    @SerializedName("amount_with_vat")
    private String amountWithVat;
    @SerializedName("amount_without_vat")
    private String amountWithoutVat;
    /**
     * Nested object filled from Carrier's own fields; null when the key is absent or holds JSON
     * null.
     */
    private Carrier carrier;
    @SerializedName("collection_within_hours")
    private Integer collectionWithinHours;
    private String currency;
    @SerializedName("delivery_within_hours")
    private Integer deliveryWithinHours;
    private Integer id;
    private String method;
    private String name;
    @SerializedName("previous_amount_with_vat")
    private Object previousAmountWithVat;
    @SerializedName("previous_amount_without_vat")
    private Object previousAmountWithoutVat;
    @SerializedName("previous_vat_amount")
    private Object previousVatAmount;
    /**
     * status and method are free Strings; no constants or checks here limit their values.
     */
    private String status;
    @SerializedName("vat_amount")
    private String vatAmount;
    /**
     * Live map: getAdditionalProperties returns this same HashMap, and setAdditionalProperty
     * replaces any earlier value under the same name.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getAmountOld() {
        return amountOld;
    }

    public String getAmountWithVat() {
        return amountWithVat;
    }

    public String getAmountWithoutVat() {
        return amountWithoutVat;
    }

    public Carrier getCarrier() {
        return carrier;
    }

    public Integer getCollectionWithinHours() {
        return collectionWithinHours;
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getDeliveryWithinHours() {
        return deliveryWithinHours;
    }

    public Integer getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public Object getPreviousAmountWithVat() {
        return previousAmountWithVat;
    }

    public Object getPreviousAmountWithoutVat() {
        return previousAmountWithoutVat;
    }

    public Object getPreviousVatAmount() {
        return previousVatAmount;
    }

    public String getStatus() {
        return status;
    }

    public String getVatAmount() {
        return vatAmount;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setAmountOld(String amountOld) {
        this.amountOld = amountOld;
    }

    public void setAmountWithVat(String amountWithVat) {
        this.amountWithVat = amountWithVat;
    }

    public void setAmountWithoutVat(String amountWithoutVat) {
        this.amountWithoutVat = amountWithoutVat;
    }

    public void setCarrier(Carrier carrier) {
        this.carrier = carrier;
    }

    public void setCollectionWithinHours(Integer collectionWithinHours) {
        this.collectionWithinHours = collectionWithinHours;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeliveryWithinHours(Integer deliveryWithinHours) {
        this.deliveryWithinHours = deliveryWithinHours;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreviousAmountWithVat(Object previousAmountWithVat) {
        this.previousAmountWithVat = previousAmountWithVat;
    }

    public void setPreviousAmountWithoutVat(Object previousAmountWithoutVat) {
        this.previousAmountWithoutVat = previousAmountWithoutVat;
    }

    public void setPreviousVatAmount(Object previousVatAmount) {
        this.previousVatAmount = previousVatAmount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVatAmount(String vatAmount) {
        this.vatAmount = vatAmount;
    }

}
