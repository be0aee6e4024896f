/*
 * Gives reader managers that have a keypad and a display their DisplayControl and KeyPadControl.
 * Each control is an inner class bound to the manager, and the manager passes itself in as the
 * LandiReader. Every call takes the same path: build a hex command string, wrap the caller's
 * listener in a ReaderResponseHandler, and send a ReaderCommand with the manager's mTimeout and
 * shouldSetupConnection(). When arguments are rejected, nothing is sent and an error map is posted
 * to the listener on the UI thread instead. The PIN prompts also record the PIN type and set the
 * manager's canCallCancelWait flag.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.text.TextUtils;

import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import java.util.EnumMap;

/**
 * This class is extended by Bluetooth devices which have KeyPadControl and DisplaControl.
 */
abstract class BaseBluetoothDeviceManagerWithKeypadAndDisplay extends BaseDeviceManager {

    /**
     * Built on the first call and kept in mDisplayControl, so every later call returns the same
     * control object.
     */
    @Override
    public DisplayControl getDisplayControl () {
        if (mDisplayControl == null) {
            mDisplayControl = new BaseDisplayControl(this);
        }

        return mDisplayControl;
    }

    /**
     * Same lazy pattern as the display: created once, stored in mKeyPadControl and reused
     * afterwards.
     */
    @Override
    public KeyPadControl getKeypadControl () {
        if (mKeyPadControl == null) {
            mKeyPadControl = new BaseKeypadControl(this);
        }

        return mKeyPadControl;
    }

    //Common code which operates on display, common among Bluetooth devices.
    protected class BaseDisplayControl implements DisplayControl {
        /**
         * The reader that every command from this control is sent to; the outer manager passes
         * itself here.
         */
        private LandiReader reader;

        public BaseDisplayControl(LandiReader reader) {
            this.reader = reader;
        }
        @Override
        public void enableBackLight(boolean enable, DeviceResponseHandler listener) {
            // Every command reports through a ReaderResponseHandler around the caller's listener.
            ReaderResponseHandler handler = new ReaderResponseHandler(listener);
            String commandData;

            if (enable) {
                commandData = "FF04000300"; //Light ON
            }
            else {
                commandData = "FF04000200"; //Light OFF
            }
            new ReaderCommand(Command.DisplayControl, commandData, mTimeout).send(shouldSetupConnection(), reader, handler);
        }
        @Override
        public void clearDisplay(DeviceResponseHandler listener) {
            String commandData;
            ReaderResponseHandler handler = new ReaderResponseHandler(listener);

            commandData = "FF04000000"; //Clear the Display
            new ReaderCommand(Command.DisplayControl, commandData, mTimeout).send(shouldSetupConnection(), reader, handler);
        }
        @Override
        public void writeText(Integer row, Integer column, DisplayTextCharset charset, String text, DeviceResponseHandler listener) {
            ReaderResponseHandler handler = new ReaderResponseHandler(listener);

            // With no position or charset given, nothing is sent to the reader and the listener
            // gets InvalidParameters instead.
            if (!(row == null || column == null || charset == null)) {
                StringBuilder commandData = new StringBuilder();
                // Frame layout: FF0500 header, then a charset byte (only for EMVL1 or EMVL2), a
                // length byte, PosX, PosY, the text bytes and a closing 00.
                commandData.append("FF0500");

                if (charset == DisplayTextCharset.EMVL1) {
                    commandData.append("00");
                }
                else if (charset == DisplayTextCharset.EMVL2) {
                    commandData.append("01");
                }

                // The text is hex with two characters per byte, and the length also counts the two
                // position bytes: text "0102030405" (10 characters, 5 bytes) gives 5 + 2 = 7,
                // written "07".
                commandData.append(String.format("%02X", text.length()/2 + 2)); //Data Length
                // Column goes first as PosX and row second as PosY, so column 3, row 1 gives
                // "0301".
                commandData.append(String.format("%02X%02X", column,row)); //PosX, PosY
                commandData.append(text); //Data

                commandData.append("00"); //Start Display

                new ReaderCommand(Command.DisplayText, commandData.toString(), mTimeout).send(shouldSetupConnection(), reader, handler);
            }
            else {
                EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
                response.put(Parameter.Command, Command.DisplayControl);
                response.put(Parameter.ResponseCode, ResponseCode.Error);
                response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
                postResponseOnUiThread(listener, response);
            }
        }
    }

    //Common code which operates on KeyPad, common among Bluetooth devices.
    protected class BaseKeypadControl extends KeyPadControl {
        private final LandiReader reader;

        BaseKeypadControl(LandiReader landiReader) {
            this.reader = landiReader;
        }

        @Override
        public void promptPinTDESBlockWithEncryptedPAN(LanguageCode languageCode, String pinBlockFormat, String keyLocator, String last4Digits, String iccData, Boolean promptLastEntryDigitClear, Integer interdigitTimeInSeconds, DeviceResponseHandler listener) {
            // The timeout is later written with %04X as two bytes, so 65535 (FFFF) is the largest
            // value it can hold. Larger values, or an empty format, key locator or last-four
            // string, are rejected before anything is sent.
            if (interdigitTimeInSeconds > 65535 ||
                    TextUtils.isEmpty(pinBlockFormat) ||
                    TextUtils.isEmpty(pinBlockFormat) ||
                    TextUtils.isEmpty(keyLocator) ||
                    TextUtils.isEmpty(last4Digits)) {

                EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
                response.put(Parameter.Command, Command.KeyPadControl);
                response.put(Parameter.ResponseCode, ResponseCode.Error);
                response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
                postResponseOnUiThread(listener, response);
                return;
            }

            String commandData;
            StringBuilder preamble = new StringBuilder();
            preamble.append("FF080008");


            if (!TextUtils.isEmpty(iccData)) {
                // Payload order: language code, PIN block format, key locator, 18 zero bytes, last
                // four digits, a clear-flag byte (01 or 00), a two-byte timeout, the ICC data
                // length in bytes, then the ICC data. For example, a 30-second timeout gives
                // "001E", and ICC data "9F0206" gives the length "03".
                commandData = String.format("%s%s%s%s%s%02X%04X%02X%s",
                        languageCode.getISO639CodeInHex(),
                        pinBlockFormat,
                        keyLocator,
                        "000000000000000000000000000000000000",
                        last4Digits,
                        (promptLastEntryDigitClear ? 1 : 0),
                        interdigitTimeInSeconds,
                        iccData.length() / 2,
                        iccData);
            } else {
                // Without ICC data, the same fields end with a fixed "0000" instead of a length
                // byte and data.
                commandData = String.format("%s%s%s%s%s%02X%04X%s",
                        languageCode.getISO639CodeInHex(),
                        pinBlockFormat,
                        keyLocator,
                        "000000000000000000000000000000000000",
                        last4Digits,
                        (promptLastEntryDigitClear ? 1 : 0),
                        interdigitTimeInSeconds,

                        "0000");

            }

            // The length byte counts payload bytes, which is half the hex characters: a
            // 48-character payload gives "18".
            preamble.append(String.format("%02X", commandData.length() / 2));
            preamble.append(commandData);

            // The trailing 00 comes after the payload and is not counted in the length byte.
            preamble.append("00");

            ReaderResponseHandler handler = new ReaderResponseHandler(listener);
            // Records which PIN flow is pending and sets canCallCancelWait before the command is
            // sent.
            setPinType(PIN_TYPE.TDES_BLOCK_PIN);
            canCallCancelWait = true;
            new ReaderCommand(Command.KeyPadControl, preamble.toString(), mTimeout).send(shouldSetupConnection(), reader, handler);
        }

        /**
         * Uses the same frame as the TDES prompt but with subcommand 09, the KSN in place of the
         * key locator and the encrypted PAN in place of the last four digits. It has no ICC field
         * and no argument check.
         */
        @Override
        public void promptPinMasterSessionKeyWithEncryptedPAN(LanguageCode language, String pinBlockFormat, String pinKSN, String primaryAccountNumberEncrypted, Boolean isClear, Integer interdigitTimeout, DeviceResponseHandler listener) {
            String commandData;
            StringBuilder preamble = new StringBuilder();

            preamble.append("FF080009");

            commandData = String.format("%s%s%s%s%s%02X%04X",
                    language.getISO639CodeInHex(),
                    pinBlockFormat,
                    pinKSN,
                    "000000000000000000000000000000000000",
                    primaryAccountNumberEncrypted,
                    (isClear ? 1 : 0),
                    interdigitTimeout);

            preamble.append(String.format("%02X", commandData.length() / 2));
            preamble.append(commandData);
            preamble.append("00");

            ReaderResponseHandler handler = new ReaderResponseHandler(listener);
            setPinType(PIN_TYPE.MASTER_SESSION_PIN);
            new ReaderCommand(Command.KeyPadControl, preamble.toString(), mTimeout).send(shouldSetupConnection(), reader, handler);
            canCallCancelWait = true;
        }

        /**
         * The payload is empty, so the length byte is "00" and the full command is "FF84010000".
         * Unlike the other commands, no trailing 00 is added.
         */
        @Override
        public void collectKeyedCardData(DeviceResponseHandler listener) {

            String commandData;
            StringBuilder preamble = new StringBuilder();

            preamble.append("FF840100");
            commandData = "";

            preamble.append(String.format("%02X", commandData.length()/2));
            preamble.append(commandData);

            ReaderResponseHandler handler = new ReaderResponseHandler(listener);
            new ReaderCommand(Command.CollectKeyedCardData, preamble.toString(), mTimeout).send(shouldSetupConnection(), reader, handler);
        }
    }
}
