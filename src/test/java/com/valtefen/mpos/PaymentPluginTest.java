/*
 * Runs the UserPlugin and PaymentPlugin actions through Host's PluginManager against a
 * PaymentGateway on a local port. The tests cover login rules, a keyed sale and its single void,
 * and completing and signing a sale. start gives each test a new gateway and Host, and stop shuts
 * the gateway's server after it. A refusal is checked as a reply with ok false and an SDK
 * ResponseCodes constant as its value.
 */
package com.valtefen.mpos;

import com.alnolix.mpos.sdk.constants.ResponseCodes;

import gateway.PaymentGateway;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The session and keyed payments, through the PluginManager against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentPluginTest {
    private PaymentGateway gateway;
    private Host host;

    @Before
    public void start() throws Exception {
        gateway = Host.gateway();
        host = new Host();
    }

    @After
    public void stop() {
        gateway.stop();
    }

    /**
     * Host turns a plain error value into {"value":…}, so the code is read from "value" whichever
     * form the plugin replied in.
     */
    private static void assertError(int code, JSONObject reply) throws Exception {
        assertFalse(reply.getBoolean("ok"));
        assertEquals(code, reply.getInt("value"));
    }

    /**
     * Sends the fixed card, the two products and reference ORD-1, then returns the last reply. The
     * first reply must carry done false, even on a refusal, because getBoolean throws when "done"
     * is missing.
     */
    private JSONObject keyedSale() throws Exception {
        String call = host.exec("PaymentPlugin", "processKeyedTransaction", Host.CARD, Host.PRODUCTS, "ORD-1");
        List<JSONObject> replies = host.replies(call);
        assertFalse(replies.get(0).getBoolean("done"));
        return host.last(call);
    }

    @Test
    public void logInNeedsInitializeAndTheAccount() throws Exception {
        // Starts from an uninitialized SDK, so both login and a sale must fail before initialize
        // is called.
        host.plugins.onDestroy();
        assertError(ResponseCodes.NOT_INITIALIZED, host.last(host.exec("UserPlugin", "logIn", "clerk", "secret")));
        assertError(ResponseCodes.NOT_INITIALIZED, keyedSale());
        assertTrue(host.last(host.exec("IngenicoPlugin", "initialize", gateway.getUrl(), "key")).getBoolean("ok"));
        // The key is right but the password is wrong. The gateway's login answers 401 here, which
        // the plugin is expected to report as LOGIN_REFUSED.
        assertError(ResponseCodes.LOGIN_REFUSED, host.last(host.exec("UserPlugin", "logIn", "clerk", "wrong")));
        // With a wrong API key, the gateway answers 401 before it even looks at the path, so the
        // correct account below is refused too.
        host.exec("IngenicoPlugin", "initialize", gateway.getUrl(), "wrong");
        assertError(ResponseCodes.LOGIN_REFUSED, host.last(host.exec("UserPlugin", "logIn", "clerk", "secret")));
        // logIn initializes again with the right key before logging in, undoing the wrong key set
        // above.
        host.logIn(gateway);

        assertTrue(host.last(host.exec("UserPlugin", "logOff")).getBoolean("ok"));
        // After logOff, the sale is expected to fail with NO_SESSION.
        assertError(ResponseCodes.NO_SESSION, keyedSale());
    }

    @Test
    public void keyedSaleIsApprovedThenVoidedOnce() throws Exception {
        host.logIn(gateway);
        JSONObject sale = keyedSale();
        assertTrue(sale.getBoolean("done"));
        JSONObject detail = sale.getJSONObject("value");
        // 350 is the sum of the product prices: 250 + 100, each with quantity 1.
        assertEquals(350, detail.getInt("approvedAmount"));
        assertEquals("ORD-1", detail.getString("customReference"));
        assertEquals("Keyed", detail.getString("posEntryMode"));
        assertTrue(detail.getString("redactedCardNumber").endsWith("1111"));
        // The full card number must not appear in the detail; the gateway keeps only its last four
        // digits behind a mask.
        assertFalse(detail.getString("redactedCardNumber").contains("4111111111111111"));
        // After a keyed sale, no reference is pending for a signature, so the reply has no value
        // field.
        assertFalse(host.last(host.exec("PaymentPlugin", "getReferenceForTransactionWithPendingSignature")).has("value"));
        // A card without cvvNumber must be refused.
        assertFalse(host.last(host.exec("PaymentPlugin", "processKeyedTransaction",
                "{'cardNumber':'4111111111111111','expirationDate':'12/28'}", Host.PRODUCTS, "ORD-2")).getBoolean("ok"));

        String id = detail.getString("transactionId");
        JSONObject voided = host.last(host.exec("PaymentPlugin", "processVoidTransaction", id)).getJSONObject("value");
        assertEquals(350, voided.getInt("approvedAmount"));
        // The void is recorded as a new transaction whose voidOf holds the sale's id.
        assertEquals(id, gateway.getTransaction(voided.getString("transactionId")).get("voidOf").getAsString());
        // A second void meets the gateway's 409, and the unknown id "99" meets its 404. The plugin
        // is expected to report these as ALREADY_VOIDED and UNKNOWN_TRANSACTION.
        assertError(ResponseCodes.ALREADY_VOIDED, host.last(host.exec("PaymentPlugin", "processVoidTransaction", id)));
        assertError(ResponseCodes.UNKNOWN_TRANSACTION, host.last(host.exec("PaymentPlugin", "processVoidTransaction", "99")));
    }

    @Test
    public void transactionIsCompletedAndSigned() throws Exception {
        host.logIn(gateway);
        String id = keyedSale().getJSONObject("value").getString("transactionId");
        // The update must reach the gateway, which then stores completed as true on the kept
        // transaction.
        assertTrue(host.last(host.exec("UserPlugin", "updateTransaction", id)).getBoolean("ok"));
        assertTrue(gateway.getTransaction(id).get("completed").getAsBoolean());
        assertTrue(host.last(host.exec("UserPlugin", "uploadSignature", id, "c2lnbg==")).getBoolean("ok"));
        // The signature image is stored exactly as it was sent.
        assertEquals("c2lnbg==", gateway.getTransaction(id).get("signature").getAsString());
        assertError(ResponseCodes.UNKNOWN_TRANSACTION, host.last(host.exec("UserPlugin", "updateTransaction", "99")));
        assertError(ResponseCodes.UNKNOWN_TRANSACTION, host.last(host.exec("UserPlugin", "uploadSignature", "99", "x")));
    }
}
