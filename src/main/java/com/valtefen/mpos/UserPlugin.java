/*
 * Exposes the SDK's user operations to Cordova JavaScript. execute maps an action name and its
 * positional arguments to a login, logoff, transaction update or signature upload. Each SDK call
 * is asynchronous, and its callback replies through the callbackContext stored by
 * setExecutionContext. On success it sends an OK Message with no value; otherwise it sends an
 * ERROR Message carrying the numeric result code. All of these Messages are final, so the
 * JavaScript callback is closed after one reply.
 */
package com.valtefen.mpos;

import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.LogoffCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.UploadSignatureCallback;
import com.alnolix.mpos.sdk.constants.ResponseCodes;
import com.alnolix.mpos.sdk.data.UserProfile;
import com.valtefen.mpos.io.Message;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public final class UserPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        // This must run before the dispatch, because the callbacks read the inherited
        // callbackContext field when they fire, not the parameter of this call.
        setExecutionContext(callbackContext, args);
        switch (action)
        {
            case "logIn":
                // Arguments are positional. getString throws JSONException when an index is
                // absent, and that exception leaves execute before any SDK call is made.
                logIn(args.getString(0), args.getString(1));
                break;
            case "logOff":
                logOff();
                break;
            case "updateTransaction":
                updateTransaction(args.getString(0));
                break;
            case "uploadSignature":
                uploadSignature(args.getString(0), args.getString(1));
                break;
            default:
                // Returning false tells Cordova the action is unknown, and no result is sent on
                // the context.
                return false;
        }
        return true;
    }

    private void logIn(String username, String password) {
        ingenico.user().login(username, password, new LoginCallback() {
            @Override
            public void done(Integer result, UserProfile
                    userProfile) {
                // Any code other than SUCCESS is passed back unchanged as the Message value.
                if(result == ResponseCodes.SUCCESS) {
                    callbackContext.sendPluginResult(new Message(PluginResult.Status.OK));
                }
                else {
                    callbackContext.sendPluginResult(new Message(PluginResult.Status.ERROR, result));
                }
            }
        });
    }

    private void logOff() {
        ingenico.user().logOff(new LogoffCallback() {
            @Override
            public void done(Integer result) {
                if(result == ResponseCodes.SUCCESS) {
                    callbackContext.sendPluginResult(new Message(PluginResult.Status.OK));
                }
                else {
                    callbackContext.sendPluginResult(new Message(PluginResult.Status.ERROR, result));
                }
            }
        });
    }

    private void updateTransaction(String transactionReference) {
        // Only the transaction reference comes from JavaScript; the other four arguments are fixed
        // here.
        ingenico.user().updateTransaction(transactionReference,null,null,false,true,
                new UpdateTransactionCallback() {
            @Override
            public void done(Integer result) {
                if (result == ResponseCodes.SUCCESS) {
                    callbackContext.sendPluginResult(new Message(PluginResult.Status.OK));
                } else {
                    callbackContext.sendPluginResult(new Message(PluginResult.Status.ERROR, result));
                }
            }
        });
    }

    private void uploadSignature(String transactionReference, String image) {
        // The image string is handed to the SDK as received, without any check here.
        ingenico.user().uploadSignature(transactionReference, image, new UploadSignatureCallback() {
            @Override
            public void done(Integer result) {
                if (result == ResponseCodes.SUCCESS) {
                    callbackContext.sendPluginResult(new Message(PluginResult.Status.OK));
                } else {
                    callbackContext.sendPluginResult(new Message(PluginResult.Status.ERROR, result));
                }
            }
        });
    }
}
