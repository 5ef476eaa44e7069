/*
 * Builds the main options tab: an editable start-page combo with file and folder browsers, then
 * accessibility, HTML, CSS, link, spell-check and DOM choices, plus report-level checkboxes
 * outside pro and test modes. updateTab loads the controls from properties and saveProperties
 * writes them back under the same keys, so the two must change together; resetTab does the same
 * load from a defaults set. getFields turns the current state into command-line arguments, first
 * checking the start page through getUrl and checkUrl, which also keep startingFolder in step with
 * what was typed. addPageToList keeps a recent-pages history below a blank first entry.
 */
package com.evrirex.app;

import com.evrirex.EvriRex;
import com.evrirex.exceptions.CommandLineException;
import com.evrirex.exceptions.ValidationException;
import com.evrirex.options.Option;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.sgml.SupportedDTDs;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.GetFile;
import com.evrirex.utils.HelpPages;
import com.evrirex.validations.AccessibilityValidation;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

/** The main options tab */
public class BasicTab extends BaseTab {

	private static final long	serialVersionUID	= 1L;

	// property file values
	private static final String	START_PAGE			= "StartPage";
	/**
	 * Index of the selected history entry; 0 is always the blank entry added by getItems.
	 */
	private static final String	START_PAGE_ITEM		= "StartPageItem";
	/**
	 * Folder the file chooser opens in, saved so it survives restarts.
	 */
	private static final String	START_FOLDER		= "StartFolder";
	private static final String	HTML				= "HTML";
	private static final String	USE_ARIA_RULES		= "UseAriaRules";
	private static final String	WAI					= "WAI";
	private static final String	SPELL				= "Spell";
	private static final String	SPELLCHECK          = "SpellCheck";
	/**
	 * Key for the ignore-vendor-extensions checkbox that option places with the CSS controls.
	 */
	private static final String	VENDOR				= "IgnoreVendor";
	private static final String	LINKS				= "Links";
	public static final String	LEVEL				= "Level";
	public static final String	IGNORE_PROB			= "IgnoreProb";
	public static final String	IGNORE_WARN			= "IgnoreWarn";
	public static final String	IGNORE_INFO			= "IgnoreInfo";
	/**
	 * Display names for the accessibility combo; the blank first entry means no accessibility
	 * check, and saveProperties stores it as blank.
	 */
	private static final String[]	WAI_OPTIONS		= new String[] { "",
					"Section 508", "WCAG21 A", "WCAG21 AA", "WCAG21 AAA", "Section 508 (2001)", "WCAG1 A", "WCAG1 AA",
					"WCAG1 AAA" };
	/**
	 * Legacy stored values, looked up by a numeric index read from old properties; "2" gives "A".
	 */
	private static final String[]	OLD_WAI_OPTIONS	= new String[] { "",
					"508", "A", "AA", "AAA", "A2", "AA2", "AAA2" };

	/** The maximum number of pages allowed in the listbox */
	protected static final int	MAX_PAGES				= 11;

	/**
	 * Separator joining history entries into one property value, so an entry that itself holds a |
	 * comes back as two entries.
	 */
	private static final String	SEP					= "|";

	public static final String	LAST_RESULTS		= "LastResults";

	private static final String	EXTENSION			= "UseExtension";

	private static final String	CONTRAST_TEXT		= "Contrast Testing";
	/**
	 * HTML label text for the contrast help link; the hover version only adds bold.
	 */
	protected static final String	CONTRAST_LINK		= "<html><a href='#' style='white-space: nowrap;'>" + CONTRAST_TEXT + "</a></html>";
	protected static final String	CONTRAST_HOVER_LINK	= "<html><a href='#' style='white-space: nowrap;font-weight: bold;'>" + CONTRAST_TEXT + "</a></html>";

	public static final String	HELP_PAGE			= "main.html";

	private static final String	DOT_COM				= ".com";
	/**
	 * Marker returned by checkUrl when the text is neither an http URL nor a readable file;
	 * getFields then treats the text as a bare host name.
	 */
	private static final String	NOT_FILE			= "UnreadableFile";

	/**
	 * Updated whenever a local path is typed, browsed or checked, so the next chooser opens near
	 * the last page used.
	 */
	private String				startingFolder		= "";


	private JComboBox<String>	startingPage;
	private JComboBox<String>	dtds;
	private JCheckBox			useAria;
	private JComboBox<String>	wai;
	private JCheckBox			spellCheck;
	private JCheckBox			ignoreVendor;
	private JCheckBox			brokenLinks;
	private JCheckBox			extension;
	private JCheckBox			showProb;
	private JCheckBox			showWarn;
	private JCheckBox			showInfo;
	private JComboBox<String>	css;
	private String				lastResults;
	/**
	 * Set while updateTab loads values so the link and spell-check item listeners do not push each
	 * change to option one by one; updateTab pushes the final values itself.
	 */
	private boolean				suppressEvents;


	/**
	 * Used for help registration, file choosers and moving the legacy port setting.
	 */
	private EvriRex	tv;


	public BasicTab(final JTabbedPane tabbedPane, final Option option, final Properties props,
					Properties commonProps, final List<Image> icons, final Icon tabIcon, EvriRex tv,
					JButton validate) {

		super(tabbedPane, option);

		this.tv = tv;

		JPanel whatPanel = newGroup("WHAT TO CHECK");

		// what

		addLabel(whatPanel, "Start page:");

		// Editable so a URL or path can be typed; the list holds the recent-pages history.
		startingPage = new JComboBox<String>();
		startingPage.setEditable(true);
		startingPage.setMaximumRowCount(MAX_PAGES);

		Component editor = startingPage.getEditor().getEditorComponent();
		// Moves the caret to the start on focus changes so a long URL shows its beginning rather
		// than its end.
		editor.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				((JTextComponent)startingPage.getEditor().getEditorComponent()).setCaretPosition(0);
			}

			@Override
			public void focusLost(FocusEvent e) {
				((JTextComponent)startingPage.getEditor().getEditorComponent()).setCaretPosition(0);
			}

		});

		String spToolTip = "Enter a web page or click the button to choose a local file/folder";
		if(editor instanceof JComponent) {
			HelpPages.addHelp(tv, ((JComponent)editor), HELP_PAGE + "#url", spToolTip);
		}
		else {
			startingPage.setToolTipText(spToolTip);
		}
		
		whatPanel.add(startingPage, middleWide());

		// Mac pro mode gets a separate Folder button; on other platforms pro mode lets the File
		// button pick folders too, and non-pro modes pick files only.
		boolean isMacPro = GeneralUtils.isMacOSX() && option.isProOrEmb();
		boolean isMacOrNotPro = GeneralUtils.isMacOSX() || !option.isProOrEmb();

		JButton browseStart = new JButton("File...");

		browseStart.setFont(smallFont);
		browseStart.setMnemonic(KeyEvent.VK_I);
		browseStart.setToolTipText("Select a local web page" + (isMacOrNotPro ? "" : " or folder"));

		browseStart.addActionListener(evt -> {

			String page = (String)startingPage.getSelectedItem();

			// Derives the chooser's opening folder from the current entry: a directory is used as
			// is, a file gives its parent, and an http URL or blank entry keeps the old folder.
			if(page != null && !page.trim().equals("")) {
				if(!FileUtils.isHttpUrl(page)) {
					Path pagePath = Paths.get(page);
					if(Files.isDirectory(pagePath)) {
						startingFolder = page;
					}
					else {
						Path parent = pagePath.getParent();
						startingFolder = (parent == null ? startingFolder : parent.toString());
					}
				}
			}

			// selection mode: 0 = files only, 2 = files and folders
			GetFile gf = new GetFile(tv, icons, startingFolder, isMacOrNotPro ? 0 : 2, false);

			gf.browse("Select a web page" + (isMacOrNotPro ? "" : " or folder"), new String[0]);

			Path theFile = gf.getFile();

			// A cancelled chooser returns null and leaves the entry unchanged.
			if(theFile != null) {
				if(Files.isDirectory(theFile) && !isMacOrNotPro) {
					startingFolder = theFile.toString();
				}
				else {
					Path parent = theFile.getParent();
					startingFolder = (parent == null ? startingFolder : parent.toString());
				}
				int count = startingPage.getItemCount();
				// A path already in the history is selected rather than copied into the editor;
				// the early return also skips the focus request.
				for(int i = 0; i < count; i++) {
					if(startingPage.getItemAt(i).equals(theFile.toString())) {
						startingPage.setSelectedIndex(i);
						((JTextComponent)startingPage.getEditor().getEditorComponent()).setCaretPosition(0);
						return;
					}
				}
				// A new path only goes into the editor text; it joins the history later, through
				// addPageToList.
				startingPage.getEditor().setItem(theFile.toString());
				((JTextComponent)startingPage.getEditor().getEditorComponent()).setCaretPosition(0);
			}

			startingPage.requestFocusInWindow();

		});

		GridBagConstraints gbc = end();
		if(isMacPro) {
			// With a Folder button following, the File button takes one cell instead of ending the
			// row, so both fit on the start-page line.
			gbc.gridwidth = 1;
		}

		whatPanel.add(browseStart, gbc);

		if(isMacPro) {

			JButton browseFolder = new JButton("Folder...");

			browseFolder.setFont(smallFont);
			browseFolder.setMnemonic(KeyEvent.VK_O);
			browseFolder.setToolTipText("Select a local folder");

			// Same flow as the File button but in folder-only mode, and the chosen folder always
			// becomes startingFolder.
			browseFolder.addActionListener(evt -> {

					String page = (String)startingPage.getSelectedItem();

					if(page != null && !page.trim().equals("")) {
						if(!FileUtils.isHttpUrl(page)) {
							Path pagePath = Paths.get(page);
							if(Files.isDirectory(pagePath)) {
								startingFolder = page;
							}
							else {
								Path parent = pagePath.getParent();
								startingFolder = (parent == null ? startingFolder : parent.toString());
							}
						}
					}

					// selection mode: 1 = folders only
					GetFile gf = new GetFile(tv, icons, startingFolder, 1, false);

					gf.browse("Select a starting folder", new String[0]);

					Path theFile = gf.getFile();

					if(theFile != null) {
						startingFolder = theFile.toString();
						int count = startingPage.getItemCount();
						for(int i = 0; i < count; i++) {
							if(startingPage.getItemAt(i).equals(theFile.toString())) {
								startingPage.setSelectedIndex(i);
								((JTextComponent)startingPage.getEditor().getEditorComponent()).setCaretPosition(0);
								return;
							}
						}
						startingPage.getEditor().setItem(theFile.toString());
						((JTextComponent)startingPage.getEditor().getEditorComponent()).setCaretPosition(0);
					}

					startingPage.requestFocusInWindow();

				});

			whatPanel.add(browseFolder, end());

		}

		addFakeGroup("VALIDATIONS", whatPanel);

		// Accessibility

		addLabel(whatPanel, "Accessibility:");

		wai = new JComboBox<String>(WAI_OPTIONS);

		HelpPages.addHelp(tv, wai, HELP_PAGE + "#wai", "Select an accessibility standard to validate against");

		whatPanel.add(wai, middle());

		// Test mode shows a blank label in place of the contrast link to keep the grid row
		// complete.
		if(option.isTest()) {
			whatPanel.add(new JLabel(), end());
		}
		else {

			JLabel docLink = new JLabel(CONTRAST_LINK);

			docLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			// Clicking opens the contrast help page; entering and leaving swap between the bold
			// and plain label text as a hover effect.
			docLink.addMouseListener(new MouseListener() {

				@Override
				public void mouseClicked(MouseEvent e) {
					HelpPages.displayHelp(BasicTab.this, HelpPages.CONTRAST_PAGE);
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					docLink.setText(CONTRAST_HOVER_LINK);
				}

				@Override
				public void mouseExited(MouseEvent e) {
					docLink.setText(CONTRAST_LINK);
				}

				@Override
				public void mousePressed(MouseEvent e) {
					
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					
				}
			
			});

			whatPanel.add(docLink, end());
		}

		// html

		addLabel(whatPanel, "HTML:");

		dtds = new JComboBox<>(SupportedDTDs.dtdNames.toArray(new String[0]));

		HelpPages.addHelp(tv, dtds, HELP_PAGE + "#dtd", "Auto uses the <!DOCTYPE>, Best-fit ignores it");

		whatPanel.add(dtds, middle());

		useAria = new JCheckBox("ARIA rules");

		// In test mode the ARIA box is created but never shown, so it keeps whatever updateTab
		// loads.
		if(option.isTest()) {
			whatPanel.add(new JLabel(), end());
		}
		else {
			HelpPages.addHelp(tv, useAria, HELP_PAGE + "#aria", "Use ARIA content model rules");
			whatPanel.add(useAria, end());
		}

		css = new JComboBox<String>();
		ignoreVendor = new JCheckBox();

		// option decides how the CSS combo and vendor checkbox are placed; getFields reads the
		// vendor box only while the CSS combo is enabled.
		option.addCSS(whatPanel, css, ignoreVendor);

		brokenLinks = new JCheckBox("Broken link check");
		spellCheck = new JCheckBox("Spell check");

		// Links and spell check are hidden in test mode, and updateTab and resetTab force both off
		// there.
		if(!option.isTest()) {

			addLabel(whatPanel, "");
			HelpPages.addHelp(tv, brokenLinks, HELP_PAGE + "#checklinks", "Check for broken links");
			// Each user toggle is passed on to option at once, unless updateTab is loading values.
			brokenLinks.addItemListener(e -> {
				if(suppressEvents) return;
				option.setLinksEnabled(e.getStateChange() == ItemEvent.SELECTED);
			});
			whatPanel.add(brokenLinks, end());

			addLabel(whatPanel, "");
			HelpPages.addHelp(tv, spellCheck, HELP_PAGE + "#spellcheck", "Perform a spell check");

			spellCheck.addItemListener(e -> {
				if(suppressEvents) return;
				option.setSpellCheckEnabled(e.getStateChange() == ItemEvent.SELECTED);
			});
			whatPanel.add(spellCheck, end());
		}

		addLabel(whatPanel, "");
		extension = new JCheckBox("Validate DOM");
		HelpPages.addHelp(tv, extension, HELP_PAGE + "#dom", "Validate DOM using a browser extension");
		whatPanel.add(extension, end());

		// The reporting group exists only outside pro and test modes; elsewhere showProb, showWarn
		// and showInfo stay null, which is why every later use checks showInfo first.
		if(!option.isProOrEmb() && !option.isTest()) {

			addSeparator();

			JPanel reportingPanel = newGroup("REPORTING");

			JPanel typesPanel = new JPanel();

			gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.CENTER;

			reportingPanel.add(typesPanel, gbc);

			JCheckBox showError = new JCheckBox("Errors (always reported)");
			showError.setSelected(true);
			HelpPages.addHelp(tv, showError, HELP_PAGE + "#level", "Show errors");
			// Errors are always reported, so a click that clears this box sets it again at once.
			showError.addActionListener(e -> {

					JCheckBox cb = (JCheckBox)e.getSource();
					if(!cb.isSelected()) {
						cb.setSelected(true);
					}

				});
			typesPanel.add(showError);

			showProb = new JCheckBox("Probable Errors");
			HelpPages.addHelp(tv, showProb, HELP_PAGE + "#level", "Show probable errors");
			typesPanel.add(showProb);

			showWarn = new JCheckBox("Warnings");
			HelpPages.addHelp(tv, showWarn, HELP_PAGE + "#level", "Show warnings");
			typesPanel.add(showWarn);

			showInfo = new JCheckBox("Extra info");
			HelpPages.addHelp(tv, showInfo, HELP_PAGE + "#level", "Show extra information");
			typesPanel.add(showInfo);
		}

		addBottomFiller();
		addValidateButton(validate);

		// The option-specific controls load first, then this tab's, and the last-results path
		// comes from the shared properties.
		option.updateTab(props);
		updateTab(props);
		setLastResults(commonProps);

		// A null pane lets the tab be built without being shown in one.
		if(tabbedPane != null) {
			tabbedPane.addTab("Main", null, this, "Main Options");
		}
	}

	public void setLastResults(Properties commonProps) {
		lastResults = commonProps.getProperty(LAST_RESULTS);
	}

	public String getLastResults() {
		return lastResults;
	}

	/**
	 * Writes only a non-empty value, so a null or blank lastResults leaves any earlier value in
	 * commonProps untouched.
	 */
	public void saveCommonProperties(Properties commonProps) {
		if(lastResults != null && lastResults.length() > 0) {
			commonProps.setProperty(LAST_RESULTS, lastResults);
		}
	}

	
	@Override
	public void saveProperties(Properties props) {

		// Joins every history entry, the leading blank one included; items "", "a", "b" give
		// "|a|b", and getItems later drops the empty token and re-adds the blank itself.
		StringJoiner pages = new StringJoiner(SEP);
		for(int i = 0; i < startingPage.getItemCount(); i++) {
			pages.add(startingPage.getItemAt(i));
		}
		props.setProperty(START_PAGE, pages.toString());

		int selectedItem = startingPage.getSelectedIndex();
		// With no selection the index -1 is saved as 0, the blank entry.
		if(selectedItem < 0) {
			selectedItem = 0;
		}
		props.setProperty(START_PAGE_ITEM, "" + selectedItem);
		props.setProperty(START_FOLDER, startingFolder);

		props.setProperty(HTML, "" + dtds.getSelectedIndex());
		props.setProperty(USE_ARIA_RULES, "" + useAria.isSelected());
		String waiItem = (String)wai.getSelectedItem();
		// A blank selection is stored as blank; any other display name is turned back into its
		// code through getWAI, which getWaiIndex reverses on load.
		props.setProperty(WAI, (waiItem.length() == 0 ? waiItem : AccessibilityValidation.getWAI(waiItem)));
		props.setProperty(SPELLCHECK, "" + spellCheck.isSelected());
		props.setProperty(VENDOR, "" + ignoreVendor.isSelected());
		props.setProperty(LINKS, "" + brokenLinks.isSelected());
		// The ignore keys are written as the opposite of the show checkboxes, and only when the
		// reporting group exists.
		if(showInfo != null) {
			props.setProperty(IGNORE_INFO, "" + !showInfo.isSelected());
			props.setProperty(IGNORE_WARN, "" + !showWarn.isSelected());
			props.setProperty(IGNORE_PROB, "" + !showProb.isSelected());
		}
		props.setProperty(EXTENSION, "" + extension.isSelected());

	}


	@Override
	public void resetTab(Properties defaults) {

		// Selects the blank entry but keeps the history list.
		startingPage.setSelectedIndex(0);
		((JTextComponent)startingPage.getEditor().getEditorComponent()).setCaretPosition(0);
		dtds.setSelectedIndex(getIndex(defaults, HTML, 1));
		useAria.setSelected(defaults.getProperty(USE_ARIA_RULES, "true").equals("true"));
		wai.setSelectedItem(getWaiIndex(defaults, WAI, AccessibilityValidation.WAI_AA2));
		// An explicit SpellCheck value wins; otherwise a legacy Spell index above 0 means on; test
		// mode is always off.
		spellCheck.setSelected(
			(option.isTest() ? "false" :
				defaults.getProperty(SPELLCHECK, (getIndex(defaults, SPELL, 0)>0 ? "true" : "false"))).equals("true"));
		ignoreVendor.setSelected(defaults.getProperty(VENDOR, "false").equals("true"));
		brokenLinks.setSelected((option.isTest() ? "false" : defaults.getProperty(LINKS, "true")).equals("true"));
		extension.setSelected(defaults.getProperty(EXTENSION, "false").equals("true"));
		if(showInfo != null) {
			showInfo.setSelected(defaults.getProperty(IGNORE_INFO, "false").equals("false"));
			showWarn.setSelected(defaults.getProperty(IGNORE_WARN, "false").equals("false"));
			showProb.setSelected(defaults.getProperty(IGNORE_PROB, "false").equals("false"));
		}

		// Unlike updateTab this does not set suppressEvents, so the item listeners may already
		// have fired; these calls make option match the final state regardless.
		option.setLinksEnabled(isLinks());
		option.setSpellCheckEnabled(isSpellCheck());

		option.resetTab(defaults);

	}


	@Override
	public void getFields(List<String> options) throws CommandLineException {

		// getUrl also refreshes startingFolder, which checkUrl compares against to decide whether
		// the text is meant as a folder.
		String theUrl = getUrl();
		if(theUrl.length() == 0) {
			// Each failure brings this tab to the front before throwing, so the user sees the
			// field at fault.
			if(tabbedPane != null) {
				tabbedPane.setSelectedComponent(this);
			}
			throw new CommandLineException("Starting web page is missing");
		}

		String message;
		if((message = checkUrl(theUrl)) != null) {

			if(!NOT_FILE.equals(message)) {
				if(tabbedPane != null) {
					tabbedPane.setSelectedComponent(this);
				}
				throw new CommandLineException(message);
			}

			if(theUrl.indexOf('.') == -1) {
				theUrl = theUrl + DOT_COM;
			}

			theUrl = "https://" + theUrl;

			// Shows the rewritten URL in the editor so the history records the form that was
			// checked.
			startingPage.getEditor().setItem(theUrl);
			((JTextComponent)startingPage.getEditor().getEditorComponent()).setCaretPosition(0);
		}

		// The rewritten text now counts as an http URL, so this branch sends it as a URL rather
		// than a file.
		if(FileUtils.isHttpUrl(theUrl)) {
			options.add(CommandLineParser.OPT_URL);
			options.add(theUrl);
		}
		else {
			// must be a file if is not a URL
			options.add(CommandLineParser.OPT_FILE);
			options.add(theUrl);
		}

		String addition;

		// The HTML choice is sent only when the selected name is not blank.
		if((addition = (String)dtds.getSelectedItem()) != null && addition.trim().length() >0) {
			options.add("-dtd");
			options.add(addition);
		}

		if(useAria.isSelected()) {
			options.add(CommandLineParser.OPT_USE_ARIA);
		}

		// The accessibility option is added only when getWAI gives a non-null code for the
		// selection.
		if((addition = AccessibilityValidation.getWAI((String)wai.getSelectedItem())) != null) {
			options.add(CommandLineParser.OPT_ACCESSIBILITY);
			options.add(addition);
		}

		if(spellCheck.isSelected()) {
			options.add(CommandLineParser.OPT_SPELL_CHECK);
		}

		if(css.isEnabled() && ignoreVendor.isSelected()) {
			options.add(CommandLineParser.OPT_IGNORE_VENDOR);
		}

		if(brokenLinks.isSelected()) {
			options.add(CommandLineParser.OPT_BROKEN_LINKS);
		}

		if(extension.isSelected()) {
			options.add(CommandLineParser.OPT_EXTENSION);
		}

		// Each unticked report type becomes an ignore option; errors have none because they are
		// always reported.
		if(showInfo != null) {
			if(!showProb.isSelected()) {
				options.add(CommandLineParser.OPT_IGNORE_PROB);
			}
			if(!showWarn.isSelected()) {
				options.add(CommandLineParser.OPT_IGNORE_WARN);
			}
			if(!showInfo.isSelected()) {
				options.add(CommandLineParser.OPT_IGNORE_INFO);
			}
		}

	}


	public String getUrl() {
	
		// Reads the editor text rather than the selected item, so typed text that is not yet in
		// the history counts.
		String startingUrl = ((String)startingPage.getEditor().getItem()).trim();

		// A directory sets startingFolder to itself and a file sets its parent; a path with no
		// parent leaves the folder unchanged.
		if(startingUrl.length() > 0 && !FileUtils.isHttpUrl(startingUrl)) {
			Path pagePath = Paths.get(startingUrl);
			if(Files.isDirectory(pagePath)) {
				startingFolder = startingUrl;
			}
			else {
				Path parent = pagePath.getParent();
				startingFolder = (parent == null ? startingFolder : parent.toString());
			}
		}

		return startingUrl;
	}

	
	private Vector<String> getItems(String pages) {

		// The blank first entry keeps index 0 free, and addPageToList inserts new pages at 1.
		Vector<String> items = new Vector<>();
		items.add("");

		StringTokenizer st = new StringTokenizer(pages, SEP);
		while(st.hasMoreTokens()) {
			items.add(st.nextToken());
		}

		return items;

	}


	/**
	 * Accepts either a legacy numeric index into OLD_WAI_OPTIONS or a stored code, and returns the
	 * display name. For example, "2" becomes "A", which is then mapped by getDisplayName. A number
	 * outside 0..7, such as the code "508", or a value that does not parse as an int is used as it
	 * stands.
	 */
	private String getWaiIndex(Properties props, String property, String defaultVal) {
		// Example: a legacy "2" turns into "A", while "508" is not a valid index and passes
		// through as "508".
		String val = props.getProperty(property, defaultVal);
		try {
			int index = Integer.parseInt(val);
			val = (index < 0 || index >= OLD_WAI_OPTIONS.length ? val : OLD_WAI_OPTIONS[index]);
		}
		catch(NumberFormatException e) {
			// not a legacy value - expecting a String
		}

		if(val.length() > 0) {
			val = AccessibilityValidation.getDisplayName(val);
		}

		// If getDisplayName gives null for an unknown code, the default code is returned instead.
		if(val == null) {
			val = defaultVal;
		}

		return val;
	}


	private String checkUrl(String text) {
		// Empty text and http URLs need no check and return null.
		if(text.length() > 0 && !FileUtils.isHttpUrl(text)) {
			// startingFolder equals the text only when getUrl found it to be a directory, so in
			// pro or embedded mode a folder is checked as a folder and its error message is
			// returned with a prefix.
			if(startingFolder.equals(text) && option.isProOrEmb()) {
				try {
					FileUtils.getFolder(Paths.get(text), false, false);
				}
				catch(ValidationException e) {
					return "Starting folder: " + e.getMessage();
				}
			}
			else {
				try {
					FileUtils.getFile(text);
				}
				catch(ValidationException e) {
					// Any file failure returns the marker instead of a message, letting getFields
					// retry the text as a host name.
					return NOT_FILE;
				}
			}
		}
		return null;
	}


	public void addPageToList(String resultsPage) {

		// Called after a run with the results page path, which saveCommonProperties later stores.
		lastResults = resultsPage;

		String newItem = getUrl();

		// The newest page goes to index 1, just below the blank entry.
		startingPage.insertItemAt(newItem, 1);

		int count = startingPage.getItemCount();
		// The search starts at 2, past the new entry, and stops at the first match, so a page used
		// again moves to the top rather than appearing twice.
		for(int i = 2; i < count; i++) {
			if(startingPage.getItemAt(i).equals(newItem)) {
				startingPage.removeItemAt(i);
				break;
			}
		}

		// Keeps at most MAX_PAGES items: when a twelfth item exists, index 11, the oldest, is
		// removed.
		if(startingPage.getItemCount() > MAX_PAGES) {
			startingPage.removeItemAt(MAX_PAGES);
		}

		startingPage.setSelectedIndex(1);
		((JTextComponent)startingPage.getEditor().getEditorComponent()).setCaretPosition(0);


	}


	/**
	 * Remove all items from the starting page combo and add a single blank entry
	 */
	public void resetListToDefault() {

		startingPage.removeAllItems();
		startingPage.addItem("");

	}


	public boolean isLinks() {
		return brokenLinks.isSelected();
	}


	public boolean isSpellCheck() {
		return spellCheck.isSelected();
	}


	@Override
	public void updateTab(Properties props) {

		// Must be cleared at the end, or the link and spell-check listeners stay off for user
		// clicks.
		suppressEvents = true;

		startingPage.removeAllItems();
		// With no stored history the list becomes a blank entry plus the default page, and the
		// default index 0 selects the blank.
		String pages = props.getProperty(START_PAGE, "https://www.google.com");
		getItems(pages).forEach(startingPage::addItem);
		
		int page = 0;
		try {
			page = Integer.parseInt(props.getProperty(START_PAGE_ITEM, "0"));
		}
		catch(NumberFormatException e) {
			// use the default page
		}

		// JComboBox rejects an index outside the list, so the stored index must match the stored
		// history.
		startingPage.setSelectedIndex(page);
		((JTextComponent)startingPage.getEditor().getEditorComponent()).setCaretPosition(0);
		startingFolder = props.getProperty(START_FOLDER, "");

		dtds.setSelectedIndex(getIndex(props, HTML, 1));
		useAria.setSelected(props.getProperty(USE_ARIA_RULES, "true").equals("true"));
		wai.setSelectedItem(getWaiIndex(props, WAI, AccessibilityValidation.WAI_AA2));
		spellCheck.setSelected(
			(option.isTest() ? "false" : 
				props.getProperty(SPELLCHECK, (getIndex(props, SPELL, 0)>0 ? "true" : "false"))).equals("true"));
		extension.setSelected(props.getProperty(EXTENSION, "false").equals("true"));
		ignoreVendor.setSelected(props.getProperty(VENDOR, "false").equals("true"));
		brokenLinks.setSelected((option.isTest() ? "false" : props.getProperty(LINKS, "true")).equals("true"));

		/*
		 * Move a legacy port setting from this tab's properties to the validator
		 */
		String port = props.getProperty(EvriRex.PORT);
		// Copies a legacy port value into the validator and removes the key, so a later load of
		// the same properties skips this step.
		if(port != null) {
			tv.setPort(port);
			props.remove(EvriRex.PORT);
			tv.saveProps();
		}

		if(showInfo != null) {

			showInfo.setSelected(props.getProperty(IGNORE_INFO, "false").equals("false"));
			showWarn.setSelected(props.getProperty(IGNORE_WARN, "false").equals("false"));
			showProb.setSelected(props.getProperty(IGNORE_PROB, "false").equals("false"));

			// A missing legacy level gives -1, leaving the checkbox values just loaded; level 1 or
			// 2 is applied after them and overrides them.
			int level = getIndex(props, LEVEL, -1);

			// legacy reporting level: 1 keeps probable errors, 2 keeps errors only
			if(level == 1) {
				showInfo.setSelected(false);
				showWarn.setSelected(false);
			}
			else if(level == 2) {
				showInfo.setSelected(false);
				showWarn.setSelected(false);
				showProb.setSelected(false);
			}

		}

		// Pushes the final link and spell-check state once, since the listeners were silenced
		// during the load.
		option.setLinksEnabled(isLinks());
		option.setSpellCheckEnabled(isSpellCheck());

		suppressEvents = false;

	}


	public void setUrl(String theUrl) {
		startingPage.getEditor().setItem(theUrl);
		((JTextComponent)startingPage.getEditor().getEditorComponent()).setCaretPosition(0);
	}


	public boolean isExtension() {
		return extension.isSelected();
	}


	/**
	 * Reads the user agents from identities.props: the data folder's copy, else the installation
	 * folder's, which alone is read when defaults is true.
	 */
	public static Set<Agent> readAgentsList(boolean defaults) {
		// The comparator orders the set, and an agent it ranks equal to one already present is not
		// added.
		Set<Agent> agents = new TreeSet<>(new AgentComparator());
		Path file = FileUtils.getDataFolder().resolve(CommandLineParser.USER_AGENT_FILE);
		// A missing or unreadable user copy falls back to the installation copy.
		if(defaults || !Files.isReadable(file)) {
			file = FileUtils.getInstallationFolder().resolve(CommandLineParser.USER_AGENT_FILE);
		}
		Properties props = new Properties();
		try(InputStream is = Files.newInputStream(file)) {
			props.load(is);
		}
		catch(Exception e) {
			// A read failure is logged at FINE level only, and the method returns whatever was
			// loaded, possibly an empty set.
			GeneralUtils.LOGGER.log(Level.FINE, "Failed to read User Agent Properties", e);
		}
		// Each property key becomes an agent, with the property value as its second field.
		for(String identity : props.stringPropertyNames()) {
			agents.add(new Agent(identity, props.getProperty(identity)));
		}
		return agents;
	}


}
