package com.valtefen.mpos;

import android.util.Xml;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The plugins as an app runs them: the features of plugin.xml in Cordova's PluginManager, over a
 * Robolectric activity and a web view that records each result.
 */
final class Host {
    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
    final PluginManager plugins;
    private final List<Object[]> results = new ArrayList<>();
    private int calls;

    Host() throws Exception {
        ConfigXmlParser parser = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new FileReader("plugin.xml"));
        parser.parse(xml);
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {CordovaWebView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendPluginResult")) {
                        results.add(args);
                    }
                    return null;
                });
        plugins = new PluginManager(webView, cordova, parser.getPluginEntries());
        plugins.init();
    }

    /** Runs service.action with the arguments as JSON; answers the call's callback id. */
    String exec(String service, String action, Object... args) {
        String callbackId = service + (++calls);
        plugins.exec(service, action, callbackId, new JSONArray(List.of(args)).toString());
        idle();
        return callbackId;
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The replies to a call, each {"value":…, "done":…} with "status" added. */
    List<JSONObject> replies(String callbackId) throws Exception {
        List<JSONObject> replies = new ArrayList<>();
        for (Object[] result : results) {
            if (result[1].equals(callbackId)) {
                PluginResult pluginResult = (PluginResult) result[0];
                replies.add(new JSONObject(pluginResult.getMessage())
                        .put("status", pluginResult.getStatus()));
            }
        }
        return replies;
    }

    /** The last reply to a call. */
    JSONObject last(String callbackId) throws Exception {
        List<JSONObject> replies = replies(callbackId);
        return replies.get(replies.size() - 1);
    }
}
