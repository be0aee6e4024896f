package com.alnolix.mpos.sdk;

import android.content.Context;
import android.util.Log;

import com.alnolix.mpos.sdk.constants.ResponseCodes;
import com.alnolix.mpos.sdk.utils.NativeDelegate;
import com.alnolix.mpos.sdk.utils.NativeDelegateImpl;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's entry: points it at a payment gateway and gives the device, payment and user parts.
 * The gateway takes JSON over HTTP POST, with the API key, client version and session in headers.
 */
public final class Ingenico {

    /**
     * One Gson serves the whole SDK. Payment, PaymentDevice and User build and read their gateway
     * bodies with it.
     */
    static final Gson GSON = new Gson();
    private static final String TAG = "Ingenico";
    /**
     * Created on the first getInstance. That method is synchronized, so two threads can never
     * create two instances.
     */
    private static Ingenico instance;

    private final Payment payment = new Payment(this);
    private final User user = new User(this);
    /**
     * Not final, because release replaces it with a fresh PaymentDevice that has no manager and no
     * selected reader.
     */
    private PaymentDevice device = new PaymentDevice(this);
    private String apiUrl;
    private String apiKey;
    private String clientVersion;
    private boolean logging;
    /**
     * Package-private: PaymentDevice reads its folders through it, and Payment takes transaction
     * ids from it.
     */
    NativeDelegate nativeDelegate;
    /**
     * Set by User.login and cleared by User.logOff. While it is null, no X-Session header is sent.
     */
    String session;

    /**
     * A call that did not succeed, with its response code.
     */
    static final class Failure extends Exception {
        final int code;

        Failure(int code) {
            this.code = code;
        }
    }

    public static synchronized Ingenico getInstance() {
        if (instance == null) {
            instance = new Ingenico();
        }
        return instance;
    }

    public void initialize(Context context, String apiUrl, String apiKey, String clientVersion) {
        // getDatabasePath only names a file, so the folder that holds it is created here before
        // the delegate uses it.
        File databases = context.getDatabasePath("mpos").getParentFile();
        databases.mkdirs();
        nativeDelegate = new NativeDelegateImpl(databases.getPath());
        this.apiUrl = apiUrl;
        this.apiKey = apiKey;
        this.clientVersion = clientVersion;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public String getVersion() {
        // Works before initialize, because it builds its own delegate with a null folder.
        return new NativeDelegateImpl(null).getApiVersion();
    }

    /**
     * Ends the session and forgets the gateway, its files and the device; calls after it fail
     * until the next initialize.
     */
    public void release() {
        // open checks only apiUrl, so clearing it is what makes later gateway calls fail with
        // NOT_INITIALIZED.
        apiUrl = null;
        nativeDelegate = null;
        session = null;
        device = new PaymentDevice(this);
    }

    public PaymentDevice device() {
        return device;
    }

    public Payment payment() {
        return payment;
    }

    public User user() {
        return user;
    }

    /**
     * Sends body to the gateway at path.
     *
     * @return the connection, its answer not yet read
     */
    HttpURLConnection open(String path, Object body) throws Failure {
        if (apiUrl == null) {
            throw new Failure(ResponseCodes.NOT_INITIALIZED);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + path).openConnection();
            // setDoOutput makes this request a POST. A null body is written as the JSON literal
            // null.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Api-Key", apiKey);
            connection.setRequestProperty("X-Client-Version", clientVersion);
            if (session != null) {
                connection.setRequestProperty("X-Session", session);
            }
            try (Writer writer = new OutputStreamWriter(connection.getOutputStream(),
                    StandardCharsets.UTF_8)) {
                GSON.toJson(body, writer);
            }
            // Reading the status sends the request and waits for the answer.
            int status = connection.getResponseCode();
            if (logging) {
                Log.d(TAG, path + ": " + status);
            }
            // Any status but 200, including other 2xx, becomes a Failure that carries the HTTP
            // status itself, such as 401 or 404.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Failure(status);
            }
            return connection;
        } catch (IOException e) {
            throw new Failure(ResponseCodes.GATEWAY_UNREACHABLE);
        }
    }

    /**
     * @return the gateway's JSON answer
     */
    JsonObject call(String path, Object body) throws Failure {
        // The answer stream is read as UTF-8 and is closed together with the reader.
        try (Reader reader = new InputStreamReader(open(path, body).getInputStream(),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new Failure(ResponseCodes.GATEWAY_UNREACHABLE);
        }
    }

    /**
     * @return 0, or the code of the failure
     */
    int send(String path, Object body) {
        try {
            call(path, body);
            return ResponseCodes.SUCCESS;
        } catch (Failure failure) {
            return failure.code;
        }
    }
}
