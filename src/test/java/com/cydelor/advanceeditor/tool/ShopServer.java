package com.cydelor.advanceeditor.tool;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Serves stubs/server by path on this machine and points the shop's base URL setting at it. */
public class ShopServer {

    public static HttpServer start(Context context) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File("stubs/server", exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
        context.getSharedPreferences("shop_server", Context.MODE_PRIVATE).edit()
                .putString("base_url", "http://localhost:" + server.getAddress().getPort() + "/").commit();
        return server;
    }
}
