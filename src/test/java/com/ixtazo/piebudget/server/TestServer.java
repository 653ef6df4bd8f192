package com.ixtazo.piebudget.server;

import java.io.IOException;
import java.net.URI;

/**
 * The replacement server the tests talk to, started once on the free port that the build put in
 * the app's piebudget.baseUrl setting.
 */
public final class TestServer {
    private static ReplacementServer server;

    public static synchronized ReplacementServer get() throws IOException {
        if (server == null) {
            server = new ReplacementServer(URI.create(System.getProperty("piebudget.baseUrl")).getPort());
        }
        return server;
    }
}
