/*
 * Maps Cordova device actions onto the SDK's device API and answers each action through its call's
 * callback, mostly from asynchronous SDK callbacks. search and setDeviceType first check runtime
 * permissions. If any is missing, they store the pending callback and args, and
 * onRequestPermissionResult replays the action through execute once no permission is denied.
 * select records the chosen device, and registerConnectionStatusUpdates ties reconnection to
 * connection events. A disconnect registers the broadcast receiver and starts Bluetooth discovery,
 * and a matching Bluetooth or USB device seen later is selected and initialized again. A connect
 * or onDestroy unregisters the receiver and cancels discovery.
 */
package com.valtefen.mpos;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.alnolix.mpos.sdk.callbacks.CheckDeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.CheckFirmwareUpdateCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupWithProgressCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateFirmwareCallback;
import com.alnolix.mpos.sdk.constants.FirmwareUpdateAction;
import com.alnolix.mpos.sdk.constants.ResponseCodes;
import com.alnolix.mpos.sdk.data.FirmwareInfo;
import com.valtefen.mpos.io.Message;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

/**
 * Commands the payment device
 */
public final class DevicePlugin extends BasePlugin {

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionResult to pick
     * the action to replay: 0 replays search and 1 replays setDeviceType.
     */
    private static final int SEARCH_REQUEST_CODE = 0;
    private static final int SET_DEVICE_TYPE_REQUEST_CODE = 1;
    /**
     * The full set is requested whenever search or setDeviceType finds one of its checked
     * permissions missing, so one request covers both actions.
     */
    private static final String[] permissions = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO
    };

    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Receives only the three actions added to intentFilter in the constructor, and only while
     * registered, which happens in onDisconnected.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Discovery is restarted whenever it finishes, so scanning keeps running until
            // onConnected or onDestroy cancels it.
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    bluetoothAdapter.startDiscovery();
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    // A discovered Bluetooth device leads to reconnection only when it is the one
                    // last chosen through select.
                    reconnectBluetoothDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                    break;
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    reconnectUsbDevice(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
                    break;
            }
        }

        private void reconnectBluetoothDevice(BluetoothDevice bluetoothDevice) {
            // Matches by comparing the stored device's identifier with the Bluetooth hardware
            // address; with no device selected yet, nothing happens.
            if (recentDevice != null &&
                    recentDevice.getIdentifier().equals(bluetoothDevice.getAddress())) {
                // Selecting again before initialize points the SDK at the recent device, which is
                // then initialized with the application context.
                ingenico.device().select(recentDevice);
                ingenico.device().initialize(context);
            }
        }

        private void reconnectUsbDevice(UsbDevice usbDevice) {
            // USB devices are matched by name instead, comparing the stored device's name with the
            // system's USB device name.
            if (recentDevice != null &&
                    recentDevice.getName().equals(usbDevice.getDeviceName())) {
                ingenico.device().select(recentDevice);
                ingenico.device().initialize(context);
            }
        }
    };
    /**
     * Filled in the constructor with the discovery-finished, device-found and USB-attached
     * actions, before any registration can use it.
     */
    private final IntentFilter intentFilter = new IntentFilter();

    /**
     * Set only by select and read by the receiver to recognize the device to reconnect; stays null
     * until the first select.
     */
    private Device recentDevice;
    /**
     * Holds the call waiting on a permission request so it can be replayed; a second request
     * before the result arrives overwrites the first, and only the latest call is answered.
     */
    private CallbackContext permissionCallbackContext;
    private CordovaArgs permissionArgs;

    public DevicePlugin() {
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
    }

    /**
     * Any denied permission fails the pending call; otherwise the original action is re-run with
     * the args and callback stored when the permissions were requested.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        // If grantResults is empty, no denial is found and the action is still replayed.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                // The denial answers the stored pending call, not whichever call ran last.
                permissionCallbackContext.sendPluginResult(new Message(PluginResult.Status.ERROR));
                return;
            }
        }

        // Replaying through execute resets callbackContext and cordovaArgs to the stored ones
        // before the action runs; a request code other than 0 or 1 is ignored.
        switch (requestCode) {
            case SEARCH_REQUEST_CODE:
                execute("search", permissionArgs, permissionCallbackContext);
                break;
            case SET_DEVICE_TYPE_REQUEST_CODE:
                execute("setDeviceType", permissionArgs, permissionCallbackContext);
                break;
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
            throws JSONException {
        // Must run first, because every action below reads callbackContext and cordovaArgs from
        // these fields.
        setExecutionContext(callbackContext, args);

        switch (action) {
            case "checkDeviceSetup":
                checkDeviceSetup();
                return true;
            case "checkFirmwareUpdate":
                checkFirmwareUpdate();
                return true;
            case "getActiveCommunicationType":
                getActiveCommunicationType();
                return true;
            case "initialize":
                initialize();
                return true;
            case "registerConnectionStatusUpdates":
                registerConnectionStatusUpdates();
                return true;
            case "requestPairing":
                requestPairing();
                return true;
            case "search":
                search();
                return true;
            case "select":
                // The first argument is a JSON string turned into a Device with Message.GSON.
                select(Message.GSON.fromJson(args.getString(0), Device.class));
                return true;
            case "setDeviceType":
                // The first argument must be a DeviceType constant name; Enum.valueOf throws
                // IllegalArgumentException for any other string.
                setDeviceType(DeviceType.valueOf(args.getString(0)));
                return true;
            case "setup":
                setup();
                return true;
            case "updateFirmware":
                updateFirmware();
                return true;
            default:
                // Returning false lets Cordova report the action as unknown.
                return false;
        }
    }

    private void checkDeviceSetup() {
        ingenico.device().checkDeviceSetup(new CheckDeviceSetupCallback() {
            @Override
            public void done(Integer responseCode, Boolean setupRequired) {
                // On success the client receives the boolean saying whether setup is required;
                // otherwise it receives the numeric response code as an error.
                if (responseCode == ResponseCodes.SUCCESS) {
                    callbackContext.sendPluginResult(
                            new Message(PluginResult.Status.OK, setupRequired));
                } else {
                    callbackContext.sendPluginResult(
                            new Message(PluginResult.Status.ERROR, responseCode));
                }
            }
        });
    }

    private void checkFirmwareUpdate() {
        ingenico.device().checkFirmwareUpdate(new CheckFirmwareUpdateCallback() {
            @Override
            public void done(Integer responseCode,
                             FirmwareUpdateAction firmwareUpdateAction,
                             FirmwareInfo firmwareInfo) {
                // Only the firmware update action reaches the client; firmwareInfo is dropped.
                if (responseCode == ResponseCodes.SUCCESS) {
                    callbackContext.sendPluginResult(
                            new Message(PluginResult.Status.OK, firmwareUpdateAction));
                } else {
                    callbackContext.sendPluginResult(
                            new Message(PluginResult.Status.ERROR, responseCode));
                }
            }
        });
    }

    private void getActiveCommunicationType() {
        // Answered synchronously from the SDK's current state.
        callbackContext.sendPluginResult(new Message(
                PluginResult.Status.OK, ingenico.device().getActiveCommunicationType()));
    }

    private void initialize() {
        // The OK reply follows as soon as initialize returns; connection outcomes come through
        // registerConnectionStatusUpdates instead.
        ingenico.device().initialize(context);
        callbackContext.sendPluginResult(new Message(PluginResult.Status.OK));
    }

    private void registerConnectionStatusUpdates() {
        // Captured so that connection events keep going to the registering call even after later
        // actions replace the callbackContext field.
        final CallbackContext isolatedCallbackContext = callbackContext;
        ingenico.device().registerConnectionStatusUpdates(new DeviceStatusHandler() {
            @Override
            public void onConnected() {
                // Android throws when unregistering a receiver that is not registered, as on a
                // first connect with no earlier disconnect, so the exception is swallowed.
                try {
                    context.unregisterReceiver(broadcastReceiver);
                } catch (Exception e) {}
                // Unregistering before cancelling means the discovery-finished broadcast that
                // follows is not received, so the discovery loop does not restart.
                bluetoothAdapter.cancelDiscovery();
                // Connection, disconnection and error all arrive as OK results carrying the string
                // Connected, Disconnected or Error, so the client tells them apart by that string.
                isolatedCallbackContext.sendPluginResult(new Message(
                        PluginResult.Status.OK, "Connected", false));
            }
            @Override
            public void onDisconnected()  {
                // Registering before starting discovery ensures the first found and finished
                // broadcasts are caught, which keeps the scan restarting and lets a matching
                // device be reconnected.
                context.registerReceiver(broadcastReceiver, intentFilter);
                bluetoothAdapter.startDiscovery();
                isolatedCallbackContext.sendPluginResult(new Message(
                        PluginResult.Status.OK, "Disconnected", false));
            }
            @Override
            public void onError(String message) {
                // The SDK's error message is not forwarded; only the fixed string reaches the
                // client.
                isolatedCallbackContext.sendPluginResult(new Message(
                        PluginResult.Status.OK, "Error", false));
            }
        });
    }

    private void requestPairing() {
        ingenico.device().requestPairing(new AudioJackPairingListenerWithDevice() {
            @Override
            public void onPairConfirmation(String readerPasskey, String mobilePasskey, Device device) {
                // Pairing is confirmed only when the two passkeys match.
                ingenico.device().confirmPairing(readerPasskey.equals(mobilePasskey));
            }
            @Override
            public void onPairSucceeded(Device device) {
                // The paired device is returned to the client but not stored as recentDevice,
                // which only select sets.
                callbackContext.sendPluginResult(new Message(PluginResult.Status.OK, device));
            }
            @Override
            public void onPairNotSupported() {
                // Unsupported and failed pairing both give an ERROR result with no payload, so the
                // client cannot tell them apart.
                callbackContext.sendPluginResult(new Message(PluginResult.Status.ERROR));
            }
            @Override
            public void onPairFailed() {
                callbackContext.sendPluginResult(new Message(PluginResult.Status.ERROR));
            }
        });

    }

    /**
     * Stops the reconnection that a disconnect started.
     */
    @Override
    public void onDestroy() {
        try {
            // Throws if the receiver was never registered, meaning no disconnect happened, hence
            // the empty catch.
            context.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {}
        bluetoothAdapter.cancelDiscovery();
    }

    private void search() throws SecurityException {
        // Only the two location permissions are checked here, yet all six in permissions are
        // requested.
        if (!cordova.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                !cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Kept so that onRequestPermissionResult can answer and replay this exact call.
            permissionCallbackContext = callbackContext;
            permissionArgs = cordovaArgs;
            cordova.requestPermissions(this, SEARCH_REQUEST_CODE, permissions);
            return;
        }
        // Searches for 5000 ms and collects every device found; the list is sent only when
        // discovery completes, and it may be empty, to this call even if others came since.
        final CallbackContext callbackContext = this.callbackContext;
        // Each listener owns its own list, so overlapping searches do not share results.
        ingenico.device().search(context, true, 5000L, new SearchListener() {
            private final List<Device> devices = new ArrayList<>();
            @Override
            public void onDeviceDiscovered(Device device) {
                devices.add(device);
            }
            @Override
            public void onDiscoveryComplete() {
                // toArray copies the devices collected so far; an empty array is sent when nothing
                // was found.
                callbackContext.sendPluginResult(
                        new Message(PluginResult.Status.OK, devices.toArray()));
            }
        });
    }

    private void select(Device device) {
        // Stored before selecting so that a later disconnect can reconnect to this device.
        recentDevice = device;
        ingenico.device().select(device);
        callbackContext.sendPluginResult(new Message(PluginResult.Status.OK));
    }

    private void setDeviceType(DeviceType deviceType) throws SecurityException {
        // Unlike search, this also requires permission to record audio.
        if (!cordova.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                !cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
                !cordova.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            permissionCallbackContext = callbackContext;
            permissionArgs = cordovaArgs;
            cordova.requestPermissions(this, SET_DEVICE_TYPE_REQUEST_CODE, permissions);
            return;
        }
        // The SDK switches to the new device type only once all three checked permissions are
        // held, and the OK reply follows right after.
        ingenico.device().setDeviceType(deviceType);
        callbackContext.sendPluginResult(new Message(PluginResult.Status.OK));
    }

    private void setup() {
        // Captured so that progress and completion reach the call that started setup even if other
        // actions run meanwhile.
        final CallbackContext callbackContext = this.callbackContext;
        ingenico.device().setup(new DeviceSetupWithProgressCallback() {
            @Override
            public void setupProgress(int currentValue, int totalValue) {
                // Progress is sent as a fraction of totalValue, so 3 of 12 gives 0.25; with a
                // totalValue of 0, float division yields NaN or Infinity rather than throwing.
                callbackContext.sendPluginResult(new Message(PluginResult.Status.OK,
                        (float) currentValue / totalValue,
                        false));
            }
            @Override
            public void done(Integer responseCode) {
                // The final reply carries no payload on success and the response code on failure.
                if (responseCode == ResponseCodes.SUCCESS) {
                    callbackContext.sendPluginResult(new Message(PluginResult.Status.OK));
                } else {
                    callbackContext.sendPluginResult(
                            new Message(PluginResult.Status.ERROR, responseCode));
                }
            }
        });
    }

    private void updateFirmware() {
        // Captured for the same reason as in setup: the final result must reach the updateFirmware
        // call.
        final CallbackContext callbackContext = this.callbackContext;
        ingenico.device().updateFirmware(new UpdateFirmwareCallback() {
            // Download and update progress are not reported to the client
            @Override
            public void downloadProgress(Long currentValue, Long totalValue) {
            }
            @Override
            public void updateProgress(Integer currentValue, Integer totalValue) {
            }
            @Override
            public void done(Integer responseCode) {
                if (responseCode == ResponseCodes.SUCCESS) {
                    callbackContext.sendPluginResult(new Message(PluginResult.Status.OK));
                } else {
                    callbackContext.sendPluginResult(
                            new Message(PluginResult.Status.ERROR, responseCode));
                }
            }
        });
    }

}
