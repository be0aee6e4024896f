/*
 * Drives the reader's keypad for PIN prompts and keyed card entry. Every method returns nothing
 * and reports its outcome to the DeviceResponseHandler it is given.
 */
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;

/**
 * The reader's keypad: PIN prompts and keyed card entry.
 */
public abstract class KeyPadControl {
    /**
     * Boolean and Integer arguments are boxed here and in the next prompt, so null can be passed;
     * what null means is up to each implementation.
     */
    public abstract void promptPinTDESBlockWithEncryptedPAN(LanguageCode languageCode,
            String pinBlockFormat, String keyLocator, String last4Digits, String iccData,
            Boolean promptLastEntryDigitClear, Integer interdigitTimeInSeconds,
            DeviceResponseHandler listener);

    public abstract void promptPinMasterSessionKeyWithEncryptedPAN(LanguageCode language,
            String pinBlockFormat, String pinKSN, String primaryAccountNumberEncrypted,
            Boolean isClear, Integer interdigitTimeout, DeviceResponseHandler listener);

    public abstract void collectKeyedCardData(DeviceResponseHandler listener);
}
