package com.alnolix.mpos.sdk.response;

/**
 * What every answer of the gateway carries.
 */
public abstract class BaseResponse {
    /**
     * Boxed: null when the answer carried no code.
     */
    private Integer responseCode;

    public Integer getResponseCode() {
        return responseCode;
    }
}
