/*
 * ReaderResponseHandler picks Completed for an answer starting 0x90 0x00, else Error.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum ResponseCode {
    Completed,
    Error
}
