/*
 * Drives the device and payment plugins through host.exec against the gateway from Host.gateway(),
 * with a USB reader attached to or detached from Robolectric's UsbManager. Each test starts logged
 * in, and ends by stopping the gateway and closing any open reader channel. Replies are read back
 * by call id: host.last gives the latest and host.replies all of them. This lets calls that answer
 * more than once, such as status updates and setup progress, be checked in order.
 */
package com.valtefen.mpos;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.alnolix.mpos.sdk.constants.ResponseCodes;
import com.landicorp.emv.comm.api.UsbManager_HID;
import com.landicorp.usb.manager.UsbManagerAPI;

import gateway.PaymentGateway;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader through DevicePlugin and the card-reader sale, with a USB reader attached to
 * Robolectric's UsbManager and the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginTest {
    /**
     * The plugin requests these when they are missing; tests grant all three to skip the request,
     * or deny them to see the call fail.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO};
    /**
     * Single-quoted JSON, which org.json accepts; the search test compares through new
     * JSONObject(DEVICE), so quoting and spacing do not matter.
     */
    private static final String DEVICE = "{'name':'" + Host.READER
            + "','identifier':'0B00:0081','connectionType':'Usb','deviceType':'MOBY8500'}";
    private PaymentGateway gateway;
    private Host host;
    private String status;

    @Before
    public void start() throws Exception {
        gateway = Host.gateway();
        host = new Host();
        host.logIn(gateway);
    }

    @After
    public void stop() {
        gateway.stop();
        // getInstance() can return null, so the channel is checked before closing a device the
        // test left open.
        UsbManager_HID channel = UsbManager_HID.getInstance();
        if (channel != null) {
            channel.closeDevice();
        }
    }

    /**
     * Permissions, device type and selection come before initialize, and so does the status
     * registration, so that the outcome of initialize is heard.
     */
    private void connect() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        host.exec("DevicePlugin", "setDeviceType", "MOBY8500");
        host.exec("DevicePlugin", "select", DEVICE);
        status = host.exec("DevicePlugin", "registerConnectionStatusUpdates");
        host.exec("DevicePlugin", "initialize");
    }

    private List<String> statuses() throws Exception {
        List<String> statuses = new ArrayList<>();
        for (JSONObject reply : host.replies(status)) {
            statuses.add(reply.getString("value"));
        }
        return statuses;
    }

    private JSONObject reply(String service, String action, Object... args) throws Exception {
        return host.last(host.exec(service, action, args));
    }

    /** Answers the pending permission request, which re-runs the call when granted. */
    private void answerPermissions(int grant) throws Exception {
        // The plugin chose the request code, so it is read from the activity's last permission
        // request.
        int requestCode = shadowOf(host.activity).getLastRequestedPermission().requestCode;
        host.cordova.onRequestPermissionResult(requestCode, PERMISSIONS, new int[] {grant, grant, grant});
        Host.idle();
    }

    @Test
    public void missingPermissionsAreRequestedAndTheCallRerunsWhenGranted() throws Exception {
        String call = host.exec("DevicePlugin", "setDeviceType", "MOBY8500");
        // Without permissions the call is held, with no reply, until the request is answered.
        assertTrue(host.replies(call).isEmpty());
        host.exec("DevicePlugin", "getActiveCommunicationType");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertTrue(host.last(call).getBoolean("ok"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        call = host.exec("DevicePlugin", "search");
        // With permissions denied, the held search is answered not ok.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertFalse(host.last(call).getBoolean("ok"));
    }

    @Test
    public void searchListsTheAttachedReadersAfterFiveSeconds() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        String none = host.exec("DevicePlugin", "search");
        // Search replies only after five seconds; with no reader attached, the list is empty.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, host.last(none).getJSONArray("value").length());
        Host.attachReader();
        String one = host.exec("DevicePlugin", "search");
        host.exec("DevicePlugin", "getActiveCommunicationType");
        // There is still no reply at 4999 ms and one more millisecond delivers it, so the reply
        // comes at exactly five seconds even with another call made meanwhile.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertTrue(host.replies(one).isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        JSONArray devices = host.last(one).getJSONArray("value");
        assertEquals(1, devices.length());
        assertEquals(new JSONObject(DEVICE).toString(), devices.getJSONObject(0).toString());
    }

    @Test
    public void readerConnectsDisconnectsAndReconnectsWhenPluggedBack() throws Exception {
        // After onDestroy, initialize with no reader attached or selected still replies ok.
        host.plugins.onDestroy();
        assertTrue(reply("DevicePlugin", "initialize").getBoolean("ok"));
        UsbDevice reader = Host.attachReader();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        host.exec("DevicePlugin", "setDeviceType", "MOBY8500");
        host.exec("DevicePlugin", "select", DEVICE);
        assertTrue(reply("DevicePlugin", "initialize").getBoolean("ok"));
        assertEquals("Usb", reply("DevicePlugin", "getActiveCommunicationType").getString("value"));
        Host.detachReader(reader);
        // The reader is detached before connect(), so the initialize there reports Error as the
        // first status.
        connect();
        assertEquals(List.of("Error"), statuses());
        Host.attachReader();
        host.exec("DevicePlugin", "initialize");
        assertEquals("Usb", reply("DevicePlugin", "getActiveCommunicationType").getString("value"));
        assertFalse(reply("DevicePlugin", "requestPairing").getBoolean("ok"));
        Host.detachReader(reader);
        // Once detached, the reader has no active channel type, so the reply carries no value.
        assertFalse(reply("DevicePlugin", "getActiveCommunicationType").has("value"));
        Host.attachReader();
        // The attach broadcast alone reopens the reader, without a call to initialize.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, reader));
        Host.idle();
        // Error comes from the detached initialize, Connected from the re-initialize, Disconnected
        // from the unplug and the last Connected from the broadcast.
        assertEquals(List.of("Error", "Connected", "Disconnected", "Connected"), statuses());
    }

    @Test
    public void setupLoadsTheGatewaysConfigurationOnce() throws Exception {
        // Without a reader, the check replies with the READER_NOT_CONNECTED code instead of a
        // boolean.
        assertEquals(ResponseCodes.READER_NOT_CONNECTED,
                reply("DevicePlugin", "checkDeviceSetup").getInt("value"));
        Host.attachReader();
        connect();
        assertTrue(reply("DevicePlugin", "checkDeviceSetup").getBoolean("value"));
        List<JSONObject> setup = host.replies(host.exec("DevicePlugin", "setup"));
        // Setup answers four times: progress values, with 1/3 first and 1.0 third, then a final
        // ok.
        assertEquals(4, setup.size());
        assertEquals(1.0 / 3, setup.get(0).getDouble("value"), 1e-6);
        assertEquals(1.0, setup.get(2).getDouble("value"), 1e-6);
        assertTrue(setup.get(3).getBoolean("ok"));
        assertFalse(reply("DevicePlugin", "checkDeviceSetup").getBoolean("value"));
    }

    @Test
    public void firmwareIsDownloadedSentAndRecorded() throws Exception {
        Host.attachReader();
        connect();
        assertEquals("Required", reply("DevicePlugin", "checkFirmwareUpdate").getString("value"));
        assertTrue(reply("DevicePlugin", "updateFirmware").getBoolean("ok"));
        // The downloaded firmware is removed from the firmwares folder beside the database
        // directory once it has been sent.
        assertEquals(0, new File(RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile(),
                "firmwares").listFiles().length);
        assertEquals("None", reply("DevicePlugin", "checkFirmwareUpdate").getString("value"));
    }

    @Test
    public void cardReaderSaleWaitsForSignatureAndCanBeAborted() throws Exception {
        assertFalse(reply("PaymentPlugin", "processCreditSaleTransactionWithCardReader", Host.PRODUCTS, "R").getBoolean("ok"));
        Host.attachReader();
        connect();
        String sale = host.exec("PaymentPlugin", "processCreditSaleTransactionWithCardReader", Host.PRODUCTS, "R-1");
        // The sale waits for the card, so its latest reply is not done.
        assertFalse(host.last(sale).getBoolean("done"));
        // Keys in a card through UsbManagerAPI, which lets the waiting sale go on.
        assertTrue(UsbManagerAPI.getInstance(host.activity).keyCardData("5454545454545454", "01/30", ""));
        Host.idle();
        JSONObject detail = host.last(sale).getJSONObject("value");
        // The detail shows the card's last four digits, 350 approved and a signature as the
        // verification method.
        assertTrue(detail.getString("redactedCardNumber").endsWith("5454"));
        assertEquals(350, detail.getInt("approvedAmount"));
        assertEquals("Signature", detail.getString("cardVerificationMethod"));
        String id = detail.getString("transactionId");
        // The approved sale awaits a signature, so its id is the pending reference until the
        // upload clears it.
        assertEquals(id, reply("PaymentPlugin", "getReferenceForTransactionWithPendingSignature").getString("value"));
        host.exec("UserPlugin", "uploadSignature", id, "c2lnbg==");
        assertFalse(reply("PaymentPlugin", "getReferenceForTransactionWithPendingSignature").has("value"));

        sale = host.exec("PaymentPlugin", "processCreditSaleTransactionWithCardReader", Host.PRODUCTS, "R-2");
        // Aborting a sale that waits for the card ends it with READER_ERROR.
        assertTrue(reply("PaymentPlugin", "abortTransaction").getBoolean("ok"));
        assertEquals(ResponseCodes.READER_ERROR, host.last(sale).getInt("value"));
    }
}
