/*
 * Shared base for the Cordova plugins here. Each subclass uses the one static SDK instance, takes
 * the application context in pluginInitialize, and calls setExecutionContext at the start of
 * execute so that its handlers reply on the current call.
 */
package com.valtefen.mpos;

import android.content.Context;

import com.alnolix.mpos.sdk.Ingenico;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;

/**
 * Base class for other plugins
 */
abstract class BasePlugin extends CordovaPlugin {

    static final Ingenico ingenico = Ingenico.getInstance();

    protected CallbackContext callbackContext;
    protected CordovaArgs cordovaArgs;
    protected Context context;

    @Override
    public void pluginInitialize() {
        context = cordova.getActivity().getApplicationContext();
    }

    protected void setExecutionContext(CallbackContext callbackContext,
                                       CordovaArgs cordovaArgs) {
        this.callbackContext = callbackContext;
        this.cordovaArgs = cordovaArgs;
    }

}
