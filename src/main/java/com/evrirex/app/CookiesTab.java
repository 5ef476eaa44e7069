/*
 * Builds the Cookies tab, a Swing panel with three radio-button groups for the cookie accept,
 * cache-save and send policies, plus a button that opens a cached-cookie viewer and a Reset Tab
 * button. The constructor lays out the groups and then calls updateTab, which selects buttons
 * either from command-line parser values or from stored indexes in a Properties object.
 * saveProperties writes the selected index of each group back to properties. getFields turns the
 * current selections, and any cookies taken from the parser, into option/value pairs for a command
 * line. TVCookieHandler supplies the button labels and converts between labels and command-line
 * values.
 */
package com.evrirex.app;

import com.evrirex.exceptions.CommandLineException;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.TVCookieHandler;

import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * This class displays and manages the Cookies Tab
 */
public class CookiesTab extends JPanel implements Tab {

    private static final long serialVersionUID = 1L;

    /**
     * Property key under which saveProperties stores the index of the selected accept button, and
     * from which updateTab reads it back.
     */
    private static final String COOKIE_POLICY = "CookiePolicy";

    /**
     * Property key holding the index of the selected cache-save button.
     */
    private static final String CACHE_POLICY = "CookieCachePolicy";

    /**
     * Property key holding the index of the selected send button.
     */
    private static final String SEND_POLICY = "CookieSendPolicy";

    /**
     * Sized from the same policy list the constructor later walks, so each slot receives exactly
     * one button, in list order; a button's array index is the number saved to and read from
     * properties.
     */
    private JRadioButton acceptButtons[] = new JRadioButton[TVCookieHandler.getCookiePolicies().length];

    private ButtonGroup acceptGroup;

    private JRadioButton saveButtons[] = new JRadioButton[TVCookieHandler.getCachePolicies().length];

    private ButtonGroup saveGroup;

    private JRadioButton sendButtons[] = new JRadioButton[TVCookieHandler.getSendPolicies().length];

    private ButtonGroup sendGroup;

    /**
     * Cookies taken from the command-line parser in updateTab; getFields emits them once and then
     * clears this field.
     */
    private List<String> cookies;

    /**
     * The constructor for the CookiesTab object
     * 
     * @param  tabbedPane The parent
     * @param  props The properties
     * @param  clp The command line parser
     */
    public CookiesTab(final JTabbedPane tabbedPane,
            Properties props, CommandLineParser clp) {
        // Every section goes in one column: each add below uses gridwidth REMAINDER, so each panel
        // takes a full row in the order added.
        setLayout(new GridBagLayout());
        setBackground(InfoPanelFactory.TOTAL_LIGHT_BLUE);
        setOpaque(true);

        final Font stdFont = getFont();
        // Two points smaller than the panel's default font; used only for the View Cache button.
        final Font smallFont = new Font(stdFont.getFontName(),
                stdFont.getStyle(), stdFont.getSize() - 2);

        /* Accept panel */

        JPanel acceptPanel = new JPanel();
        acceptPanel.setLayout(new GridBagLayout());
        acceptPanel.setOpaque(false);
        acceptPanel.setBorder(new TitledBorder(
                "Accept cookies from server"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints.weightx = 1.0;
        // Only this first section gets a top inset of 5; the later sections use 0 so they sit
        // directly beneath it.
        this.add(acceptPanel, gridBagConstraints);

        String[] acceptPolicies = TVCookieHandler.getCookiePolicies();
        acceptGroup = new ButtonGroup();
        for (int i = 0; i < acceptPolicies.length; i++) {
            acceptButtons[i] = new JRadioButton(acceptPolicies[i]);
            acceptButtons[i].setOpaque(false);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(0, 5, 0, 5);
            acceptPanel.add(acceptButtons[i], gridBagConstraints);
            // Adding each button to the group makes the choices mutually exclusive, so
            // saveProperties and getFields find at most one selected button per group.
            acceptGroup.add(acceptButtons[i]);
        }
        // The blank label ends the row and, with weightx 1.0, takes the spare width, so the radio
        // buttons stay packed against the left edge.
        JLabel acceptPad = new JLabel(" ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        gridBagConstraints.weightx = 1.0;
        acceptPanel.add(acceptPad, gridBagConstraints);

        /*
         * Save radio buttons
         */

        JPanel savePanel = new JPanel();
        savePanel.setLayout(new GridBagLayout());
        savePanel.setOpaque(false);
        savePanel.setBorder(new TitledBorder("Save cookies to cache"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        gridBagConstraints.weightx = 1.0;
        this.add(savePanel, gridBagConstraints);

        String[] savePolicies = TVCookieHandler.getCachePolicies();
        saveGroup = new ButtonGroup();
        for (int i = 0; i < savePolicies.length; i++) {
            saveButtons[i] = new JRadioButton(savePolicies[i]);
            saveButtons[i].setOpaque(false);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(0, 5, 0, 5);
            savePanel.add(saveButtons[i], gridBagConstraints);
            saveGroup.add(saveButtons[i]);
        }
        // Sits on the same row as the cache radio buttons, after the last one.
        JButton editCookies = new JButton();
        if (GeneralUtils.isMacOSX()) {
            editCookies.setOpaque(false);
        }
        editCookies.setText("View Cache");
        editCookies.setFont(smallFont);
        editCookies.setMnemonic(KeyEvent.VK_B);
        editCookies.setToolTipText("Display stored cookies");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        editCookies.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Climbs from the tabbed pane's parent up the container chain to the first Frame,
                // which is passed to EditCookies as its owner.
                Container c = tabbedPane.getParent();
                while (!(c instanceof Frame)) {
                    c = c.getParent();
                }
                new EditCookies((Frame) c);
            }
        });
        savePanel.add(editCookies, gridBagConstraints);
        JLabel savePad = new JLabel(" ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        gridBagConstraints.weightx = 1.0;
        savePanel.add(savePad, gridBagConstraints);

        /*
         * Send radio panel
         */

        JPanel sendPanel = new JPanel();
        sendPanel.setLayout(new GridBagLayout());
        sendPanel.setOpaque(false);
        sendPanel.setBorder(new TitledBorder("Send cookies from cache"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        gridBagConstraints.weightx = 1.0;
        this.add(sendPanel, gridBagConstraints);

        String[] sendPolicies = TVCookieHandler.getSendPolicies();
        sendGroup = new ButtonGroup();
        for (int i = 0; i < sendPolicies.length; i++) {
            sendButtons[i] = new JRadioButton(sendPolicies[i]);
            sendButtons[i].setOpaque(false);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(0, 5, 0, 5);
            sendPanel.add(sendButtons[i], gridBagConstraints);
            sendGroup.add(sendButtons[i]);
        }
        JLabel sendPad = new JLabel(" ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        gridBagConstraints.weightx = 1.0;
        sendPanel.add(sendPad, gridBagConstraints);

        /*
         * Reset button
         */

        final JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        final JButton reset = new JButton();
        if (GeneralUtils.isMacOSX()) {
            reset.setOpaque(false);
        }
        reset.setText("Reset Tab");
        reset.setMnemonic(KeyEvent.VK_R);
        reset.setToolTipText("Reset settings on this tab to defaults");
        // Turning this off means Swing does not run the input verifier of the component that
        // currently has focus when this button is pressed, so the tab can be reset even while
        // another field holds input its verifier rejects.
        reset.setVerifyInputWhenFocusTarget(false);
        reset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                int result = JOptionPane.showConfirmDialog(tabbedPane.getParent(), 
                                                           Tab.RESET_MESSAGES, "Reset to defaults", 
                                                           JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    // Reset only after the user answers Yes; the defaults argument is ignored by
                    // resetTab.
                    resetTab(null);
                }
            }
        });
        buttonPanel.add(reset);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        this.add(buttonPanel, gridBagConstraints);

        // The filler row has weighty 1.0, so it takes all spare height and keeps the sections
        // pressed to the top of the tab.
        JPanel filler = new JPanel();
        filler.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        this.add(filler, gridBagConstraints);

        // Selections must be set before the tab is shown, so initial state comes from the parser
        // when one is given and from stored properties otherwise.
        updateTab(props, null, clp);
        tabbedPane.addTab("Cookies", null, this, "Cookie Options");
    }

    @Override
    public void updateTab(Properties props) {
        // With no parser, this falls through to the properties branch below.
        updateTab(props, null, null);
    }

    /**
     * The updateTab method
     * 
     * @param  props The properties
     * @param  commonProps The common properties
     * @param  clp The command line parser
     */
    public void updateTab(Properties props, Properties commonProps, 
                          CommandLineParser clp) {
        // Parser values take priority: each command-line value is mapped to its display name, and
        // the button whose label equals that name is selected. If no label matches, that group's
        // selection is left as it was.
        if (clp != null) {
            String displayName =
                    TVCookieHandler.getDisplayName(
                            TVCookieHandler.cookiePolicyMap, clp.getCookiePolicy());
            for (int i = 0; i < acceptButtons.length; i++) {
                if (acceptButtons[i].getText().equals(displayName)) {
                    acceptGroup.setSelected(acceptButtons[i].getModel(), true);
                }
            }
            displayName =
                    TVCookieHandler.getDisplayName(
                            TVCookieHandler.cachePolicyMap, clp.getCachePolicy());
            for (int i = 0; i < saveButtons.length; i++) {
                if (saveButtons[i].getText().equals(displayName)) {
                    saveGroup.setSelected(saveButtons[i].getModel(), true);
                }
            }
            displayName =
                    TVCookieHandler.getDisplayName(
                            TVCookieHandler.sendPolicyMap, clp.getSendPolicy());
            for (int i = 0; i < sendButtons.length; i++) {
                if (sendButtons[i].getText().equals(displayName)) {
                    sendGroup.setSelected(sendButtons[i].getModel(), true);
                }
            }
            // The cookie list is stored only on this path; the properties path never sets or
            // clears it.
            cookies = clp.getCookies();
        } else {
            // The stored index selects a button by position, so it relies on the policy lists
            // keeping their order between runs; 1 is passed as the third argument, the same index
            // resetTab selects.
            acceptGroup.setSelected(acceptButtons[BasicTab.getIndex(props, COOKIE_POLICY, 1)].getModel(), 
                                    true);
            saveGroup.setSelected(saveButtons[BasicTab.getIndex(props, CACHE_POLICY, 1)].getModel(), 
                                  true);
            sendGroup.setSelected(sendButtons[BasicTab.getIndex(props, SEND_POLICY, 1)].getModel(), 
                                  true);
        }
    }

    @Override
    public void saveProperties(Properties props) {
        // Saves the position, not the label, of the selected button: with the second accept button
        // selected the property becomes "1". A group with nothing selected leaves its property
        // untouched.
        for (int i = 0; i < acceptButtons.length; i++) {
            if (acceptButtons[i].isSelected()) {
                props.setProperty(COOKIE_POLICY, i + "");
            }
        }
        for (int i = 0; i < saveButtons.length; i++) {
            if (saveButtons[i].isSelected()) {
                props.setProperty(CACHE_POLICY, i + "");
            }
        }
        for (int i = 0; i < sendButtons.length; i++) {
            if (sendButtons[i].isSelected()) {
                props.setProperty(SEND_POLICY, i + "");
            }
        }
    }

    /**
     * The resetTab method
     */
    @Override
    public void resetTab(Properties defaults) {
        // Index 1 selects the second button in each group; this assumes every policy list has at
        // least two entries.
        acceptGroup.setSelected(acceptButtons[1].getModel(), true);
        saveGroup.setSelected(saveButtons[1].getModel(), true);
        sendGroup.setSelected(sendButtons[1].getModel(), true);
    }

    /**
     * The getFields method @Param options - The object used to return the
     * values to the parent
     */
    @Override
    public void getFields(List<String> options) throws CommandLineException {
        // Starts empty so that a group with no selection adds nothing to the options.
        String policy = "";
        for (int i = 0; i < acceptButtons.length; i++) {
            if (acceptButtons[i].isSelected()) {
                policy = acceptButtons[i].getText();
            }
        }
        if (policy != null && policy.trim().length() > 0) {
            options.add(CommandLineParser.OPT_COOKIE_POLICY);
            // The button label is converted back to the command-line value before being added, the
            // reverse of the getDisplayName lookup in updateTab; flag and value are always added
            // as a pair.
            options.add(TVCookieHandler.getCookiePolicy(policy));
        }
        policy = "";
        for (int i = 0; i < saveButtons.length; i++) {
            if (saveButtons[i].isSelected()) {
                policy = saveButtons[i].getText();
            }
        }
        if (policy != null && policy.trim().length() > 0) {
            options.add(CommandLineParser.OPT_CACHE_POLICY);
            options.add(TVCookieHandler.getCachePolicy(policy));
        }
        policy = "";
        for (int i = 0; i < sendButtons.length; i++) {
            if (sendButtons[i].isSelected()) {
                policy = sendButtons[i].getText();
            }
        }
        if (policy != null && policy.trim().length() > 0) {
            options.add(CommandLineParser.OPT_SEND_POLICY);
            options.add(TVCookieHandler.getSendPolicy(policy));
        }
        // Each cookie adds its own flag/value pair, so two cookies add four entries.
        if (cookies != null) {
            for (String cookie : cookies) {
                options.add(CommandLineParser.OPT_COOKIE);
                options.add(cookie);
            }
            cookies = null; // Prevent multiple runs with same cookies
        }
    }

}
