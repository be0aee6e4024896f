/*
 * Drives the plugins through Host's PluginManager. One test checks the version reply. The other
 * logs in against a local PaymentGateway, then runs the manager's onDestroy and expects two
 * things: the app's files directory is emptied, and a keyed sale afterwards is refused as
 * NOT_INITIALIZED.
 */
package com.valtefen.mpos;

import com.alnolix.mpos.sdk.constants.ResponseCodes;

import gateway.PaymentGateway;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class IngenicoPluginTest {

    @Test
    public void getVersionAnswersTheSdkVersion() throws Exception {
        Host host = new Host();
        String call = host.exec("IngenicoPlugin", "getVersion");
        // Host appends "ok" to every reply, so removing ",\"ok\":true" leaves only the plugin's
        // own value and done fields for the exact string match.
        assertEquals("{\"value\":\"1.5.1.10\",\"done\":true}",
                host.last(call).toString().replace(",\"ok\":true", ""));
    }

    @Test
    public void startLogsAndDestroyEmptiesFilesAndReleasesTheSdk() throws Exception {
        PaymentGateway gateway = Host.gateway();
        Host host = new Host();
        host.logIn(gateway);
        assertFalse(ShadowLog.getLogsForTag("Ingenico").isEmpty());
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        new File(files, "receipt.txt").createNewFile();

        // onDestroy is sent to the whole PluginManager. The assertions after it expect receipt.txt
        // gone and the SDK left uninitialized.
        host.plugins.onDestroy();
        assertEquals(0, files.listFiles().length);
        JSONObject sale = host.last(host.exec("PaymentPlugin", "processKeyedTransaction",
                Host.CARD, Host.PRODUCTS, "ORD-1"));
        assertFalse(sale.getBoolean("ok"));
        assertEquals(ResponseCodes.NOT_INITIALIZED, sale.getInt("value"));
        // The gateway's HTTP server is stopped by hand because this class has no @After.
        gateway.stop();
    }
}
