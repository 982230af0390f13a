/*
 * Holds a brand's name only, with no setter.
 */
package com.obmetra.vinci_android.response.v2;

public class Brand {
    private String name;

    public String getName() {
        return name;
    }
}
