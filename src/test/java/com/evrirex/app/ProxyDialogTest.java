package com.evrirex.app;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.options.TestOption;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.ProxyDetails;
import com.evrirex.utils.TVProxySelector;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Edit Proxy as TestOption's Options menu offers it: the proxy stored there carries the page fetch.
 */
@Timeout(60)
public class ProxyDialogTest {

    private static void fields(Container c, List<JTextField> found) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField && !(child instanceof JPasswordField)) found.add((JTextField) child);
            if (child instanceof Container) fields((Container) child, found);
        }
    }

    @Test
    void fetchGoesThroughTheStoredProxy() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", ex -> {
            requests.add(ex.getRequestURI().toString());
            byte[] body = "<!DOCTYPE html><html lang=\"en\"><head><title>Proxied</title></head></html>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        proxy.start();
        try {
            GeneralUtils.basicSettings(new String[] {"-path", "target/install"}, true);
            Properties commonProps = new Properties();
            TestOption option = new TestOption();
            JMenu options = new JMenu("Options");
            JFrame frame = new JFrame();
            frame.setJMenuBar(new JMenuBar());
            frame.getJMenuBar().add(options);
            option.addOptionsMenuItems1(options, commonProps);
            SwingUtilities.invokeLater(() -> options.getItem(0).doClick());
            Window dialog = null;
            while (dialog == null) {
                Thread.sleep(100);
                dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof ProxyDialog && w.isShowing()).findFirst().orElse(null);
            }
            ProxyDialog pd = (ProxyDialog) dialog;
            SwingUtilities.invokeAndWait(() -> {
                List<JTextField> hostPort = new ArrayList<>();
                fields(pd, hostPort);
                hostPort.get(0).setText(InetAddress.getLoopbackAddress().getHostName());
                hostPort.get(1).setText("" + proxy.getAddress().getPort());
                pd.getRootPane().getDefaultButton().doClick();
            });
            while (!commonProps.containsKey("ProxyPort")) {
                Thread.sleep(50); // the menu action stores the settings once the dialog has closed
            }
            SwingUtilities.invokeAndWait(() -> {});
            assertEquals("" + proxy.getAddress().getPort(), commonProps.getProperty("ProxyPort"));

            // as EvriRex.run hands the option's proxy to the selector before a validation
            ((TVProxySelector) ProxySelector.getDefault()).setProxyDetails(option.getProxyDetails());
            try (BufferedReader page = new BufferedReader(FileUtils.getOldReader(new URL("http://site.test/page.html"), true, null, null, true, null).getReader())) {
                assertTrue(page.lines().collect(Collectors.joining()).contains("<title>Proxied</title>"));
            }
            assertEquals(List.of("http://site.test/page.html"), requests);

            // a host once on the no-proxy list goes through the proxy when it is taken off again
            ProxyDetails stored = option.getProxyDetails();
            ((TVProxySelector) ProxySelector.getDefault()).setProxyDetails(
                new ProxyDetails(false, stored.getHost(), stored.getPort(), "", "", "site.test"));
            ((TVProxySelector) ProxySelector.getDefault()).setProxyDetails(stored);
            try (BufferedReader page = new BufferedReader(FileUtils.getOldReader(new URL("http://site.test/page.html"), true, null, null, true, null).getReader())) {
                assertTrue(page.lines().collect(Collectors.joining()).contains("<title>Proxied</title>"));
            }
            assertEquals(2, requests.size());
        } finally {
            proxy.stop(0);
        }
    }
}
