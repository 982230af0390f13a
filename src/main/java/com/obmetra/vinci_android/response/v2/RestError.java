package com.obmetra.vinci_android.response.v2;

import com.google.gson.annotations.SerializedName;

/**
 * Error body. code is a primitive int, so it reads 0 when the key is absent. The "error" key fills
 * errorDetails.
 */
public class RestError {

    @SerializedName("code")
    public int code;

    @SerializedName("error")
    public String errorDetails;

}
