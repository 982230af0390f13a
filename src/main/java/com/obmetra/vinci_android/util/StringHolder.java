/*
 * Immutable wrapper around one String reference, fixed at construction; it may be null.
 */
package com.obmetra.vinci_android.util;

public class StringHolder {

    public final String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
