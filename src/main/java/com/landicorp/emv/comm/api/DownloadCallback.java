/*
 * Declares no methods; implementing it needs no code.
 */
package com.landicorp.emv.comm.api;

public interface DownloadCallback {
}
