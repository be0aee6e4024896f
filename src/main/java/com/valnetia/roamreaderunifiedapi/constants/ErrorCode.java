package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Why a reader command ended in error.
 */
public enum ErrorCode {
    /** The caller's arguments were refused; nothing was sent. */
    InvalidParameters,
    /** The channel failed, or the reader answered with a failure status. */
    CommunicationError
}
