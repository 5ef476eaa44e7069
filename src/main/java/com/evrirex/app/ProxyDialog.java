/*
 * A modal dialog for editing proxy settings that are kept in a Properties object under six keys.
 * showEditor creates one shared instance on first use, reloads its fields from the given
 * properties, clears the cancelled flag and shows it. setVisible blocks until OK, Cancel, Escape
 * or the window close button hides it. The caller then checks isCancelled and calls storeSettings,
 * which writes the field values back into the same properties and returns the resulting
 * ProxyDetails. The static getProxyDetails(Properties) builds the same kind of result straight
 * from stored properties without the dialog.
 */
package com.evrirex.app;

import com.evrirex.options.OptionFactory;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.ProxyDetails;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * <p>This class is used to view the proxy settings.</p>
 */
public class ProxyDialog extends JDialog
{
   private static final long serialVersionUID = 1L;

   private static final String TITLE = "Proxy Settings";

   private static final String OKAY = "OK";
   private static final String CANCEL = "Cancel";

   private static final String PROXY_USER = "ProxyUser";
   private static final String PROXY_PASSWORD = "ProxyPassword";

   private static final String PROXY_TYPE = "ProxyType";
   private static final String PROXY_SERVER = "ProxyServer";
   private static final String PROXY_PORT = "ProxyPort";
   private static final String NO_PROXY_FOR = "NoProxyFor";

   /**
    * The single shared dialog. It is null until showEditor first runs, so isCancelled and
    * storeSettings must only be called after that.
    */
   private static ProxyDialog pd = null;

   /**
    * The properties object shared with the caller. showEditor replaces it on every call, and
    * getAndStoreSettings writes into it.
    */
   private Properties commonProps = null;

   private JCheckBox proxyType = null;
   private JTextField proxyServer = null;
   private JTextField proxyPort = null;
   private JTextField proxyUserName = null;
   private JPasswordField proxyPassword = null;
   private JTextField noProxyFor = null;

   /**
    * Set only by cancel(). OK just hides the dialog, so the value showEditor reset to false is
    * what marks acceptance.
    */
   private boolean cancelled = false;

   public ProxyDialog(Frame frame, Properties commonProps)
   {
      // Passing true makes the dialog modal, so showEditor does not return from setVisible(true)
      // until the dialog is hidden.
      super(frame, TITLE, true);

      setResizable(false);

      this.commonProps = commonProps;

      addWindowListener(new WindowAdapter()
            {
               @Override
               public void windowClosing(WindowEvent evt)
               {
                  cancel();
               }
            });
      
      // Watch for escape, and close if this is pressed
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");

      getRootPane().getActionMap().put("cancel", new AbstractAction()
            {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent e)
         {
            cancel();
         }
            });

      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      add(panel);

      proxyType = new JCheckBox("SOCKS proxy");
      proxyServer = new JTextField(12);
      proxyPort = new JTextField(3);
      proxyUserName = new JTextField(10);
      proxyPassword = new JPasswordField(10);
      noProxyFor = new JTextField();

      // Only the exact string "true" selects SOCKS; a missing key or any other value leaves it
      // unselected.
      proxyType.setSelected(commonProps.getProperty(PROXY_TYPE, "false").equals("true"));
      proxyServer.setText(commonProps.getProperty(PROXY_SERVER, ""));
      proxyServer.setCaretPosition(0);
      proxyPort.setText(commonProps.getProperty(PROXY_PORT, ""));
      proxyPort.setCaretPosition(0);
      proxyUserName.setText(commonProps.getProperty(PROXY_USER, ""));
      proxyUserName.setCaretPosition(0);
      proxyPassword.setText(commonProps.getProperty(PROXY_PASSWORD, ""));
      proxyPassword.setCaretPosition(0);
      noProxyFor.setText(commonProps.getProperty(NO_PROXY_FOR, ""));
      noProxyFor.setCaretPosition(0);

      JPanel proxyPanel = null;
      
      try
      {
         // The proxy fields are created here and handed to the panel, so this class keeps reading
         // their values directly. A failure while building the panel is only logged.
         proxyPanel = new AuthenticationPanel(proxyUserName, proxyPassword, null, null, null, false, 
               proxyType, proxyServer, proxyPort, noProxyFor, null, this, OptionFactory.getInstance());
      }
      catch (Exception e)
      {
         GeneralUtils.LOGGER.log(Level.SEVERE, "Failed to display AuthenticationPanel", e);
      }

      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(5, 5, 0, 5);
      gridBagConstraints.weightx = 1.0;
      panel.add(proxyPanel, gridBagConstraints);

      // Add the OK and CANCEL buttons
      JPanel buttonPanel = new JPanel();
      JButton ok = new JButton(OKAY);
      ok.addActionListener((ActionEvent evt) -> { setVisible(false); } );

      buttonPanel.add(ok);
      // Enter triggers OK, which hides the dialog without setting cancelled.
      getRootPane().setDefaultButton(ok);

      JButton cancel = new JButton(CANCEL);
      cancel.addActionListener((ActionEvent evt) -> { cancel(); } );

      buttonPanel.add(cancel);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.anchor = GridBagConstraints.CENTER;
      gridBagConstraints.insets = new Insets(0, 0, 5, 0);
      panel.add(buttonPanel, gridBagConstraints);

      pack();
      setLocationRelativeTo(frame);
   }

   public ProxyDetails getProxyDetails()
   {
      ProxyDetails proxy = null;
      // An empty server means no proxy, so null is returned and the other fields are not checked.
      if (proxyServer.getText().length()>0)
      {
         // Ensure the port is valid
         String port = proxyPort.getText();
         // A non-null result from checkPort means the port is rejected. The port is then blanked
         // in the field as well, so a later store writes the blank value.
         if (AuthenticationPanel.checkPort(port) != null)
         {
            // Not valid, so blank
            port = "";
            proxyPort.setText(port);
            proxyPort.setCaretPosition (0);
         }

         proxy = new ProxyDetails(proxyType.isSelected(), proxyServer.getText(), port,
               proxyUserName.getText(), new String(proxyPassword.getPassword()),
               noProxyFor.getText());
      }

      return proxy;
   }

   protected void cancel()
   {
      cancelled = true;

      setVisible(false);
   }

   /**
    * Repeats the constructor's field loading so the shared dialog shows the properties passed to
    * the latest showEditor call.
    */
   private void loadFields()
   {
      proxyType.setSelected(commonProps.getProperty(PROXY_TYPE, "false").equals("true"));
      proxyServer.setText(commonProps.getProperty(PROXY_SERVER, ""));
      proxyServer.setCaretPosition(0);
      proxyPort.setText(commonProps.getProperty(PROXY_PORT, ""));
      proxyPort.setCaretPosition(0);
      proxyUserName.setText(commonProps.getProperty(PROXY_USER, ""));
      proxyUserName.setCaretPosition(0);
      proxyPassword.setText(commonProps.getProperty(PROXY_PASSWORD, ""));
      proxyPassword.setCaretPosition(0);
      noProxyFor.setText(commonProps.getProperty(NO_PROXY_FOR, ""));
      noProxyFor.setCaretPosition(0);
   }

   public static boolean isCancelled()
   {
      return pd.cancelled;
   }

   /**
    * Show the editor with the properties from the 'commonProps' file shown.
    * 
    * @param container The container over which the editor should be shown
    */
   public synchronized static void showEditor(Container container, Properties commonProps)
   {
      if (pd == null)
      {
         // Walks up the parents until a Frame is found to own the dialog. This happens only when
         // the dialog is first created; later calls keep that owner and only position the dialog
         // relative to the new container.
         while (!(container instanceof Frame))
         {
            container = container.getParent();
         }

         pd = new ProxyDialog((Frame)container, commonProps);
      }

      pd.commonProps = commonProps;
      pd.loadFields();

      // Reapplies the current look and feel, in case it changed since the shared dialog was built.
      SwingUtilities.updateComponentTreeUI(pd);

      pd.cancelled = false;
      pd.setLocationRelativeTo(container);
      pd.setVisible(true);
      pd.toFront();
   }

   private ProxyDetails getAndStoreSettings()
   {
      // Called before the fields are copied out because it may blank an invalid port, and that
      // blanked port is what gets stored.
      ProxyDetails proxyDetails = pd.getProxyDetails();

      // Store the new proxy settings in the 'commonProps' so that they get written out later
      commonProps.setProperty(PROXY_TYPE, ""+proxyType.isSelected());
      commonProps.setProperty(PROXY_SERVER, proxyServer.getText());
      commonProps.setProperty(PROXY_PORT, proxyPort.getText());
      commonProps.setProperty(PROXY_USER, proxyUserName.getText());
      commonProps.setProperty(PROXY_PASSWORD, new String(proxyPassword.getPassword()));
      commonProps.setProperty(NO_PROXY_FOR, noProxyFor.getText());

      return proxyDetails;
   }

   public static ProxyDetails storeSettings()
   {
      return pd.getAndStoreSettings();
   }

   /**
    * Get the proxy credentials.
    * 
    * @param commonProps The properties file
    * @return The proxy details, or null if no proxy server is set
    */
   public static ProxyDetails getProxyDetails(Properties commonProps)
   {
      ProxyDetails proxy = null;
      String proxyServer = commonProps.getProperty(PROXY_SERVER, "");
      if (proxyServer.length()>0)
      {
         // Ensure the port is valid
         String port = commonProps.getProperty(PROXY_PORT, "");
         // Uses the same port rule as the dialog, but only the returned details are affected; the
         // stored property is left unchanged.
         if (AuthenticationPanel.checkPort(port) != null)
         {
            // Not valid, so blank
            port = "";
         }

         proxy = new ProxyDetails(commonProps.getProperty(PROXY_TYPE, "false").equals("true"),
               proxyServer, port,
               commonProps.getProperty(PROXY_USER, ""),
               commonProps.getProperty(PROXY_PASSWORD, ""),
               commonProps.getProperty(NO_PROXY_FOR, ""));
      }

      return proxy;
   }

}
