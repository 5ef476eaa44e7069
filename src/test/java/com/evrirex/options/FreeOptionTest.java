package com.evrirex.options;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.Validator;
import com.evrirex.app.ToolBuildVersion;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class FreeOptionTest {

    @Test
    @Timeout(120)
    void unknownUserIdIsNotActivatedWithoutTheServer() throws Exception {
        // The licence server cannot be reached, so no activation code comes back and the check
        // moves on to the manual activation dialog instead of accepting the ID.
        Properties commonProps = new Properties();
        FreeOption option = new FreeOption();
        Thread check = new Thread(() -> option.checkActivated(commonProps, false, "tvbv2000", "",
                ToolBuildVersion.getBuildDateInMillis(), 0L, null));
        check.setDaemon(true);
        check.start();
        JDialog dialog = null;
        while (dialog == null) {
            Thread.sleep(100);
            dialog = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                .findFirst().orElse(null);
        }
        assertEquals(option.getTitle(), dialog.getTitle());
        assertTrue(editorText(dialog).contains("Could not activate over the Internet."), editorText(dialog));
        assertTrue(check.isAlive());
        assertNull(commonProps.getProperty("Code"));
    }

    private static String editorText(Container c) {
        String text = "";
        for (Component child : c.getComponents()) {
            text += child instanceof JEditorPane ? ((JEditorPane) child).getText()
                : child instanceof Container ? editorText((Container) child) : "";
        }
        return text;
    }

    @Test
    @Timeout(60)
    void linkValidationReportsTheMissingPageAndFollowsTheRedirect(@TempDir Path dir) throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            requests.add(path);
            byte[] body = ("<!DOCTYPE html>\n<html lang=\"en\"><head><title>T</title></head><body><p>"
                    + "<a href=\"good.html\">good</a> <a href=\"missing.html\">gone</a> <a href=\"redirect\">moved</a>"
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            if (path.equals("/redirect")) {
                ex.getResponseHeaders().set("Location", "moved.html");
                ex.sendResponseHeaders(302, -1);
            } else if (path.equals("/missing.html")) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        try {
            // Begins behind the licence check: the edition comes from OptionFactory as -option names it.
            FileUtils.checkInstallationFolder(new String[] {"-path", "target/install"});
            GeneralUtils.setupLogging(new String[] {"-option", "FreeOption"});
            Option option = OptionFactory.getInstance();
            assertInstanceOf(FreeOption.class, option);
            CommandLineParser cl = new CommandLineParser(option);
            cl.processArgs(new String[] {"-interact", "-url", "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html",
                "-brokenlinks", "-resultsfolder", dir.toString(), "-hideresults"});
            Validator validator = new Validator();
            validator.setCommandLineParser(cl);
            String report = Files.readString(validator.validate());

            assertTrue(report.contains("Total errors found:</div><div class=\"dtd rhs\">1<"), report);
            assertTrue(report.contains("E404 <span class=\"problem\">Problem with link: Not Found</span>"), report);
            assertTrue(report.contains("&lt;a href=&quot;<span class='error'>missing.html</span>&quot;&gt;"), report);
            assertTrue(requests.containsAll(List.of("/good.html", "/redirect", "/moved.html")), requests.toString());
        } finally {
            server.stop(0);
        }
    }
}
