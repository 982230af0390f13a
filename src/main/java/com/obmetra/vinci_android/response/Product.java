/*
 * Holds one product: its ids (objectId, sku, identifier), name, description, two prices, image,
 * rubrique, sous-rubrique and regions. Every field except region has a getter and a setter, so an
 * instance can be built piece by piece. region has no setter: callers change the list that
 * getRegion returns, which is the field itself.
 */
package com.obmetra.vinci_android.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as the screens show it, filled from a v1 response or by ApiHelper.toProduct.
 */
public class Product {
    private Integer objectId;
    private String name;
    private Description description;
    /**
     * ancienPrix is the former price shown next to the current prix; both are boxed Doubles, so
     * either stays null until it is set.
     */
    private Double ancienPrix;
    private Double prix;
    private String sku;
    private Image image;
    private String identifier;
    private String rubrique;
    private String sousRubrique;
    /**
     * Initialised on construction, so getRegion on a new Product gives an empty list, not null.
     */
    private List<String> region = new ArrayList<String>();

    public Integer getObjectId() {
        return objectId;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Double getAncienPrix() {
        return ancienPrix;
    }

    public void setAncienPrix(Double ancienPrix) {
        this.ancienPrix = ancienPrix;
    }

    public Double getPrix() {
        return prix;
    }

    public void setPrix(Double prix) {
        this.prix = prix;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getRubrique() {
        return rubrique;
    }

    public void setRubrique(String rubrique) {
        this.rubrique = rubrique;
    }

    public String getSousRubrique() {
        return sousRubrique;
    }

    public void setSousRubrique(String sousRubrique) {
        this.sousRubrique = sousRubrique;
    }

    public List<String> getRegion() {
        return region;
    }
}
