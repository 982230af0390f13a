/*
 * An article as the list and sheet screens read it: name, intro text, publication string and
 * image, through getters only.
 */
package com.obmetra.vinci_android.response;

public class Article {
    private String name;
    private Description intro;
    private String published;
    private Image image;

    public String getName() {
        return name;
    }

    public Description getIntro() {
        return intro;
    }

    public String getPublished() {
        return published;
    }

    public Image getImage() {
        return image;
    }
}
