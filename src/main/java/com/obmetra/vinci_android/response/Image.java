/*
 * The URL of an image's square mobile version, which the article sheet loads with Picasso.
 */
package com.obmetra.vinci_android.response;

public class Image {
    private String squareMobile;

    public String getSquareMobile() {
        return squareMobile;
    }

    public void setSquareMobile(String squareMobile) {
        this.squareMobile = squareMobile;
    }
}
