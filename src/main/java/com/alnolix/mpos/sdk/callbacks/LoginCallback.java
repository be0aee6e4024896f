/*
 * Receives the login code and a new profile, or null on failure.
 */
package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.UserProfile;

public interface LoginCallback {
    void done(Integer responseCode, UserProfile userProfile);
}
