/*
 * Holds one cart line as Gson reads it from JSON: annotated fields take snake_case keys, the rest
 * take their own field names, and each getter and setter only reads or writes its field. Most
 * prices arrive as Strings, so any sum must parse them first, while unitPriceWithSub is already a
 * Double. Fields typed Object keep whatever Gson builds for a raw JSON value. The
 * additionalProperties map starts empty with each instance and grows only through
 * setAdditionalProperty or a JSON key of that same name.
 */
package com.obmetra.vinci_android.response.v2;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartItemsV2 {

    @SerializedName("custom_name")
    private String customName;
    @SerializedName("customization_file")
    private Object customizationFile;
    @SerializedName("customization_value")
    private Object customizationValue;
    /**
     * Stays null, not an empty list, when the key is missing, so callers must null-check before
     * iterating; the elements are raw Gson values.
     */
    private List<Object> discounts = null;
    /**
     * Boxed Boolean: a missing key leaves null, and unboxing it to a primitive boolean throws
     * NullPointerException.
     */
    private Boolean gift;
    private Integer id;
    private String name;
    @SerializedName("number_of_people")
    private Object numberOfPeople;
    @SerializedName("offer_id")
    private Integer offerID;
    @SerializedName("product_id")
    private Integer productID;
    /**
     * Integer, so a fractional JSON number such as 1.5 makes Gson fail the whole parse instead of
     * rounding it.
     */
    private Integer quantity;
    private List<Object> reservations = null;
    @SerializedName("service_offer")
    private Object serviceOffer;
    @SerializedName("service_offer_variation")
    private Object serviceOfferVariation;
    private String sku;
    /**
     * Prices are kept as the JSON text, such as "12.50", so they keep their exact decimals; new
     * BigDecimal("12.50") keeps both decimals for arithmetic, and non-numeric text throws
     * NumberFormatException when converted.
     */
    @SerializedName("unit_price")
    private String unitPrice;
    @SerializedName("unit_price_vat_included")
    private String unitPriceVatIncluded;
    @SerializedName("unit_price_with_sub")
    private Double unitPriceWithSub;
    @SerializedName("unit_shipping")
    private String unitShipping;
    @SerializedName("unit_vat")
    private String unitVat;
    @SerializedName("variation_name")
    private String variationName;
    @SerializedName("variation_sku")
    private Object variationSku;
    /**
     * Live map returned by getAdditionalProperties, so changes made through that reference or
     * setAdditionalProperty are seen by every holder of this object; a repeated name overwrites
     * the earlier value, and HashMap accepts null names and values.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public String getCustomName() {
        return customName;
    }

    public Object getCustomizationFile() {
        return customizationFile;
    }

    public Object getCustomizationValue() {
        return customizationValue;
    }

    public List<Object> getDiscounts() {
        return discounts;
    }

    public Boolean getGift() {
        return gift;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getNumberOfPeople() {
        return numberOfPeople;
    }

    public Integer getOfferID() {
        return offerID;
    }

    public Integer getProductID() {
        return productID;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public List<Object> getReservations() {
        return reservations;
    }

    public Object getServiceOffer() {
        return serviceOffer;
    }

    public Object getServiceOfferVariation() {
        return serviceOfferVariation;
    }

    public String getSku() {
        return sku;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getUnitPriceVatIncluded() {
        return unitPriceVatIncluded;
    }

    public Double getUnitPriceWithSub() {
        return unitPriceWithSub;
    }

    public String getUnitShipping() {
        return unitShipping;
    }

    public String getUnitVat() {
        return unitVat;
    }

    public String getVariationName() {
        return variationName;
    }

    public Object getVariationSku() {
        return variationSku;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setCustomizationFile(Object customizationFile) {
        this.customizationFile = customizationFile;
    }

    public void setCustomizationValue(Object customizationValue) {
        this.customizationValue = customizationValue;
    }

    public void setDiscounts(List<Object> discounts) {
        this.discounts = discounts;
    }

    public void setGift(Boolean gift) {
        this.gift = gift;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberOfPeople(Object numberOfPeople) {
        this.numberOfPeople = numberOfPeople;
    }

    public void setOfferID(Integer offerID) {
        this.offerID = offerID;
    }

    public void setProductID(Integer productID) {
        this.productID = productID;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setReservations(List<Object> reservations) {
        this.reservations = reservations;
    }

    public void setServiceOffer(Object serviceOffer) {
        this.serviceOffer = serviceOffer;
    }

    public void setServiceOfferVariation(Object serviceOfferVariation) {
        this.serviceOfferVariation = serviceOfferVariation;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setUnitPriceVatIncluded(String unitPriceVatIncluded) {
        this.unitPriceVatIncluded = unitPriceVatIncluded;
    }

    public void setUnitPriceWithSub(Double unitPriceWithSub) {
        this.unitPriceWithSub = unitPriceWithSub;
    }

    public void setUnitShipping(String unitShipping) {
        this.unitShipping = unitShipping;
    }

    public void setUnitVat(String unitVat) {
        this.unitVat = unitVat;
    }

    public void setVariationName(String variationName) {
        this.variationName = variationName;
    }

    public void setVariationSku(Object variationSku) {
        this.variationSku = variationSku;
    }

}
