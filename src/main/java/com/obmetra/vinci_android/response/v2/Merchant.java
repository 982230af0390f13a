/*
 * Declares no members, so an instance carries no data.
 */
package com.obmetra.vinci_android.response.v2;

public class Merchant {

}
