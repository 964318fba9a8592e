/*
 * Stand-in for the account and payment server of the SDK (api., apib., test., testb. and pay. of the
 * run config's domain) and for the plugin framework's login / order server. Not the real service: a
 * local HTTPS server (JDK com.sun.net.httpserver) on port 443 of the loopback address -Dstandin.ip
 * (127.0.0.1 unless set) that the tests and the start launcher run in-process. The JVM reaches it through -Djdk.net.hosts.file and trusts its build-time
 * keytool certificate through -Djavax.net.ssl.trustStore (see pom.xml, property standin.argLine).
 *
 * It opens the request envelope the way com.garnetix.network.NetworkUtil builds it: form field "a",
 * base64 (MIME), AES/CBC/PKCS5Padding keyed by SHA-256 of the app key with the IV in front, the outer
 * JSON {"sign","data"}, sign = SHA-256 hex of data + app key, data = URL-encoded inner JSON. Answers
 * always come with HTTP 200 and are computed by ServerState. /download/<name> serves the file of an update's
 * download_url (ServerState.download).
 */
package com.garnetix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static StandInServer running;

    private final String appKey;
    private final ServerState state;
    private final HttpsServer server;

    private StandInServer(String appKey) throws Exception {
        this.appKey = appKey;
        this.state = new ServerState(appKey);
        String storeFile = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(storeFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in once per class loader; appKey is the run config's appKey (the sign key). */
    public static synchronized StandInServer start(String appKey) throws Exception {
        if (running == null) {
            running = new StandInServer(appKey);
        }
        return running;
    }

    public ServerState state() {
        return state;
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = formFields(exchange);
            String type = "application/json; charset=utf-8";
            String answer;
            if (path.startsWith("/download/")) {
                type = "application/vnd.android.package-archive";
                answer = ServerState.download(path);
            } else if (path.equals("/mobile/pay/select")) {
                type = "text/html; charset=utf-8";
                answer = state.payPage(form.get("sid"));
            } else if (path.startsWith("/framework/")) {
                answer = state.framework(path, form).toString();
            } else {
                answer = api(path, form).toString();
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private JSONObject api(String path, Map<String, String> form) throws Exception {
        Map<String, String> params;
        try {
            JSONObject outer = new JSONObject(new String(decrypt(form.get("a")), StandardCharsets.UTF_8));
            String data = outer.getString("data");
            if (!MessageDigest.isEqual(sha256Hex(data + appKey).getBytes(StandardCharsets.UTF_8),
                    outer.optString("sign").getBytes(StandardCharsets.UTF_8))) {
                return ServerState.error(-8);
            }
            params = toMap(new JSONObject(URLDecoder.decode(data, "UTF-8")));
        } catch (Exception e) {
            return ServerState.error(-17);
        }
        try {
            return state.api(path, params);
        } catch (Exception e) {
            return ServerState.error(-5);
        }
    }

    private byte[] decrypt(String a) throws Exception {
        byte[] packed = Base64.getMimeDecoder().decode(a);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sha256(appKey), "AES"),
                new IvParameterSpec(Arrays.copyOf(packed, 16)));
        return cipher.doFinal(packed, 16, packed.length - 16);
    }

    private static Map<String, String> formFields(HttpExchange exchange) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> fields = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.isNull(key) ? null : json.optString(key));
        }
        return map;
    }

    static byte[] sha256(String in) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(in.getBytes(StandardCharsets.UTF_8));
    }

    static String sha256Hex(String in) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256(in)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
