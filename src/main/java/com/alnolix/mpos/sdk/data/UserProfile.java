package com.alnolix.mpos.sdk.data;

/**
 * The user a login opened the session for.
 */
public class UserProfile {
}
