/*
 * Holds only a category's name, read through one getter.
 */
package com.obmetra.vinci_android.response.v2;

public class ApplicationCategoriesDict {
    private String name;

    public String getName() {
        return name;
    }
}
