package com.evrirex.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.options.TestOption;
import com.evrirex.parser.CommandLineParser;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class FileUtilsTest {

    @Test
    void followsTheRedirectAndReadsTheCharset() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/start", exchange -> {
            exchange.getResponseHeaders().add("Location", "/page.html");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/page.html", exchange -> {
            byte[] body = "<p>caf\u00e9</p>".getBytes(StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
            CommandLineParser cl = new CommandLineParser(new TestOption());
            cl.processArgs(new String[] { "-url", base + "/start" });

            TVReader reader = FileUtils.getOldReader(new URL(cl.getTheUrl()), true, cl, null, true, null);

            assertEquals(base + "/page.html", reader.getUrl().toString());
            assertEquals(StandardCharsets.ISO_8859_1, reader.getCharset());
            assertEquals(StandardCharsets.ISO_8859_1, cl.getHttpCharset());
            assertEquals("<p>caf\u00e9</p>", new BufferedReader(reader.getReader()).readLine());
        } finally {
            server.stop(0);
        }
    }
}
