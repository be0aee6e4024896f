package gateway;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the payment gateway the SDK talks to: an HTTP server on 127.0.0.1, JSON over POST.
 * It accepts one API key and one account, checks the key and the session on every call, approves
 * every sale for the amount sent, keeps the transactions in memory, voids a sale once, and serves
 * a reader configuration and a firmware image with their versions. Refusals are HTTP statuses:
 * 401 key or login, 403 session, 404 unknown transaction, 409 voided already.
 */
public final class PaymentGateway {
    private final HttpServer server;
    private final String apiKey;
    private final String username;
    private final String password;
    private final JsonObject configuration = new JsonObject();
    private final JsonObject firmware = new JsonObject();
    private final byte[] firmwareImage;
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, JsonObject> transactions = new HashMap<>();

    public PaymentGateway(String apiKey, String username, String password,
                          String configurationVersion, byte[] configurationData,
                          String firmwareVersion, byte[] firmwareImage) throws IOException {
        this.apiKey = apiKey;
        this.username = username;
        this.password = password;
        configuration.addProperty("version", configurationVersion);
        StringBuilder data = new StringBuilder();
        for (byte b : configurationData) {
            data.append(String.format("%02X", b));
        }
        configuration.addProperty("data", data.toString());
        firmware.addProperty("version", firmwareVersion);
        this.firmwareImage = firmwareImage;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * @return the transaction as kept, or null
     */
    public synchronized JsonObject getTransaction(String transactionId) {
        return transactions.get(transactionId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonElement request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        JsonObject body = request.isJsonObject() ? request.getAsJsonObject() : new JsonObject();
        Object answer;
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("X-Api-Key"))) {
            answer = 401;
        } else if (path.equals("/login")) {
            answer = login(body);
        } else if (!sessions.contains(exchange.getRequestHeaders().getFirst("X-Session"))) {
            answer = 403;
        } else {
            answer = answer(path, body, exchange.getRequestHeaders().getFirst("X-Session"));
        }
        byte[] reply = answer instanceof byte[] ? (byte[]) answer
                : answer instanceof Integer ? new byte[0]
                : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer instanceof Integer ? (Integer) answer : 200,
                reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private Object login(JsonObject credentials) {
        if (!username.equals(string(credentials, "username"))
                || !password.equals(string(credentials, "password"))) {
            return 401;
        }
        JsonObject session = new JsonObject();
        session.addProperty("session", UUID.randomUUID().toString());
        sessions.add(session.get("session").getAsString());
        return session;
    }

    private Object answer(String path, JsonObject body, String session) {
        switch (path) {
            case "/logoff":
                sessions.remove(session);
                return new JsonObject();
            case "/sale":
                return sale(body);
            case "/configuration":
                return configuration;
            case "/firmware":
                return firmware;
            case "/firmware/image":
                return firmwareImage;
        }
        JsonObject transaction = transactions.get(string(body, "transactionId"));
        if (transaction == null) {
            return 404;
        }
        switch (path) {
            case "/void":
                return voidSale(transaction);
            case "/update":
                transaction.add("completed", body.get("completed"));
                transaction.add("transactionNotes", body.get("transactionNotes"));
                return new JsonObject();
            case "/signature":
                transaction.add("signature", body.get("image"));
                return new JsonObject();
            case "/detail":
                return transaction;
        }
        return 404;
    }

    private JsonObject sale(JsonObject sale) {
        JsonObject card = sale.getAsJsonObject("card");
        String number = string(card, "cardNumber");
        JsonObject transaction = record(sale.getAsJsonObject("amount").get("total").getAsInt(),
                string(sale, "customReference"), string(card, "posEntryMode"),
                string(sale, "cardVerificationMethod"),
                "************" + number.substring(number.length() - 4));
        transaction.add("clientTransactionId", sale.get("clientTransactionId"));
        transaction.add("products", sale.get("products"));
        transaction.add("completed", sale.get("completed"));
        return transaction;
    }

    private Object voidSale(JsonObject sale) {
        if (sale.has("voided")) {
            return 409;
        }
        sale.addProperty("voided", true);
        JsonObject transaction = record(sale.get("approvedAmount").getAsInt(),
                string(sale, "customReference"), string(sale, "posEntryMode"),
                string(sale, "cardVerificationMethod"), string(sale, "redactedCardNumber"));
        transaction.add("voidOf", sale.get("transactionId"));
        return transaction;
    }

    private JsonObject record(int amount, String customReference, String posEntryMode,
                              String cardVerificationMethod, String redactedCardNumber) {
        JsonObject transaction = new JsonObject();
        String id = String.valueOf(transactions.size() + 1);
        transaction.addProperty("responseCode", 0);
        transaction.addProperty("transactionId", id);
        transaction.addProperty("transactionGUID", UUID.randomUUID().toString());
        transaction.addProperty("transactionResponseCode", "Approved");
        transaction.addProperty("approvedAmount", amount);
        transaction.addProperty("authorizedAmount", amount);
        transaction.addProperty("authCode", String.format("%06d", transactions.size() + 1));
        transaction.addProperty("customReference", customReference);
        transaction.addProperty("posEntryMode", posEntryMode);
        transaction.addProperty("cardVerificationMethod", cardVerificationMethod);
        transaction.addProperty("redactedCardNumber", redactedCardNumber);
        transactions.put(id, transaction);
        return transaction;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
