package com.evrirex.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.options.TestOption;
import com.evrirex.parser.CommandLineParser;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TVCookieHandlerTest {

    @Test
    void sendsBackTheCookieTheServerSet() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The first page sets a cookie; every page echoes the Cookie header it was sent.
            if (exchange.getRequestURI().getPath().equals("/login.html")) {
                exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] body = ("<p>" + cookie + "</p>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        CookieHandler previous = CookieHandler.getDefault();
        try {
            String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
            CommandLineParser cl = new CommandLineParser(new TestOption());
            cl.processArgs(new String[] { "-url", base + "/login.html" });
            CookieHandler.setDefault(new TVCookieHandler(cl.getCookiePolicy(), cl.getCookies(), cl.getTheUrl()));

            FileUtils.getOldReader(new URL(cl.getTheUrl()), false, cl, null, true, null);
            TVReader reader = FileUtils.getOldReader(new URL(base + "/account/page.html"), true, cl, null, true, null);

            assertEquals("<p>session=abc</p>", new BufferedReader(reader.getReader()).readLine());
        } finally {
            CookieHandler.setDefault(previous);
            server.stop(0);
        }
    }
}
