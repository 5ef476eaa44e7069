/*
 * Asks the user for a user name and password when a web server or proxy challenges a request, then
 * registers the accepted credentials with the application's shared authenticator. The static
 * getAuthDetails methods take the challenge header, turn it into a realm label through getRealm,
 * and open a modal dialog while holding a class-wide lock. Because the dialog is modal and shown
 * from its own constructor, control returns only after the user closes it; isOkay and the getters
 * are then read. A static count of accepted credentials is shared by all callers so that a stale
 * request can reuse newer credentials instead of prompting again, and resetCount starts that count
 * over.
 */
package com.evrirex.app;

import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.ProxyDetails;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Deal with getting user credentials when required
 *
 */
public class AuthenticationDialog extends JDialog {

     private static final long serialVersionUID = 1L;


     /** text field for user name */
     private JTextField userName;

     /** password field */
     private JPasswordField password;

     /** count of times credentials were accepted */
     private static int count = 0;

     /** flag used to inidicate whether the ok button was clicked */
     private boolean okay = false;

     private static final String PROXY_TITLE = "Proxy Authentication Required";

     private static final String HTTP_TITLE = "HTTP Authentication Required";

     private static final String OKAY = "OK";

     private static final String CANCEL = "Cancel";

     /**
      * Only a quoted realm value is found by this prefix; if the header has no such value, the
      * whole header text is shown as the label.
      */
     private static final String REALM = "realm=\"";

     private static final String NO_REALM = "No Realm";

     private static final String IMAGES = "images";

     private static final String TV_ICON_BIG = "tv64.png";

     private static final String TV_ICON_SMALL = "tv24.png";




     /**
      * Returns the new count when credentials are accepted, -1 when the user cancels, or the
      * current count without showing a dialog when the caller's dialogCount is behind. For
      * example, a caller that last saw 2 while count is now 3 gets 3 back at once, but a caller
      * passing 3 is prompted.
      */
     public static int getAuthDetails(final Frame frame, final boolean proxy, final URL url, final int dialogCount, final String authHeader) {
          int retry = -1;

          // realm is null when the header is empty
          String realm = getRealm(authHeader);
          if (realm == null) {
               realm = NO_REALM;
          }
          GeneralUtils.LOGGER.info(realm);

          // The lock lets only one prompt run at a time, and the count check sits inside it so it
          // sees any credentials accepted by the prompt that ran just before.
          synchronized(AuthenticationDialog.class) {
               if (dialogCount < count) {
                    return count;
               }

               // A temporary owner is made only when no frame is given, and it is disposed below.
               Frame owner = frame == null ? makeFrame() : frame;
               // The constructor blocks until the modal dialog is hidden, so isOkay already
               // reflects the user's choice on the next line.
               AuthenticationDialog ad = new AuthenticationDialog(owner, realm, url.toString(), proxy);

               if (ad.isOkay()) {
                    // Get host for proxy server
                    if (proxy) {
                         String host = "";
                         try {
                              // Uses the host of the first proxy the default selector picks for
                              // this URL; if there is no proxy or any step throws, the host stays
                              // empty.
                              List<Proxy> proxies = ProxySelector.getDefault().select(url.toURI());
                              if (proxies.size() > 0) {
                                   host = ((InetSocketAddress)proxies.get(0).address()).getHostName();
                              }
                         } catch (Exception e) {}
                         ProxyDetails proxyDetails = new ProxyDetails(false, host, null, ad.getUserName(), ad.getPassword(), null);
                         GeneralUtils.getAuthenticator().addProxyAuthentication(proxyDetails);
                    } else {
                         // The realm passed on is the label built by getRealm, such as "Realm:
                         // Intranet", or null when no realm was found.
                         GeneralUtils.getAuthenticator().addServerAuthentication(ad.getUserName(), ad.getPassword(), url.toString(), realm.equals(NO_REALM) ? null : realm);
                    }
                    // Raising the shared count is what lets waiting callers with an older
                    // dialogCount return without a prompt.
                    ++count;
                    retry = count;
               }
               ad.dispose();
               ad = null;
               // The owner is disposed only when it was created here, never when the caller
               // supplied it.
               if (frame == null) {
                    owner.dispose();
               }
          }
          return retry;
     }

     /**
      * Reads the challenge header from the connection that received the 401 or 407.
      * Returns -1 when url is not a valid URL.
      */
     public static int getAuthDetails(final Frame frame, final HttpURLConnection connection, final boolean proxy, final String url, final int dialogCount) {
          // A 407 carries its challenge in Proxy-Authenticate and a 401 in WWW-Authenticate; a
          // missing header is passed on as empty, which ends up as the no-realm label.
          String authHeader = connection.getHeaderField(proxy ? "Proxy-Authenticate" : "WWW-Authenticate");
          try {
               return getAuthDetails(frame, proxy, FileUtils.newURL(url), dialogCount, authHeader == null ? "" : authHeader);
          } catch (MalformedURLException e) {
               return -1;
          }
     }

     /**
      * Builds a plain owner frame with the small and large icons from the installation's images
      * folder; if either image fails to load, the frame simply has no icons.
      */
     private static Frame makeFrame() {
          Frame frame = new JFrame();
          try(InputStream smallIconStream = Files.newInputStream(FileUtils.getInstallationFolder().resolve(IMAGES).resolve(TV_ICON_SMALL));
               InputStream bigIconStream = Files.newInputStream(FileUtils.getInstallationFolder().resolve(IMAGES).resolve(TV_ICON_BIG))) {
               Image iconSmall = ImageIO.read(smallIconStream);
               Image iconBig = ImageIO.read(bigIconStream);
               MediaTracker tracker = new MediaTracker(frame);
               tracker.addImage(iconSmall, 0);
               tracker.waitForID(0);
               tracker.addImage(iconBig, 0);
               tracker.waitForID(0);
               List<Image> icons = new ArrayList<Image>();
               icons.add(iconSmall);
               icons.add(iconBig);
               frame.setIconImages(icons);
          } catch (Exception e) {
               // sorry, can't find logo images
          }
          // Applies the current theme so that the dialog matches the rest of the application.
          Theme.applyCurrentLookAndFeel(frame);
          return frame;
     }

     /**
      * Example: Basic realm="Intranet" gives "Realm: Intranet". With realm="" the quotes are
      * adjacent, so the header is kept unchanged. A header starting with Negotiate becomes
      * "Windows Authentication", and an empty header gives null.
      */
     private static String getRealm(final String authHeader) {
          String realm = authHeader;
          int index1 = realm.indexOf(REALM);
          if (index1 != -1) {
               index1 += REALM.length();
               // This check skips the search for a closing quote when the header ends right after
               // the opening quote.
               if (index1 < realm.length()) {
                    int index2 = realm.indexOf("\"", index1);
                    if (index2 != -1 && index2 > index1) {
                         realm = "Realm: " + realm.substring(index1, index2);
                    }
               }
          }

          // may contain windows security detail unable to extarct realm value
          if (realm.toLowerCase(Locale.ENGLISH).startsWith("negotiate")) {
               realm = "Windows Authentication";
          }
          if ("".equals(realm)) {
               realm = null;
          }
          return realm;
     }

     /**
      * Constructor.
      * @param frame parent frame of dialog
      * @param realm realm if known
      * @param url URL being accessed
      * @param isProxy indicates if proxy authentication
      */
     public AuthenticationDialog(final Frame frame, final String realm, final String url, final boolean isProxy) {
          // The third argument makes the dialog modal, so the setVisible call at the end blocks.
          super(frame, isProxy ? PROXY_TITLE : HTTP_TITLE, true);

          setResizable(false);

          // Add ability to escape
          getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
          // Escape hides the dialog without setting okay, which has the same result as Cancel.
          getRootPane().getActionMap().put("cancel", new AbstractAction() {
               private static final long serialVersionUID = 1L;
               @Override
               public void actionPerformed(ActionEvent e) {
                    setVisible(false);
               }
          });

          // draw dialog
          JPanel panel = new JPanel();
          panel.setLayout(new GridBagLayout());

          add(panel);

          // the text fields for user id and password
          userName = new JTextField("", 20);
          password = new JPasswordField("", 20);

          // use the authentication panel template to avoid code duplication
          JPanel webPanel = new AuthenticationPanel(userName, password, null, url, realm, true, null, null, null, null, null, null, null);

          GridBagConstraints gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
          gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
          gridBagConstraints.insets = new Insets(5, 5, 0, 5);
          gridBagConstraints.weightx = 1.0;
          panel.add(webPanel, gridBagConstraints);

          JPanel buttonPanel = new JPanel();

          JButton ok = new JButton(OKAY);
          // OK is ignored while the user name is blank, so the dialog stays open until a name is
          // typed or the user cancels.
          ok.addActionListener(e -> {
               if (getUserName() != null) {
                    okay = true;
                    setVisible(false);
               }
          });
          buttonPanel.add(ok);
          getRootPane().setDefaultButton(ok);

          JButton cancel = new JButton(CANCEL);
          cancel.addActionListener(e -> setVisible(false));
          buttonPanel.add(cancel);

          gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
          gridBagConstraints.anchor = GridBagConstraints.CENTER;
          gridBagConstraints.insets = new Insets(0, 0, 5, 0);
          panel.add(buttonPanel, gridBagConstraints);

          pack();

          setLocationRelativeTo(frame);
          // The call returns only after OK, Cancel or Escape hides the dialog.
          setVisible(true);
          toFront();
     }

     /**
      * Gets the user name
      * @return user name
      */
     public String getUserName() {
          // The name is trimmed and a blank name becomes null, which the OK handler uses to reject
          // an empty entry.
          String userNameStr = userName.getText().trim();
          if ("".equals(userNameStr)) {
               userNameStr = null;
          }
          return userNameStr;
     }

     /**
      * Gets the password
      * @return password
      */
     public String getPassword() {
          // The password is returned exactly as typed, spaces included.
          return new String(password.getPassword());
     }

     /**
      * Indicates of dialog is okay
      * @return <code>true</code> if okay selected else <code>false</code>
      */
     public boolean isOkay() {
          return okay;
     }

     /**
      * Resets the count
      */
     public static void resetCount() {
          // After the reset, a caller passing a dialogCount of zero or more is prompted again
          // instead of returning early.
          count = 0;
     }
}
