/*
 * Holds help page paths relative to the installation folder, opens them in the system browser, and
 * binds F1 on Swing components to open a chosen page, adding a hint to their tooltips.
 */
package com.evrirex.utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class HelpPages {

	public static final String HELP = "help";
	public static final String USER_AGENT_EXAMPLES = "useragent.props";
	public static final String ORIG_META_NAMES = "metanames";
	
	public static final String LAUNCHER_PAGE = "launcher.html";
	public static final String HELP_PAGE = HELP + "/help.html";
	public static final String CONTRAST_PAGE = HELP + "/contrast_testing.html";
	public static final String REFERENCE_PAGE = HELP + "/reference/index.html";
	public static final String FAQ_PAGE = HELP + "/faq.html";
	public static final String COULD_NOT_CONNECT_PAGE = HELP + "/faq.html#proxy";

	public static final String LISTEN_PAGE = HELP + "/menu.html#listen";

	public static final String LICENCE = "Licence.txt";

	private static final String TV_HELP_KEY = "tvHelp";
	private static final String HELP_DIR = "help/";
	
	private static final String MORE_HELP = ". Press F1 for more help";
	
	private HelpPages() {
		super();
	}
	
	public static void displayHelp(Component frame, String page) {
		try {
			// Appends the page to the installation folder's file URL, so a page may carry a
			// fragment such as "#proxy".
			GeneralUtils.launchBrowser(FileUtils.getInstallationFolder().toUri().toURL().toString() + page);
		} catch (Exception e) {
			// Failures are logged and reported in an error dialog instead of being thrown to the
			// caller.
			GeneralUtils.LOGGER.log(Level.SEVERE, "Failed to display page " + page, e);
			JOptionPane.showMessageDialog(frame, "Could not display page", "Page missing", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Adds F1 help to component
	 * 
	 * @param frame
	 * @param comp
	 * @param reference
	 * @param tooltip
	 */
	public static void addHelp(Component frame, JComponent comp, String reference, String tooltip) {
		addHelp(frame, comp, reference, tooltip, true);
	}
	
	/**
	 * Adds F1 help to component
	 * 
	 * @param frame
	 * @param comp
	 * @param reference
	 * @param tooltip
	 * @param addSuffix - true if the tooltip suffix is added
	 */
	public static void addHelp(Component frame, JComponent comp, String reference, String tooltip, boolean addSuffix) {
		// F1 is bound in the component's default when-focused input map. Every component uses the
		// same action key, so a second call on one component replaces its earlier help action.
		if (reference != null) {
			comp.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), TV_HELP_KEY);
			comp.getActionMap().put(TV_HELP_KEY, new AbstractAction() {
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e) {
					// References are relative to the help folder, e.g. "faq.html" opens
					// "help/faq.html".
					displayHelp(frame, HELP_DIR + reference);
				}
			});
			if (tooltip != null && tooltip.length() > 0) {
				// The F1 hint is added only when a reference exists and addSuffix is true.
				comp.setToolTipText(tooltip + (addSuffix ? MORE_HELP : ""));
			}
		} else {
			// A null or empty tooltip leaves the component's current tooltip unchanged.
			if (tooltip != null && tooltip.length() > 0) {
				comp.setToolTipText(tooltip);
			}
		}
	}
	
}
