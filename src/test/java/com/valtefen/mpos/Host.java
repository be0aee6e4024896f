package com.valtefen.mpos;

import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;

import com.landicorp.usb.manager.UsbManagerAPI;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import gateway.PaymentGateway;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plugins as an app runs them: the features of plugin.xml in Cordova's PluginManager, over a
 * Robolectric activity and a web view that records each result.
 */
final class Host {
    /**
     * Device name the reader is attached under. ReaderTest opens the channel by this name and
     * expects it as the key of the discovery map.
     */
    static final String READER = "/dev/bus/usb/001/002";
    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
    final PluginManager plugins;
    private final List<Object[]> results = new ArrayList<>();
    private int calls;

    /**
     * plugin.xml is read by a relative path, so the tests must run with the module root as the
     * working directory.
     */
    Host() throws Exception {
        ConfigXmlParser parser = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new FileReader("plugin.xml"));
        parser.parse(xml);
        // Only sendPluginResult is recorded. Every other web view method answers null, which a
        // Proxy turns into a NullPointerException for any method with a primitive return type.
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {CordovaWebView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendPluginResult")) {
                        // The args are (PluginResult, callbackId), as replies() reads them:
                        // result[0] is the result and result[1] the id.
                        results.add(args);
                    }
                    return null;
                });
        plugins = new PluginManager(webView, cordova, parser.getPluginEntries());
        plugins.init();
    }

    /**
     * The single-quoted JSON is accepted by org.json. The two products total 250 + 100 = 350 at
     * quantity 1, the approvedAmount the sale tests expect.
     */
    static final String PRODUCTS = "[{'name':'a','price':250,'description':'A','image':'a','quantity':1},"
            + "{'name':'b','price':100,'description':'B','image':'b','quantity':1}]";
    static final String CARD = "{'cardNumber':'4111111111111111','expirationDate':'12/28','cvvNumber':'123'}";

    /** The gateway stand-in, with its key, account, reader configuration and firmware. */
    static PaymentGateway gateway() throws Exception {
        // The key, user name and password must match the "key", "clerk" and "secret" that logIn
        // sends.
        return new PaymentGateway("key", "clerk", "secret", "cfg-2", new byte[300], "fw-9", new byte[5000]);
    }

    /** Points the SDK at the gateway and logs in. */
    void logIn(PaymentGateway gateway) throws Exception {
        exec("IngenicoPlugin", "initialize", gateway.getUrl(), "key");
        assertTrue(last(exec("UserPlugin", "logIn", "clerk", "secret")).getBoolean("ok"));
    }

    /** Runs service.action with the arguments as JSON; answers the call's callback id. */
    String exec(String service, String action, Object... args) {
        // The counter keeps callback ids unique within one Host, for example "UserPlugin3", so
        // replies to different calls never mix.
        String callbackId = service + (++calls);
        // List.of rejects null elements, so no argument passed to exec may be null.
        plugins.exec(service, action, callbackId, new JSONArray(List.of(args)).toString());
        // Runs the work posted to the main looper, so replies posted there are recorded before the
        // caller reads them.
        idle();
        return callbackId;
    }

    /** Attaches a reader to Android's UsbManager, as the stand-in reader sees it. */
    static UsbDevice attachReader() {
        // Vendor 0x0B00 and product 0x0081 are what discovery reports as "0B00:0081".
        UsbDevice device = new UsbDevice.Builder(READER, 0x0B00, 0x0081, 0, 0, 0, "maker", "reader",
                "1", new UsbConfiguration[0], "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // The second argument grants permission for the device in Robolectric's UsbManager.
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Unplugs the reader: gone from the UsbManager, and the detach broadcast sent. */
    static void detachReader(UsbDevice device) {
        // The device must leave the device list before the broadcast: the reader's detach receiver
        // reports the unplug only when its open device is no longer listed.
        shadowOf(usbManager()).removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
    }

    private static UsbManager usbManager() {
        return RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    }

    /** The last frame the stand-in reader got, in hex. */
    static String sent() {
        StringBuilder hex = new StringBuilder();
        // getLastFrame is null until a frame has been sent, so this throws if called earlier. The
        // bytes {0xFF, 0x04} give "FF04".
        for (byte b : UsbManagerAPI.getInstance(RuntimeEnvironment.getApplication()).getLastFrame()) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The replies to a call, each {"value":…, "done":…} with "ok" added. */
    List<JSONObject> replies(String callbackId) throws Exception {
        List<JSONObject> replies = new ArrayList<>();
        for (Object[] result : results) {
            if (result[1].equals(callbackId)) {
                PluginResult pluginResult = (PluginResult) result[0];
                // Cordova's own error replies are plain values.
                Object message = new JSONTokener(pluginResult.getMessage()).nextValue();
                JSONObject reply = message instanceof JSONObject ? (JSONObject) message
                        : new JSONObject().put("value", message);
                // getStatus is an int, so it is compared with the ordinal. Any status but OK,
                // NO_RESULT included, gives "ok" false.
                replies.add(reply.put("ok", pluginResult.getStatus() == PluginResult.Status.OK.ordinal()));
            }
        }
        return replies;
    }

    /** The last reply to a call. */
    JSONObject last(String callbackId) throws Exception {
        List<JSONObject> replies = replies(callbackId);
        // Throws IndexOutOfBoundsException when the call has had no reply yet.
        return replies.get(replies.size() - 1);
    }
}
