package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Keys of a reader response.
 */
public enum Parameter {
    Command,
    /**
     * Present in every response together with Command. ErrorCode appears only when this is Error.
     */
    ResponseCode,
    ErrorCode,
    /** The payload of an answer that carries one, as text: the keyed card data. */
    ResponseData
}
