/*
 * Models one offer record as the JSON carries it: identifiers, text, prices with and without VAT,
 * tax and shipping settings, stock and selling flags, and nested merchant, product and image data.
 * Gson fills each field from its @SerializedName key, or from the field name when there is none,
 * and builds Merchant, Product and AssignedImage objects for the nested parts. Every method is a
 * plain accessor, so no value is derived, checked or kept in step with another. Fields the JSON
 * leaves out stay null, and list fields stay null rather than empty.
 */
package com.obmetra.vinci_android.response.v2;

import com.google.gson.annotations.SerializedName;
import com.obmetra.vinci_android.response.Product;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BestOffer {

    /**
     * description and descriptionTextOnly come from separate keys and are read independently.
     * Nothing here derives one from the other, so both are stored exactly as received.
     */
    private String description;
    /**
     * lastModified and createdOn are Integer, so Gson accepts only whole JSON numbers within int
     * range. A value such as 3000000000 or 12.5 makes the parse of the whole object fail rather
     * than leaving the field null.
     */
    @SerializedName("last_modified")
    private Integer lastModified;
    /**
     * sku and id are read from separate keys: id is a whole-number Integer and sku is a String.
     * Nothing here checks either one for presence or uniqueness.
     */
    private String sku;
    @SerializedName("availability_localized")
    private String availabilityLocalized;
    /**
     * externalId, merchantUrl and the other Object fields take whatever shape the JSON value has.
     * Gson maps strings to String, numbers to Double, booleans to Boolean, arrays to ArrayList and
     * objects to LinkedTreeMap. An id sent as 42 therefore arrives as 42.0, and code that casts
     * these fields must check the type first.
     */
    @SerializedName("external_id")
    private Object externalId;
    /**
     * When the key is present, Gson replaces the null with a list of AssignedImage built element
     * by element. An empty JSON array gives an empty list, while a missing key or a JSON null
     * keeps null, so callers must handle both cases before iterating.
     */
    @SerializedName("assigned_images")
    private List<AssignedImage> assignedImages = null;
    @SerializedName("merchant_url")
    private Object merchantUrl;
    /**
     * status and availability are read from their own keys, as are statusLocalized and
     * availabilityLocalized. None of them is computed from another, so one being set does not mean
     * its counterpart is set.
     */
    private String status;
    private String availability;
    @SerializedName("description_text_only")
    private String descriptionTextOnly;
    /**
     * The three previous-price fields and the three current-price fields are all boxed Double
     * values read as sent. No code checks that the price with VAT exceeds the price without it, or
     * that the current price is below the previous one.
     */
    @SerializedName("previous_price_without_vat")
    private Double previousPriceWithoutVat;
    private Integer id;
    /**
     * discountStartDate and discountEndDate are Object, so a date sent as a string arrives as a
     * String and one sent as a number arrives as a Double. No parsing into a date type happens
     * here.
     */
    @SerializedName("discount_start_date")
    private Object discountStartDate;
    private String name;
    /**
     * taxRate is an Integer, so a fractional rate in the JSON such as 5.5 fails the parse instead
     * of being rounded. taxRateId, taxRuleId and productTaxGroupId are likewise whole-number
     * Integer values.
     */
    @SerializedName("tax_rate")
    private Integer taxRate;
    /**
     * freeShipping, freeReturn and the other Object-typed flags are not Boolean. A JSON true
     * arrives as a Boolean, a 1 arrives as a Double of 1.0, and a missing key gives null, so a
     * direct cast to Boolean can throw ClassCastException.
     */
    @SerializedName("free_shipping")
    private Object freeShipping;
    @SerializedName("product_tax_group_id")
    private Integer productTaxGroupId;
    @SerializedName("price_without_vat")
    private Double priceWithoutVat;
    @SerializedName("discount_end_date")
    private Object discountEndDate;
    private Boolean cancellation;
    /**
     * ecoTax is an Integer held apart from the prices. Nothing adds it to price or priceWithVat,
     * so any total that needs it must combine the values itself.
     */
    @SerializedName("eco_tax")
    private Integer ecoTax;
    /**
     * offerLongitude and offerLatitude are Object, so coordinates sent as numbers come back as
     * Double and coordinates sent as strings come back as String. The two are stored
     * independently, so one may be present while the other is null.
     */
    @SerializedName("offer_longitude")
    private Object offerLongitude;
    @SerializedName("tax_code")
    private Object taxCode;
    /**
     * requestedLanguage and language come from separate keys and are never compared. A response
     * may give them different values, and both are kept as given.
     */
    @SerializedName("requested_language")
    private String requestedLanguage;
    /**
     * No rule ties price to priceWithVat and priceWithoutVat. An input of price 12.0, priceWithVat
     * 12.0 and priceWithoutVat 10.0 is stored exactly so, and any of the three may be null.
     */
    private Double price;
    @SerializedName("tax_rate_id")
    private Integer taxRateId;
    /**
     * images, appliedDiscounts, variations and manuallyManagedFields are List<Object>, so Gson
     * maps each element by its generic rules. Elements that are JSON objects come back as
     * LinkedTreeMap, not as a model class.
     */
    private List<Object> images = null;
    /**
     * Gson matches the JSON key character for character against the annotation string. Renaming
     * the Java field is harmless, but editing the annotation changes which key is read.
     */
    @SerializedName("shipping_estimation_coutry")
    private Object shippingEstimationCoutry;
    @SerializedName("price_with_vat")
    private Double priceWithVat;
    @SerializedName("shipping_info")
    private Object shippingInfo;
    @SerializedName("applied_discounts")
    private List<Object> appliedDiscounts = null;
    /**
     * currency is a separate string, and the Double prices carry no unit of their own. Any display
     * of a price has to pair it with this field.
     */
    private String currency;
    @SerializedName("shipping_estimation")
    private Object shippingEstimation;
    @SerializedName("offer_latitude")
    private Object offerLatitude;
    @SerializedName("delay_before_shipping")
    private Integer delayBeforeShipping;
    @SerializedName("tax_rule_id")
    private Integer taxRuleId;
    /**
     * shippingCostOverrideValue is an Integer, so a fractional amount in the JSON fails the parse.
     * It is read apart from shippingCostOverrideRule, and nothing here applies the value according
     * to the rule.
     */
    @SerializedName("shipping_cost_override_value")
    private Integer shippingCostOverrideValue;
    @SerializedName("weight_numeral")
    private Object weightNumeral;
    @SerializedName("previous_price")
    private Double previousPrice;
    /**
     * Gson builds merchant as a nested Merchant object from the JSON object under the merchant
     * key. It is null when that key is absent or null.
     */
    private Merchant merchant;
    /**
     * discountRate is read as sent and is not derived from previousPrice and price. For example, a
     * previous price of 20.0, a current price of 15.0 and a sent discount_rate of 30 keep the
     * value 30.
     */
    @SerializedName("discount_rate")
    private Integer discountRate;
    /**
     * maxOrderQuantity, stock, numberOfUnits and delayBeforeShipping are boxed Integer values that
     * are null when missing. Comparing two of these Integer objects with == compares references
     * outside the small cached range, so use equals, or unbox after a null check.
     */
    @SerializedName("max_order_quantity")
    private Integer maxOrderQuantity;
    private Object warranty;
    @SerializedName("created_on")
    private Integer createdOn;
    @SerializedName("previous_price_with_vat")
    private Double previousPriceWithVat;
    private String language;
    /**
     * crawlingPolicy and condition are plain Integer values. This class does no mapping of them to
     * named values.
     */
    @SerializedName("crawling_policy")
    private Integer crawlingPolicy;
    @SerializedName("shipping_cost_override_rule")
    private String shippingCostOverrideRule;
    @SerializedName("free_return")
    private Object freeReturn;
    /**
     * product uses the Product class imported from the parent response package. That class's own
     * field mappings decide what Gson reads into it, and the field is null when the key is absent.
     */
    private Product product;
    /**
     * isAbstract, wrappable, discounted, isnew, exclusive and cancellation are Boolean objects, so
     * each one has a third, null state. An if test on one of them unboxes it and throws
     * NullPointerException when the key was missing.
     */
    @SerializedName("is_abstract")
    private Boolean isAbstract;
    @SerializedName("status_localized")
    private String statusLocalized;
    /**
     * defaultImage is a single string kept apart from assignedImages and images. Nothing here
     * picks it from those lists or checks that it appears in them.
     */
    @SerializedName("default_image")
    private String defaultImage;
    /**
     * numberOfItems, deliveryTime, restockDate and the two selling dates are Object, so their
     * runtime type depends only on the shape of the JSON value.
     */
    @SerializedName("number_of_items")
    private Object numberOfItems;
    @SerializedName("end_selling_date")
    private Object endSellingDate;
    @SerializedName("delivery_time")
    private Object deliveryTime;
    @SerializedName("manually_managed_fields")
    private List<Object> manuallyManagedFields = null;
    @SerializedName("start_selling_date")
    private Object startSellingDate;
    @SerializedName("number_of_units")
    private Integer numberOfUnits;
    private Integer condition;
    private Boolean wrappable;
    private List<Object> variations = null;
    private Boolean discounted;
    private Boolean isnew;
    @SerializedName("restock_date")
    private Object restockDate;
    /**
     * wrapping is an Integer stored apart from the Boolean wrappable, and the two are never
     * checked against each other.
     */
    private Integer wrapping;
    private Integer stock;
    private Boolean exclusive;
    /**
     * The extras map starts empty and is the same instance that getAdditionalProperties returns,
     * so a caller who changes the returned map changes this object. Within the class only
     * setAdditionalProperty adds to it. When Gson serializes a BestOffer, it writes this map under
     * its field name like any other non-transient field.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * 
     * @return
     *     The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @return
     *     The lastModified
     */
    public Integer getLastModified() {
        return lastModified;
    }

    /**
     * 
     * @return
     *     The sku
     */
    public String getSku() {
        return sku;
    }

    /**
     * 
     * @return
     *     The availabilityLocalized
     */
    public String getAvailabilityLocalized() {
        return availabilityLocalized;
    }

    /**
     * 
     * @return
     *     The externalId
     */
    public Object getExternalId() {
        return externalId;
    }

    /**
     * 
     * @return
     *     The assignedImages
     */
    public List<AssignedImage> getAssignedImages() {
        // Returns the stored list directly, which may be null.
        return assignedImages;
    }

    /**
     * 
     * @return
     *     The merchantUrl
     */
    public Object getMerchantUrl() {
        return merchantUrl;
    }

    /**
     * 
     * @return
     *     The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * 
     * @return
     *     The availability
     */
    public String getAvailability() {
        return availability;
    }

    /**
     * 
     * @return
     *     The descriptionTextOnly
     */
    public String getDescriptionTextOnly() {
        return descriptionTextOnly;
    }

    /**
     * 
     * @return
     *     The previousPriceWithoutVat
     */
    public Double getPreviousPriceWithoutVat() {
        return previousPriceWithoutVat;
    }

    /**
     * 
     * @return
     *     The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * 
     * @return
     *     The discountStartDate
     */
    public Object getDiscountStartDate() {
        return discountStartDate;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @return
     *     The taxRate
     */
    public Integer getTaxRate() {
        return taxRate;
    }

    /**
     * 
     * @return
     *     The freeShipping
     */
    public Object getFreeShipping() {
        return freeShipping;
    }

    /**
     * 
     * @return
     *     The productTaxGroupId
     */
    public Integer getProductTaxGroupId() {
        return productTaxGroupId;
    }

    /**
     * 
     * @return
     *     The priceWithoutVat
     */
    public Double getPriceWithoutVat() {
        return priceWithoutVat;
    }

    /**
     * 
     * @return
     *     The discountEndDate
     */
    public Object getDiscountEndDate() {
        return discountEndDate;
    }

    /**
     * 
     * @return
     *     The cancellation
     */
    public Boolean getCancellation() {
        return cancellation;
    }

    /**
     * 
     * @return
     *     The ecoTax
     */
    public Integer getEcoTax() {
        return ecoTax;
    }

    /**
     * 
     * @return
     *     The offerLongitude
     */
    public Object getOfferLongitude() {
        return offerLongitude;
    }

    /**
     * 
     * @return
     *     The taxCode
     */
    public Object getTaxCode() {
        return taxCode;
    }

    /**
     * 
     * @return
     *     The requestedLanguage
     */
    public String getRequestedLanguage() {
        return requestedLanguage;
    }

    /**
     * 
     * @return
     *     The price
     */
    public Double getPrice() {
        return price;
    }

    /**
     * 
     * @return
     *     The taxRateId
     */
    public Integer getTaxRateId() {
        return taxRateId;
    }

    /**
     * 
     * @return
     *     The images
     */
    public List<Object> getImages() {
        return images;
    }

    /**
     * 
     * @return
     *     The shippingEstimationCoutry
     */
    public Object getShippingEstimationCoutry() {
        return shippingEstimationCoutry;
    }

    /**
     * 
     * @return
     *     The priceWithVat
     */
    public Double getPriceWithVat() {
        return priceWithVat;
    }

    /**
     * 
     * @return
     *     The shippingInfo
     */
    public Object getShippingInfo() {
        return shippingInfo;
    }

    /**
     * 
     * @return
     *     The appliedDiscounts
     */
    public List<Object> getAppliedDiscounts() {
        return appliedDiscounts;
    }

    /**
     * 
     * @return
     *     The currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * 
     * @return
     *     The shippingEstimation
     */
    public Object getShippingEstimation() {
        return shippingEstimation;
    }

    /**
     * 
     * @return
     *     The offerLatitude
     */
    public Object getOfferLatitude() {
        return offerLatitude;
    }

    /**
     * 
     * @return
     *     The delayBeforeShipping
     */
    public Integer getDelayBeforeShipping() {
        return delayBeforeShipping;
    }

    /**
     * 
     * @return
     *     The taxRuleId
     */
    public Integer getTaxRuleId() {
        return taxRuleId;
    }

    /**
     * 
     * @return
     *     The shippingCostOverrideValue
     */
    public Integer getShippingCostOverrideValue() {
        return shippingCostOverrideValue;
    }

    /**
     * 
     * @return
     *     The weightNumeral
     */
    public Object getWeightNumeral() {
        return weightNumeral;
    }

    /**
     * 
     * @return
     *     The previousPrice
     */
    public Double getPreviousPrice() {
        return previousPrice;
    }

    /**
     * 
     * @return
     *     The merchant
     */
    public Merchant getMerchant() {
        // Returns the nested object itself, so edits made through it change this offer's data.
        return merchant;
    }

    /**
     * 
     * @return
     *     The discountRate
     */
    public Integer getDiscountRate() {
        return discountRate;
    }

    /**
     * 
     * @return
     *     The maxOrderQuantity
     */
    public Integer getMaxOrderQuantity() {
        return maxOrderQuantity;
    }

    /**
     * 
     * @return
     *     The warranty
     */
    public Object getWarranty() {
        return warranty;
    }

    /**
     * 
     * @return
     *     The createdOn
     */
    public Integer getCreatedOn() {
        return createdOn;
    }

    /**
     * 
     * @return
     *     The previousPriceWithVat
     */
    public Double getPreviousPriceWithVat() {
        return previousPriceWithVat;
    }

    /**
     * 
     * @return
     *     The language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * 
     * @return
     *     The crawlingPolicy
     */
    public Integer getCrawlingPolicy() {
        return crawlingPolicy;
    }

    /**
     * 
     * @return
     *     The shippingCostOverrideRule
     */
    public String getShippingCostOverrideRule() {
        return shippingCostOverrideRule;
    }

    /**
     * 
     * @return
     *     The freeReturn
     */
    public Object getFreeReturn() {
        return freeReturn;
    }

    /**
     * 
     * @return
     *     The product
     */
    public Product getProduct() {
        // Returns the nested Product itself rather than a copy, and returns null when the JSON had
        // no product.
        return product;
    }

    /**
     * 
     * @return
     *     The isAbstract
     */
    public Boolean getIsAbstract() {
        return isAbstract;
    }

    /**
     * 
     * @return
     *     The statusLocalized
     */
    public String getStatusLocalized() {
        return statusLocalized;
    }

    /**
     * 
     * @return
     *     The defaultImage
     */
    public String getDefaultImage() {
        return defaultImage;
    }

    /**
     * 
     * @return
     *     The numberOfItems
     */
    public Object getNumberOfItems() {
        return numberOfItems;
    }

    /**
     * 
     * @return
     *     The endSellingDate
     */
    public Object getEndSellingDate() {
        return endSellingDate;
    }

    /**
     * 
     * @return
     *     The deliveryTime
     */
    public Object getDeliveryTime() {
        return deliveryTime;
    }

    /**
     * 
     * @return
     *     The manuallyManagedFields
     */
    public List<Object> getManuallyManagedFields() {
        return manuallyManagedFields;
    }

    /**
     * 
     * @return
     *     The startSellingDate
     */
    public Object getStartSellingDate() {
        return startSellingDate;
    }

    /**
     * 
     * @return
     *     The numberOfUnits
     */
    public Integer getNumberOfUnits() {
        return numberOfUnits;
    }

    /**
     * 
     * @return
     *     The condition
     */
    public Integer getCondition() {
        return condition;
    }

    /**
     * 
     * @return
     *     The wrappable
     */
    public Boolean getWrappable() {
        return wrappable;
    }

    /**
     * 
     * @return
     *     The variations
     */
    public List<Object> getVariations() {
        return variations;
    }

    /**
     * 
     * @return
     *     The discounted
     */
    public Boolean getDiscounted() {
        return discounted;
    }

    /**
     * 
     * @return
     *     The isnew
     */
    public Boolean getIsnew() {
        return isnew;
    }

    /**
     * 
     * @return
     *     The restockDate
     */
    public Object getRestockDate() {
        return restockDate;
    }

    /**
     * 
     * @return
     *     The wrapping
     */
    public Integer getWrapping() {
        return wrapping;
    }

    /**
     * 
     * @return
     *     The stock
     */
    public Integer getStock() {
        return stock;
    }

    /**
     * 
     * @return
     *     The exclusive
     */
    public Boolean getExclusive() {
        return exclusive;
    }

    /**
     * Inserts the value under name, replacing any earlier entry with the same name. HashMap
     * accepts null for both the name and the value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * 
     * @param description
     *     The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 
     * @param lastModified
     *     The last_modified
     */
    public void setLastModified(Integer lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * 
     * @param sku
     *     The sku
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * 
     * @param availabilityLocalized
     *     The availability_localized
     */
    public void setAvailabilityLocalized(String availabilityLocalized) {
        this.availabilityLocalized = availabilityLocalized;
    }

    /**
     * 
     * @param externalId
     *     The external_id
     */
    public void setExternalId(Object externalId) {
        this.externalId = externalId;
    }

    /**
     * 
     * @param assignedImages
     *     The assigned_images
     */
    public void setAssignedImages(List<AssignedImage> assignedImages) {
        // Stores the caller's list reference itself, so later changes to that list show through
        // getAssignedImages.
        this.assignedImages = assignedImages;
    }

    /**
     * 
     * @param merchantUrl
     *     The merchant_url
     */
    public void setMerchantUrl(Object merchantUrl) {
        this.merchantUrl = merchantUrl;
    }

    /**
     * 
     * @param status
     *     The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 
     * @param availability
     *     The availability
     */
    public void setAvailability(String availability) {
        this.availability = availability;
    }

    /**
     * 
     * @param descriptionTextOnly
     *     The description_text_only
     */
    public void setDescriptionTextOnly(String descriptionTextOnly) {
        this.descriptionTextOnly = descriptionTextOnly;
    }

    /**
     * 
     * @param previousPriceWithoutVat
     *     The previous_price_without_vat
     */
    public void setPreviousPriceWithoutVat(Double previousPriceWithoutVat) {
        this.previousPriceWithoutVat = previousPriceWithoutVat;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 
     * @param discountStartDate
     *     The discount_start_date
     */
    public void setDiscountStartDate(Object discountStartDate) {
        this.discountStartDate = discountStartDate;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @param taxRate
     *     The tax_rate
     */
    public void setTaxRate(Integer taxRate) {
        this.taxRate = taxRate;
    }

    /**
     * 
     * @param freeShipping
     *     The free_shipping
     */
    public void setFreeShipping(Object freeShipping) {
        this.freeShipping = freeShipping;
    }

    /**
     * 
     * @param productTaxGroupId
     *     The product_tax_group_id
     */
    public void setProductTaxGroupId(Integer productTaxGroupId) {
        this.productTaxGroupId = productTaxGroupId;
    }

    /**
     * 
     * @param priceWithoutVat
     *     The price_without_vat
     */
    public void setPriceWithoutVat(Double priceWithoutVat) {
        this.priceWithoutVat = priceWithoutVat;
    }

    /**
     * 
     * @param discountEndDate
     *     The discount_end_date
     */
    public void setDiscountEndDate(Object discountEndDate) {
        this.discountEndDate = discountEndDate;
    }

    /**
     * 
     * @param cancellation
     *     The cancellation
     */
    public void setCancellation(Boolean cancellation) {
        this.cancellation = cancellation;
    }

    /**
     * 
     * @param ecoTax
     *     The eco_tax
     */
    public void setEcoTax(Integer ecoTax) {
        this.ecoTax = ecoTax;
    }

    /**
     * 
     * @param offerLongitude
     *     The offer_longitude
     */
    public void setOfferLongitude(Object offerLongitude) {
        this.offerLongitude = offerLongitude;
    }

    /**
     * 
     * @param taxCode
     *     The tax_code
     */
    public void setTaxCode(Object taxCode) {
        this.taxCode = taxCode;
    }

    /**
     * 
     * @param requestedLanguage
     *     The requested_language
     */
    public void setRequestedLanguage(String requestedLanguage) {
        this.requestedLanguage = requestedLanguage;
    }

    /**
     * 
     * @param price
     *     The price
     */
    public void setPrice(Double price) {
        // Accepts null, which leaves the price unset for later readers. No range check applies to
        // the value.
        this.price = price;
    }

    /**
     * 
     * @param taxRateId
     *     The tax_rate_id
     */
    public void setTaxRateId(Integer taxRateId) {
        this.taxRateId = taxRateId;
    }

    /**
     * 
     * @param images
     *     The images
     */
    public void setImages(List<Object> images) {
        this.images = images;
    }

    /**
     * 
     * @param shippingEstimationCoutry
     *     The shipping_estimation_coutry
     */
    public void setShippingEstimationCoutry(Object shippingEstimationCoutry) {
        this.shippingEstimationCoutry = shippingEstimationCoutry;
    }

    /**
     * 
     * @param priceWithVat
     *     The price_with_vat
     */
    public void setPriceWithVat(Double priceWithVat) {
        this.priceWithVat = priceWithVat;
    }

    /**
     * 
     * @param shippingInfo
     *     The shipping_info
     */
    public void setShippingInfo(Object shippingInfo) {
        this.shippingInfo = shippingInfo;
    }

    /**
     * 
     * @param appliedDiscounts
     *     The applied_discounts
     */
    public void setAppliedDiscounts(List<Object> appliedDiscounts) {
        this.appliedDiscounts = appliedDiscounts;
    }

    /**
     * 
     * @param currency
     *     The currency
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 
     * @param shippingEstimation
     *     The shipping_estimation
     */
    public void setShippingEstimation(Object shippingEstimation) {
        this.shippingEstimation = shippingEstimation;
    }

    /**
     * 
     * @param offerLatitude
     *     The offer_latitude
     */
    public void setOfferLatitude(Object offerLatitude) {
        this.offerLatitude = offerLatitude;
    }

    /**
     * 
     * @param delayBeforeShipping
     *     The delay_before_shipping
     */
    public void setDelayBeforeShipping(Integer delayBeforeShipping) {
        this.delayBeforeShipping = delayBeforeShipping;
    }

    /**
     * 
     * @param taxRuleId
     *     The tax_rule_id
     */
    public void setTaxRuleId(Integer taxRuleId) {
        this.taxRuleId = taxRuleId;
    }

    /**
     * 
     * @param shippingCostOverrideValue
     *     The shipping_cost_override_value
     */
    public void setShippingCostOverrideValue(Integer shippingCostOverrideValue) {
        this.shippingCostOverrideValue = shippingCostOverrideValue;
    }

    /**
     * 
     * @param weightNumeral
     *     The weight_numeral
     */
    public void setWeightNumeral(Object weightNumeral) {
        this.weightNumeral = weightNumeral;
    }

    /**
     * 
     * @param previousPrice
     *     The previous_price
     */
    public void setPreviousPrice(Double previousPrice) {
        this.previousPrice = previousPrice;
    }

    /**
     * 
     * @param merchant
     *     The merchant
     */
    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    /**
     * 
     * @param discountRate
     *     The discount_rate
     */
    public void setDiscountRate(Integer discountRate) {
        this.discountRate = discountRate;
    }

    /**
     * 
     * @param maxOrderQuantity
     *     The max_order_quantity
     */
    public void setMaxOrderQuantity(Integer maxOrderQuantity) {
        this.maxOrderQuantity = maxOrderQuantity;
    }

    /**
     * 
     * @param warranty
     *     The warranty
     */
    public void setWarranty(Object warranty) {
        this.warranty = warranty;
    }

    /**
     * 
     * @param createdOn
     *     The created_on
     */
    public void setCreatedOn(Integer createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * 
     * @param previousPriceWithVat
     *     The previous_price_with_vat
     */
    public void setPreviousPriceWithVat(Double previousPriceWithVat) {
        this.previousPriceWithVat = previousPriceWithVat;
    }

    /**
     * 
     * @param language
     *     The language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 
     * @param crawlingPolicy
     *     The crawling_policy
     */
    public void setCrawlingPolicy(Integer crawlingPolicy) {
        this.crawlingPolicy = crawlingPolicy;
    }

    /**
     * 
     * @param shippingCostOverrideRule
     *     The shipping_cost_override_rule
     */
    public void setShippingCostOverrideRule(String shippingCostOverrideRule) {
        this.shippingCostOverrideRule = shippingCostOverrideRule;
    }

    /**
     * 
     * @param freeReturn
     *     The free_return
     */
    public void setFreeReturn(Object freeReturn) {
        this.freeReturn = freeReturn;
    }

    /**
     * 
     * @param product
     *     The product
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * 
     * @param isAbstract
     *     The is_abstract
     */
    public void setIsAbstract(Boolean isAbstract) {
        this.isAbstract = isAbstract;
    }

    /**
     * 
     * @param statusLocalized
     *     The status_localized
     */
    public void setStatusLocalized(String statusLocalized) {
        this.statusLocalized = statusLocalized;
    }

    /**
     * 
     * @param defaultImage
     *     The default_image
     */
    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    /**
     * 
     * @param numberOfItems
     *     The number_of_items
     */
    public void setNumberOfItems(Object numberOfItems) {
        this.numberOfItems = numberOfItems;
    }

    /**
     * 
     * @param endSellingDate
     *     The end_selling_date
     */
    public void setEndSellingDate(Object endSellingDate) {
        this.endSellingDate = endSellingDate;
    }

    /**
     * 
     * @param deliveryTime
     *     The delivery_time
     */
    public void setDeliveryTime(Object deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    /**
     * 
     * @param manuallyManagedFields
     *     The manually_managed_fields
     */
    public void setManuallyManagedFields(List<Object> manuallyManagedFields) {
        this.manuallyManagedFields = manuallyManagedFields;
    }

    /**
     * 
     * @param startSellingDate
     *     The start_selling_date
     */
    public void setStartSellingDate(Object startSellingDate) {
        this.startSellingDate = startSellingDate;
    }

    /**
     * 
     * @param numberOfUnits
     *     The number_of_units
     */
    public void setNumberOfUnits(Integer numberOfUnits) {
        this.numberOfUnits = numberOfUnits;
    }

    /**
     * 
     * @param condition
     *     The condition
     */
    public void setCondition(Integer condition) {
        this.condition = condition;
    }

    /**
     * 
     * @param wrappable
     *     The wrappable
     */
    public void setWrappable(Boolean wrappable) {
        this.wrappable = wrappable;
    }

    /**
     * 
     * @param variations
     *     The variations
     */
    public void setVariations(List<Object> variations) {
        this.variations = variations;
    }

    /**
     * 
     * @param discounted
     *     The discounted
     */
    public void setDiscounted(Boolean discounted) {
        this.discounted = discounted;
    }

    /**
     * 
     * @param isnew
     *     The isnew
     */
    public void setIsnew(Boolean isnew) {
        this.isnew = isnew;
    }

    /**
     * 
     * @param restockDate
     *     The restock_date
     */
    public void setRestockDate(Object restockDate) {
        this.restockDate = restockDate;
    }

    /**
     * 
     * @param wrapping
     *     The wrapping
     */
    public void setWrapping(Integer wrapping) {
        this.wrapping = wrapping;
    }

    /**
     * 
     * @param stock
     *     The stock
     */
    public void setStock(Integer stock) {
        // Stores the value as given; a negative count or null passes through unchanged.
        this.stock = stock;
    }

    /**
     * 
     * @param exclusive
     *     The exclusive
     */
    public void setExclusive(Boolean exclusive) {
        this.exclusive = exclusive;
    }

}
