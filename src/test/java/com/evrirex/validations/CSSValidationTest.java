package com.evrirex.validations;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.Validator;
import com.evrirex.options.FreeOption;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.parser.DTDParser;
import com.evrirex.parser.TagParser;
import com.evrirex.sgml.Piece;
import com.evrirex.utils.PageReference;
import com.evrirex.utils.TVReader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class CSSValidationTest {

    @Test
    @Timeout(60)
    void linkMediaQueryMarksTheFollowedPageForTheScreen() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "<!DOCTYPE html>\n<title>T</title>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String site = "http://127.0.0.1:" + server.getAddress().getPort();
            String page = "<!DOCTYPE html>\n<html lang=\"en\"><head><title>T</title>"
                + "<link rel=\"alternate\" href=\"bad.html\" media=\"screen and (color\">"
                + "<link rel=\"alternate\" href=\"good.html\" media=\"print, screen and (min-width: 600px)\">"
                + "</head><body></body></html>";
            DTDParser parser;
            try (InputStream in = Files.newInputStream(Path.of("target/install/dtds/5/html5.dtd.object"))) {
                parser = DTDParser.getParser(in, "html5.dtd");
            }
            TVReader reader = new TVReader(new URL(site + "/page.html"));
            reader.setInputStream(new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8)));
            reader.setCharset(StandardCharsets.UTF_8);
            CommandLineParser cl = new CommandLineParser(new FreeOption());
            cl.processArgs(new String[] {"-interact", "-url", site + "/page.html", "-brokenlinks", "-hideresults"});
            List<Piece> pieces = new TagParser().parseFile(reader, parser, false, cl, parser.getEncoder(), false).get(1);
            LinkedList<PageReference> pagesToCheck = new LinkedList<>();

            cl.getOption().getLinkValidation(cl, site + "/page.html", site, site, false, pagesToCheck,
                new ConcurrentHashMap<>(), parser.getEncoder(), new Validator(), pieces, false).run();

            assertEquals(2, pagesToCheck.size());
            for (PageReference followed : pagesToCheck) {
                assertEquals(followed.getUrl().endsWith("/good.html"), followed.isScreenMedia(), followed.getUrl());
            }
        } finally {
            server.stop(0);
        }
    }
}
