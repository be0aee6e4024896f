/*
 * Drives the card reader through its DeviceManager and loads the gateway's configuration and
 * firmware onto it. setDeviceType picks the manager, and select and
 * registerConnectionStatusUpdates store the reader and handler that initialize passes on, so those
 * calls come first. Setup and firmware update fetch a version from the gateway, but only while a
 * reader is connected. They then send hex data through sendFrames, one 128-byte command at a time.
 * Only on success do they write the version into a record file named for the reader. The check
 * methods compare the gateway's version with that record; firmware is first downloaded to a file
 * and size-checked.
 */
package com.alnolix.mpos.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alnolix.mpos.sdk.callbacks.CheckDeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.CheckFirmwareUpdateCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupWithProgressCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateFirmwareCallback;
import com.alnolix.mpos.sdk.constants.FirmwareUpdateAction;
import com.alnolix.mpos.sdk.constants.ResponseCodes;
import com.alnolix.mpos.sdk.data.FirmwareInfo;
import com.alnolix.mpos.sdk.utils.NativeDelegate;
import com.google.gson.JsonObject;
import com.landicorp.emv.comm.api.UsbManager_HID;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.emvreaders.MOBY8500DeviceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.IntConsumer;

/**
 * The card reader: finds it, connects to it through its device manager, and loads the gateway's
 * configuration and firmware onto it. What was loaded is recorded under the database folder.
 */
public final class PaymentDevice {
    /** Bytes of configuration or firmware in one frame to the reader. */
    private static final int FRAME = 128;

    private final Ingenico ingenico;
    /**
     * Null until setDeviceType; package-visible because Payment reaches the reader's keypad
     * through it.
     */
    DeviceManager manager;
    /**
     * The selected reader; its identifier names the record files, so setup and firmware records
     * need select first.
     */
    private Device device;
    private DeviceStatusHandler statusHandler;

    PaymentDevice(Ingenico ingenico) {
        this.ingenico = ingenico;
    }

    public void setDeviceType(DeviceType deviceType) {
        // MOBY8500 is the only type.
        manager = MOBY8500DeviceManager.getInstance();
    }

    /**
     * Reports each attached USB reader, then completes once timeout ms have passed.
     */
    public void search(Context context, boolean includeUsb, long timeout,
                       SearchListener listener) {
        if (includeUsb) {
            // Discovery here is synchronous: each USB map entry's key and value go into a Device
            // as given.
            for (Map.Entry<String, String> found
                    : UsbManager_HID.getInstance(context).startDiscovery(context).entrySet()) {
                listener.onDeviceDiscovered(new Device(DeviceType.MOBY8500,
                        CommunicationType.Usb, found.getKey(), found.getValue()));
            }
        }
        // Completion is posted on the main looper after timeout ms, whether or not anything was
        // found; with includeUsb false it is the only thing reported.
        new Handler(Looper.getMainLooper()).postDelayed(listener::onDiscoveryComplete, timeout);
    }

    public void select(Device device) {
        this.device = device;
    }

    public void registerConnectionStatusUpdates(DeviceStatusHandler statusHandler) {
        this.statusHandler = statusHandler;
    }

    public void initialize(Context context) {
        // Both setDeviceType and select must have run; otherwise only a registered handler hears
        // of it, and with none nothing is reported.
        if (manager != null && device != null) {
            manager.initialize(context, device, statusHandler);
        } else if (statusHandler != null) {
            statusHandler.onError("No reader is selected");
        }
    }

    public CommunicationType getActiveCommunicationType() {
        // Null stands for not connected here, in readerCall and in Payment.
        return manager == null ? null : manager.getActiveCommunicationType();
    }

    public void requestPairing(AudioJackPairingListenerWithDevice listener) {
        manager.requestPairing(listener);
    }

    public void confirmPairing(boolean confirmed) {
        // Only an audio-jack reader pairs, and there is none: nothing to confirm.
    }

    public void checkDeviceSetup(CheckDeviceSetupCallback callback) {
        try {
            String version = readerCall("/configuration").get("version").getAsString();
            // Setup is required when the gateway's version differs from the recorded one,
            // including when no record exists; gateway "7" with no record gives true.
            callback.done(ResponseCodes.SUCCESS, !version.equals(readRecord("configuration")));
        } catch (Ingenico.Failure failure) {
            callback.done(failure.code, null);
        }
    }

    public void setup(DeviceSetupWithProgressCallback callback) {
        try {
            JsonObject configuration = readerCall("/configuration");
            // The whole configuration "data" hex string is framed from frame 0, and setupProgress
            // gets frames sent out of the total.
            sendFrames(Command.LoadConfiguration, "FF0C0000",
                    configuration.get("data").getAsString(), 0, callback::setupProgress,
                    responseCode -> {
                        // The record is written only on success, so an interrupted setup still
                        // reads as required on the next check.
                        if (responseCode == ResponseCodes.SUCCESS) {
                            writeRecord("configuration",
                                    configuration.get("version").getAsString());
                        }
                        callback.done(responseCode);
                    });
        } catch (Ingenico.Failure failure) {
            // Failures before any frame is sent, such as no reader or a gateway error, end here;
            // reader errors end in the lambda.
            callback.done(failure.code);
        }
    }

    public void checkFirmwareUpdate(CheckFirmwareUpdateCallback callback) {
        try {
            String version = readerCall("/firmware").get("version").getAsString();
            // A missing record never equals the version, so it gives Required; FirmwareInfo
            // carries the gateway's version.
            callback.done(ResponseCodes.SUCCESS, version.equals(readRecord("firmware"))
                    ? FirmwareUpdateAction.None : FirmwareUpdateAction.Required,
                    new FirmwareInfo(version));
        } catch (Ingenico.Failure failure) {
            callback.done(failure.code, null, null);
        }
    }

    /**
     * Downloads the gateway's firmware into the firmwares folder, checks its size, sends it to
     * the reader and removes the file.
     */
    public void updateFirmware(UpdateFirmwareCallback callback) {
        NativeDelegate files = ingenico.nativeDelegate;
        try {
            String version = readerCall("/firmware").get("version").getAsString();
            // The image file is named after the gateway's version, under the delegate's firmwares
            // folder.
            File file = new File(files.getFirmwaresPath(), version + ".bin");
            file.getParentFile().mkdirs();
            HttpURLConnection connection = ingenico.open("/firmware/image", null);
            // This is -1 when the gateway gives no length, and downloadProgress then gets -1 as
            // the total.
            long size = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                long downloaded = 0;
                // Copies chunks until read returns no more bytes, reporting the running byte count
                // after each one.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    callback.downloadProgress(downloaded, size);
                }
            }
            // The downloaded file must be exactly the announced length; equals is false for any
            // other value, null included, and the file is then deleted.
            if (!Long.valueOf(size).equals(files.fileSize(file.getPath()))) {
                files.deleteFile(file.getPath());
                throw new Ingenico.Failure(ResponseCodes.DOWNLOAD_FAILED);
            }
            StringBuilder image = new StringBuilder();
            // Each byte becomes two uppercase hex digits, negatives as unsigned, so bytes 0x0A,
            // 0xFF, 0x01 give "0AFF01", the form sendFrames splits.
            for (byte b : Files.readAllBytes(file.toPath())) {
                image.append(String.format("%02X", b));
            }
            sendFrames(Command.UpdateFirmware, "FF0D0000", image.toString(), 0,
                    callback::updateProgress, responseCode -> {
                        // The image file is deleted after the last frame or a reader error alike,
                        // before the result is reported.
                        files.deleteFile(file.getPath());
                        if (responseCode == ResponseCodes.SUCCESS) {
                            writeRecord("firmware", version);
                        }
                        callback.done(responseCode);
                    });
        } catch (Ingenico.Failure failure) {
            callback.done(failure.code);
        } catch (IOException e) {
            // A read or write error during the download or while loading the file reports
            // DOWNLOAD_FAILED.
            callback.done(ResponseCodes.DOWNLOAD_FAILED);
        }
    }

    private JsonObject readerCall(String path) throws Ingenico.Failure {
        // Only the reader's link is checked here; the gateway call itself sends a null body.
        if (getActiveCommunicationType() == null) {
            throw new Ingenico.Failure(ResponseCodes.READER_NOT_CONNECTED);
        }
        return ingenico.call(path, null);
    }

    /**
     * Sends hex data to the reader frame by frame, each once the reader has answered the last.
     */
    private void sendFrames(Command command, String header, String data, int sent,
                            BiConsumer<Integer, Integer> progress, IntConsumer done) {
        // Ceiling of the hex length over 256 characters, since each byte is two hex digits. 600
        // characters (300 bytes) give (600+255)/256 = 3 frames of 128, 128 and 44 bytes. Empty
        // data gives 0 frames and succeeds with no command sent.
        int frames = (data.length() + 2 * FRAME - 1) / (2 * FRAME);
        if (sent == frames) {
            done.accept(ResponseCodes.SUCCESS);
            return;
        }
        // The last frame is cut short at the end of the data, so it can be smaller than FRAME.
        String frame = data.substring(2 * FRAME * sent,
                Math.min(data.length(), 2 * FRAME * (sent + 1)));
        // Each command is the fixed header, the frame's byte count as two hex digits, then the
        // frame; 44 bytes gives "2C", and 128 gives "80", which still fits.
        manager.sendCommand(command, header + String.format("%02X", frame.length() / 2) + frame,
                response -> {
                    // Any answer other than Completed stops the chain with READER_ERROR, and the
                    // remaining frames are never sent.
                    if (response.get(Parameter.ResponseCode) != ResponseCode.Completed) {
                        done.accept(ResponseCodes.READER_ERROR);
                        return;
                    }
                    progress.accept(sent + 1, frames);
                    // The next frame goes out only from the previous frame's response, so frames
                    // never overlap and progress counts upward one by one.
                    sendFrames(command, header, data, sent + 1, progress, done);
                });
    }

    private File record(String kind) {
        // Gives one file per kind and reader, named kind, a dash, then the reader's identifier,
        // under the delegate's database path.
        return new File(ingenico.nativeDelegate.getDatabasePath(),
                kind + "-" + device.getIdentifier());
    }

    private String readRecord(String kind) {
        try {
            return new String(Files.readAllBytes(record(kind).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private void writeRecord(String kind, String version) {
        try {
            Files.write(record(kind).toPath(), version.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Rethrown unchecked because it runs inside the IntConsumer completion lambdas, which
            // cannot throw IOException.
            throw new UncheckedIOException(e);
        }
    }
}
