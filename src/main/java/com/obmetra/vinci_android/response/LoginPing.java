/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.obmetra.vinci_android.response;

public class LoginPing {

}
