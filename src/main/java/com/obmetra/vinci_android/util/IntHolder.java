/*
 * Immutable wrapper around one int, fixed at construction.
 */
package com.obmetra.vinci_android.util;

public class IntHolder {

    public final int value;

    public IntHolder(int value) {
        this.value = value;
    }

}
