package com.alnolix.mpos.sdk.constants;

/**
 * The response codes the SDK gives its callbacks. Zero is success; the gateway's refusals keep
 * their HTTP status.
 */
public final class ResponseCodes {
    /**
     * Codes 1 to 5 come from the SDK itself. Any other non-zero code is the HTTP status the
     * gateway answered with, whether or not it is listed here.
     */
    public static final int SUCCESS = 0;
    /** initialize was not called, or release was called since. */
    public static final int NOT_INITIALIZED = 1;
    /** The gateway could not be reached or answered nothing readable. */
    public static final int GATEWAY_UNREACHABLE = 2;
    /** No reader is connected. */
    public static final int READER_NOT_CONNECTED = 3;
    /** The reader failed, was cancelled or gave no card data. */
    public static final int READER_ERROR = 4;
    /** The firmware file is not the size the gateway gave. */
    public static final int DOWNLOAD_FAILED = 5;
    /** Wrong API key, user name or password. */
    public static final int LOGIN_REFUSED = 401;
    /** No session: not logged in, or logged off. */
    public static final int NO_SESSION = 403;
    /** The gateway holds no transaction with that id. */
    public static final int UNKNOWN_TRANSACTION = 404;
    /** The transaction was voided already. */
    public static final int ALREADY_VOIDED = 409;

    private ResponseCodes() {
    }
}
