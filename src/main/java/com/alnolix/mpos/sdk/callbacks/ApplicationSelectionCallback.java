/*
 * Empty type handed over with the application list in applicationSelection.
 */
package com.alnolix.mpos.sdk.callbacks;

public interface ApplicationSelectionCallback {
}
