package com.evrirex.app;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.Validator;
import com.evrirex.exceptions.CommandLineException;
import com.evrirex.options.Option;
import com.evrirex.options.OptionFactory;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.sgml.SupportedDTDs;
import com.evrirex.utils.FileUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A served URL validated from TestOption's Main tab with a named DTD and an accessibility level, as
 * EvriRex.doValidation joins the tab's fields to Validator.
 */
@Timeout(60)
public class MainTabValidationTest {

    @Test
    void servedUrlWithNamedDtdGivesCountsButNoPageReports() throws Exception {
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/page.html", ex -> {
            byte[] body = "<!DOCTYPE html><html lang=\"en\"><head><title>T</title></head><body><p><img src=\"a.png\"></p></body></html>"
                .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        site.start();
        try {
            FileUtils.checkInstallationFolder(new String[] {"-path", "target/install"});
            Option option = OptionFactory.getInstance();
            assertTrue(option.isTest());
            Properties props = new Properties();
            props.setProperty("HTML", "" + SupportedDTDs.dtdNames.indexOf("XHTML 1.0 Strict"));
            props.setProperty("WAI", "508");
            String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/page.html";
            List<String> options = new ArrayList<>(List.of("-interact"));
            SwingUtilities.invokeAndWait(() -> {
                BasicTab tab = new BasicTab(null, option, props, new Properties(), null, null, null, new JButton());
                option.extraTabs(null, props, null, option, tab);
                tab.setUrl(" ");
                CommandLineException empty = assertThrows(CommandLineException.class, () -> option.getFields(new ArrayList<>(), null));
                assertEquals("Starting web page is missing", empty.getMessage());
                tab.setUrl(url);
                assertDoesNotThrow(() -> option.getFields(options, null));
            });
            CommandLineParser cl = new CommandLineParser(option);
            cl.processArgs(options.toArray(new String[0]));
            Validator validator = new Validator();
            validator.setCommandLineParser(cl);
            Path results = validator.validate();

            String report = Files.readString(results);
            assertTrue(report.contains("HTML validation: XHTML 1.0 Strict") && report.contains("Accessibility validation: Section 508"), report);
            assertTrue(report.contains("href=\"" + url + "\"") && report.contains("To see what's causing these issues, buy"));
            assertTrue(report.contains("E621") && report.contains("E860"));
            assertFalse(report.matches("(?s).*\\[\\d+(<br/>|</span>).*"), "every issue count closes its bracket");
            try (var files = Files.list(results.getParent())) {
                assertEquals(List.of("EvriRex.html"), files.map(p -> p.getFileName().toString()).collect(Collectors.toList()));
            }
        } finally {
            site.stop(0);
        }
    }
}
