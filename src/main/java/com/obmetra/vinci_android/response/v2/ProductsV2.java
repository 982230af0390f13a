/*
 * Gson model of one product: nested JSON objects become ApplicationCategoriesDict, BestOffer and
 * Brand instances through those types' own mappings, and the accessors only pass field values in
 * and out. Keys without an annotation, such as "objectID", "brand" or "description", are matched
 * by exact field name under Gson's default naming.
 */
package com.obmetra.vinci_android.response.v2;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductsV2 {

    @SerializedName("application_categories_dict")
    private List<ApplicationCategoriesDict> applicationCategoriesDict = null;
    @SerializedName("assigned_images")
    private List<Object> assignedImages = null;
    @SerializedName("best_offer")
    private BestOffer bestOffer;
    private Brand brand;
    /**
     * description and descriptionTextOnly come from separate keys; nothing here derives one from
     * the other.
     */
    private String description;
    @SerializedName("description_text_only")
    private String descriptionTextOnly;
    private Integer id;
    private String name;
    /**
     * Stays a String even when the JSON sends a number, since Gson's String adapter turns a JSON
     * number into its text.
     */
    private String objectID;
    @SerializedName("product_type")
    private String productType;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public List<ApplicationCategoriesDict> getApplicationCategoriesDict() {
        return applicationCategoriesDict;
    }

    public List<Object> getAssignedImages() {
        return assignedImages;
    }

    public BestOffer getBestOffer() {
        return bestOffer;
    }

    public Brand getBrand() {
        return brand;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionTextOnly() {
        return descriptionTextOnly;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getObjectID() {
        return objectID;
    }

    public String getProductType() {
        return productType;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public void setApplicationCategoriesDict(List<ApplicationCategoriesDict> applicationCategoriesDict) {
        this.applicationCategoriesDict = applicationCategoriesDict;
    }

    public void setAssignedImages(List<Object> assignedImages) {
        this.assignedImages = assignedImages;
    }

    public void setBestOffer(BestOffer bestOffer) {
        this.bestOffer = bestOffer;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionTextOnly(String descriptionTextOnly) {
        this.descriptionTextOnly = descriptionTextOnly;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

}
