package com.evrirex.options;

import com.evrirex.EvriRex;
import com.evrirex.app.BasicTab;
import com.evrirex.app.ToolBuildVersion;
import com.evrirex.exceptions.CommandLineException;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Base options, including User ID activation handling
 */
public abstract class AbstractOption implements Option {

    private final static String CODE = "Code";
    private final static String ACTIVATION_MESSAGE = "Could not activate over the Internet.<p>" 
		+ "Please go to the <a href='https://www.app-site.example/activate/ActivationForm'>Total Validator website</a> and copy and paste<br/>"
		+ "this Unique Code to continue:";
    private final static String ACTIVATION_MESSAGE2 = "Please enter the Activation Code displayed by the "
    	+ "<a href='https://www.app-site.example/activate/ActivationForm'>Activation Form</a>";
    private final static String EXPIRED = "EXPIRED";
    private final static String NOT_FOUND = "NOT_FOUND";
	private final static String ACTIVATED = "ACTIVATED";
	private static Map<String, String> messages = new HashMap<>();
    private final static String BASIC_PROMPT = "Please enter a valid User ID to continue.<br/>"
    	+ "You should have received one when you licensed Total Validator.";
    private final static String PRO_PROMPT = "Please enter a valid User ID to continue.<br/>"
    	+ "You should have received one when you licensed Total Validator.";
    private final static String EXISTING_ID_PROMPT = "If you have a new User ID please enter it.<br/>Otherwise click 'OK' to continue.";

    static {
		messages.put(EXPIRED, "This User ID has expired.<br/>Enter a new one to continue.");
		messages.put(NOT_FOUND, "This User ID is not recognised.<br/>Enter a new one to continue.");
		messages.put(ACTIVATED, "This User ID has already been used.<br/>Enter a new one to continue.");
    }

    protected BasicTab basicTab;
	private boolean hideResults = false;
	private boolean interact = false;
	private String userid = "", encActCode = "";
	private boolean codeChanged = false;

	/**
	 * Save the common properties.
	 * @param commonProps The properties to add to.
	 * @return An error message or null
	 */
	@Override
	public String saveCommonProperties(Properties commonProps) {
		basicTab.saveCommonProperties(commonProps);
		return null;
	}

	

	/**
	 * Is hide results set
	 * @return true it hide results set
	 */
	@Override
	public boolean isHideResults() {
		return hideResults;
	}

	/**
	 * Set the hide results
	 * @param hideResults	Hide Results
	 */
	@Override
	public void setHideResults(boolean hideResults) {
		this.hideResults = hideResults;
	}

	/**
	 * Is interaction allowed
	 * @return true it interaction allowed
	 */
	@Override
	public boolean isInteract() {
		return interact;
	}

	/**
	 * Set if interaction is allowed
	 * @param interact		Set Interaction
	 */
	@Override
	public void setInteract(boolean interact) {
		this.interact = interact;
	}

	@Override
	public String checkActivated(Properties commonProps, boolean allowIdChange, String user, String oldid, long currentBuildDate,
			long lastBuildDate, Frame frame) {
		userid = user;
		setUserId(allowIdChange, oldid, frame);
		if (userid.length() > "-A".length() && userid.endsWith("-A")) {
			FileUtils.writeInstallDate(!this.isProOrEmb() ? null : commonProps);
			return userid;
		}
		String devCode = getDevCode(commonProps, userid, currentBuildDate);
		String encDevCode = encryptDevCode(devCode, frame);
		encActCode = commonProps.getProperty(!this.isProOrEmb() ? CODE : "ProCode", "").trim();
		if (!codesMatch(commonProps, currentBuildDate, lastBuildDate, devCode, encDevCode, true, frame)) {
			// Try to activate by displaying code
			// pop-up code frame
			JPanel displayCodePanel = new JPanel();
			displayCodePanel.setLayout(new GridBagLayout());
			JEditorPane jep = GeneralUtils.getHyperLinkFrame(ACTIVATION_MESSAGE);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			gridBagConstraints.insets = new Insets(0, 0, 10, 10);
			displayCodePanel.add(jep,gridBagConstraints);
			JTextArea taOutput = new JTextArea(10, 35);
	        taOutput.setText((this.isProOrEmb() ? lastBuildDate + ":" : "") + encDevCode);
	        taOutput.setLineWrap(true);
	        taOutput.setEditable(false);
			displayCodePanel.add(new JScrollPane(taOutput));
			JOptionPane.showMessageDialog(frame, displayCodePanel, this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			// Input code frame
			JPanel inputCodePanel = new JPanel();
			inputCodePanel.setLayout(new GridBagLayout());
			JEditorPane jep2 = GeneralUtils.getHyperLinkFrame(ACTIVATION_MESSAGE2);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			gridBagConstraints.insets = new Insets(0, 0, 10, 10);
			inputCodePanel.add(jep2,gridBagConstraints);
			JTextArea taInput = new JTextArea(10, 35);
	        taInput.setLineWrap(true);
			inputCodePanel.add(new JScrollPane(taInput));
			do {
				if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(frame, inputCodePanel, this.getTitle(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE)) {
					System.exit(1);
				}
				encActCode = taInput.getText();
				codeChanged = true;
			} while (!codesMatch(commonProps, currentBuildDate, lastBuildDate, devCode, encDevCode, false, frame));
		}
		commonProps.setProperty(this.isProOrEmb() ? "ProCode" : CODE, encActCode);
		// Record first install date
		GeneralUtils.LOGGER.fine("ActCode=" + encActCode);
		if (codeChanged) {
			FileUtils.writeInstallDate(!this.isProOrEmb() ? null : commonProps);
		}
		return userid;
	}

	private void setUserId(boolean allowIdChange, String oldid, Frame frame) {
		String currid = userid;
		while (allowIdChange || !GeneralUtils.checkUserId(userid)) {
			if (userid.length() == 0) {
				userid = JOptionPane.showInputDialog(frame, GeneralUtils.getHyperLinkFrame(!this.isProOrEmb() ? BASIC_PROMPT : PRO_PROMPT), "Total Validator", JOptionPane.INFORMATION_MESSAGE);
			} else if (allowIdChange) {
				userid = (String) JOptionPane.showInputDialog(frame,
						GeneralUtils.getHyperLinkFrame(EXISTING_ID_PROMPT), "Total Validator", JOptionPane.INFORMATION_MESSAGE, null, null, userid);
			} else {
				userid = (String) JOptionPane.showInputDialog(frame,
						GeneralUtils.getHyperLinkFrame(!this.isProOrEmb() ? BASIC_PROMPT : PRO_PROMPT), "Total Validator", JOptionPane.INFORMATION_MESSAGE, null, null, userid);
			}
			allowIdChange = false;
			if (userid == null) {
				System.exit(1);		    
			} else if (oldid.length() > 0 && oldid.equals(userid)) {
				// Same ID return to repeat loop
				userid = ""; 
			}
		}
		if (!currid.equals(userid)) {
			FileUtils.updateInstallDate(!this.isProOrEmb() && currid.length() > 0 && oldid.length() == 0);
		}
	}

	protected String getDevCode(Properties commonProps, String user, long currentBuildDate) {
		return user + ":" + (GeneralUtils.isWinNT() ? 0 : (GeneralUtils.isMacOSX() ? 1 : 2)) + ":"
				+ System.getProperty("os.arch") + ":" + System.getProperty("user.name") + ":" + FileUtils.getInstallDate(!this.isProOrEmb() ? null : commonProps)
				+ (this.isProOrEmb() ? ":" + currentBuildDate : "");
	}

	private String encryptDevCode(String devCode, Frame frame) {
		String encDevCode = "";
		try {
			encDevCode = GeneralUtils.encrypt(devCode);
		} catch (Exception e) {
			GeneralUtils.LOGGER.log(Level.SEVERE, "Activation Error", e);
			if (frame != null) {
				JOptionPane.showMessageDialog(frame, "Activation Error, please contact Support", this.getTitle(), JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}
		}
		return encDevCode;
	}

	private boolean codesMatch(Properties commonProps, long currentBuildDate, long lastBuildDate, String devCode, String encDevCode, boolean tryPost, Frame frame) {
		// If there is an Activation Code, try it
		if (encActCode.length() > 0) {
			try {
				String actCode = GeneralUtils.decrypt(encActCode);
				if (devCode.length() > 0 && actCode.length() > 0) {
					if (devCode.equals(actCode)) {
						return true;
					}
					if (!tryPost) {
						if (actCode.equals(EXPIRED) || actCode.equals(ACTIVATED) || actCode.equals(NOT_FOUND)) {
							// Try new User ID
							String origid = userid;
							do {
								if (userid.length() == 0 || !userid.equals(origid)) {
									userid = JOptionPane.showInputDialog(frame, GeneralUtils.getHyperLinkFrame(!this.isProOrEmb() ? BASIC_PROMPT : PRO_PROMPT), "Total Validator", JOptionPane.INFORMATION_MESSAGE);
								} else {
									userid = (String) JOptionPane.showInputDialog(frame,
											GeneralUtils.getHyperLinkFrame(messages.get(actCode)), "Total Validator", JOptionPane.INFORMATION_MESSAGE, null, null, userid);
								}
								if (userid == null) {
									 System.exit(1);
								}
							} while (!GeneralUtils.checkUserId(userid));
							devCode = this.getDevCode(commonProps, userid, currentBuildDate);
							encDevCode = encryptDevCode(devCode, frame);
							return codesMatch(commonProps, currentBuildDate, lastBuildDate, devCode, encDevCode, true, frame);
						} else {
							// Set install date if the leading parts of actCode match devCode
							long instDate = compareDates(devCode, actCode);
							if (instDate >= 0) {
								codeChanged = true;
								FileUtils.setInstallDate(instDate);
								return true;
							}
						}
					}
				}
			} catch (Exception e) {
				GeneralUtils.LOGGER.log(Level.SEVERE, "Activation Error", e);
				return false;
			}
		}
    	if (tryPost) {
			encActCode = "";
			encActCode = FileUtils.sendOldPost("userId=" + userid + "&encDevCode=" + (this.isProOrEmb() ? lastBuildDate + ":" : "") + encDevCode);
			codeChanged = true;
			return codesMatch(commonProps, currentBuildDate, lastBuildDate, devCode, encDevCode, false, frame);
    	}
		return false;
	}

	private long compareDates(String devCode, String actCode) {
		long actDate = -1;
		StringTokenizer stDev = new StringTokenizer(devCode, ":");
		StringTokenizer stAct = new StringTokenizer(actCode, ":");
		if (stDev.countTokens() >= 5 && stAct.countTokens() >= 5) {
			if (stDev.nextToken().equals(stAct.nextToken())
				&& stDev.nextToken().equals(stAct.nextToken())
				&& stDev.nextToken().equals(stAct.nextToken())
				&& stDev.nextToken().equals(stAct.nextToken()) ) {
				// Code matches, check install date
				try {
					actDate = Long.parseLong(stAct.nextToken()); 
				} catch (NumberFormatException e) {
					// Do nothing
				}
			}
		}
		return actDate;
	}

	@Override
	public void checkStillActivated(Properties commonProps, String user, long currentBuildDate, boolean commandLine) {
		if (user.length() > "-A".length() && user.endsWith("-A")) {
			return;
		}
		String encDevCode = encryptDevCode(getDevCode(commonProps, user, currentBuildDate), null);
		String response = FileUtils.sendOldPost("check=true" 
				+ "&userId=" + user 
				+ "&cl=" + (commandLine ? "true" : "false") 
				+ "&nojre=" + this.isNoJre() 
				+ "&os=" + this.getSystemProperty("os.name") + "%20" + this.getSystemProperty("os.version") 
				+ "&java=" + this.getSystemProperty("java.vm.vendor") + "%20" + this.getSystemProperty("java.runtime.version") 
				+ "&encDevCode=" + (this.isProOrEmb() ? "0:" : "") + encDevCode);
		if (response.equals("false")) {
			// Activation invalid, remove codes
			commonProps.remove(getUserIdPropertyName());
			commonProps.remove(!this.isProOrEmb() ? CODE : "ProCode");
			try (OutputStream os = Files.newOutputStream(FileUtils.getDataFolder().resolve(getCommonPropsName()))) {
				commonProps.store(os, "Total Validator Properties - Do not edit this file.");
			} catch (Exception e) {
				GeneralUtils.LOGGER.log(Level.SEVERE, "Failed whist saving Properties", e);
			}
		}
	}

	private String getSystemProperty(String prop) {
		String sysProp = System.getProperty(prop);
		return sysProp == null ? "null" : FileUtils.encodeURIComponent(sysProp);
	}

	private String isNoJre() {
		String javaHome =System.getProperty("java.home");
		if (javaHome == null || (!javaHome.endsWith("runtime") && !javaHome.endsWith("/Contents/PlugIns/Java.runtime/Contents/Home"))) {
			return "true";
		}
		return "false";
	}
	
	@Override
	public void deactivate(EvriRex tv, Properties commonProps, String user) {
		// Deactivate the User ID
		commonProps.remove(getUserIdPropertyName());
		GeneralUtils.LOGGER.fine("Removed User ID=" + user + " removed");
		commonProps.remove(!this.isProOrEmb() ? CODE : "ProCode");
		GeneralUtils.LOGGER.fine("ActCode removed");
		tv.saveWorkspace(false, false);
		SwingUtilities.invokeLater(() -> {
			String encDevCode = encryptDevCode(getDevCode(commonProps, user, ToolBuildVersion.getBuildDateInMillis()), null);
			FileUtils.sendOldPost("deactivated=true&userId=" + user + "&encDevCode=" + (this.isProOrEmb() ? "0:" : "") + encDevCode);
			System.exit(0);
		});
	}

	@Override
	public void saveProperties(Properties props) {
		basicTab.saveProperties(props);
	}

	@Override
	public void resetToDefaults(Properties defaults, JTabbedPane tabbedPane) {
		basicTab.resetTab(defaults);
	}

	@Override
	public void getFields(List<String> options, JTabbedPane tabbedPane) throws CommandLineException {
		basicTab.getFields(options);
	}

	@Override
	public void extraTabs(JTabbedPane tabbedPane, Properties props, List<Image> icons, Option option, BasicTab basicTab) {
		this.basicTab = basicTab;
	}
	
}
