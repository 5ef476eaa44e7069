package com.evrirex;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.app.About;
import com.evrirex.app.BasicTab;
import com.evrirex.app.SplashScreen;
import com.evrirex.options.OptionFactory;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Starts the desktop program (no -option: TestOption) with the README's -path, then opens About.
 */
@Timeout(60)
public class DesktopStartTest {

    private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) find((Container) child, type, found);
        }
        return found;
    }

    @Test
    void startsWithMenusMainTabSplashAndAbout() throws Exception {
        FileUtils.checkInstallationFolder(new String[] {"-path", "target/install"});
        try (ServerSocket free = new ServerSocket(0)) {
            Files.writeString(FileUtils.getDataFolder().resolve(OptionFactory.getInstance().getCommonPropsName()), "Port=" + free.getLocalPort() + "\nUpdates=false\n");
        }
        GeneralUtils.setDisplayBrowser("true"); // the first start's Welcome page goes to a no-op browser
        EvriRex.main(new String[] {"-path", "target/install"});
        Frame frame = null;
        while (frame == null || !frame.isShowing()) {
            Thread.sleep(100);
            frame = Arrays.stream(Frame.getFrames()).filter(EvriRex.class::isInstance).findFirst().orElse(null);
        }
        assertEquals(2, frame.getIconImages().size());
        assertTrue(Arrays.stream(frame.getOwnedWindows()).anyMatch(SplashScreen.class::isInstance));
        assertEquals(1, find(frame, BasicTab.class, new ArrayList<>()).size());
        JMenuBar bar = ((EvriRex) frame).getJMenuBar();
        assertEquals(List.of("File", "Options", "Help"), Arrays.asList(bar.getMenu(0).getText(), bar.getMenu(1).getText(), bar.getMenu(2).getText()));

        JMenu help = bar.getMenu(2);
        JMenuItem aboutItem = Arrays.stream(help.getMenuComponents()).filter(JMenuItem.class::isInstance)
            .map(JMenuItem.class::cast).filter(i -> i.getText().equals("About")).findFirst().orElseThrow();
        SwingUtilities.invokeLater(aboutItem::doClick);
        Window about = null;
        while (about == null) {
            Thread.sleep(100);
            about = Arrays.stream(Window.getWindows()).filter(w -> w instanceof About && w.isShowing()).findFirst().orElse(null);
        }
        List<String> folders = find(about, JTextField.class, new ArrayList<>()).stream().map(JTextField::getText).toList();
        assertTrue(folders.contains(Path.of("target/install").toAbsolutePath().toString()), folders.toString());
        JComboBox<?> debugging = find(about, JComboBox.class, new ArrayList<>()).get(0);
        About dialog = (About) about;
        SwingUtilities.invokeAndWait(() -> {
            debugging.setSelectedItem("on");
            dialog.getRootPane().getDefaultButton().doClick();
        });
        assertEquals(Level.ALL, GeneralUtils.LOGGER.getLevel());
        assertFalse(about.isShowing());
    }
}
