/*
 * Commands sendCommand takes; ReaderResponseHandler echoes the sent one under Parameter.Command.
 */
package com.valnetia.roamreaderunifiedapi.constants;

/**
 * The reader commands.
 */
public enum Command {
    DisplayControl,
    DisplayText,
    KeyPadControl,
    CollectKeyedCardData,
    LoadConfiguration,
    UpdateFirmware
}
