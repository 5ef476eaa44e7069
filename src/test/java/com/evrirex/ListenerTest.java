package com.evrirex;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.options.OptionFactory;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Starts the desktop program with -listen and sends it the requests of the browser extension.
 */
@Timeout(60)
public class ListenerTest {

    private static final String PAGE = "<!DOCTYPE html>\n<html lang=\"en\"><head><title>T</title></head><body><p>x</p></body></html>";
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private static HttpServer site;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        // a Documents folder makes the documents (and so results) folder lie under the test home
        Files.createDirectories(Path.of(System.getProperty("user.home"), "Documents"));
        FileUtils.checkInstallationFolder(new String[] {"-path", "target/install"});
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Files.writeString(FileUtils.getDataFolder().resolve(OptionFactory.getInstance().getCommonPropsName()), "Port=" + port + "\nUpdates=false\n");
        GeneralUtils.setDisplayBrowser("true");
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", ex -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        site.start();
        EvriRex.main(new String[] {"-path", "target/install", "-listen"});
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
    }

    @AfterAll
    static void stop() throws Exception {
        assertThrows(IOException.class, () -> send(HttpRequest.newBuilder(listener("?url=StopListening"))));
        site.stop(0);
    }

    private static URI listener(String query) {
        return URI.create("http://127.0.0.1:" + port + "/" + query);
    }

    private static String send(HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = CLIENT.send(request.timeout(Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    @Test
    void extensionRequestsAreValidated() throws Exception {
        String page = "http://127.0.0.1:" + site.getAddress().getPort() + "/page.html";
        String versions = "?exttype=google&addon=6.0";
        assertEquals("End:", send(HttpRequest.newBuilder(listener(versions + "&url=" + page))));
        assertEquals("End:" + page, send(HttpRequest.newBuilder(listener(versions))
            .POST(HttpRequest.BodyPublishers.ofString("url=" + page + "&source=" + URLEncoder.encode(PAGE, StandardCharsets.UTF_8)))));
        // both parts must be read: without the source the reply would be a bare End:, and with the
        // file name taken as a name the source would replace the url
        String multipart = "--XyZ\r\nContent-Disposition: form-data; name=\"url\"\r\n\r\n" + page
            + "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"source\"; filename=\"url\"\r\n\r\n" + PAGE + "\r\n--XyZ--\r\n";
        assertEquals("End:" + page, send(HttpRequest.newBuilder(listener(versions))
            .header("Content-Type", "multipart/form-data; boundary=XyZ").POST(HttpRequest.BodyPublishers.ofString(multipart))));
    }
}
