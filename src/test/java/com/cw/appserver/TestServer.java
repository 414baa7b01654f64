package com.cw.appserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Starts the app-server stand-in once per JVM on the port of -Dphoneclient.server (the pom sets it
 * to a free port), which Constants.URL reads, so the app's requests reach it.
 */
public final class TestServer {

    private static boolean started;

    private TestServer() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            AppServer.start(URI.create(System.getProperty("phoneclient.server")).getPort());
        } catch (BindException e) {
            // started already, by this class as loaded in another Robolectric sandbox
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    /** Replaces the server's "update.json", "mourning.json" or myConfig's "LOCAL_SERVER"; null or "" brings back the shipped one. */
    public static void set(String name, String json) throws IOException {
        start();
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("phoneclient.server") + "/admin/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json == null ? new byte[0] : json.getBytes(UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new IOException("admin " + name + ": HTTP " + c.getResponseCode());
        }
        c.disconnect();
    }
}
