/*
 * Prepares the shared SDK instance for the other plugins and keeps a device log while the plugin
 * lives. pluginInitialize turns on SDK logging and starts a logcat process writing to a file, and
 * the initialize action hands the API URL and key to the SDK. onDestroy stops logcat, deletes the
 * app's internal files and releases the SDK.
 */
package com.valtefen.mpos;

import com.valtefen.mpos.io.Message;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

/**
 * Sets things up so that other plugins can work
 */
public final class IngenicoPlugin extends BasePlugin {

    private Process logcat;

    @Override
    public void pluginInitialize() {
        super.pluginInitialize();
        ingenico.setLogging(true);
        try {
            File logOutputFile = new File(context.getExternalFilesDir(null), "logcat.log");
            // logcat writes to the file and rotates it at 5120 KB, with the SystemWebChromeClient
            // and chromium tags silenced.
            String command[] = new String[] {
                    "logcat", "-f", logOutputFile.getPath(), "-r", "5120",
                    "SystemWebChromeClient:S", "chromium:S" };
            logcat = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (logcat != null) {
            logcat.destroy();
        }
        // Clears only the internal files directory; the log file is in the external one.
        for (File file : context.getFilesDir().listFiles()) {
            file.delete();
        }

        ingenico.release();
    }

    @Override
    public boolean execute(String action, CordovaArgs cordovaArgs,
                           CallbackContext callbackContext) throws JSONException {
        setExecutionContext(callbackContext, cordovaArgs);

        switch (action) {
            case "getVersion":
                getVersion();
                return true;
            case "initialize":
                initialize(cordovaArgs.getString(0), cordovaArgs.getString(1));
                return true;
            default:
                return false;
        }
    }

    private void getVersion() {
        callbackContext.sendPluginResult(
                new Message(PluginResult.Status.OK, ingenico.getVersion()));
    }

    private void initialize(String apiUrl, String apiKey) {
        ingenico.initialize(context, apiUrl, apiKey, "0.1");
        callbackContext.sendPluginResult(new Message(PluginResult.Status.OK));
    }

}
