/*
 * Static helpers for a desktop tool: start-up wiring, version checks, id checks, browser launching
 * and small Swing and string utilities. The start-up path is basicSettings, which stores the GUI
 * flag, sets up logging, checks the install folder, then installs the SSL context, authenticator
 * and proxy selector as JVM-wide defaults. Shared static state is the logger, the SSL context, the
 * authenticator, the chosen display browser, the cached RSA public key and the option class name.
 * Most other methods read that state, so basicSettings (or at least setupLogging) should run
 * before them.
 */
package com.evrirex.utils;

import com.evrirex.app.DesktopTools;
import com.evrirex.exceptions.CommandLineException;
import com.evrirex.options.OptionFactory;
import com.evrirex.parser.CommandLineParser;

import java.awt.Frame;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.HyperlinkEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

public class GeneralUtils {

	/**
	 * Shared logger used by every method here; setupLogging attaches the file handler and sets its
	 * level.
	 */
	public static final Logger LOGGER = Logger.getLogger("validator");
	
	/**
	 * FileHandler path patterns: %h expands to the user's home folder and %t to the temp folder,
	 * so macOS logs go to home and others to temp.
	 */
	private static final String OSX_LOG = "%h/evrirex.log";
	private static final String NORMAL_LOG = "%t/evrirex.log";

	private static final String HELP_MISSING = "Failed to find Help at ";
	private static final String DOC_PAGE_PREFIX = "<br/>See the <a href='";
	private static final String DOC_PAGE_SUFFIX = "'>documentation</a> for help.";
	/**
	 * System property name read as a flag; basicSettings, setupLogging and setLoggingLevel all
	 * write it as "true" or "false".
	 */
	public static final String SINGLE_THREAD = "SingleThread";
	
	/**
	 * Created once and installed as the JVM default by setupAuthentication; getAuthenticator hands
	 * out this same instance.
	 */
	private static TVAuthenticator authenticator = new TVAuthenticator();

	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String NOACT = "-A";

	/**
	 * Empty means no browser was chosen, so launchBrowser goes straight to the default browser.
	 */
	private static String displayBrowser = "";
	/**
	 * Stays null until setLoggingLevel is called; it holds "on", "off" or whatever string was
	 * passed.
	 */
	private static String loggingLevel;

	public static final String LOGGING_OFF = "off";
	public static final String LOGGING_ON = "on";
	
    private static final DateTimeFormatter LOG_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss", Locale.UK);

	/**
	 * A UNC file URL with five slashes; FILE_UNC_BAD is the four-slash form that launchBrowser
	 * rewrites into this one for firefox.
	 */
	private static final String FILE_UNC_OK = "file://///";
	private static final String FILE_UNC_BAD = "file:////";
	private static final String FIREFOX = "firefox";
	public static final String FIREFOX_EXTENSION = FIREFOX;
	private static final String OLDEST_VALID_FF_EXTENSION = "9.0.0";
	private static final String FIREFOX_ADDON = "ff_addon";
	private static final String OLDEST_VALID_FF_ADDON = "3.0.0";
	private static final String CHROME_EXTENSION = "google";
	private static final String OLDEST_VALID_GG_EXTENSION = "5.0";
	private static final String OLD_EXTENSION = "The extension being used is out of date. Please <a href='https://www.sitechecker.example/downloads/extension.html'>download</a> the latest version.";
	private static final String VERSION_OUT_OF_DATE = "Version out of date";
	private static final String DOT = ".";
	/**
	 * Maps the -exttype value to the oldest accepted add-on version; filled once in the static
	 * block and read by checkVersions.
	 */
	private static final Map<String, String> validExtensions = new HashMap<String, String>();

	private static final String OS_NAME = "os.name";
	private static final String OSX = "OS X";
	private static final String WINDOWS = "Windows";
	private static final String VERSION = "java.version";
	private static final String BR = "<br/>";
    private static final String TVAL = "tval";
    public static final String TVBV = "tvbv";
    
    public static final ZoneId UTC = ZoneId.of("UTC");
	
	private static String optionClassName;

	/**
	 * Set by basicSettings from its caller; nothing in this class reads it.
	 */
	public static boolean isGui = false;

	static {
		validExtensions.put(FIREFOX_EXTENSION, OLDEST_VALID_FF_EXTENSION);
		validExtensions.put(CHROME_EXTENSION, OLDEST_VALID_GG_EXTENSION);
		validExtensions.put(FIREFOX_ADDON, OLDEST_VALID_FF_ADDON);
	}

	private GeneralUtils() {
		// Do nothing
	}
	
	/**
	 * Order matters: setupLogging runs first so the later steps can log, and the SSL,
	 * authenticator and proxy defaults replace JVM-wide settings for every later connection.
	 */
	public static void basicSettings(final String[] args, final boolean isGui) {
		GeneralUtils.isGui = isGui;

		setupLogging(args);

		FileUtils.checkInstallationFolder(args);
		installSSLContext();
		setupAuthentication();
		setupProxySupport();

		// With -debug in args, setupLogging has already set this property, so that path takes the
		// else branch. Any value set beforehand, even "false", is stored as "true".
		if (System.getProperty(SINGLE_THREAD) == null) {
			System.setProperty(SINGLE_THREAD, FALSE);
		} else {
			System.setProperty(SINGLE_THREAD, TRUE);
			LOGGER.fine("Single Threaded Mode");
		}
	}

	/**
	 * The maker's web application server, home of the online services under /validator/.
	 */
	public static String getAppServerHome() {
		return "https://www.product-site.example";
	}

	public static void setupLogging(final String[] args) {
		String homeFolder = System.getProperty("user.home");
		if (System.getProperty("javax.net.debug") != null) {
			try {
				// When SSL debugging is on, stdout and stderr go to a file in the user's home so
				// the JDK's SSL trace is kept; a failure only prints a stack trace.
				final PrintStream ps = new PrintStream(Paths.get(homeFolder, "evrirex_ssl.log").toFile());
				System.setOut(ps);
				System.setErr(ps);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			final FileHandler fileHandler = new FileHandler(isMacOSX() ? OSX_LOG : NORMAL_LOG);
			// Each entry is the record time in UTC as dd/MM/yyyy HH:mm:ss, then " : ", the raw
			// message with parameters not substituted, a line separator, and the stack trace if
			// there is one.
			fileHandler.setFormatter(new Formatter() {
			    @Override
			    public synchronized String format(final LogRecord record) {
			        final StringBuilder sb = new StringBuilder();
			        sb.append(LocalDateTime.ofInstant(Instant.ofEpochMilli(record.getMillis()), UTC).format(LOG_FORMAT));
			        sb.append(" : ");
			        sb.append(record.getMessage());
			        sb.append(System.getProperty("line.separator"));
                    if (record.getThrown() != null) {
                        final StringWriter sw = new StringWriter();
                        try (final PrintWriter pw = new PrintWriter(sw);) {
                            record.getThrown().printStackTrace(pw);
                        } catch (Exception ex) {
                            //Do nothing
                        }
                        sb.append(sw.toString());
                    }
			        return sb.toString();
			    }
			});
			LOGGER.addHandler(fileHandler);
		} catch (Exception e) {
			//Logging to a file is optional
		}
		// The default level logs only SEVERE; -debug or setLoggingLevel("on") raises it to ALL.
		LOGGER.setLevel(Level.SEVERE);

		System.setProperty("apple.laf.useScreenMenuBar", "true");
		System.setProperty("com.apple.macos.useScreenMenuBar", "true");
		System.setProperty("com.apple.macos.use-file-dialog-packages", "true");
		
		// An empty list re-enables schemes such as Basic that the JDK disables by default for
		// proxy tunnelling and proxying.
		System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
		System.setProperty("jdk.http.auth.proxying.disabledSchemes", "");

		// The loop stops at -debug, so a -option placed after it is never read. The isLoggable
		// check is true on the first pass because the level was just set to SEVERE. For -option, i
		// is advanced so the value is read and skipped.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals(CommandLineParser.OPT_DEBUG) && !LOGGER.isLoggable(Level.FINEST)) {
				System.setProperty(SINGLE_THREAD, TRUE);
				LOGGER.setLevel(Level.ALL);
				logSystemProperties();
				break;
			} else if (args[i].equals(CommandLineParser.OPT_OPTION)) {
				try {
					i++;
					optionClassName = CommandLineParser.getArgValue(args, i, true);
				} catch (CommandLineException e) {
					System.out.println(e.getMessage());
				}
			}
		}
	}

	public static String getOptionClassName() {
		return optionClassName;
	}

	/**
	 * The property dump happens only when FINEST is loggable, which means after the level was set
	 * to ALL.
	 */
	private static void logSystemProperties() {
		if (LOGGER.isLoggable(Level.FINEST)) {
			final Properties props = System.getProperties();
			for (Object name : props.keySet()) {
				final String property = (String)name;
				LOGGER.fine(property + "=" + props.getProperty(property, ""));
			}
			LOGGER.fine("Install Folder=" + FileUtils.getInstallationFolder());
			LOGGER.fine("Docs Folder=" + FileUtils.getResultsFolder().toAbsolutePath());
			LOGGER.fine("Data Folder=" + FileUtils.getDataFolder());
			LOGGER.fine("Max memory=" + Runtime.getRuntime().maxMemory());
		}
	}
	
	public static String getLoggingLevel() {
		return loggingLevel;
    }

	/**
	 * Anything other than "off" (including null) turns full logging on and forces single-threaded
	 * mode. For example, "off" gives SEVERE and a SINGLE_THREAD value of "false".
	 */
	public static void setLoggingLevel(final String levelStr) {
		loggingLevel = levelStr;
	    final Level level = LOGGING_OFF.equals(levelStr) ? Level.SEVERE : Level.ALL;
		LOGGER.setLevel(level);
		System.setProperty(SINGLE_THREAD, level == Level.ALL ? TRUE : FALSE);
		logSystemProperties();
    }

	private static void installSSLContext() {
		// Install an SSL context using the platform's default trust managers
		try {
			// Initialising with null key and trust managers makes the context use the platform
			// defaults. It becomes the default for every later HttpsURLConnection.
			sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			// Catch, log and keep going
			LOGGER.log(Level.SEVERE, "Failed to install the SSL manager", e);
		}
	}

	private static SSLContext sc;

	public static SSLContext getSSLContext() {
		return sc;
	}
	
	private static void setupProxySupport() {
		// Wraps the current default selector so the wrapper can still reach it; logProxies reads
		// it back through getDefaultSelector.
		ProxySelector.setDefault(new TVProxySelector(ProxySelector.getDefault()));
	}
	
	/**
	 * Only http and https URLs are logged, and only at FINE. It logs the proxies from the
	 * installed selector and, if that is a TVProxySelector, the ones the wrapped selector would
	 * choose, so the two lists can be compared.
	 */
	public static void logProxies(final URL url) {
		if (LOGGER.isLoggable(Level.FINE)) {
			if (url.getProtocol().equals("http") || url.getProtocol().equals("https")) {
				LOGGER.fine("Use System Proxies: " + System.getProperty("java.net.useSystemProxies"));
				try {
					List<Proxy> proxies = ProxySelector.getDefault().select(new URI(url.toString()));
					for (Proxy p : proxies) {
						LOGGER.fine("Proxy Used: " + p.toString());
					}
					if (ProxySelector.getDefault() instanceof TVProxySelector) {
						TVProxySelector ps = (TVProxySelector)ProxySelector.getDefault();
						proxies = ps.getDefaultSelector().select(new URI(url.toString()));
						for (Proxy p : proxies) {
							LOGGER.fine("Underlying Proxy: " + p.toString());
						}
					}
				} catch (URISyntaxException e) {
					//Ignore
				}
			}
		}
	}
	
	/**
	 * @return whether we are running on OSX
	 */
	public static boolean isMacOSX() {
		// Matches anywhere in os.name, as in "Mac OS X".
		return System.getProperty(OS_NAME).contains(OSX);
	}

	public static boolean isWinNT() {
		return System.getProperty(OS_NAME).startsWith(WINDOWS);
	}

	public static boolean isLinux() {
		// Any OS that is neither macOS nor Windows counts as Linux.
		return !isMacOSX() && !isWinNT();
	}

	public static String getJavaVersion() {
		return System.getProperty(VERSION);
	}

	/**
	 * Opens the url in the chosen display browser, falling back to the default browser
	 *
	 * @param url to open
	 */
	public static void launchBrowser(String url) throws Exception {
		//Use the display browser if one has been set, fixing UNC file urls for firefox
		boolean isOpen = false;
		if (displayBrowser.length() > 0) {
			if (displayBrowser.indexOf(FIREFOX) != -1) {
				if (url.startsWith(FILE_UNC_BAD) && !url.startsWith(FILE_UNC_OK)) {
					url = FILE_UNC_OK + url.substring(FILE_UNC_BAD.length());
				}
			}
			String[] cmds = getBrowserCommand(displayBrowser, url);
			LOGGER.fine("Browser: " + Arrays.toString(cmds));
			try {
				// Any exception from the chosen browser leaves isOpen false, so the default
				// browser is tried with the same, possibly rewritten, url.
				WindowsShell.runCommand(cmds, false, true, false);
				isOpen = true;
			} catch (Exception e) {
				//Fall back to the default browser
			}
		}
		if (!isOpen) {
			DesktopTools.launchDefaultBrowser(url);
		}
	}
	
	/**
	 * Using the passed in display browser, creates a command to start the browser
	 *
	 * @param browser initial browser to use
	 * @param url to process
	 * @return array of commands to start the browser
	 */
	private static String[] getBrowserCommand(final String browser, final String url) {
		String[] cmds = null;
		// On macOS the command comes from DesktopTools; elsewhere the browser string is run
		// directly as the program, with the url as its only argument.
		if (isMacOSX()) {
			cmds = DesktopTools.macBrowserCommands(browser, url);
		} else {
			cmds = new String[] {browser, url};
		}
		return cmds;
	}
	
	public static boolean isLatinDigit(final char c) {
		return c >= '0' && c <= '9';
	}

	public static boolean isLatinLetter(final char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	private static void setupAuthentication() {
		Authenticator.setDefault(authenticator);
	}

	public static TVAuthenticator getAuthenticator() {
		return authenticator;
	}

	public static void setDisplayBrowser(final String browser) {
		displayBrowser = browser;
	}
	
	public static String getDisplayBrowser() {
		return displayBrowser;
	}

	/**
	 * Validates that the browser extension version running is not too old
	 *
	 * @return true if the versions are ok
	 */
	public static boolean checkVersions(final String[] args, final Frame frame) {
		// A null version, meaning -addon was absent or had no value, fails checkVersion and shows
		// the out-of-date dialog.
		String addonVersion = null;
		String extension = FIREFOX_EXTENSION;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals(CommandLineParser.OPT_ADDON) && ((i + 1) < args.length)) {
				addonVersion = args[++i];
			} else if (args[i].equals("-exttype") && ((i + 1) < args.length)) {
				extension = args[++i];
			}
		}
		
		// An unknown -exttype falls back to the firefox minimum.
		String oldestValidExtension = validExtensions.get(extension);
		if (oldestValidExtension == null) {
			oldestValidExtension = OLDEST_VALID_FF_EXTENSION;
		}
		
		// The tool's own version is checked only after the add-on passes. An exception from that
		// check is swallowed and reported as false.
		if (checkVersion(addonVersion, oldestValidExtension, OLD_EXTENSION, frame)) {
			try {
				return OptionFactory.getInstance().checkToolVersion(args, frame);
			} catch (Exception e) {
				//Ignore
			}
		}
		return false;
	}

	/**
	 * Checks the version in use is not older than the oldest valid version, telling the user if it is
	 *
	 * @param currentVersion is the current version in use
	 * @return true if this version is new enough to run
	 */
	public static boolean checkVersion(final String currentVersion, final String oldestValidVersion, final String message, final Frame frame) {
	    // The add-on passes only when both versions are non-null and the oldest valid one is not
	    // newer. Every other case shows an error dialog, or logs when the dialog can't be shown
	    // (for example in a headless JVM), and returns false.
	    LOGGER.fine((currentVersion == null ? "null" : currentVersion) + ":" + (oldestValidVersion == null ? "null" : oldestValidVersion) + ":" + message);
		if ((currentVersion != null) && (oldestValidVersion != null)) {
			// Will return true if this version is greater than or equal to the earliest version
			if (!isNewerVersion(currentVersion, oldestValidVersion)) {
				return true;
			}
		}
		try {
			JOptionPane.showMessageDialog(frame, getHyperLinkFrame(message), VERSION_OUT_OF_DATE, JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			LOGGER.severe(System.getProperty("java.awt.headless"));
			LOGGER.log(Level.SEVERE, message, e);
		}
		return false;
	}

	/**
	 * Returns true if the latest version is newer than the current
	 * For now, just does a LHS comparison, does not care about the text in the version
	 * 
	 * @param currentVersion The current version to check
	 * @param latestVersion The latest version
	 * @return True if the latest version is newer than the current version
	 */
	public static boolean isNewerVersion(final String currentVersion, final String latestVersion) {
		final StringTokenizer current = new StringTokenizer(currentVersion, DOT);
		final StringTokenizer latest = new StringTokenizer(latestVersion, DOT);
		int latestPart = 0;
		int currentPart = 0;
		while (latest.hasMoreTokens()) {
			latestPart = 0;
			currentPart = 0;
			try {
				latestPart = Integer.parseInt(latest.nextToken());
			} catch (NumberFormatException e) {
				latestPart = 0;
			}
			if (current.hasMoreTokens()) {
				try {
					currentPart = Integer.parseInt(current.nextToken());
				} catch (NumberFormatException e) {
					currentPart = 0;
				}
			}
			if (latestPart > currentPart) {
				return true;
			} else if (latestPart < currentPart) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Splits the string on the token
	 *
	 * @param str to split
	 * @param token to split on
	 * @return the string broken up by the token
	 */
	public static List<String> split(final String str, final char token) {
		// Every token ends a part, so "a,,b" gives [a, "", b] and "a," gives [a, ""]. An empty
		// string gives an empty list, not one empty part.
		final List<String> parts = new ArrayList<>();
		if (str.length() == 0) {
			return parts;
		}
		final char[] chars = str.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char ch : chars) {
			if (ch == token) {
				parts.add(sb.toString());
				sb = new StringBuilder();
			} else {
				sb.append(ch);
			}
		}
		parts.add(sb.toString());
		return parts;
	}
	
	public static void unQuarantine(final String folder) {
		// Runs the macOS open command on the unquarantine.sh script in the installation folder,
		// with the folder as its argument; failures are only logged.
		final String[] cmd = {"open", FileUtils.getInstallationFolder().resolve("./unquarantine.sh").toString(), folder};
		try {
			WindowsShell.runCommand(cmd, true, true, false);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, Arrays.toString(cmd), e);
		}
	}
	
	public static boolean checkUserId(String userid) {
		// A trailing -A is removed before checking, but only when something is left in front of
		// it.
		if ((userid.length() > NOACT.length()) && userid.endsWith(NOACT)) {
			userid = userid.substring(0, userid.length() - NOACT.length());
		}
		final boolean tval = userid.startsWith(TVAL);
		// Ids must start with tval or tvbv and have at least 8 characters. Exactly 8 is the short
		// form, 9 to 11 are rejected, and 12 or more is the long form.
		if ((userid.length() < 8) || !(tval || userid.startsWith(TVBV))) {
			return false;
		}
		if (userid.length() == 8) {
			int id = 0;
			try {
				id = Integer.parseInt(userid.substring(4));
			} catch (final NumberFormatException e) {
				return false;
			}
			// Short form: the four characters after the prefix must parse as a number from 1550 to
			// 4111 inclusive; "tval2000" passes.
			if (id > 1549 && id < 4112) {
				return true;
			}
			return false;
		} else if (userid.length() < 12) {
			return false;
		}
		// Long id format
		// Check actual id
		userid = userid.substring(4);
		int id = 0;
		try {
			// Long form: everything after the prefix must parse as an int, so more than ten digits
			// throws and is rejected. It must also reach a minimum that depends on the prefix.
			id = Integer.parseInt(userid);
		} catch (final NumberFormatException e) {
			return false;
		}
		int minimum = tval ? 40111031 : 10111111;
		if (id < minimum) {
			return false;
		}
		
		// Check date/month
		final char[] dateChars = new char[2];
		final char[] monthChars = new char[2];
		// The date and month digits are interleaved from the end: month comes from positions len-3
		// and len-1, date from len-7 and len-5. For "40111031" that gives month "01" and date
		// "01", so it passes. The long form guarantees at least 8 characters here, so index-4
		// never goes below zero.
		int index = userid.length() - 1;
		for (int j = dateChars.length - 1; j >= 0; j--, index -= 2) {
			monthChars[j] = userid.charAt(index);
			dateChars[j] = userid.charAt(index - 4);
		}
		final int date = Integer.parseInt(new String(dateChars));
		if (date < 1 || date > 31) {
			return false;
		}
		final int month = Integer.parseInt(new String(monthChars));
		if (month < 1 || month > 12) {
			return false;
		}
		return true;
	}

	/**
	 * Creates an hyperlink frame for help text
	 *
	 * @param message text
	 * @return a frame for help text
	 */
	public static JEditorPane getHyperLinkFrame(final String message) {
		final JEditorPane jep = new JEditorPane(FileUtils.TEXT_HTML, message);
		jep.setEditable(false);

		// Use the component's font and colours
		jep.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);

		// Activated links open through launchBrowser, so a chosen display browser is used here
		// too; any failure is logged and reported in its own dialog.
		jep.addHyperlinkListener((e) -> {
			if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
				try {
					GeneralUtils.launchBrowser(e.getURL().toString());
				} catch (Exception e2) {
					LOGGER.log(Level.SEVERE, "Hyperlink failed", e2);
					JOptionPane.showMessageDialog(null, "Hyperlink failed", "Hyperlink", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		String tooltip = message;
		// The accessible description drops the last <br/> and everything after it. getDocLink
		// output begins with <br/>, so a message ending in a documentation link is described
		// without that link. A <br/> at index 0 is left in place.
		final int index = message.lastIndexOf(BR);
		if (index > 0) {
			tooltip = message.substring(0, index);
		}
		jep.getAccessibleContext().setAccessibleDescription(tooltip);

		return jep;
	}

	/**
	 * Uses the page passed in will add to the docs folder and make a link to the documentation
	 *
	 * @param page relative to the installation folder
	 * @return link with the page passed in as the documentation
	 */
	public static String getDocLink(String page) {
		try {
			// The page is made absolute against the installation folder URL. If that URL can't be
			// built, the relative page is used and the failure is logged.
			page = FileUtils.getInstallationFolder().toUri().toURL().toString() + page;
		} catch (MalformedURLException e) {
			LOGGER.log(Level.SEVERE, HELP_MISSING + page, e);
		}
		return DOC_PAGE_PREFIX + page + DOC_PAGE_SUFFIX;
	}
	
	private static final String PKI_ALGO = "RSA";
	private static final String PKI_CIPHER = "RSA/ECB/PKCS1Padding";
	private static final String PUBKEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAg5DYCpJ+ysl7NXCWhWcoHiXPKIyeZ1+lhHOozStT/VXWZq1+NZwF3NB0ESYkS9Yh4UCJDPG06s5cM9XdEaNqY/b9cfQTPM3jz8x/zN+yVstcdZuo9NFljvhWyIECrZo14layfSTb5rEGb+rtmvqPrFUcAZR3f72CqDSuazmBZNMqoW1NwuOPVhmcKaIjn4IA0wJewRxLTXmEbRZHX5VUFQ5Q3NgcpBJZPZdf+uCUJmPkgkO1UoJU3AIFYOwN1WCsCFEK887c6kSF4jsLpzExunRTBuVdW87MxPSCBR+zww5t3+7OOZkSnWCVpYQn8vVpymyo6JqmRfdHxRY4ttDoYwIDAQAB";
	/**
	 * Built lazily from the Base64 X.509 key on the first encrypt or decrypt call and then reused
	 * by both.
	 */
	private static PublicKey publicKey = null;

	public static String encrypt(String plainText) throws Exception {
		if (publicKey == null) {
			final X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(PUBKEY));
			final KeyFactory keyFactory = KeyFactory.getInstance(PKI_ALGO);
			publicKey = keyFactory.generatePublic(pubKeySpec);
		}

        final Cipher cipher = Cipher.getInstance(PKI_CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Plain text is UTF-8 encoded and the ciphertext Base64 encoded. Input longer than the
        // cipher's block limit makes doFinal throw.
        return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
	}

	@SuppressWarnings("unused")
    public static String decrypt(String cipherText) throws Exception {
        if (publicKey == null) {
            final X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(PUBKEY));
            final KeyFactory keyFactory = KeyFactory.getInstance(PKI_ALGO);
            publicKey = keyFactory.generatePublic(pubKeySpec);
        }

        final Cipher cipher = Cipher.getInstance(PKI_CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        // Reverses encrypt's encoding steps: Base64 decode, cipher in decrypt mode with the cached
        // public key, then UTF-8 decode.
        return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }
	
	public static void addBlankTableRow(final JTable table) {
		// Ends any edit in progress first so the typed value is in the model before rows are
		// scanned for blanks.
		finishEditing(table);
		final DefaultTableModel tableModel = (DefaultTableModel)table.getModel();
		final int numColumns = tableModel.getColumnCount();
		int emptyRowNum = -1;
		final int count = tableModel.getRowCount();
		// The first row whose cells are all empty or whitespace is reused. A new row of empty
		// strings is appended only when there is none, so repeated calls don't pile up blank rows.
		for (int i = 0; i < count; i++) {
			boolean foundBlankRow = true;
			for (int j = 0; j < numColumns; j++) {
				if (((String)tableModel.getValueAt(i, j)).trim().length() > 0) {
					foundBlankRow = false;
					break;
				}
			}
			if (foundBlankRow) {
				emptyRowNum = i;
				break;
			}
		}
		if (emptyRowNum < 0) {
			final String[] row = new String[numColumns];
			for (int i = 0; i < numColumns; i++) {
				row[i] = "";
			}
			tableModel.addRow(row);
			emptyRowNum = tableModel.getRowCount() - 1;
		}
		// Selects and starts editing the first cell of that row so the user can type straight
		// away.
		table.changeSelection(emptyRowNum, 0, false, false);
		table.editCellAt(emptyRowNum, 0);
		table.requestFocus();
	}

	public static void finishEditing(final JTable table) {
		final TableCellEditor editor = table.getCellEditor();
		if (editor != null) {
			// stopCellEditing commits the editor's value to the model; an editor that refuses to
			// stop leaves the edit open.
			editor.stopCellEditing();
		}
	}
}
