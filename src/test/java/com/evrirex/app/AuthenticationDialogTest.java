package com.evrirex.app;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.Validator;
import com.evrirex.options.OptionFactory;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.utils.GeneralUtils;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A start page behind HTTP basic authentication: with HTTP prompting on, the 401 brings up
 * AuthenticationDialog and the credentials entered there fetch the page.
 */
@Timeout(60)
public class AuthenticationDialogTest {

    private static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (child.getClass() == type) return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    void credentialsFromTheDialogFetchThePage() throws Exception {
        String expected = "Basic " + Base64.getEncoder().encodeToString("alice:wonder".getBytes(StandardCharsets.UTF_8));
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/secret.html", ex -> {
            if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Private\"");
                ex.sendResponseHeaders(401, -1);
            } else {
                byte[] body = "<!DOCTYPE html><html lang=\"en\"><head><title>Secret</title></head><body><p>x</p></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        site.start();
        Thread user = new Thread(() -> {
            try {
                Window dialog = null;
                while (dialog == null) {
                    Thread.sleep(100);
                    dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof AuthenticationDialog && w.isShowing())
                        .findFirst().orElse(null);
                }
                AuthenticationDialog ad = (AuthenticationDialog) dialog;
                SwingUtilities.invokeAndWait(() -> {
                    find(ad, JTextField.class).setText("alice");
                    find(ad, JPasswordField.class).setText("wonder");
                    ad.getRootPane().getDefaultButton().doClick();
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        user.setDaemon(true);
        user.start();
        try {
            GeneralUtils.basicSettings(new String[] {"-path", "target/install"}, true);
            String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/secret.html";
            CommandLineParser cl = new CommandLineParser(OptionFactory.getInstance());
            cl.processArgs(new String[] {"-interact", "-promptforhttp", "-url", url});
            Validator validator = new Validator();
            validator.setCommandLineParser(cl);
            String report = Files.readString(validator.validate());
            assertTrue(report.contains("href=\"" + url + "\"") && report.contains("Total pages checked:</div><div class=\"dtd rhs\">1"), report);
        } finally {
            site.stop(0);
        }
    }
}
