/*
 * Builds a form that lays out caller-supplied credential fields, with optional proxy host, port,
 * SOCKS and bypass rows and an optional prompt checkbox. Which rows appear depends on which
 * arguments are null: a non-null proxyType switches to proxy mode, url adds a caption, and prompt
 * adds a checkbox. The constructor only arranges the components and attaches HelpPages text. In
 * proxy mode it gives the port field an inner verifier, which relies on the static checkPort and
 * on the shared option and tabbedPane fields.
 */
package com.evrirex.app;

import com.evrirex.options.Option;
import com.evrirex.utils.HelpPages;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class AuthenticationPanel extends JPanel {

   private static final long serialVersionUID = 1L;

   private static final String PORT_ERR_MESS =
      "Port must be a whole number between 1 and 65535";
   private static final String PROXY_HELP_LINK = "proxy.html";
   private static final String WEB_HELP_LINK = "network.html#httpauth";

   /**
    * Set only in proxy mode; PageVerifier parents its warning dialog on this pane's parent.
    */
   private JTabbedPane tabbedPane;
   /**
    * Read by PageVerifier to decide whether port checking is switched off.
    */
   private Option option;
   
   public AuthenticationPanel(JTextField userName, JPasswordField password, JCheckBox prompt,
      String url, String title, boolean wrap, JCheckBox proxyType, JTextField proxyServer, JTextField proxyPort,
      JTextField noProxyFor, JTabbedPane tabbedPane, Container tab, Option option) {
      
      this.option = option;
      
      setLayout(new GridBagLayout());

      // When the tab is a BaseTab, starts a titled group on it through newGroup.
      if (tab != null && tab instanceof BaseTab) {
         ((BaseTab) tab).newGroup(title);
      }
      
      GridBagConstraints gbc;

      if (url != null) {
         gbc = BaseTab.end();
         gbc.insets = new Insets(0, 15, 5, 5);
         add(new JLabel(url), gbc);
      } else {
         // Reached only without a URL; outside proxy mode a note redirects users to the Forms
         // options.
         if (proxyType == null && url == null) {
            gbc = BaseTab.end();
            gbc.insets = new Insets(0, 15, 5, 5);
            add(new JLabel("NOTE: For login forms use the Forms options instead"), gbc);
         }
      }

      // The web page is the default; proxy mode swaps it so the help on every later row, including
      // user name and password, points to the proxy page.
      String helpLink = WEB_HELP_LINK;
      
      if (proxyType != null) {

         helpLink = PROXY_HELP_LINK;
         
         this.tabbedPane = tabbedPane;
         PageVerifier pageVerifier = new PageVerifier();
         
         BaseTab.addLabel(this, "Host:");

         HelpPages.addHelp(this, proxyServer, helpLink,
            "Hostname or IP address of the proxy server");

         // add to panel
         gbc = new GridBagConstraints();
         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbc.weightx = 1;
         gbc.insets = new Insets(0, 0, 5, 5);
         add(proxyServer, gbc);

         gbc = new GridBagConstraints();
         gbc.anchor = GridBagConstraints.WEST;
         gbc.insets = new Insets(0, 5, 5, 5);
         add(new JLabel("Port:"), gbc);

         HelpPages.addHelp(this, proxyPort, helpLink, 
            "Port the proxy server runs on");
         // Blocks leaving the port field while its text fails checkPort.
         proxyPort.setInputVerifier(pageVerifier);
         gbc = new GridBagConstraints();
         gbc.fill = GridBagConstraints.HORIZONTAL;
         // Gives the port column a small share of extra width next to the host's weight of 1, so
         // the host field grows most.
         gbc.weightx = 0.1;
         gbc.insets = new Insets(0, 0, 5, 5);
         add(proxyPort, gbc);

         HelpPages.addHelp(this, proxyType, helpLink, 
            "Use SOCKS rather than HTTP for the proxy");
         gbc = new GridBagConstraints();
         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         gbc.insets = new Insets(0, 0, 5, 5);
         add(proxyType, gbc);
      }

      BaseTab.addLabel(this, "User name:");

      userName.setEditable(true);
      HelpPages.addHelp(this, userName, helpLink, "Domain\\Username for authentication");
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;
      // With wrap the password drops to its own row; without it user name and password share a
      // row, splitting width 0.5 and 0.5.
      if (wrap) {
         gbc.gridwidth = GridBagConstraints.REMAINDER;
      }
      gbc.weightx = 0.5;
      gbc.insets = new Insets(0, 0, 5, 5);
      add(userName, gbc);

      gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.EAST;
      gbc.insets = new Insets(0, 5, 5, 5);
      add(new JLabel("Password:"), gbc);

      password.setEditable(true);
      password.setEchoChar('*');
      HelpPages.addHelp(this, password, helpLink, "Password for authentication");
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.weightx = 0.5;
      gbc.insets = new Insets(0, 0, 5, 5);
      add(password, gbc);

      if (proxyType != null) {
         BaseTab.addLabel(this, "Bypass:");
         
         HelpPages.addHelp(this, noProxyFor, helpLink,
            "List of host names which bypass the proxy");
         gbc = new GridBagConstraints();
         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         gbc.weightx = 1;
         gbc.insets = new Insets(0, 0, 5, 5);
         add(noProxyFor, gbc);
      }
      
      if (prompt != null) {
         BaseTab.addLabel(this, "");
         HelpPages.addHelp(this, prompt, (proxyType != null)
            ? PROXY_HELP_LINK : WEB_HELP_LINK,
            "Show dialog when authentication fails");
         gbc = new GridBagConstraints();
         gbc.anchor = GridBagConstraints.WEST;  
         gbc.gridwidth = GridBagConstraints.REMAINDER;
         gbc.weightx = 1;
         gbc.insets = new Insets(0, 0, 5, 5);
         add(prompt, gbc);
      }
   }

   /**
    * Returns null when the port is acceptable, otherwise the error text. An empty string counts as
    * acceptable, so a blank port is allowed. For example "8080" gives null, while "0", "70000" and
    * "abc" all give PORT_ERR_MESS. The argument must be non-null; the verifier trims it before
    * calling.
    */
   public static String checkPort(String portStr) {
      if (portStr.length() > 0) {
         int port = 0;
         try {
            port = Integer.parseInt(portStr);
         } catch (NumberFormatException e) {
            return PORT_ERR_MESS;
         }
         if (port < 1 || port > 65535) {
            return PORT_ERR_MESS;
         }
      }
      return null;
   }

   /**
    * Inner, non-static class, because it reads option and tabbedPane from the enclosing panel.
    */
   class PageVerifier extends InputVerifier {

      @Override
      public boolean shouldYieldFocus(JComponent source, JComponent target) {
         // When verification is disabled in the options, focus may always leave.
         if (option.isDisableVerifier()) {
            return true;
         }
         // The cast holds because the verifier is installed only on the proxy port text field.
         JTextField input = (JTextField) source;
         if (verify(source)) {
            input.setCaretPosition(0);
            return true;
         } else {
            // On failure it highlights the text, beeps and shows the checkPort message; returning
            // false keeps focus in the field.
            input.selectAll();
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(tabbedPane.getParent(),
               checkPort(input.getText().trim()),
               "Invalid Entry", JOptionPane.WARNING_MESSAGE);
            return false;
         }
      }


      @Override
      public boolean verify(JComponent source) {
         String port = ((JTextField) source).getText().trim();
         return (checkPort(port) == null);
      }
   }

}
