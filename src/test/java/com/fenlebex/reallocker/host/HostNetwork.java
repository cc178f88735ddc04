/*
 * Installs, once per class loader, a URL stream handler factory: https URLs on ThemeServer.HOST
 * are answered from ThemeServer.serve, other https hosts fail with IOException, and other
 * protocols get a null handler, so the JDK's default handlers serve them.
 */
package com.fenlebex.reallocker.host;

import example.themes.ThemeServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;

/**
 * Host part: the network as the app sees it here. https addresses on the theme host are answered
 * by the in-process theme server; every other https address fails as with no connection.
 */
public class HostNetwork {

    private static boolean installed;

    public static synchronized void install() {
        if (installed) return;
        installed = true;
        try {
            // The JDK allows one factory per JVM and throws an Error on a second setting, e.g.
            // from this class loaded in another sandbox; the catch below swallows it and the
            // earlier factory stays in force.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!ThemeServer.HOST.equals(url.getHost()))
                        throw new IOException("No network: " + url);
                    return new URLConnection(url) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public InputStream getInputStream() throws IOException {
                            ByteArrayOutputStream body = new ByteArrayOutputStream();
                            // serve gets an empty header map, and any status but 200 becomes an
                            // IOException; the request is served anew on each getInputStream call.
                            if (ThemeServer.serve(url.toString(), new HashMap<String, String>(), body) != 200)
                                throw new IOException("Not found: " + url);
                            return new ByteArrayInputStream(body.toByteArray());
                        }
                    };
                }
            } : null);
        } catch (Error alreadySetByAnotherSandbox) {
        }
    }
}
