/*
 * Opens folders, mail drafts and web addresses through java.awt.Desktop when the platform supports
 * the action. When Desktop is missing, lacks the action or throws, mail is handed to
 * GeneralUtils.launchBrowser and URLs to an OS-specific command run by WindowsShell. openFolder
 * reports each problem in a dialog over the given component rather than throwing.
 * macBrowserCommands builds the macOS argument arrays that launchDefaultBrowser uses and can also
 * name a browser. setAboutHandler connects the platform About menu to the About window.
 */
package com.evrirex.app;

import com.evrirex.EvriRex;
import com.evrirex.options.Option;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.WindowsShell;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Image;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class DesktopTools {

  private static final String NT_BROWSER1        = "rundll32",
                              NT_BROWSER2        = "url.dll,FileProtocolHandler",
                              UNIX_BROWSER       = "/usr/bin/firefox",
                              MAC_BROWSER        = "open", 
                              MAC_BROWSER_A      = "-a",
                              OSASCRIPT          = "osascript",
                              MINUS_E            = "-e", 
                              TELL_APP           = "tell application \"", 
                              TO_OPEN            = "\" to open location \"",
                              END                = "\"",
                              SAFARI             = "Safari";  
  
  /**
   * Each unusable case gets its own dialog: no Desktop at all gives an information message, and a
   * Desktop without the OPEN action gives an error.
   */
  public static void openFolder(Path folder, Component parentComponent) {
    if (Desktop.isDesktopSupported()) {
      Desktop desktop = Desktop.getDesktop();

      if (desktop.isSupported(Desktop.Action.OPEN)) {
        // The null test comes first because Files.exists would throw on a null path, so a missing
        // folder only produces an information dialog.
        if (folder == null || !Files.exists(folder)) {
          JOptionPane.showMessageDialog(parentComponent, "The folder does not exist yet", "Unavailable", JOptionPane.INFORMATION_MESSAGE);
        } else {
          try {
            desktop.open(folder.toFile());
          } catch (Exception e) {
            GeneralUtils.LOGGER.log(Level.SEVERE, "Error opening folder: " + folder, e);
            JOptionPane.showMessageDialog(parentComponent, "Failed to open folder", "Failed", JOptionPane.ERROR_MESSAGE);
          }
        }
      } else {
        JOptionPane.showMessageDialog(parentComponent, "Option unsupported", "Unsupported", JOptionPane.ERROR_MESSAGE);
      }
    } else {
      JOptionPane.showMessageDialog(parentComponent, "Option unavailable at this time", "Unavailable", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Any failure of Desktop.mail, including a URISyntaxException from a malformed string, falls
   * through to launchBrowser with the same mailto text; the early return stops a second launch
   * after success.
   */
  public static void createMail(String mailto) throws Exception {
    if (Desktop.isDesktopSupported()) {
      Desktop desktop = Desktop.getDesktop();
      if (desktop.isSupported(Desktop.Action.MAIL)) {
        try {
          desktop.mail(new URI(mailto));
          return;
        } catch (Exception e) {}
      }
    } 
    GeneralUtils.launchBrowser(mailto);
  }

  public static void launchDefaultBrowser(String url) throws Exception {
    // On macOS, a URL that does not start with "http" and contains '#' skips Desktop.browse and
    // goes to the osascript form in macBrowserCommands. A URL starting with "http", or one without
    // '#', still tries Desktop first.
    if (Desktop.isDesktopSupported() && (!GeneralUtils.isMacOSX() || url.startsWith("http") || url.indexOf('#') == -1)) {
      Desktop desktop = Desktop.getDesktop();
      if (desktop.isSupported(Desktop.Action.BROWSE)) {
        try {
          desktop.browse(new URI(url));
          return;
        } catch (Exception e) {}
      }
    }
    // The fallback command depends on the OS: macOS uses the macBrowserCommands array, NT uses the
    // FileProtocolHandler call, and anything else runs the fixed browser path with the URL as its
    // only argument.
    String[] cmds = null;
    if (GeneralUtils.isMacOSX()) {
      cmds = macBrowserCommands(null, url);
    } else if (GeneralUtils.isWinNT()) {
      cmds = new String[] { NT_BROWSER1, NT_BROWSER2, url };
    } else {
      cmds = new String[] { UNIX_BROWSER, url };
    }
    GeneralUtils.LOGGER.fine("Browser: " + Arrays.toString(cmds));
    WindowsShell.runCommand(cmds, false, true, false);
  }

  /**
   * A non-http URL with '#' becomes an osascript "tell application ... to open location" script,
   * and a null browser there means the SAFARI constant. Any other URL becomes {"open", url}, or
   * {"open", "-a", browser, url} when a browser is given.
   */
  public static String[] macBrowserCommands(String browser, String url) {
    String[] cmds = null;
    if (!url.startsWith("http") && url.indexOf('#') != -1) {
      if (browser == null) { 
        browser = SAFARI;
      }
      cmds = new String[] { OSASCRIPT, MINUS_E, TELL_APP + browser + TO_OPEN + url + END };
    } else {
      if (browser == null) {
        cmds = new String[] { MAC_BROWSER, url };
      } else {
        cmds = new String[] { MAC_BROWSER, MAC_BROWSER_A, browser, url };
      }
    }
    return cmds;
  }

  public static void setAboutHandler(EvriRex tv, Option option, Image logo, String title, String userid, Properties commonProps) {
    if (Desktop.isDesktopSupported()) {
      Desktop desktop = Desktop.getDesktop();
      if (desktop.isSupported(Desktop.Action.APP_ABOUT)) {
        try {
          // The lambda ignores the About event and calls About.getInstance with the captured
          // arguments each time the menu item is chosen.
          desktop.setAboutHandler((a) -> About.getInstance(tv, option, logo, title, userid, commonProps));
        } catch (Exception e) {}
      }
    }
  }

}
