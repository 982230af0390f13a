/*
 * Holds a selection's id, name, colour, picto and image, each with a getter and a setter, so it
 * can come from a response or be built in code.
 */
package com.obmetra.vinci_android.response;

/**
 * A universe (category) of products.
 */
public class ProductsSelection {
    private Integer objectId;
    private String name;
    /**
     * couleur and picto are plain strings; nothing here checks or parses them.
     */
    private String couleur;
    private String picto;
    private Image image;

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

    public String getCouleur() {
        return couleur;
    }

    public void setCouleur(String couleur) {
        this.couleur = couleur;
    }

    public String getPicto() {
        return picto;
    }

    public void setPicto(String picto) {
        this.picto = picto;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
