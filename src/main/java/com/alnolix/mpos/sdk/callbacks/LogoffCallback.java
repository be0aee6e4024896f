/*
 * Receives the logoff call's code; the session is cleared either way.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface LogoffCallback {
    void done(Integer responseCode);
}
