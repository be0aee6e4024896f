package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.UsbManager_HID;
import com.valnetia.roamreaderunifiedapi.constants.Command;

import java.util.ArrayList;
import java.util.List;

/**
 * One reader command: its hex data as bytes, sent over the reader's channel; the first answer,
 * or the channel's error, goes to the command's ReaderResponseHandler.
 */
final class ReaderCommand implements CommunicationCallBack {
    private final Command command;
    private final List<Byte> data = new ArrayList<>();
    private final long timeout;
    private LandiReader reader;
    private ReaderResponseHandler handler;

    ReaderCommand(Command command, String hexData, long timeout) {
        this.command = command;
        this.timeout = timeout;
        // Two hex digits make one byte: "9000" gives 0x90, 0x00, and "FF" gives -1 after the cast.
        // An odd length or a non-hex digit throws here, before anything is sent.
        for (int i = 0; i < hexData.length(); i += 2) {
            data.add((byte) Integer.parseInt(hexData.substring(i, i + 2), 16));
        }
    }

    void send(boolean setupConnection, LandiReader reader, ReaderResponseHandler handler) {
        this.reader = reader;
        this.handler = handler;
        // Connects only when asked. A negative result skips the exchange.
        int ret = setupConnection ? reader.connect() : 0;
        if (ret >= 0) {
            ret = reader.getChannel().exchangeData(data, timeout, this);
        }
        // A failure is answered as null, so the listener still gets an Error response.
        if (ret < 0) {
            answer(null);
        }
    }

    @Override
    public void onSendOK() {
    }

    @Override
    public void onReceive(byte[] answer) {
        answer(answer);
    }

    /**
     * The channel keeps this callback after the command, so an unplug is passed on to the reader.
     */
    @Override
    public void onError(int code, String message) {
        if (code == UsbManager_HID.FRAME_USB_UNPLUG_ERROR) {
            reader.onError(code, message);
        }
        answer(null);
    }

    private void answer(byte[] answer) {
        // Cleared before the call, so only the first answer or the first error reaches the
        // handler.
        ReaderResponseHandler pending = handler;
        handler = null;
        if (pending != null) {
            pending.onAnswer(command, answer);
        }
    }
}
