/*
 * One selection in its v2 form: id, title and colour, with logo and image as plain strings where
 * ProductsSelection nests an Image.
 */
package com.obmetra.vinci_android.response;

public class ProductsSelectionsResponseV2 {
    private Integer id;
    private String title;
    private String color;
    private String logo;
    private String image;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public String getLogo() {
        return logo;
    }

    public String getImage() {
        return image;
    }
}
