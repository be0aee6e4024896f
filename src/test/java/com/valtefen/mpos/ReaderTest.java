/*
 * Tests the reader layer against a USB reader attached through Robolectric's UsbManager shadow. It
 * exercises the UsbManager_HID channel directly, then the display and keypad controls of the
 * MOBY8500 device manager. connect attaches the reader and initializes the manager before each
 * test, and close shuts the HID channel afterwards. Frames are checked as hex through Host.sent.
 * Answers reach listener, which collects them in responses, and are read after the main looper is
 * idled.
 */
package com.valtefen.mpos;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.UsbManager_HID;
import com.landicorp.usb.manager.UsbManagerAPI;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.emvreaders.MOBY8500DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset.EMVL1;
import static com.valnetia.roamreaderunifiedapi.constants.LanguageCode.English;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The reader layer against the stand-in reader: the USB HID channel, display and keypad.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Thirty-six hex digits, so eighteen zero bytes; both PIN prompt frames below contain this
     * run.
     */
    private static final String ZEROS = "000000000000000000000000000000000000";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Map<Parameter, Object>> responses = new ArrayList<>();
    /**
     * Appends each response map in arrival order; response() reads only the newest one.
     */
    private final DeviceResponseHandler listener = responses::add;
    private final DeviceManager manager = MOBY8500DeviceManager.getInstance();
    private UsbDevice reader;

    @Before
    public void connect() {
        reader = Host.attachReader();
        // The device's path and "0B00:0081" match the ids that Host.attachReader gives the reader
        // (0x0B00, 0x0081).
        manager.initialize(context, new Device(DeviceType.MOBY8500, CommunicationType.Usb,
                Host.READER, "0B00:0081"), new DeviceStatusHandler() {
            public void onConnected() {}
            public void onDisconnected() {}
            public void onError(String message) {}
        });
    }

    @After
    public void close() {
        UsbManager_HID.getInstance().closeDevice();
    }

    /**
     * Idles the main looper first so that posted answers are delivered. If no answer has arrived
     * at all, get(-1) throws.
     */
    private Map<Parameter, Object> response() {
        Host.idle();
        return responses.get(responses.size() - 1);
    }

    @Test
    public void usbChannelOpensExchangesCancelsAndReportsUnplug() {
        UsbManager_HID channel = UsbManager_HID.getInstance(context);
        // Closes the channel so the checks below start from a closed state, whatever initialize
        // did.
        channel.closeDevice();
        // Discovery maps each device path to its vendor and product ids as four-digit hex, joined
        // by a colon.
        assertEquals(Map.of(Host.READER, "0B00:0081"), channel.startDiscovery(context));
        List<String> events = new ArrayList<>();
        CommunicationCallBack callback = new CommunicationCallBack() {
            public void onSendOK() { events.add("sent"); }
            public void onReceive(byte[] data) { events.add("answer " + data.length); }
            public void onError(int code, String message) { events.add("error " + code); }
        };
        // Exchanging data before any device is open is refused with -1.
        assertEquals(-1, channel.exchangeData(List.of((byte) 1), 1000, callback));
        assertEquals(0, channel.openDevice(Host.READER));
        // Cancelling while no exchange is running still returns 0.
        assertEquals(0, channel.cancelExchange());
        channel.closeDevice();
        assertEquals(0, channel.openDevice(Host.READER, callback));
        assertTrue(channel.isConnected());
        assertEquals(0, channel.exchangeData(List.of((byte) 0xFF, (byte) 0x04), 1000, callback));
        // The two bytes reach the reader unchanged, as FF04.
        assertEquals("FF04", Host.sent());
        channel.cancelExchange();
        // The cancel is expected to send the single byte 16 to the reader.
        assertEquals("16", Host.sent());
        channel.onError(UsbManager_HID.FRAME_DATA_LENGTH_ERROR);
        Host.detachReader(reader);
        // Each "answer 2" is the reader's two-byte success status. The -10 error comes last, from
        // the detach broadcast sent by Host.detachReader.
        assertEquals(List.of("answer 2", "sent", "answer 2", "error 12", "error -6", "error -10"), events);
        // After the unplug, the channel must report that it is not connected.
        assertFalse(channel.isConnected());
    }

    @Test
    public void displayCommandsReachTheReader() {
        DisplayControl display = manager.getDisplayControl();
        display.enableBackLight(true, listener);
        assertEquals("FF04000300", Host.sent());
        display.clearDisplay(listener);
        assertEquals("FF04000000", Host.sent());
        display.writeText(1, 2, EMVL1, "48656C6C6F", listener);
        // The text bytes end the frame, followed by a trailing 00.
        assertEquals("FF05000007020148656C6C6F00", Host.sent());
        assertEquals(ResponseCode.Completed, response().get(Parameter.ResponseCode));

        // A null first argument is refused with InvalidParameters. The last frame is still the
        // earlier writeText, which shows that nothing was sent.
        display.writeText(null, 2, EMVL1, "48", listener);
        assertEquals(ResponseCode.Error, response().get(Parameter.ResponseCode));
        assertEquals(ErrorCode.InvalidParameters, response().get(Parameter.ErrorCode));
        assertEquals("FF05000007020148656C6C6F00", Host.sent());
    }

    @Test
    public void keypadPromptsReachTheReaderAndKeyedCardDataComesBack() {
        KeyPadControl keypad = manager.getKeypadControl();
        keypad.promptPinTDESBlockWithEncryptedPAN(English, "01", "0A", "1111", null, false, 30,
                listener);
        // The frame is compared byte for byte: the zero run sits between the prompt fields and
        // "1111".
        assertEquals("FF0800081D656E010A" + ZEROS + "1111000" + "01E000000", Host.sent());
        // An empty second argument is refused with InvalidParameters before any frame is built.
        keypad.promptPinTDESBlockWithEncryptedPAN(English, "01", "", "1111", null, false, 30,
                listener);
        assertEquals(ErrorCode.InvalidParameters, response().get(Parameter.ErrorCode));
        keypad.promptPinMasterSessionKeyWithEncryptedPAN(English, "01", "FFFF", "1234", true, 30,
                listener);
        assertEquals("FF0800091C656E01FFFF" + ZEROS + "123401001E00", Host.sent());

        keypad.collectKeyedCardData(listener);
        assertEquals("FF84010000", Host.sent());
        // The collect command itself is acknowledged as Completed.
        assertEquals(ResponseCode.Completed, response().get(Parameter.ResponseCode));
        int answered = responses.size();
        Host.idle();
        // Idling brings no new response, because the reader holds back the card data until
        // keyCardData is called.
        assertEquals(answered, responses.size());
        assertTrue(UsbManagerAPI.getInstance(context).keyCardData("4111111111111111", "12/28", "123"));
        // The reader answers with the card number, expiry and CVV joined by '=', and this text
        // comes back as the ResponseData.
        assertEquals("4111111111111111=12/28=123", response().get(Parameter.ResponseData));
    }
}
