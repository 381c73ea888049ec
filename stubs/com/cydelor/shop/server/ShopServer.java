/*
 * Stand-in for the app's server (sticker scenes, sticker lists and packages), which can't be had:
 * a small HTTP server on this machine serving the files under a folder by their path, a query as
 * one more path part ("/a/b?x=1" is the file "a/b/x=1"). In a file without an extension, JSON,
 * "{server}" stands for the server's own address. start() points the app's base-URL setting at it.
 */
package com.cydelor.shop.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ShopServer {
    private static String url;

    /** Serves root, once a process; returns the address and sets the setting "shop.server.url". */
    public static synchronized String start(final File root) throws IOException {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    URI uri = exchange.getRequestURI();
                    File file = new File(root, uri.getPath() + (uri.getQuery() == null ? "" : "/" + uri.getQuery()));
                    byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                    if (!file.getName().contains(".")) {
                        body = new String(body, StandardCharsets.UTF_8).replace("{server}", url).getBytes(StandardCharsets.UTF_8);
                    }
                    exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            });
            server.start();
        }
        System.setProperty("shop.server.url", url + "/");
        return url;
    }
}
