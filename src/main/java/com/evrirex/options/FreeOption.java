/*
 * Supplies the restricted variant of the tool's options: fixed title, property, workspace and
 * update-check names, plus GUI pieces in which most features show as disabled placeholders
 * carrying the PRO_TOOL_ONLY tooltip. Field reading, resetting and saving are all delegated to the
 * inherited basicTab, which addPagesPanel assigns, so those methods rely on it having been set
 * first. Proxy settings are read from the common properties in addOptionsMenuItems1 and only
 * handed back by getProxyDetails.
 */
package com.evrirex.options;

import com.evrirex.Validator;
import com.evrirex.app.BasicTab;
import com.evrirex.app.ProxyDialog;
import com.evrirex.app.ToolBuildVersion;
import com.evrirex.exceptions.CommandLineException;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.sgml.Piece;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.PageReference;
import com.evrirex.utils.ProxyDetails;
import com.evrirex.validations.LinkValidation;
import com.evrirex.validations.problem.ValidationProblem;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class FreeOption extends AbstractOption {

	private static final String TOOL_TITLE = "Total Validator Basic";

	private static final String COMMON_PROPERTIES = "bcommon.props";

	private static final String DEFAULT_PROPS = "bdefault";

	private static final String BUILD_DATE = "LastBasicBuildDate";

	private static final String USER_ID = "BasicUserId";

	private static final String UPDATE_SITE = "http://www.toolmaker.example/downloads/Latest_Basic_Version.txt";

	/**
	 * Returned as the same array instance by getSpellOptions, so a caller that changes an entry
	 * changes it for every later caller.
	 */
	private static final String[] SPELL_OPTIONS = new String[] {
		"",
		"American",
		"British",
		"French",
		"Italian",
		"Spanish",
		"German",
	};

	private static final String PRO_TOOL_ONLY = "Pro tool only";

	private static final String PRO_TOOL_PURCHASES = "http://www.toolmaker.example/validator/PurchaseForm";

	private static final String OLD_TOOL = "The tool being used is out of date. Please <a href='http://www.toolmaker.example/downloads/index.html'>download</a> the latest version.";

	private static final String NEW_TOOL = "A new version is available for <a href='http://www.toolmaker.example/downloads/index.html'>download</a>";

	/**
	 * Stays null until addOptionsMenuItems1 runs, so getProxyDetails returns null before then.
	 */
	private ProxyDetails proxyDetails;

	public FreeOption() {
		super();
	}

	@Override
	public void extraTabs(JTabbedPane tabbedPane, Properties props, List<Image> icons, Option option, BasicTab basicTab) {

		super.extraTabs(tabbedPane, props, icons, option, basicTab);
		// The null check comes after the superclass call, so the superclass is given the pane even
		// when it is null.
		if (tabbedPane == null) {
			return;
		}
		// The enable indices 1 to 7 are hard-coded, so they match the new tabs only if the pane
		// holds exactly one tab at this point; each addTab appends, putting Include at 1 and
		// Results at 7.
		JPanel panel2 = new JPanel();
		tabbedPane.addTab("Include", null, panel2, PRO_TOOL_ONLY);
		tabbedPane.setEnabledAt(1, false);

		JPanel panel6 = new JPanel();
		tabbedPane.addTab("Links", null, panel6, PRO_TOOL_ONLY);
		tabbedPane.setEnabledAt(2, false);

		JPanel panel9 = new JPanel();
		tabbedPane.addTab("Spell check", null, panel9, PRO_TOOL_ONLY);
		tabbedPane.setEnabledAt(3, false);

		JPanel panel11 = new JPanel();
		tabbedPane.addTab("Authentication", null, panel11, PRO_TOOL_ONLY);
		tabbedPane.setEnabledAt(4, false);

		JPanel panel7 = new JPanel();
		tabbedPane.addTab("Cookies", null, panel7, PRO_TOOL_ONLY);
		tabbedPane.setEnabledAt(5, false);

		JPanel panel10 = new JPanel();
		tabbedPane.addTab("Forms", null, panel10, PRO_TOOL_ONLY);
		tabbedPane.setEnabledAt(6, false);

		JPanel panel12 = new JPanel();
		tabbedPane.addTab("Results", null, panel12, PRO_TOOL_ONLY);
		tabbedPane.setEnabledAt(7, false);

	}

	@Override
	public String getDownloadMessage() {
		return NEW_TOOL;
	}

	@Override
	public String getUpdateSite() {
		return UPDATE_SITE;
	}

	public String[] getSpellOptions() {
		return SPELL_OPTIONS;
	}

	@Override
	public String getTitle() {
		return TOOL_TITLE;
	}

	@Override
	public void getFields(List<String> args, JTabbedPane mainTabbedPane) throws CommandLineException {

		// Only the basic tab's values reach the argument list; the disabled placeholder tabs
		// contribute nothing.
		basicTab.getFields(args);

	}

	public boolean isFree() {

		return true;
	}

	@Override
	public void addHelpMenuItems(JMenu helpMenu) {

		JMenuItem upgrade = new JMenuItem();
		upgrade.setMnemonic(KeyEvent.VK_U);
		upgrade.setText("Upgrade");
		// Opens the purchase page in a browser; any exception is logged and reported in an error
		// dialog parented on the help menu instead of propagating.
		upgrade.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					GeneralUtils.launchBrowser(PRO_TOOL_PURCHASES);
				} catch (Exception t) {

					GeneralUtils.LOGGER.log(Level.SEVERE, "Failed to display Purchases", t);

					JOptionPane.showMessageDialog(helpMenu, "Could not display Purchases.", "Upgrade", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		helpMenu.add(upgrade);
	}

	@Override
	public boolean checkToolVersion(String[] args, Frame jFrame)
	{
		// Find the version passed after "-basic", if any
		String basicSite = null;

		// If "-basic" is the last argument there is nothing after it, so there is no break and
		// basicSite stays null; for {"-x", "-basic", "v"} it becomes "v".
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-basic")) {
				if (i+1 < args.length) {
					i ++;
					basicSite = args[i];
					break;
				}
			}
		}

		// The current build version is compared against basicSite, with OLD_TOOL as the message
		// text passed for an outdated build.
		return GeneralUtils.checkVersion(ToolBuildVersion.getBuildVersion(this), basicSite, OLD_TOOL, jFrame);

	}

	@Override
	public void resetToDefaults(Properties defaults, JTabbedPane tabbedPane) {
		basicTab.resetTab(defaults);
	}

	@Override
	public void saveProperties(Properties props) {
		basicTab.saveProperties(props);
	}

	/**
	 * Besides building the panel, this stores the tab that the later reset, save and field-reading
	 * calls delegate to.
	 */
	public JPanel addPagesPanel(JTabbedPane mainTabbedPane, BasicTab inBasicTab) {

		// Used for resetting
		this.basicTab = inBasicTab;

		JPanel panel4 = new JPanel();
		panel4.setLayout(new GridBagLayout());
		panel4.setOpaque(false);

		JLabel label5 = new JLabel();
		label5.setText("Number of pages:");
		GridBagConstraints constraints9 = new GridBagConstraints();
		constraints9.anchor = GridBagConstraints.EAST;
		constraints9.insets = new Insets(0, 0, 5, 5);
		panel4.add(label5, constraints9);

		// Shows a fixed page count of 1 that the user cannot edit.
		JTextField textField1 = new JTextField(10);
		textField1.setText("1");
		textField1.setEnabled(false);
		textField1.setToolTipText(PRO_TOOL_ONLY);

		constraints9 = new GridBagConstraints();
		constraints9.fill = GridBagConstraints.HORIZONTAL;
		constraints9.gridwidth = 2;
		constraints9.insets = new Insets(0, 0, 5, 5);
		panel4.add(textField1, constraints9);

		// The empty label takes the rest of the row, and its weightx of 0.25 lets it absorb extra
		// width so the label and field stay at their preferred sizes.
		JLabel label10 = new JLabel();
		constraints9 = new GridBagConstraints();
		constraints9.fill = GridBagConstraints.HORIZONTAL;
		constraints9.gridwidth = GridBagConstraints.REMAINDER;
		constraints9.weightx = 0.25;
		panel4.add(label10, constraints9);

		return panel4;
	}

	@Override
	public String saveCommonProperties(Properties props) {
		basicTab.saveCommonProperties(props);
		// Always null, whatever the basic tab wrote into props.
		return null;
	}

	public JComboBox getCssOption() {

		// An empty, disabled box that serves only as a placeholder for the cascade option.
		JComboBox cssCascComboBox = new JComboBox();
		cssCascComboBox.setEnabled(false);
		cssCascComboBox.setToolTipText(PRO_TOOL_ONLY);

		return cssCascComboBox;

	}

	@Override
	public String getUsage() {

		return "";
	}

	@Override
	public void addOptionsMenuItems1(JMenu optionsMenu, Properties commonProps) {
		// The menu is left unchanged; the only effect is loading proxy details from the common
		// properties.
		proxyDetails = ProxyDialog.getProxyDetails(commonProps);
	}

	@Override
	public ProxyDetails getProxyDetails() {
		return proxyDetails;
	}

	@Override
	public Runnable getLinkValidation(CommandLineParser cl, String theUrl, String urlOrigin, String idpOrigin,
			boolean cachePages, LinkedList<PageReference> pagesToCheck, ConcurrentMap<String, List<ValidationProblem>> linksTested, EntityEncoder ee,
			Validator validator, List<Piece> pieces, boolean blockAllMixedContent) {
		// Builds the Runnable from the page, origin, queue, shared results map and encoder
		// arguments; the caller decides when to run it.
		return new LinkValidation(cl, theUrl, urlOrigin, idpOrigin, pagesToCheck, linksTested, ee, validator, pieces);
	}

	@Override
	public String getBuildDateProperty() {
		return BUILD_DATE;
	}

	@Override
	public String getUserIdPropertyName() {
		return USER_ID;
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
