/*
 * Supplies the test edition's fixed answers: its title, common and workspace property names,
 * build-date property, update site and upgrade messages, with isTest returning true. It adds an
 * Edit Proxy item to the Options menu and two purchase items to the Help menu, and keeps the proxy
 * settings in a field that getProxyDetails returns. Its version check takes a version string from
 * the command-line argument after -test. It supplies no link-validation task, so getLinkValidation
 * returns null.
 */
package com.evrirex.options;

import com.evrirex.Validator;
import com.evrirex.app.ProxyDialog;
import com.evrirex.app.ToolBuildVersion;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.sgml.Piece;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.PageReference;
import com.evrirex.utils.ProxyDetails;
import com.evrirex.validations.problem.ValidationProblem;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class TestOption extends AbstractOption {
    private static final String TOOL_TITLE = "Total Validator Test";
    private static final String COMMON_PROPERTIES = "tcommon.props";
    private static final String DEFAULT_PROPS = "tdefault";
    private static final String BUILD_DATE = "LastTestBuildDate";
    private static final String UPDATE_SITE = "https://www.product-site.example/downloads/Latest_Test_Version.txt";
    private static final String OLD_TOOL = "The application being used is out of date. Please <a href='https://www.product-site.example/downloads/index.html'>download</a> the latest version.";
    private static final String NEW_TOOL = "A newer version is available for <a href='https://www.product-site.example/downloads/index.html'>download</a>";
    private static final String BUY_BASIC_FORM = "https://www.product-site.example/validator/BuyBasicForm";
    private static final String BUY_PRO_FORM = "https://www.product-site.example/validator/PurchaseForm";
    private static final String BUY_BASIC_OR_PRO = "<p>To see what's causing these issues, buy <a href=\"https://www.product-site.example/validator/BuyBasicForm\">Total Validator Basic</a> or <a href=\"https://www.product-site.example/validator/PurchaseForm\">Total Validator Pro</a></p>\n";
    /**
     * Null until addOptionsMenuItems1 runs; after that it holds the stored settings, and it is
     * replaced only when the proxy editor is confirmed.
     */
    private ProxyDetails proxyDetails;

    @Override
    public void addOptionsMenuItems1(JMenu optionsMenu, Properties commonProps) {
        // Loaded before the menu item is built, so getProxyDetails returns the stored settings
        // even if the user never opens the editor.
        proxyDetails = ProxyDialog.getProxyDetails(commonProps);
        JMenuItem proxyItem = new JMenuItem();
        proxyItem.setMnemonic(KeyEvent.VK_E);
        proxyItem.setText("Edit Proxy...");
        proxyItem.setToolTipText("Change the proxy server settings used");
        proxyItem.addActionListener(e -> {
            ProxyDialog.showEditor(optionsMenu, commonProps);
            // storeSettings is called only when the dialog was not cancelled, so cancelling leaves
            // the previous details in place.
            if (!ProxyDialog.isCancelled()) {
                proxyDetails = ProxyDialog.storeSettings();
            }
        });
        optionsMenu.add(proxyItem);
    }

    @Override
    public ProxyDetails getProxyDetails() {
        return proxyDetails;
    }

    @Override
    public String getDownloadMessage() {
        return NEW_TOOL;
    }

    @Override
    public String getUpdateSite() {
        return UPDATE_SITE;
    }

    @Override
    public boolean checkToolVersion(String[] args, Frame frame) {
        String testVersion = null;
        // Takes the value after the first "-test" that has one: for the args {"-x", "-test",
        // "3.1"}, i moves to index 2 and testVersion becomes "3.1". A trailing "-test" with no
        // value, or no "-test" at all, leaves testVersion null.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-test") && i + 1 < args.length) {
                i++;
                testVersion = args[i];
                break;
            }
        }
        // The found value, or null, is passed with this edition's build version, OLD_TOOL and the
        // frame to GeneralUtils.checkVersion, and its result is returned unchanged.
        return GeneralUtils.checkVersion(ToolBuildVersion.getBuildVersion(this), testVersion, OLD_TOOL, frame);
    }

    @Override
    public void addHelpMenuItems(JMenu helpMenu) {
        JMenuItem buyBasicItem = new javax.swing.JMenuItem();
        buyBasicItem.setMnemonic(KeyEvent.VK_B);
        buyBasicItem.setText("Buy Basic");
        buyBasicItem.setToolTipText("Open a browser window to buy the Basic version");
        // If the browser cannot be launched, the failure is logged at SEVERE and an error dialog
        // parented to the Help menu is shown, so the exception does not leave the listener.
        buyBasicItem.addActionListener(evt -> {
            try {
                GeneralUtils.launchBrowser(BUY_BASIC_FORM);
            } catch (Exception e) {
                GeneralUtils.LOGGER.log(Level.SEVERE, "Failed to display 'Buy Basic' form", e);
                JOptionPane.showMessageDialog(helpMenu, "Could not display 'Buy Basic' form", "Buy Basic",
                        JOptionPane.ERROR_MESSAGE);
            }
        });
        helpMenu.add(buyBasicItem);
        JMenuItem buyProItem = new javax.swing.JMenuItem();
        buyProItem.setMnemonic(KeyEvent.VK_P);
        buyProItem.setText("Buy Pro");
        buyProItem.setToolTipText("Open a browser window to buy the Pro version");
        // Built the same way as the Buy Basic item but with a different mnemonic, text and form
        // address.
        buyProItem.addActionListener(evt -> {
            try {
                GeneralUtils.launchBrowser(BUY_PRO_FORM);
            } catch (Exception e) {
                GeneralUtils.LOGGER.log(Level.SEVERE, "Failed to display 'Buy Pro' form", e);
                JOptionPane.showMessageDialog(helpMenu, "Could not display 'Buy Pro' form", "Buy Pro",
                        JOptionPane.ERROR_MESSAGE);
            }
        });
        helpMenu.add(buyProItem);
    }

    @Override
    public String getTitle() {
        return TOOL_TITLE;
    }

    @Override
    public Runnable getLinkValidation(CommandLineParser cl, String theUrl, String urlOrigin, String idpOrigin,
            boolean cachePages, LinkedList<PageReference> pagesToCheck, ConcurrentMap<String, List<ValidationProblem>> linksTested, EntityEncoder ee,
            Validator validator, List<Piece> pieces, boolean blockAllMixedContent) {
        // No link-checking task is supplied for this edition.
        return null;
    }

    @Override
    public boolean isTest() {
        return true;
    }

    @Override
    public String getBuildDateProperty() {
        return BUILD_DATE;
    }

    @Override
    public String getUserIdPropertyName() {
        // This edition has no user-id property, so callers get null.
        return null;
    }

    @Override
    public String reportUpdateMessage(boolean hasIssues) {
        // When there are issues, the paragraph offering both paid editions is returned; otherwise
        // the inherited UPGRADE_TO_PRO paragraph is returned.
        return hasIssues ? BUY_BASIC_OR_PRO : UPGRADE_TO_PRO;
    }

    @Override
    public String getCommonPropsName() {
        return COMMON_PROPERTIES;
    }

    @Override
    public String getWorkspaceName() {
        return DEFAULT_PROPS;
    }
}
