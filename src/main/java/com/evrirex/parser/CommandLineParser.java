/*
 * Builds the settings for one validation run from command-line arguments, or from a properties
 * file of them, and then serves those settings to the rest of the program through getters.
 * processArgs strips the -debug and -option switches, falls back to a properties file when nothing
 * else is left, and hands the list to parseArgs. parseArgs walks the list once, setting fields and
 * rejecting bad values with CommandLineException, and most options are honoured only when the
 * Option edition check passes. After that walk, resolveInterdependencies adjusts the link settings
 * and setProxyDetails freezes the proxy fields into one object. Many setters also append a
 * readable summary line to optionValues, keyed by option name, which tabOptions groups by tab.
 * Include and exclude regex sets are compiled lazily for each URL origin and cached, so an
 * origin's paths and robots folders must be registered before its patterns are first requested.
 */
package com.evrirex.parser;

import com.evrirex.Validator;
import com.evrirex.exceptions.CommandLineException;
import com.evrirex.exceptions.ValidationException;
import com.evrirex.options.Option;
import com.evrirex.sgml.Attribute;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.sgml.SupportedDTDs;
import com.evrirex.snapshot.Snapshot;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.Form;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.ProxyDetails;
import com.evrirex.utils.TVCookieHandler;
import com.evrirex.validations.AccessibilityValidation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.regex.Pattern;

public class CommandLineParser {
   /**
    * Issue codes to suppress. These are either zero-padded codes such as "E012" from the -E, -P,
    * -W and -I switches, or the upper-cased tokens of an -ignoreissues list exactly as typed, such
    * as "E1".
    */
   private Set<String> ignoreMessages = new HashSet<String>();
   /**
    * Issue codes to keep, filled from the -IE, -IP, -IW and -II switches and from -includeissues
    * lists. The summary line made in resolveInterdependencies labels them "Ignore all but".
    */
   private Set<String> includeMessages = new HashSet<String>();

   /**
    * Properties file that maps identity names to user-agent strings. setUserAgent reads it from
    * the data folder first and from the installation folder second.
    */
   public static final String USER_AGENT_FILE = "identities.props";

   public static final String DEFAULT_UA_IDENTITY = "Total Validator";
   public static final String DEFAULT_UA_DETAILS = "EvriRex/6.0";
   /**
    * Held in milliseconds: -timeout takes seconds and multiplies them by 1000.
    * resolveInterdependencies compares the final value against this default to decide whether to
    * add a summary line.
    */
   public static final int DEFAULT_TIMEOUT_MS = 10 * 1000;
   public static final int DEFAULT_CONCURRENCY = 10;
   /**
    * processArgs reads this file from the data folder when it gets no arguments. If the file is
    * absent there, the example from the installation's help folder is copied into place first.
    */
   public static final String DEFAULT_PROPS_FILE = "commandline.props";
   public static final int DEFAULT_LISTEN_PORT = 9889;
   public final static String DIC_SUFFIX = ".dic";

   private final static String EQUALS = "=";
   private final static String EMPTY_STRING = "";
   private final static String TWO_ZEROES = "00";
   private final static String ZERO = "0";
   private final static String AUTO_DETECT = "Auto Detect";
   /**
    * Appended to every compiled include and exclude pattern, so a pattern matches any URL that
    * starts with the path.
    */
   private final static String WILDCARD = ".*";
   private final static String BEST_FIT = "Best Fit";
   private final static String TWO_SLASHES = "://";
   /**
    * Regex text that matches either the "http" or the "https" scheme. It replaces the real scheme
    * in every generated pattern, so a site is matched under both schemes.
    */
   private final static String HTTPS = "https?";
   private final static String FILE = "file:/";
   private final static String HOVER_TEXT = "Hover";
   private final static String LINKS_TEXT = "Links";
   private final static String COMMA = ",";
   private final static String COMMA_SPACE = ", ";
   /**
    * Marker that getPageLoadedPort returns when -checkpageloaded was not given.
    */
   private final static String NO_PAGE_LOADED_CHECK = "nocheck";

   private String theUrl = null;

   private String dtdName = null;
   private boolean reportRedirects = false;

   private boolean brokenLinks = false;
   /**
    * Starts at -1, but processArgs sets it to 1 before parsing begins. "-pages N" with N > 0 sets
    * N, and "-pages 0" sets it back to -1.
    */
   private int maxPages = -1;
   /**
    * Stays -1 unless -depth gives a value greater than zero.
    */
   private int depth = -1;
   private int timeOut = DEFAULT_TIMEOUT_MS;
   private boolean shortReport;
   private boolean showContent = true;

   private String userName = null;
   /**
    * Defaults to an empty string rather than null, so getPassword returns "" when no -password was
    * given.
    */
   private String password = EMPTY_STRING;

   private boolean useSystemProxy = true;

   private ProxyDetails proxyDetails = null;
   private String proxyHost = null;
   /**
    * Kept as the text the user typed, after parseArgs has checked that it parses as 1 to 65535.
    */
   private String proxyPort = EMPTY_STRING;
   private boolean socksProxy = false;
   private String proxyUserName = null;
   private String proxyPassword = EMPTY_STRING;
   private String noProxyFor = EMPTY_STRING;

   /**
    * Created lazily by setSpellOption or getSpellOptions.
    */
   private Map<String, Boolean> spellOptions;

   /**
    * Both interactive flags are cleared in resolveInterdependencies unless -interact was also
    * given.
    */
   private boolean interactiveHttp = false;
   private boolean interactiveProxy = false;
   private boolean dtdPrompt = false;

   private static final String REPORT_ON_DEFAULT = "EPWI";

   /**
    * Holds the letters of the issue types to report. ignoreIssueType deletes letters from it, so
    * "-ignorewarn" turns "EPWI" into "EPI".
    */
   private String reportOn = REPORT_ON_DEFAULT;

   private boolean saveBadWords;
   private boolean saveForeign;

   private boolean showLangCodes;
   private String ownDics;
   private Path correctionsFolder;
   private String defaultLangCode;
   private boolean useBritish;
   private String ignoreLangs;

   /**
    * Raw -includepath and -excludepath texts. They are turned into regexes only when
    * getPatternsToInclude or getPatternsToExclude is first called for an origin.
    */
   private Set<String> pathsToInclude = new HashSet<String>();
   private Set<String> pathsToExclude = new HashSet<String>();
   /**
    * Regex text derived from robots.txt paths, grouped by URL origin, as built by
    * addFolderToExclude.
    */
   private Map<String, Set<String>> foldersToExclude = new HashMap<String, Set<String>>();
   /**
    * Cache of compiled exclude patterns for each origin, filled on the first getPatternsToExclude
    * call for that origin and never rebuilt afterwards.
    */
   private Map<String, Set<Pattern>> patternsToExclude = new HashMap<String, Set<Pattern>>();
   private Map<String, Set<String>> foldersToInclude = new HashMap<String, Set<String>>();
   private Map<String, Set<Pattern>> patternsToInclude = new HashMap<String, Set<Pattern>>();

   /**
    * Maps each item from -issuesbyitem to its formatted issue list, or to "" when no list was
    * given. The TreeMap keeps the items sorted.
    */
   private Map<String, String> issuesByItems = new TreeMap<String, String>();

   private boolean showSuccess = false;

   private String userAgent = DEFAULT_UA_DETAILS;

   private boolean commandLine = false;

   private boolean css = false;
   private String cssLevel;

   private boolean accessibility = false;
   private boolean wcag2 = false;
   private boolean us508 = false; // is also WCAG2
   private boolean us508Old = false;
   private String accessibilityLevel = null;

   /**
    * Changed only to a value found in TVCookieHandler.cookiePolicyMap; see setCookiePolicy.
    */
   private String cookiePolicy = "ACCEPT_SERVER";
   private String cachePolicy = TVCookieHandler.CACHE_PERMANENT;
   private String sendPolicy = TVCookieHandler.SEND_PERMANENT;
   private String linkMethod = "Default";
   private List<String> cookies = new ArrayList<String>();

   private Path resultsFolder;
   private boolean uniqueResultsFile = false;

   /**
    * Holds the display label, such as "Hover", not the upper-case word typed on the command line.
    * setDetailsDefault maps the typed word back to this label.
    */
   private String detailsDefault = HOVER_TEXT;
   private String sortByDefault = LINKS_TEXT;

   private boolean followRemoteLinks = false;
   private boolean followBelow = false;
   private boolean sso = false;
   private boolean noQuery = false;
   private boolean noSession = false;
   private boolean ignoreOtherHosts = false;
   private boolean ignoreOtherDomains = false;
   private boolean validateErrors = false;
   private boolean ignoreCase = false;
   private boolean useAriaContentModel = false;

   private URI fileUri = null;

   private boolean spellCheck = false;

   private boolean extension = false;
   private boolean addon = false;
   private Charset httpCharset;
   private Charset bomCharset;
   private Charset otherCharset;

   private String origUrl;

   private int concurrencyLimit = DEFAULT_CONCURRENCY;

   private boolean useRobots;
   private boolean ignoreIdentical;

   /**
    * Form settings keyed by the number suffix on -action, -submit, -actionregex and -param. The
    * number defaults to 1 when no suffix is given.
    */
   private Map<Integer, Form> forms = new TreeMap<Integer, Form>();
   private Set<String> formsTested = new HashSet<String>();

   /**
    * A value of 0 means the option was not set, because parseArgs accepts only positive values for
    * this and the three pause fields below.
    */
   private long stopAfterProblems = 0;
   private long stopAfterPages = 0;
   private long linkPause = 0;
   private long pagePause = 0;
   private long multiPagePause = 0;
   private boolean stopLinkCheck = false;

   private boolean ignoreVendor = false;

   /**
    * The default port number kept as a string, since the -listenport value is also stored as a
    * string.
    */
   private String listenPort = EMPTY_STRING + DEFAULT_LISTEN_PORT;

   private String referer;

   private Option option;

   private String nextUrl = EMPTY_STRING;
   private String cancelledUrl = EMPTY_STRING;

   private String addOnHttpUrl;
   private String addOnHttpContentType;
   private String addOnCSP;
   private boolean addOnHttpContentScript;
   private boolean addOnHttpContentStyle;
   private String addOnHttpContentLanguage;

   private String extType;

   private String[] browsers = { Snapshot.DEFAULT };
   private long waitTime = 3;
   private String resolution = Snapshot.RES_1024;
   private String toAddress;
   private boolean uploadOnline;
   private String sourceName;
   private String suffix = EMPTY_STRING;

   private boolean cachePages = false;

   private Set<byte[]> checksums = new HashSet<byte[]>();

   private Validator validator;

   private Map<String, Map<Pattern, Set<String>>> itemsByMap;

   /**
    * Static field that every constructor call reassigns. It is used to encode paths before they
    * appear in summary lines.
    */
   private static EntityEncoder defaultEncoder;

   private List<Path> localFolders;

   private boolean checkPageLoaded;

   /**
    * Recognised only so that parseArgs can report that this option no longer exists.
    */
   private static final String OLD_OPT_FOLLOW_LOCAL = "-followlocal";
   private static final String OPT_LINK_METHOD = "-linkmethod";
   private static final String OPT_INTERACT_AUTH = "-interactiveauth";
   private static final String OPT_SPELL_PORT = "-spellport";
   public static final String OPT_DTD = "-dtd";
   public static final String OPT_USE_ARIA = "-useariacontent";
   public static final String OPT_ACCESSIBILITY = "-accessibility";
   public static final String OPT_CSS = "-css";
   public static final String OPT_IGNORE_VENDOR = "-ignorevendor";
   public static final String OPT_SPELL_CHECK = "-spellcheck";
   public static final String OPT_BROKEN_LINKS = "-brokenlinks";
   public static final String OPT_EXTENSION = "-extension";
   public static final String OPT_PAGES = "-pages";
   public static final String OPT_STOP_AFTER_PROBS = "-stopafter";
   public static final String OPT_STOP_AFTER_PAGES = "-stopafterpg";
   public static final String OPT_DEPTH = "-depth";
   public static final String OPT_EXCLUDE_PATH = "-excludepath";
   public static final String OPT_INCLUDE_PATH = "-includepath";
   public static final String OPT_USE_ROBOTS = "-userobots";
   /**
    * The two robots keys have no leading dash because the user never types them. They serve only
    * as optionValues keys and tab entries for lines that come from robots.txt.
    */
   private static final String OPT_EXCLUDE_ROBOTS_PATH = "excludeRobotsPath";
   private static final String OPT_INCLUDE_ROBOTS_PATH = "includeRobotsPath";
   public static final String OPT_VALIDATE_ERRORS = "-validateerrors";
   public static final String OPT_IGNORE_IDENTICAL = "-ignoreidentical";
   public static final String OPT_FOLLOW_REMOTE = "-followlinks";
   public static final String OPT_FOLLOW_BELOW = "-followbelow";
   public static final String OPT_IGNORE_CASE = "-ignorecase";
   public static final String OPT_NO_QUERY = "-noquery";
   public static final String OPT_NO_SESSION = "-nosession";
   public static final String OPT_IGNORE_PROB = "-ignoreprob";
   public static final String OPT_IGNORE_WARN = "-ignorewarn";
   public static final String OPT_IGNORE_INFO = "-ignoreinfo";
   /**
    * Accepts only 1 or 2; see the branch in parseArgs.
    */
   private static final String OPT_VALIDATION_LEVEL = "-level";
   public static final String OPT_ISSUES_BY_ITEM = "-issuesbyitem";
   public static final String OPT_IGNORE_ISSUES = "-ignoreissues";
   public static final String OPT_INCLUDE_ISSUES = "-includeissues";
   public static final String OPT_TIME_OUT = "-timeout";
   public static final String OPT_CONCURRENCY = "-concurrency";
   public static final String OPT_LINK_PAUSE = "-lpause";
   public static final String OPT_REPORT_REDIRECTS = "-reportredirects";
   public static final String OPT_IGNORE_OTHER_DOMAINS = "-ignoreotherdomains";
   public static final String OPT_IGNORE_OTHER_HOSTS = "-ignoreotherhosts";
   public static final String OPT_UPPER_CASE = "-uppercase";
   public static final String OPT_MIXED_CASE = "-mixedcase";
   public static final String OPT_CHECK_NUMBERS = "-wordswithdigits";
   public static final String OPT_CHECK_CODE = "-includecode";
   public static final String OPT_CHECK_ATTRS = "-checkattrs";
   public static final String OPT_CHECK_PUNCTUATED = "-punctuated";
   public static final String OPT_IGNORE_SUGGESTIONS = "-ignoresuggestions";
   public static final String OPT_CHECK_FOR_REPEATS = "-checkforrepeats";
   public static final String OPT_SHOW_LANG = "-showlangcodes";
   public static final String OPT_SAVE_MISSPELT = "-savebadwords";
   public static final String OPT_SAVE_FOREIGN = "-saveforeign";
   public static final String OPT_IGNORE_LANG = "-ignorelangs";
   public static final String OPT_DEFAULT_LANG = "-defaultlangcode";
   public static final String OPT_USE_BRITISH = "-usebritish";
   public static final String OPT_OWN_DICS = "-owndics";
   public static final String OPT_CORR_FOLDER = "-correctionsfolder";
   public static final String OPT_LISTEN_PORT = "-listenport";
   public static final String OPT_LISTEN = "-listen";
   public static final String OPT_COOKIE_POLICY = "-cookiepolicy";
   public static final String OPT_CACHE_POLICY = "-cachepolicy";
   public static final String OPT_SEND_POLICY = "-sendpolicy";
   public static final String OPT_COOKIE = "-cookie";
   public static final String OPT_IDENTITY = "-identity";
   public static final String OPT_PAGE_PAUSE = "-ppause";
   public static final String OPT_USER = "-user";
   public static final String OPT_PASSWORD = "-password";
   public static final String OPT_INTERACT_HTTP = "-promptforhttp";
   public static final String OPT_PROXY_HOST = "-proxyhost";
   public static final String OPT_PROXY_PORT = "-proxyport";
   public static final String OPT_PROXY_SOCKS = "-proxysocks";
   public static final String OPT_PROXY_USER = "-puser";
   public static final String OPT_PROXY_PASSWORD = "-ppassword";
   public static final String OPT_NO_PROXY_FOR = "-noproxyfor";
   public static final String OPT_INTERACT_PROXY = "-promptforproxy";
   public static final String OPT_FORM_ACTION = "-action";
   public static final String OPT_FORM_SUBMIT = "-submit";
   public static final String OPT_FORM_REGEX = "-actionregex";
   public static final String OPT_FORM_PARAM = "-param";
   public static final String OPT_SSO = "-sso";
   public static final String OPT_RESULTS_FOLDER = "-resultsfolder";
   public static final String OPT_UNIQUE_REPORT = "-uniquereport";
   public static final String OPT_DISPLAY_BROWSER = "-displaybrowser";
   public static final String OPT_HIDE_RESULTS = "-hideresults";
   public static final String OPT_DETAILS_DEFAULT = "-detailsdefault";
   public static final String OPT_SORT_BY_DEFAULT = "-sortbydefault";
   public static final String OPT_SHOW_SUCCESS = "-showsuccess";
   public static final String OPT_SHORT_REPORT = "-shortreport";
   public static final String OPT_HIDE_CONTENT = "-hidecontent";
   public static final String OPT_SEND_TO_STDOUT = "-stdout";
   public static final String OPT_SHOW_FOLDER = "-showresultspath";
   public static final String OPT_SUPPRESS_RESULTS = "-suppressresults";
   public static final String OPT_EXTENDED_STATUS = "-extendedstatus";
   public static final String OPT_SHORTEST_REPORT = "-shortestreport";
   public static final String OPT_DEBUG = "-debug";
   public static final String OPT_OPTION = "-option";
   private static final String OPT_PROPERTIES = "-properties";
   public static final String OPT_ADDON = "-addon";
   public static final String OPT_INTERACT = "-interact";
   public static final String OPT_URL = "-url";
   public static final String OPT_FILE = "-file";
   private static final String OPT_ORIG_URL = "-origurl";
   public static final String OPT_REFERER = "-referer";
   private static final String OPT_IGNORE_PROXY = "-ignoreproxy";
   private static final String OPT_HELP = "-help";
   private static final String OPT_DTD_PROMPT = "-dtdprompt";
   public static final String OPT_CHECK_PAGE_LOADED = "-checkpageloaded";

   /**
    * Keeps the Option object, which also holds several settings (interact, hide results, stdout
    * and others) that the delegating getters and setters below read and write.
    */
   public CommandLineParser(Option option) {
      this.option = option;
      defaultEncoder = EntityEncoder.getDefault();
   }

   /**
    * Sets maxPages to 1 first, so a run checks a single page unless -pages says otherwise. The
    * commandLine flag is passed on as it stands now, so setCommandLine must be called before this
    * method.
    */
   public void processArgs(String[] args) throws CommandLineException {
      setMaxPages(1);
      option.commandLineCheck(commandLine);

      boolean foundDebug = false;
      boolean foundOption = false;

      // First pass only detects the two switches, so the new array can be sized before copying.
      for (String arg : args) {
         if (arg.equals(OPT_DEBUG)) {
            foundDebug = true;
         } else if (arg.equals(OPT_OPTION)) {
            foundOption = true;
         }
      }

      if (foundDebug || foundOption) {
         // Counts the slots to drop: one for -debug, and two for -option because its value goes
         // too. For example, ["-debug","-option","x","-url","u"] gives extra = 3 and a new array
         // of length 2.
         int extra = foundDebug ? 1 : 0;
         extra += foundOption ? 2 : 0;

         String[] newArgs = new String[args.length - extra];
         int j = 0;

         for (int i = 0; i < args.length; i++) {
            if (args[i].equals(OPT_OPTION)) {
               // Skips the value that follows -option. If -option is the last argument, this
               // simply ends the loop.
               i++;
            } else if (args[i].equals(OPT_DEBUG)) {
            } else {
               newArgs[j++] = args[i];
            }
         }

         args = newArgs;
      }

      // Uses a properties file when no real arguments remain, or when the whole command line is
      // exactly "-properties <path>". Any other use of -properties is skipped in parseArgs.
      if (args.length == 0 || (args.length == 2 && args[0].equals(OPT_PROPERTIES))) {
         Path propsFile = null;

         if (args.length == 0) {
            propsFile = FileUtils.getDataFolder().resolve(DEFAULT_PROPS_FILE);

            if (!Files.exists(propsFile)) {
               Path examplePropsFile = FileUtils.getInstallationFolder().resolve("help")
                     .resolve(DEFAULT_PROPS_FILE);
               if (Files.exists(examplePropsFile)) {
                  try {
                     // A failed copy is only logged; readProps below then fails on the missing
                     // file, and that failure is reported as an invalid -properties option.
                     Files.copy(examplePropsFile, propsFile, StandardCopyOption.REPLACE_EXISTING);
                  } catch (Exception e) {
                     GeneralUtils.LOGGER.log(Level.FINE, "Couldn't copy example props file into place", e);
                     // do nothing - we'll just quietly ignore this
                  }
               }
            }
         } else {
            propsFile = Paths.get(args[1]);
         }

         try {
            // The file's contents replace the argument list entirely and are then parsed as if
            // typed.
            args = readProps(propsFile);
         } catch (Exception e) {
            // Any failure, including a missing or unreadable file, becomes a CommandLineException.
            // The message is the exception's own text, or its class name when it has none.
            throw new CommandLineException("Invalid " + OPT_PROPERTIES + " option: "
                  + (e.getMessage() != null ? e.getMessage() : e.getClass().getName()));
         }
      }

      parseArgs(args);
   }

   /**
    * Rebuilds an argument array from a properties file. Only trimmed lines that start with '-'
    * count, and each is split at its first '=' into an option and a value. For example,
    * "-pages=10" gives "-pages" and "10", "-hidecontent" gives one entry, "-pages=" gives only
    * "-pages", and "-param=a=b" gives "-param" and "a=b".
    */
   private String[] readProps(Path propsFile) throws Exception {
      try (BufferedReader br = FileUtils.getUTF8Reader(propsFile)) {
         List<String> argsList = new ArrayList<String>();
         String line = null;

         while ((line = br.readLine()) != null) {
            line = line.trim();

            if (line.length() > 0 && line.charAt(0) != '#' && line.charAt(0) == '-') {
               int index = line.indexOf(EQUALS);

               if (index == -1) {
                  argsList.add(line);
               } else if (index != 0) {
                  argsList.add(line.substring(0, index));

                  // A trailing '=' adds no value, so the option stands alone, just as when no '='
                  // is present.
                  if (index != line.length() - 1) {
                     argsList.add(line.substring(index + 1));
                  }
               }
            }
         }

         String[] args = new String[argsList.size()];
         argsList.toArray(args);

         return args;
      }
   }

   private void parseArgs(String[] args) throws CommandLineException {
      // Only when FINE logging is on, each argument is logged with its index. A password value
      // appears as asterisks of the same length, for example "arg[3]=****".
      if (GeneralUtils.LOGGER.isLoggable(Level.FINE)) {
         for (int i = 0; i < args.length; i++) {
            // password values are masked in the log
            boolean secret = i > 0 && (args[i - 1].equals(OPT_PASSWORD) || args[i - 1].equals(OPT_PROXY_PASSWORD));
            GeneralUtils.LOGGER.fine("arg[" + i + "]=" + (secret ? mask(args[i]) : args[i]));
         }
      }

      // A single pass over the arguments. A branch that takes a value advances i inside its
      // getArgValue call, so the value is consumed and never tested as an option. Branch order
      // matters wherever one option name is a prefix of another.
      for (int i = 0; i < args.length; i++) {
         if (args[i].equals(OPT_INTERACT)) {
            setInteract(true);
         } else if (args[i].equals(OPT_INTERACT_HTTP)) {
            setInteractiveHttp(true);
         } else if (args[i].equals(OPT_INTERACT_PROXY)) {
            setInteractiveProxy(true);
         } else if (args[i].equals(OPT_INTERACT_AUTH)) {
            // -interactiveauth is shorthand for both -promptforhttp and -promptforproxy.
            setInteractiveHttp(true);
            setInteractiveProxy(true);
         } else if (args[i].equals(OPT_CHECK_PAGE_LOADED)) {
            checkPageLoaded = true;
         } else if (args[i].equals(OPT_URL)) {
            setTheUrl(getArgValue(args, ++i, true));
         } else if (args[i].equals(OPT_FILE)) {
            String fileName = getArgValue(args, ++i, false);
            if (fileName.toLowerCase(Locale.ENGLISH).startsWith("file:///")) {
               int index = -1;
               if ((index = fileName.indexOf('#')) != -1) {
                  fileName = fileName.substring(0, index); // strip possible fragment identifiers
               }

               try {
                  fileUri = new URI(fileName);
               } catch (URISyntaxException e) {
                  throw new CommandLineException("Invalid " + OPT_FILE + " option: invalid characters found");
               }
            } else {
               fileUri = Paths.get(fileName).toUri();
            }
         } else if (args[i].equals(OPT_ORIG_URL)) {
            setOrigUrl(getArgValue(args, ++i, true));
         } else if (args[i].equals(OPT_REFERER)) {
            setReferer(getArgValue(args, ++i, true));
         } else if (args[i].equals(OPT_DTD)) {
            String value = getArgValue(args, ++i, true);
            // Maps the user's text to a supported DTD name; a null result means the text is not
            // among the supported ones.
            String dtd = SupportedDTDs.getDTD(value);
            if (dtd == null)
               throw new CommandLineException(
                     "Invalid " + OPT_DTD + " option: must be a supported DTD (see documentation)");
            setDtdName(dtd);
         } else if (args[i].equals(OPT_USE_ARIA)) {
            setUseAriaContentModel(true);
         } else if (args[i].equals(OPT_IGNORE_PROXY)) {
            // Stops the run from using the system's proxy settings.
            useSystemProxy = false;
         } else if (args[i].equals(OPT_BROKEN_LINKS)) {
            setBrokenLinks(true);
         } else if (args[i].equals(OPT_IGNORE_INFO)) {
            ignoreIssueType('I');
         } else if (args[i].equals(OPT_IGNORE_WARN)) {
            ignoreIssueType('W');
         } else if (args[i].equals(OPT_IGNORE_PROB)) {
            ignoreIssueType('P');
         } else if (args[i].equals(OPT_VALIDATION_LEVEL)) {
            int level = parseInt(getArgValue(args, ++i, true));

            if (level == 1) {
               ignoreIssueType('I');
               ignoreIssueType('W');
            } else if (level == 2) {
               ignoreIssueType('I');
               ignoreIssueType('W');
               ignoreIssueType('P');
            } else {
               throw new CommandLineException("Invalid " + OPT_VALIDATION_LEVEL + " option: use '-ignore*' options instead");
            }
         } else if (args[i].equals(OPT_SPELL_CHECK)) { // before Pro/Embedded check
            // -spellcheck works in every edition. It must come before spell options such as
            // -uppercase, because setSpellOption ignores them while spellCheck is still false.
            setSpellCheck(true);
         } else if (args[i].equals(OPT_ACCESSIBILITY)) { // before Pro/Embedded check
            setAccessibility(getArgValue(args, ++i, true));

            // setAccessibility leaves accessibility false for any unrecognised level, which this
            // check turns into an error.
            if (!accessibility)
               throw new CommandLineException("Invalid " + OPT_ACCESSIBILITY + " option: 508|508-OLD|A|AA|AAA|A2|AA2|AAA2");
         } else if (args[i].equals(OPT_DISPLAY_BROWSER)) { // before Pro/Embedded check
            setDisplayBrowser(getArgValue(args, ++i, true));
         } else if (args[i].equals(OPT_EXTENSION)) { // before Pro/Embedded check
            setExtension(true);
         } else if (args[i].equals(OPT_ADDON)) {
            addon = true;
         } else if (option.isProOrEmb()) {
            if (args[i].equals(OPT_HELP)) {
               // Prints usage and ends the whole JVM immediately; arguments after -help are not
               // read.
               System.out.println(option.getUsage());
               System.exit(0);
            } else if (args[i].equals(OPT_CSS)) {
               setCSS(getArgValue(args, ++i, true));

               if (!css)
                  throw new CommandLineException("Invalid " + OPT_CSS + " option: 1|2.1|3");
            } else if (args[i].equals(OPT_IGNORE_VENDOR)) {
               setIgnoreVendor(true);
            } else if (args[i].equals(OPT_SSO)) {
               setSso(true);
            } else if (args[i].equals(OPT_SHOW_SUCCESS)) {
               setShowSuccess(true);
            } else if (args[i].equals(OPT_USER)) {
               setUserName(getArgValue(args, ++i, false));
            } else if (args[i].equals(OPT_PASSWORD)) {
               setPassword(getArgValue(args, ++i, false));
            } else if (args[i].equals(OPT_PROXY_USER)) {
               setProxyUserName(getArgValue(args, ++i, false));
            } else if (args[i].equals(OPT_PROXY_PASSWORD)) {
               setProxyPassword(getArgValue(args, ++i, false));
            } else if (args[i].equals(OPT_PROXY_HOST)) {
               setProxyHost(getArgValue(args, ++i, true));
            } else if (args[i].equals(OPT_PROXY_PORT)) {
               String portStr = getArgValue(args, ++i, true);
               int port = parseInt(portStr);

               // Non-numeric text parses as -1 and fails this range check, so one message covers
               // both bad formats and out-of-range ports.
               if (port < 1 || port > 65535)
                  throw new CommandLineException(
                        "Invalid " + OPT_PROXY_PORT + " option: must be an integer between 1 and 65535");

               // Stores the text as typed, for example "8080", not the parsed number.
               setProxyPort(portStr);
            } else if (args[i].equals(OPT_PROXY_SOCKS)) {
               setSocksProxy(true);
            } else if (args[i].equals(OPT_NO_PROXY_FOR)) {
               setNoProxyFor(getArgValue(args, ++i, true));
            } else if (args[i].equals(OPT_COOKIE_POLICY)) {
               // The value must match one of TVCookieHandler's policy names exactly; otherwise the
               // previous policy stays and parsing stops with the list of choices.
               if (!setCookiePolicy(getArgValue(args, ++i, true))) {
                  throw new CommandLineException("Invalid " + OPT_COOKIE_POLICY
                        + " option: ACCEPT_ALL|ACCEPT_SERVER|ACCEPT_SESSION|ACCEPT_NONE");
               }
            } else if (args[i].equals(OPT_CACHE_POLICY)) {
               // The cache and send policies are stored as given, with no check here, unlike
               // -cookiepolicy.
               cachePolicy = getArgValue(args, ++i, true);
            } else if (args[i].equals(OPT_SEND_POLICY)) {
               sendPolicy = getArgValue(args, ++i, true);
            } else if (args[i].equals(OPT_DETAILS_DEFAULT)) {
               // Accepts the upper-case words HOVER, SHOW_ALL and HIDE_ALL and stores the matching
               // display label.
               if (!setDetailsDefault(getArgValue(args, ++i, true))) {
                  throw new CommandLineException(
                        "Invalid " + OPT_DETAILS_DEFAULT + " option: HOVER|SHOW_ALL|HIDE_ALL");
               }
            } else if (args[i].equals(OPT_SORT_BY_DEFAULT)) {
               if (!setSortByDefault(getArgValue(args, ++i, true))) {
                  throw new CommandLineException(
                        "Invalid " + OPT_SORT_BY_DEFAULT + " option: LINKS|PATH|MOST|LEAST");
               }
            } else if (args[i].startsWith(OPT_COOKIE)) {
               // Matched by prefix, so any argument beginning with "-cookie" that is not
               // -cookiepolicy (tested earlier) takes the next argument as a cookie. The value is
               // not checked for a leading '-', and repeated cookies are all kept.
               addCookie(getArgValue(args, ++i, false));
            } else if (args[i].equals(OPT_HIDE_RESULTS)) {
               setHideResults(true);
            } else if (args[i].equals(OPT_SUPPRESS_RESULTS)) {
               // Stored on the shared Option object, with no summary line.
               option.setSuppressResults(true);
            } else if (args[i].equals(OPT_SHORTEST_REPORT)) {
               setShortestReport(true);
            } else if (args[i].equals(OPT_IDENTITY)) {
               // The value is an identity name looked up in identities.props, not a literal
               // user-agent string.
               setUserAgent(getArgValue(args, ++i, false));
            } else if (args[i].equals(OPT_NO_QUERY)) {
               setNoQuery(true);
            } else if (args[i].equals(OPT_NO_SESSION)) {
               setNoSession(true);
            } else if (args[i].equals(OPT_IGNORE_OTHER_HOSTS)) {
               setIgnoreOtherHosts(true);
            } else if (args[i].equals(OPT_IGNORE_OTHER_DOMAINS)) {
               setIgnoreOtherDomains(true);
            } else if (args[i].equals(OPT_SHORT_REPORT)) {
               setShortReport(true);
            } else if (args[i].equals(OPT_VALIDATE_ERRORS)) {
               setValidateErrors(true);
            } else if (args[i].equals(OPT_IGNORE_CASE)) {
               setIgnoreCase(true);
            } else if (args[i].equals(OPT_IGNORE_IDENTICAL)) {
               setIgnoreIdentical(true);
            } else if (args[i].equals(OPT_FOLLOW_REMOTE)) {
               setFollowRemoteLinks(true);
            } else if (args[i].equals(OPT_FOLLOW_BELOW)) {
               setFollowBelow(true);
            } else if (args[i].equals(OLD_OPT_FOLLOW_LOCAL)) {
               throw new CommandLineException("The " + OLD_OPT_FOLLOW_LOCAL + " option has been removed");
            } else if (args[i].equals(OPT_USE_ROBOTS)) {
               setUseRobots(true);
            } else if (args[i].equals(OPT_SEND_TO_STDOUT)) {
               setResultsToStdout(true);
            } else if (args[i].equals(OPT_EXTENDED_STATUS)) {
               setExtendedStatus(true);
            } else if (args[i].equals(OPT_DTD_PROMPT)) {
               setDtdPrompt(true);
            } else if (args[i].equals(OPT_PAGES)) {
               // Non-numeric text parses as -1 and is rejected. 0 becomes -1, and any positive
               // number is the page limit.
               int pagesLocal = parseInt(getArgValue(args, ++i, true));
               if (pagesLocal > 0) {
                  setMaxPages(pagesLocal);
               } else if (pagesLocal == 0) {
                  setMaxPages(-1);
               } else {
                  throw new CommandLineException("Invalid " + OPT_PAGES + " option: must be an integer");
               }
            } else if (args[i].equals(OPT_DEPTH)) {
               int depthLocal = parseInt(getArgValue(args, ++i, true));
               if (depthLocal > 0)
                  setDepth(depthLocal);
               else
                  throw new CommandLineException("Invalid " + OPT_DEPTH + " option: must be an integer greater than zero");
            } else if (args[i].equals(OPT_STOP_AFTER_PROBS)) {
               // A value that will not parse leaves stopLocal at 0, which the positive check below
               // rejects. Missing, non-numeric and non-positive values therefore all get the same
               // message.
               long stopLocal = 0;

               try {
                  stopLocal = Long.parseLong(getArgValue(args, ++i, true));
               } catch (NumberFormatException e) {
                  // do nothing
               }

               if (stopLocal > 0) {
                  setStopAfterProblems(stopLocal);
               } else {
                  throw new CommandLineException("Invalid " + OPT_STOP_AFTER_PROBS + " option: must be a positive integer");
               }
            } else if (args[i].equals(OPT_STOP_AFTER_PAGES)) {
               // Same scheme as -stopafter: a parse failure leaves 0, and 0 is rejected.
               long stopLocal = 0;

               try {
                  stopLocal = Long.parseLong(getArgValue(args, ++i, true));
               } catch (NumberFormatException e) {
                  // do nothing
               }

               if (stopLocal > 0) {
                  setStopAfterPages(stopLocal);
               } else {
                  throw new CommandLineException("Invalid " + OPT_STOP_AFTER_PAGES + " option: must be a positive integer");
               }
            } else if (args[i].equals(OPT_HIDE_CONTENT)) {
               setShowContent(false);
            } else if (args[i].equals(OPT_RESULTS_FOLDER)) {
               try {
                  // Any ValidationException from FileUtils.getFolder is reported as a bad folder.
                  // On success the folder is also handed to FileUtils, so code that asks FileUtils
                  // sees it too.
                  resultsFolder = FileUtils.getFolder(Paths.get(getArgValue(args, ++i, false)), true, false);
                  FileUtils.setResultsFolder(resultsFolder);
               } catch (ValidationException e) {
                  throw new CommandLineException(
                        "Invalid " + OPT_RESULTS_FOLDER + " option: must be an existing writable folder");
               }
            } else if (args[i].equals(OPT_UNIQUE_REPORT)) {
               setUniqueResultsFile(true);
            } else if (args[i].equals(OPT_SHOW_FOLDER)) {
               setShowResultsPath(true);
            } else if (args[i].equals(OPT_OWN_DICS)) {
               // Each comma-separated entry must pass checkOwnDics. The detailed message it
               // returns is not passed on, and the raw list is stored only when every entry
               // passes.
               String ownFiles = getArgValue(args, ++i, false);
               String result = checkOwnDics(ownFiles);
               if (result != null) {
                  throw new CommandLineException("Invalid " + OPT_OWN_DICS + " option: one or more files were invalid");
               }

               setOwnDics(ownFiles);
            } else if (args[i].equals(OPT_CORR_FOLDER)) {
               try {
                  // Stored without a summary line. A failure is reported the same way as for
                  // -resultsfolder.
                  correctionsFolder = FileUtils.getFolder(Paths.get(getArgValue(args, ++i, false)), true, false);
               } catch (ValidationException e) {
                  throw new CommandLineException(
                        "Invalid " + OPT_CORR_FOLDER + " option: must be an existing writable folder");
               }
            } else if (args[i].equals(OPT_UPPER_CASE)) {
               // Each spell option records a flag through setSpellOption, which silently ignores
               // it unless -spellcheck appeared earlier in the list.
               setSpellOption("uppercase", false);
            } else if (args[i].equals(OPT_MIXED_CASE)) {
               setSpellOption("mixedcase", false);
            } else if (args[i].equals(OPT_CHECK_NUMBERS)) {
               setSpellOption("wordswithdigits", false);
            } else if (args[i].equals(OPT_CHECK_PUNCTUATED)) {
               setSpellOption("punctuated", false);
            } else if (args[i].equals(OPT_CHECK_CODE)) {
               setSpellOption("code", false);
            } else if (args[i].equals(OPT_IGNORE_SUGGESTIONS)) {
               setSpellOption("ignoresuggestions", true);
            } else if (args[i].equals(OPT_CHECK_ATTRS)) {
               setSpellOption("checkattrs", true);
            } else if (args[i].equals(OPT_CHECK_FOR_REPEATS)) {
               setSpellOption("checkforrepeats", true);
            } else if (args[i].equals(OPT_SAVE_MISSPELT)) {
               setSaveBadWords(true);
            } else if (args[i].equals(OPT_SAVE_FOREIGN)) {
               setSaveForeign(true);
            } else if (args[i].equals(OPT_SHOW_LANG)) {
               setShowLangCodes(true);
            } else if (args[i].equals(OPT_DEFAULT_LANG)) {
               String langCode = getArgValue(args, ++i, true);
               // The code must pass Attribute.validLangCode, or the run stops before anything is
               // stored.
               if (!Attribute.validLangCode(langCode, false)) {
                  throw new CommandLineException(
                        "Invalid " + OPT_DEFAULT_LANG + " option: must be a valid language code");
               }

               setDefaultLangCode(langCode);
            } else if (args[i].equals(OPT_USE_BRITISH)) {
               setUseBritish(true);
            } else if (args[i].equals(OPT_IGNORE_LANG)) {
               // This local variable shadows the field of the same name. setIgnoreLangs stores the
               // list only after checkLangs accepts every code in it.
               String ignoreLangs = getArgValue(args, ++i, true);
               if (!checkLangs(ignoreLangs)) {
                  throw new CommandLineException(
                        "Invalid " + OPT_IGNORE_LANG + " option: one or more language codes are invalid");
               }

               setIgnoreLangs(ignoreLangs);
            } else if (args[i].equals(OPT_REPORT_REDIRECTS)) {
               setReportRedirects(true);
            } else if (args[i].equals(OPT_TIME_OUT)) {
               int timeOutLocal = parseInt(getArgValue(args, ++i, true));
               // Seconds in the inclusive range 5 to 120 are stored as milliseconds, so 30 becomes
               // 30000. resolveInterdependencies adds the summary line later, and only when the
               // value differs from the 10-second default.
               if (timeOutLocal >= 5 && timeOutLocal <= 120) {
                  setTimeOut(timeOutLocal * 1000);
               } else {
                  throw new CommandLineException(
                        "Invalid " + OPT_TIME_OUT + " option: must be an integer between 5 and 120");
               }
            } else if (args[i].equals(OPT_LINK_METHOD)) {
               // Stored as given, without validation.
               linkMethod = getArgValue(args, ++i, true);
            } else if (args[i].equals(OPT_CONCURRENCY)) {
               int concurrencyLocal = parseInt(getArgValue(args, ++i, true));
               // Zero is accepted and later shown as "unlimited". Negative input, including
               // non-numeric text parsed as -1, is rejected.
               if (concurrencyLocal < 0) {
                  throw new CommandLineException(
                        "Invalid " + OPT_CONCURRENCY + " option: must be a positive integer");
               }

               setConcurrencyLimit(concurrencyLocal);
            } else if (args[i].equals(OPT_LINK_PAUSE)) {
               long pauseLocal = 0;

               try {
                  pauseLocal = Long.parseLong(getArgValue(args, ++i, true));
               } catch (NumberFormatException e) {
                  // do nothing
               }

               if (pauseLocal > 0) {
                  setLinkPause(pauseLocal);
               } else {
                  throw new CommandLineException("Invalid " + OPT_LINK_PAUSE + " option: must be a positive integer");
               }
            } else if (args[i].equals(OPT_PAGE_PAUSE)) {
               long pauseLocal = 0;

               try {
                  pauseLocal = Long.parseLong(getArgValue(args, ++i, true));
               } catch (NumberFormatException e) {
                  // do nothing
               }

               if (pauseLocal > 0) {
                  // Passing true makes setPagePause record a summary line, unlike -lpause, whose
                  // line comes from resolveInterdependencies.
                  setPagePause(pauseLocal, true);
               } else {
                  throw new CommandLineException("Invalid " + OPT_PAGE_PAUSE + " option: must be a positive integer");
               }
            } else if (args[i].equals(OPT_ISSUES_BY_ITEM)) {
               String issuesBy = getArgValue(args, ++i, true);
               // checkIssuesByItem returns null when the text is acceptable; otherwise its message
               // becomes the error text.
               String message = checkIssuesByItem(issuesBy);
               if (message != null) {
                  throw new CommandLineException("Invalid " + OPT_ISSUES_BY_ITEM + " option: " + message);
               }

               addIssuesByItem(issuesBy);
            } else if (args[i].equals(OPT_IGNORE_ISSUES)) {
               String issuesList = getArgValue(args, ++i, true);
               String message = checkIssuesList(issuesList);
               if (message != null) {
                  throw new CommandLineException("Invalid " + OPT_IGNORE_ISSUES + " option: " + message);
               }

               // The list is normalised by formatIssuesList ("e1 w4" becomes "E1,W4") and then
               // split into ignoreMessages. The codes are not zero-padded here, unlike the -E
               // style switches below.
               addToMessages(ignoreMessages, formatIssuesList(issuesList));
            } else if (args[i].equals(OPT_INCLUDE_ISSUES)) {
               String issuesList = getArgValue(args, ++i, true);
               String message = checkIssuesList(issuesList);
               if (message != null) {
                  throw new CommandLineException("Invalid " + OPT_INCLUDE_ISSUES + " option: " + message);
               }

               addToMessages(includeMessages, formatIssuesList(issuesList));
            } else if (args[i].startsWith("-E")) {
               // A letter followed by digits suppresses one code, for example "-E7" goes through
               // pad(7) and adds "E007". A bare "-E" is ignored, and non-digit text parses as -1,
               // which fails the 1 to 999 check.
               if (args[i].length() > 2) {
                  int errorNumber = parseInt(args[i].substring(2));
                  if (errorNumber < 1 || errorNumber > 999)
                     throw new CommandLineException("Invalid -E option: must be >0, <1000");
                  ignoreMessages.add("E" + pad(errorNumber));
               }
            } else if (args[i].startsWith("-P")) {
               if (args[i].length() > 2) {
                  int errorNumber = parseInt(args[i].substring(2));
                  if (errorNumber < 1 || errorNumber > 999)
                     throw new CommandLineException("Invalid -P option: must be >0, <1000");
                  ignoreMessages.add("P" + pad(errorNumber));
               }
            } else if (args[i].startsWith("-W")) {
               if (args[i].length() > 2) {
                  int errorNumber = parseInt(args[i].substring(2));
                  if (errorNumber < 1 || errorNumber > 999)
                     throw new CommandLineException("Invalid -W option: must be >0, <1000");
                  ignoreMessages.add("W" + pad(errorNumber));
               }
            } else if (args[i].startsWith("-IE")) {
               // The two-letter -IE, -IP, -IW and -II prefixes are tested before plain -I, so
               // "-IE5" includes E005 instead of being read as -I with "E5". These add to
               // includeMessages, not ignoreMessages.
               if (args[i].length() > 3) {
                  int errorNumber = parseInt(args[i].substring(3));
                  if (errorNumber < 1 || errorNumber > 999)
                     throw new CommandLineException("Invalid -IE option: must be >0, <1000");
                  includeMessages.add("E" + pad(errorNumber));
               }
            } else if (args[i].startsWith("-IP")) {
               if (args[i].length() > 3) {
                  int errorNumber = parseInt(args[i].substring(3));
                  if (errorNumber < 1 || errorNumber > 999)
                     throw new CommandLineException("Invalid -IP option: must be >0, <1000");
                  includeMessages.add("P" + pad(errorNumber));
               }
            } else if (args[i].startsWith("-IW")) {
               if (args[i].length() > 3) {
                  int errorNumber = parseInt(args[i].substring(3));
                  if (errorNumber < 1 || errorNumber > 999)
                     throw new CommandLineException("Invalid -IW option: must be >0, <1000");
                  includeMessages.add("W" + pad(errorNumber));
               }
            } else if (args[i].startsWith("-II")) {
               if (args[i].length() > 3) {
                  int errorNumber = parseInt(args[i].substring(3));
                  if (errorNumber < 1 || errorNumber > 999)
                     throw new CommandLineException("Invalid -II option: must be >0, <1000");
                  includeMessages.add("I" + pad(errorNumber));
               }
            } else if (args[i].startsWith("-I")) {
               // Plain -I with digits ignores an information code, for example "-I12" adds "I012".
               // It is reached only when none of the two-letter include prefixes matched.
               if (args[i].length() > 2) {
                  int errorNumber = parseInt(args[i].substring(2));
                  if (errorNumber < 1 || errorNumber > 999)
                     throw new CommandLineException("Invalid -I option: must be >0, <1000");
                  ignoreMessages.add("I" + pad(errorNumber));
               }
            } else if (args[i].equals(OPT_EXCLUDE_PATH) || args[i].equals("-skippath")) {
               // "-skippath" is accepted as another name for -excludepath.
               addPathToExclude(getArgValue(args, ++i, true));
            } else if (args[i].equals(OPT_INCLUDE_PATH)) {
               addPathToInclude(getArgValue(args, ++i, true));
            } else if (args[i].startsWith(OPT_FORM_REGEX)) {
               // -actionregex is tested before -action because "-action" is its prefix. Its 12
               // characters are skipped to read an optional form number, so "-actionregex3" gives
               // form 3 and no suffix gives form 1. A non-numeric suffix becomes -1 and is
               // rejected, while 0 is accepted.
               int formNumber = 1;

               if (args[i].length() > 12) {
                  formNumber = parseInt(args[i].substring(12));
                  if (formNumber < 0)
                     throw new CommandLineException(
                           "Invalid " + OPT_FORM_REGEX + "X option: X must be a positive integer");
               }

               // This option is a bare flag and consumes no value.
               setActionRegex(formNumber, true);
            } else if (args[i].startsWith(OPT_FORM_ACTION)) {
               int formNumber = 1;

               if (args[i].length() > 7) {
                  // "-action" is 7 characters long, so "-action2" targets form 2. The URL that
                  // follows must not begin with '-'.
                  formNumber = parseInt(args[i].substring(7));
                  if (formNumber < 0)
                     throw new CommandLineException(
                           "Invalid " + OPT_FORM_ACTION + "X option: X must be a positive integer");
               }

               setActionURL(formNumber, getArgValue(args, ++i, true));
            } else if (args[i].startsWith(OPT_FORM_SUBMIT)) {
               int formNumber = 1;

               if (args[i].length() > 7) {
                  // "-submit" is also 7 characters long. Its value may begin with '-', and a
                  // second -submit for the same form fails in setSubmitButton.
                  formNumber = parseInt(args[i].substring(7));
                  if (formNumber < 0)
                     throw new CommandLineException(
                           "Invalid " + OPT_FORM_SUBMIT + "X option: X must be a positive integer");
               }

               setSubmitButton(formNumber, getArgValue(args, ++i, false));
            } else if (args[i].startsWith(OPT_FORM_PARAM)) {
               int formNumber = 1;

               if (args[i].length() > 6) {
                  // "-param" is 6 characters long, so "-param4" targets form 4.
                  formNumber = parseInt(args[i].substring(6));
                  if (formNumber < 0)
                     throw new CommandLineException(
                           "Invalid " + OPT_FORM_PARAM + "X option: X must be a positive integer");
               }

               String nvPair = getArgValue(args, ++i, false);
               // The value is split only at its first '='. After the name token,
               // nextToken(EMPTY_STRING) switches to an empty delimiter set and returns the rest
               // of the string, including that '='. substring(1) then drops the '=', so "q=a=b"
               // gives name "q" and value "a=b". A value made only of '=' signs has no tokens and
               // is rejected.
               StringTokenizer st = new StringTokenizer(nvPair, EQUALS);

               if (st.countTokens() > 0) {
                  String name = st.nextToken().trim();
                  String value = EMPTY_STRING;

                  if (st.hasMoreTokens()) {
                     value = st.nextToken(EMPTY_STRING).substring(1);
                  }

                  addParam(formNumber, name, value);
               } else {
                  throw new CommandLineException("Invalid " + OPT_FORM_PARAM + "X option: badly formed 'name=value'");
               }
            } else if (args[i].equals(OPT_SPELL_PORT) || args[i].equals(OPT_LISTEN_PORT)) {
               // -spellport is accepted as another name for -listenport. Both share this 1 to
               // 65535 check and the -listenport error text.
               String portStr = getArgValue(args, ++i, true);
               int port = parseInt(portStr);

               if (port < 1 || port > 65535)
                  throw new CommandLineException(
                        "Invalid " + OPT_LISTEN_PORT + " option: must be an integer between 1 and 65535");

               setListenPort(portStr);
            } else if (args[i].equals(OPT_PROPERTIES) && i + 1 < args.length) {
               // Reached only when -properties was not the whole command line, which processArgs
               // handles. Here the option and its value are passed over.
               ++i; // skip over the option's value
            } else if (!addon) {
               // Without -addon, any unmatched argument stops parsing. addon is read as parsing
               // goes, so -addon tolerates only unknown options that come after it.
               throw new CommandLineException("Unknown option or invalid in this context: " + args[i]);
            }
         }
      }

      // Both calls need the complete argument list. resolveInterdependencies depends on the final
      // brokenLinks and maxPages values, and setProxyDetails captures the proxy fields as they are
      // now.
      resolveInterdependencies(option.isProOrEmb());
      setProxyDetails();
   }

   /**
    * Returns args[i] as the value of the option at args[i - 1], and that option is the one named
    * in the error. With checkValue true, a value starting with '-' counts as missing, so "-pages
    * -5" reports a missing value rather than a negative number.
    */
   public static String getArgValue(String[] args, int i, boolean checkValue) throws CommandLineException {
      if (i < args.length) {
         if (checkValue && args[i].charAt(0) == '-') {
            throw new CommandLineException("Invalid " + args[i - 1] + " option: value missing");
         }
      } else {
         throw new CommandLineException("Invalid " + args[i - 1] + " option: value missing");
      }

      return args[i];
   }

   /**
    * Returns -1 for any text that does not parse. Every caller's range check (ports, -pages,
    * -depth, -level and issue numbers) therefore rejects bad formats as well.
    */
   private int parseInt(String str) {
      int theInt = -1;

      try {
         theInt = Integer.parseInt(str);
      } catch (NumberFormatException e) {
         theInt = -1;
      }

      return theInt;
   }

   /**
    * Applies rules that need the whole argument list. It then records summary lines for timeout,
    * concurrency, link pause and the issue sets, because their setters add none.
    */
   private void resolveInterdependencies(boolean isProOrEmb) {
      if (!isInteract()) {
         setInteractiveHttp(false);
         setInteractiveProxy(false);
      }

      // In Pro and Embedded editions, a single-page run without -brokenlinks goes back to the
      // default link pause, timeout and concurrency, so those options add no lines below. A
      // "-pages 0" run has maxPages -1 and keeps its values.
      if (isProOrEmb) {
         // must wait so we know if brokenLinks has been set
         if (!isBrokenLinks() && getMaxPages() == 1) {
            setLinkPause(0);
            setTimeOut(DEFAULT_TIMEOUT_MS);
            setConcurrencyLimit(DEFAULT_CONCURRENCY);
         }
      }

      if (timeOut != DEFAULT_TIMEOUT_MS) {
         // For example, "-timeout 30" shows "Link timeout: 30 seconds". Integer division is exact
         // here because the value was built as seconds times 1000.
         addOption(OPT_TIME_OUT, "Link timeout: " + timeOut / 1000 + " seconds");
      }

      if (concurrencyLimit != DEFAULT_CONCURRENCY) {
         addOption(OPT_CONCURRENCY,
               "Concurrency: " + (concurrencyLimit == 0 ? "unlimited" : Integer.valueOf(concurrencyLimit)));
      }

      if (linkPause > 0) {
         addOption(OPT_LINK_PAUSE, "Link pause: " + linkPause + "ms");
      }

      if (!ignoreMessages.isEmpty()) {
         // The sets print in HashSet order, such as "[E012, W003]", and that order is not fixed.
         addOption(OPT_IGNORE_ISSUES, "Ignore issues: " + ignoreMessages.toString());
      }

      if (!includeMessages.isEmpty()) {
         addOption(OPT_INCLUDE_ISSUES, "Ignore all but: " + includeMessages.toString());
      }
   }

   /**
    * Appends rather than replaces. An option given twice, or recorded along two paths (-ignoreinfo
    * and -level both call ignoreIssueType), therefore gets several lines under the same key.
    */
   private void addOption(String optionName, String optionValue) {
      List<String> optionValueList = optionValues.get(optionName);

      if (optionValueList == null) {
         optionValueList = new ArrayList<String>();
         optionValues.put(optionName, optionValueList);
      }

      optionValueList.add(optionValue);
   }

   /*
    * Formats a string of comma or space separated issues e.g. p4, e1,w4 becomes:
    * P4,E1,W4
    */
   public static String formatIssuesList(String issuesList) {
      // Each of the comma and the space counts as its own delimiter, so runs of separators
      // collapse. Input made only of separators appends nothing and returns "".
      String formattedList = EMPTY_STRING;

      if (issuesList.length() > 0) {
         StringTokenizer st = new StringTokenizer(issuesList.toUpperCase(Locale.ENGLISH), COMMA_SPACE);

         while (st.hasMoreTokens()) {
            String issue = st.nextToken().trim();
            if (issue.length() > 0) {
               formattedList += issue + COMMA;
            }
         }

         if (formattedList.length() > 0) {
            formattedList = formattedList.substring(0, formattedList.length() - 1);
         }
      }

      return formattedList;
   }

   /**
    * Expects the comma-only text produced by formatIssuesList. Each token is added as is, so
    * duplicate codes collapse in the set.
    */
   private void addToMessages(Set<String> issuesSet, String issuesList) {
      if (issuesList.length() > 0) {
         StringTokenizer st = new StringTokenizer(issuesList, COMMA);

         while (st.hasMoreTokens()) {
            issuesSet.add(st.nextToken());
         }
      }
   }

   /**
    * After upper-casing, each comma- or space-separated token must start with E, P, W or I,
    * followed by an integer from 1 to 999. The first failure's message is returned, and null when
    * every token passes or there are none. "e5" passes, "x5" fails the letter test, "E" fails
    * parsing and "E0" fails the range.
    */
   public static String checkIssuesList(String issuesList) {
      issuesList = issuesList.toUpperCase(Locale.ENGLISH);
      StringTokenizer st = new StringTokenizer(issuesList, COMMA_SPACE);

      while (st.hasMoreTokens()) {
         String issue = st.nextToken().trim();
         // StringTokenizer never yields an empty token, so this first character is always present.
         char type = issue.charAt(0);

         if (!(type == 'E' || type == 'P' || type == 'W' || type == 'I')) {
            return "Issues must begin with 'E', 'P', 'W' or 'I'";
         }

         int issueNumber = -1;
         String issueNum = issue.substring(1);

         try {
            issueNumber = Integer.parseInt(issueNum);
         } catch (NumberFormatException e) {
            return "Invalid value for issue number";
         }

         if (issueNumber < 1 || issueNumber > 999) {
            return "You can only enter issue numbers between 001 and 999";
         }
      }

      return null;
   }

   /**
    * Every call appends, so the same cookie given twice is kept twice.
    */
   public void addCookie(String cookie) {
      cookies.add(cookie);
   }

   private boolean setCookiePolicy(String policy) {
      if (!TVCookieHandler.cookiePolicyMap.containsValue(policy)) {
         return false;
      }

      cookiePolicy = policy;

      return true;
   }

   /**
    * Looks the typed word up among the map's values and stores its key, so "PATH" becomes "Path".
    * The match is case-sensitive, so "path" returns false and parseArgs reports the allowed words.
    */
   private boolean setSortByDefault(String sortByDefaultProperty) {
      boolean foundMatch = false;

      for (String name : defaultSortByMap.keySet()) {
         if (sortByDefaultProperty.equals(defaultSortByMap.get(name))) {
            sortByDefault = name;
            foundMatch = true;
            break;
         }
      }

      return foundMatch;
   }

   public String getSortByDefault() {
      return sortByDefault;
   }

   /**
    * Display labels in the order getSortByOptions hands them out. The static block pairs them by
    * index with the upper-case words, so reordering this array changes which word each label maps
    * to.
    */
   private static String[] sortByOptions = { LINKS_TEXT, "Path", "Most", "Least" };

   private static final String LINKS = "LINKS";
   private static final String PATH = "PATH";
   private static final String MOST = "MOST";
   private static final String LEAST = "LEAST";

   /**
    * Maps each display label to its command-line word. It is used forward by getSortByOption and
    * in reverse by setSortByDefault.
    */
   private static Map<String, String> defaultSortByMap = new HashMap<String, String>();

   static {
      defaultSortByMap.put(sortByOptions[0], LINKS);
      defaultSortByMap.put(sortByOptions[1], PATH);
      defaultSortByMap.put(sortByOptions[2], MOST);
      defaultSortByMap.put(sortByOptions[3], LEAST);
   }

   /**
    * Returns the shared static array itself, so a caller writing into it changes it for every
    * user.
    */
   public static String[] getSortByOptions() {
      return sortByOptions;
   }

   /**
    * Maps a display label to its command-line word, so "Most" gives "MOST" and an unknown label
    * gives null.
    */
   public static String getSortByOption(String sortByText) {
      return defaultSortByMap.get(sortByText);
   }

   /**
    * Same reverse lookup as setSortByDefault: "SHOW_ALL" stores "Show all", and any other word
    * returns false.
    */
   private boolean setDetailsDefault(String detailsDefaultProperty) {
      boolean foundMatch = false;

      for (String name : defaultDetailsMap.keySet()) {
         if (detailsDefaultProperty.equals(defaultDetailsMap.get(name))) {
            detailsDefault = name;
            foundMatch = true;
            break;
         }
      }

      return foundMatch;
   }

   public String getDetailsDefault() {
      return detailsDefault;
   }

   /**
    * Display labels paired by index with HOVER, SHOW_ALL and HIDE_ALL in the static block below.
    */
   private static String[] detailsOptions = { HOVER_TEXT, "Show all", "Hide all" };

   private static final String HOVER = "HOVER";
   private static final String SHOW_ALL = "SHOW_ALL";
   private static final String HIDE_ALL = "HIDE_ALL";

   private static Map<String, String> defaultDetailsMap = new HashMap<String, String>();

   static {
      defaultDetailsMap.put(detailsOptions[0], HOVER);
      defaultDetailsMap.put(detailsOptions[1], SHOW_ALL);
      defaultDetailsMap.put(detailsOptions[2], HIDE_ALL);
   }

   public static String[] getDetailsOptions() {
      return detailsOptions;
   }

   public static String getDetailsOption(String detailsText) {
      return defaultDetailsMap.get(detailsText);
   }

   /**
    * Recognises exactly 508, 508-2001, A, AA, AAA, A2, AA2 and AAA2, and 508 also sets wcag2.
    * accessibility is cleared first, so a rejected level leaves it false, which parseArgs turns
    * into an error. The us508, us508Old and wcag2 flags always reflect the latest call, while
    * accessibilityLevel keeps any earlier accepted value.
    */
   public final void setAccessibility(String level) {
      accessibility = false;

      us508 = level.equals("508");
      us508Old = level.equals("508-2001");
      wcag2 = level.equals("A2") || level.equals("AA2") || level.equals("AAA2") || us508;

      if (us508Old || wcag2 || level.equals("A") || level.equals("AA") || level.equals("AAA")) {
         accessibilityLevel = level;
         accessibility = true;
         addOption(OPT_ACCESSIBILITY, "Accessibility validation: " + AccessibilityValidation.getDisplayName(level));
      }
   }

   public boolean isUS508() {
      return us508;
   }

   public boolean isUS508Old() {
      return us508Old;
   }

   public boolean isWCAG2() {
      return wcag2;
   }

   /**
    * option.checkCSSLevel decides which levels are valid. On rejection css stays false and
    * cssLevel keeps its old value, and parseArgs then throws.
    */
   public final void setCSS(String level) {
      css = false;
      if (option.checkCSSLevel(level)) {
         cssLevel = level;
         css = true;
         addOption(OPT_CSS, "CSS validation: " + option.getCSSDisplayName(level));
      }
   }

   /**
    * A line is recorded only when spell checking is turned on. Turning it off later does not
    * remove an earlier line.
    */
   public final void setSpellCheck(boolean spellCheck) {
      this.spellCheck = spellCheck;
      if (spellCheck) {
         addOption(OPT_SPELL_CHECK, "Spell check: true");
      }
   }

   private void setOwnDics(String Dics) {
      ownDics = Dics;
   }

   /**
    * Returns "" instead of null when -owndics was not given.
    */
   public String getOwnDics() {
      return (ownDics == null ? EMPTY_STRING : ownDics);
   }

   /**
    * Returns null when the list is empty or acceptable, otherwise a message. Each
    * comma-separated entry is examined.
    */
   public static String checkOwnDics(String text) {
      // Each trimmed entry is resolved through FileUtils.getFile, and any ValidationException
      // message is returned unchanged. The file name must then yield a language code through
      // getCodeFromFileName, so "en.dic" passes and "notes.txt" fails.
      if (text.length() > 0) {
         StringTokenizer st = new StringTokenizer(text, COMMA);

         while (st.hasMoreTokens()) {
            try {
               String dicFile = st.nextToken().trim();
               if (getCodeFromFileName(FileUtils.getFile(dicFile)) == null) {
                  return dicFile + ": Has invalid file name";
               }
            } catch (ValidationException e) {
               return e.getMessage();
            }
         }
      }

      return null;
   }

   /**
    * Uses the text before the first dot as the code, so "en.custom.dic" gives "en". The name must
    * end in ".dic" and have at least two characters before its first dot, so "a.dic" gives null.
    * The lower-cased code must also pass Attribute.validLangCode.
    */
   public static String getCodeFromFileName(Path dictionaryFile) {
      String fileName = dictionaryFile.getFileName().toString();

      if (!fileName.endsWith(DIC_SUFFIX)) {
         return null;
      }

      int index = fileName.indexOf('.');

      if (index <= 1) {
         return null;
      }

      String langCode = fileName.substring(0, index).toLowerCase(Locale.ENGLISH);

      return (!Attribute.validLangCode(langCode, false) ? null : langCode);
   }

   /**
    * Records a summary line listing the codes as typed.
    */
   private void setIgnoreLangs(String ignoreLangs) {
      this.ignoreLangs = ignoreLangs;
      addOption(OPT_IGNORE_LANG, "Ignore codes: " + ignoreLangs);
   }

   public String getIgnoreLangs() {
      return (ignoreLangs == null ? EMPTY_STRING : ignoreLangs);
   }

   public static boolean checkLangs(String text) {
      // Every comma-separated, trimmed code must pass Attribute.validLangCode. An empty string has
      // no tokens and returns true.
      StringTokenizer st = new StringTokenizer(text, COMMA);

      while (st.hasMoreTokens()) {
         if (!Attribute.validLangCode(st.nextToken().trim(), false)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Zero-fills issue numbers to three digits: 7 gives "007", 42 gives "042" and 123 stays "123".
    * Callers check the 1 to 999 range first, so longer numbers never reach it.
    */
   private String pad(int number) {
      String result = EMPTY_STRING + number;
      if (number < 10) {
         result = TWO_ZEROES + number;
      } else if (number < 100) {
         result = ZERO + number;
      }

      return result;
   }

   // key = tab, value = cmd line options
   private static Map<String, List<String>> tabOptions = new LinkedHashMap<String, List<String>>();

   /**
    * Returns the shared static map, which is built once in the static block below and is the same
    * for every instance.
    */
   public Map<String, List<String>> getTabOptions() {
      return tabOptions;
   }

   public Map<String, List<String>> getOptionValues() {
      return optionValues;
   }

   /**
    * Summary lines for this instance, filled by addOption. The keys are option names, so a caller
    * can match them against the lists in tabOptions to show each tab's lines.
    */
   private Map<String, List<String>> optionValues = new HashMap<String, List<String>>();

   static {
      // LinkedHashMap keeps the tabs in the order they are put here, from Main to Misc. Each list
      // names the option keys whose summary lines belong on that tab.
      List<String> mainOptions = new ArrayList<String>();
      tabOptions.put("Main", mainOptions);
      mainOptions.add(OPT_DTD);
      mainOptions.add(OPT_USE_ARIA);
      mainOptions.add(OPT_ACCESSIBILITY);
      mainOptions.add(OPT_CSS);
      mainOptions.add(OPT_IGNORE_VENDOR);
      mainOptions.add(OPT_BROKEN_LINKS);
      mainOptions.add(OPT_SPELL_CHECK);
      mainOptions.add(OPT_EXTENSION);

      List<String> includeOptions = new ArrayList<String>();
      tabOptions.put("Include", includeOptions);
      includeOptions.add(OPT_PAGES);
      includeOptions.add(OPT_STOP_AFTER_PROBS);
      includeOptions.add(OPT_STOP_AFTER_PAGES);
      includeOptions.add(OPT_DEPTH);
      includeOptions.add(OPT_EXCLUDE_PATH);
      includeOptions.add(OPT_INCLUDE_PATH);
      includeOptions.add(OPT_USE_ROBOTS);
      // These two keys are never typed by a user. addFolderToExclude and addFolderToInclude record
      // robots.txt lines under them.
      includeOptions.add(OPT_EXCLUDE_ROBOTS_PATH);
      includeOptions.add(OPT_INCLUDE_ROBOTS_PATH);
      includeOptions.add(OPT_IGNORE_IDENTICAL);
      includeOptions.add(OPT_FOLLOW_REMOTE);
      includeOptions.add(OPT_FOLLOW_BELOW);
      includeOptions.add(OPT_VALIDATE_ERRORS);
      includeOptions.add(OPT_IGNORE_CASE);
      includeOptions.add(OPT_NO_QUERY);
      includeOptions.add(OPT_NO_SESSION);

      List<String> issuesOptions = new ArrayList<String>();
      tabOptions.put("Issues", issuesOptions);
      issuesOptions.add(OPT_IGNORE_PROB);
      issuesOptions.add(OPT_IGNORE_WARN);
      issuesOptions.add(OPT_IGNORE_INFO);
      issuesOptions.add(OPT_ISSUES_BY_ITEM);
      issuesOptions.add(OPT_IGNORE_ISSUES);
      issuesOptions.add(OPT_INCLUDE_ISSUES);

      List<String> linkOptions = new ArrayList<String>();
      tabOptions.put("Links", linkOptions);
      linkOptions.add(OPT_TIME_OUT);
      linkOptions.add(OPT_CONCURRENCY);
      linkOptions.add(OPT_LINK_PAUSE);
      linkOptions.add(OPT_IGNORE_OTHER_DOMAINS);
      linkOptions.add(OPT_IGNORE_OTHER_HOSTS);
      linkOptions.add(OPT_REPORT_REDIRECTS);

      List<String> spellOptions = new ArrayList<String>();
      tabOptions.put("Spell Check", spellOptions);
      spellOptions.add(OPT_UPPER_CASE);
      spellOptions.add(OPT_MIXED_CASE);
      spellOptions.add(OPT_CHECK_NUMBERS);
      spellOptions.add(OPT_CHECK_CODE);
      spellOptions.add(OPT_CHECK_ATTRS);
      spellOptions.add(OPT_CHECK_PUNCTUATED);
      spellOptions.add(OPT_IGNORE_SUGGESTIONS);
      spellOptions.add(OPT_CHECK_FOR_REPEATS);
      spellOptions.add(OPT_SHOW_LANG);
      spellOptions.add(OPT_SAVE_MISSPELT);
      spellOptions.add(OPT_SAVE_FOREIGN);
      spellOptions.add(OPT_USE_BRITISH);
      spellOptions.add(OPT_IGNORE_LANG);
      spellOptions.add(OPT_DEFAULT_LANG);

      List<String> networkOptions = new ArrayList<String>();
      tabOptions.put("Network", networkOptions);
      networkOptions.add(OPT_IDENTITY);
      networkOptions.add(OPT_PAGE_PAUSE);
      networkOptions.add(OPT_USER);
      networkOptions.add(OPT_PASSWORD);

      List<String> proxyOptions = new ArrayList<String>();
      tabOptions.put("Proxy", proxyOptions);
      proxyOptions.add(OPT_PROXY_USER);
      proxyOptions.add(OPT_PROXY_PASSWORD);

      List<String> formOptions = new ArrayList<String>();
      tabOptions.put("Form", formOptions);
      formOptions.add(OPT_FORM_ACTION);
      formOptions.add(OPT_FORM_SUBMIT);
      formOptions.add(OPT_FORM_REGEX);
      formOptions.add(OPT_FORM_PARAM);
      formOptions.add(OPT_SSO);

      List<String> resultOptions = new ArrayList<String>();
      tabOptions.put("Result", resultOptions);
      resultOptions.add(OPT_SHOW_SUCCESS);
      resultOptions.add(OPT_SHORT_REPORT);
      resultOptions.add(OPT_HIDE_CONTENT);

      List<String> miscOptions = new ArrayList<String>();
      tabOptions.put("Misc", miscOptions);
      miscOptions.add(OPT_SHOW_FOLDER);
      miscOptions.add(OPT_SEND_TO_STDOUT);
   }

   /**
    * Takes milliseconds and records no summary line; resolveInterdependencies adds one later if
    * needed.
    */
   public final void setTimeOut(int timeOut) {
      this.timeOut = timeOut;
   }

   public int getTimeOut() {
      return timeOut;
   }

   public int getDepth() {
      return depth;
   }

   public final void setDepth(int depth) {
      this.depth = depth;
      addOption(OPT_DEPTH, "Depth: " + depth);
   }

   public int getMaxPages() {
      return maxPages;
   }

   /**
    * Records a line only when the value is above 1, so the 1 set by processArgs and the -1 from
    * "-pages 0" record nothing.
    */
   private final void setMaxPages(int maxPages) {
      this.maxPages = maxPages;
      if (maxPages > 1) {
         addOption(OPT_PAGES, "Stop after: " + maxPages + " pages validated");
      }
   }

   public String getDtdName() {
      return dtdName;
   }

   private final void setDtdName(String dtdName) {
      this.dtdName = dtdName;
   }

   public String getTheUrl() {
      return theUrl;
   }

   public final void setTheUrl(String theUrl) {
      this.theUrl = theUrl;
   }

   public String getNextUrl() {
      return nextUrl;
   }

   public final void setNextUrl(String nextUrl) {
      this.nextUrl = nextUrl;
   }

   public String getCancelledUrl() {
      return cancelledUrl;
   }

   public void setCancelledUrl(String cancelledUrl) {
      this.cancelledUrl = cancelledUrl;
   }

   public String getAddOnHttpUrl() {
      return addOnHttpUrl;
   }

   public void setAddOnHttpUrl(String addOnHttpUrl) {
      this.addOnHttpUrl = addOnHttpUrl;
   }

   public String getAddOnHttpContentType() {
      return addOnHttpContentType;
   }

   public void setAddOnHttpContentType(String addOnHttpContentType) {
      this.addOnHttpContentType = addOnHttpContentType;
   }

   public boolean hasAddOnHttpContentScript() {
      return addOnHttpContentScript;
   }

   public void setAddOnHttpContentScript(boolean addOnHttpContentScript) {
      this.addOnHttpContentScript = addOnHttpContentScript;
   }

   public boolean hasAddOnHttpContentStyle() {
      return addOnHttpContentStyle;
   }

   public void setAddOnHttpContentStyle(boolean addOnHttpContentStyle) {
      this.addOnHttpContentStyle = addOnHttpContentStyle;
   }

   public String getAddOnHttpContentLanguage() {
      return addOnHttpContentLanguage;
   }

   public void setAddOnHttpContentLanguage(String addOnHttpContentLanguage) {
      this.addOnHttpContentLanguage = addOnHttpContentLanguage;
   }

   /**
    * Records the HTML validation label once a parser exists. A known original doctype is turned
    * into its DTD name by SupportedDTDs, using the parser's XML flag. Without one, the label is
    * "Best Fit" or "Auto Detect" according to parser.isBestFit(). A null parser records nothing.
    */
   public void setParser(DTDParser parser) {
      if (parser != null) {
         String docType = parser.getOrigDocType();

         if (docType == null) {
            docType = (parser.isBestFit() ? BEST_FIT : AUTO_DETECT);
         } else {
            docType = SupportedDTDs.getDTDNameFromDocType(docType, parser.isXml());
         }

         addOption(OPT_DTD, "HTML validation: " + docType);
      }
   }

   public boolean isShowContent() {
      return showContent;
   }

   /**
    * Adds a line on every call, whatever the value; parseArgs calls it only with false.
    */
   public final void setShowContent(boolean showContent) {
      this.showContent = showContent;
      addOption(OPT_HIDE_CONTENT, "Hide content: " + !showContent);
   }

   public boolean useAriaContentModel() {
      return useAriaContentModel;
   }

   private void setUseAriaContentModel(boolean useAriaContentModel) {
      this.useAriaContentModel = useAriaContentModel;
      if (useAriaContentModel) {
         addOption(OPT_USE_ARIA, "ARIA rules: true");
      }
   }

   /**
    * The summary shows the password as asterisks of the same length, so "secret" appears as
    * "******", while the field keeps the real value.
    */
   public final void setPassword(String password) {
      this.password = password;
      addOption(OPT_PASSWORD, "HTTP Auth password: " + mask(password));
   }

   /**
    * Builds a string of '*' with one asterisk per character of the input; an empty input gives "".
    */
   private String mask(String password) {
      int len = password.length();
      char[] chars = new char[password.length()];

      for (int i = 0; i < len; i++) {
         chars[i] = '*';
      }

      return new String(chars);
   }

   public final void setUserName(String userName) {
      this.userName = userName;
      addOption(OPT_USER, "HTTP Auth user name: " + userName);
   }

   /**
    * Returns at once until setSpellCheck(true) has run, so the order of the arguments matters. A
    * known key stores the given flag and adds a line, while an unknown key creates the map but
    * stores nothing. parseArgs passes false for the five check keys and true for
    * ignoresuggestions, checkattrs and checkforrepeats.
    */
   public final void setSpellOption(String key, boolean value) {
      if (!spellCheck)
         return;

      if (spellOptions == null) // only instantiate if necessary
         spellOptions = new HashMap<String, Boolean>();

      if (key.equals("uppercase")) {
         spellOptions.put("uppercase", value);
         addOption(OPT_UPPER_CASE, "Check upper case: true");
      } else if (key.equals("mixedcase")) {
         spellOptions.put("mixedcase", value);
         addOption(OPT_MIXED_CASE, "Check mixed case: true");
      } else if (key.equals("wordswithdigits")) {
         spellOptions.put("wordswithdigits", value);
         addOption(OPT_CHECK_NUMBERS, "Check words with digits: true");
      } else if (key.equals("punctuated")) {
         spellOptions.put("punctuated", value);
         addOption(OPT_CHECK_PUNCTUATED, "Check punctuated words: true");
      } else if (key.equals("code")) {
         spellOptions.put("code", value);
         addOption(OPT_CHECK_CODE, "Check code words: true");
      } else if (key.equals("checkattrs")) {
         spellOptions.put("checkattrs", value);
         addOption(OPT_CHECK_ATTRS, "Check attributes: true");
      } else if (key.equals("ignoresuggestions")) {
         spellOptions.put("ignoresuggestions", value);
         addOption(OPT_IGNORE_SUGGESTIONS, "Ignore suggestions: true");
      } else if (key.equals("checkforrepeats")) {
         spellOptions.put("checkforrepeats", value);
         addOption(OPT_CHECK_FOR_REPEATS, "Show repeats: true");
      }
   }

   /**
    * Always returns a map, creating an empty one when no spell option was set, so callers need no
    * null check.
    */
   public Map<String, Boolean> getSpellOptions() {
      if (spellOptions == null) // only instantiate if necessary
         spellOptions = new HashMap<String, Boolean>();

      return spellOptions;
   }

   private final void setReportRedirects(boolean reportRedirects) {
      this.reportRedirects = reportRedirects;
      if (reportRedirects) {
         addOption(OPT_REPORT_REDIRECTS, "Report redirects: true");
      }
   }

   public boolean isReportRedirects() {
      return reportRedirects;
   }

   public boolean isBrokenLinks() {
      return brokenLinks;
   }

   public final void setBrokenLinks(boolean brokenLinks) {
      this.brokenLinks = brokenLinks;
      if (brokenLinks) {
         addOption(OPT_BROKEN_LINKS, "Broken link check: true");
      }
   }

   // type will be I, W or P
   private final void ignoreIssueType(char issueType) {
      // Deletes the letter from reportOn if it is present, so 'W' turns "EPWI" into "EPI". A
      // second call for the same letter leaves reportOn unchanged but still adds another summary
      // line.
      int index = reportOn.indexOf(issueType);

      if (index != -1) {
         StringBuilder sb = new StringBuilder(reportOn);
         sb.deleteCharAt(index);
         reportOn = sb.toString();
      }

      if (issueType == 'I') {
         addOption(OPT_IGNORE_INFO, "Ignore extra information: true");
      } else if (issueType == 'W') {
         addOption(OPT_IGNORE_WARN, "Ignore warnings: true");
      } else if (issueType == 'P') {
         addOption(OPT_IGNORE_PROB, "Ignore probable errors: true");
      }
   }

   public String getReportOn() {
      return reportOn;
   }

   public boolean isDtdPrompt() {
      return dtdPrompt;
   }

   public void setDtdPrompt(boolean dtdPrompt) {
      this.dtdPrompt = dtdPrompt;
   }

   /**
    * The interact flag lives on the shared Option object, so this reads whatever that object
    * holds, including values set outside this class.
    */
   public boolean isInteract() {
      return option.isInteract();
   }

   public void setInteract(boolean interact) {
      option.setInteract(interact);
   }

   /**
    * The summary shows asterisks of equal length, as for the HTTP password.
    */
   public void setProxyPassword(String proxyPassword) {
      this.proxyPassword = proxyPassword;
      addOption(OPT_PROXY_PASSWORD, "Proxy password: " + mask(proxyPassword));
   }

   public void setProxyUserName(String proxyUserName) {
      this.proxyUserName = proxyUserName;
      addOption(OPT_PROXY_USER, "Proxy user name: " + proxyUserName);
   }

   public String getPassword() {
      return password;
   }

   public String getUserName() {
      return userName;
   }

   private void setSaveBadWords(boolean saveBadWords) {
      this.saveBadWords = saveBadWords;
      if (saveBadWords) {
         addOption(OPT_SAVE_MISSPELT, "Save unrecognised words: true");
      }
   }

   public boolean isSaveBadWords() {
      return saveBadWords;
   }

   private void setSaveForeign(boolean saveForeign) {
      this.saveForeign = saveForeign;
      if (saveForeign) {
         addOption(OPT_SAVE_FOREIGN, "Save unknown language: true");
      }
   }

   public boolean isSaveForeign() {
      return saveForeign;
   }

   private void setShowLangCodes(boolean showLangCodes) {
      this.showLangCodes = showLangCodes;
      if (showLangCodes) {
         addOption(OPT_SHOW_LANG, "Show language codes: true");
      }
   }

   public boolean isShowLangCodes() {
      return showLangCodes;
   }

   public boolean isInteractiveProxy() {
      return interactiveProxy;
   }

   public void setInteractiveProxy(boolean interactiveProxy) {
      this.interactiveProxy = interactiveProxy;
   }

   public boolean isInteractiveHttp() {
      return interactiveHttp;
   }

   public void setInteractiveHttp(boolean interactiveHttp) {
      this.interactiveHttp = interactiveHttp;
   }

   public boolean useSystemProxy() {
      return useSystemProxy;
   }

   public Set<String> getPathsToExclude() {
      return pathsToExclude;
   }

   /**
    * For each origin, this compiles one regex per -excludepath entry (origin prefix + path + ".*")
    * and one per robots folder registered for that origin (already prefixed, so only ".*" is
    * added). The set is cached, so paths or robots folders added after the first call for an
    * origin are not included. Path text goes into the regex unescaped, and -ignorecase lowers only
    * the path part.
    */
   public Set<Pattern> getPatternsToExclude(String urlOrigin) {
      // defer generating this until we know what host we are on
      Set<Pattern> patterns = patternsToExclude.get(urlOrigin);

      if (patterns == null) {
         patterns = new HashSet<Pattern>();
         String urlPrefix = getPatternPrefix(urlOrigin);

         for (String folder : pathsToExclude) {
            if (ignoreCase) {
               folder = folder.toLowerCase(Locale.ENGLISH);
            }

            patterns.add(Pattern.compile(urlPrefix + folder + WILDCARD));
         }

         Set<String> folders = foldersToExclude.get(urlOrigin);

         if (folders != null) {
            for (String folder : folders) {
               if (ignoreCase) {
                  folder = folder.toLowerCase(Locale.ENGLISH);
               }

               patterns.add(Pattern.compile(folder + WILDCARD));
            }
         }

         patternsToExclude.put(urlOrigin, patterns);
      }

      return patterns;
   }

   // Get the authority part; if following below use a scheme-less version,
   // otherwise use it with a scheme
   private String getPatternPrefix(String urlOrigin) {
      String urlPrefix = urlOrigin;

      if (followBelow) {
         urlPrefix = FileUtils.getSchemeless(urlPrefix);

         if (!urlOrigin.startsWith(FILE)) {
            urlPrefix = HTTPS + urlPrefix;
         }
      } else {
         if (urlPrefix.startsWith(FILE)) {
            urlPrefix = EMPTY_STRING;
         } else {
            try {
               urlPrefix = HTTPS + TWO_SLASHES + FileUtils.newURL(urlPrefix).getAuthority().toLowerCase(Locale.ENGLISH);
            } catch (MalformedURLException e) {
               // When the origin will not parse as a URL, everything from "://" on is kept behind
               // "https?". Without "://" the origin is used unchanged.
               int index = urlPrefix.indexOf(TWO_SLASHES);

               if (index != -1) {
                  urlPrefix = HTTPS + urlPrefix.substring(index);
               }
            }
         }
      }

      return urlPrefix;
   }

   /**
    * A summary line is added only the first time a path is seen. The line shows the path after the
    * default encoder, while the set keeps the raw text.
    */
   private void addPathToExclude(String pathToExclude) {
      if (!pathsToExclude.contains(pathToExclude)) {
         addOption(OPT_EXCLUDE_PATH, "Exclude path: " + defaultEncoder.encode(pathToExclude));
      }

      pathsToExclude.add(pathToExclude);
   }

   public void addFolderToExclude(String siteRoot, String pathToExclude, String urlOrigin) {
      String genericRoot = siteRoot;
      String robotsRoot = genericRoot;
      int index = genericRoot.indexOf(TWO_SLASHES);

      if (index != -1) {
         robotsRoot = genericRoot.substring(index + TWO_SLASHES.length());

         genericRoot = HTTPS + genericRoot.substring(index);
      }

      String folderToExclude = genericRoot + replaceAllWildCards(pathToExclude);

      Set<String> patterns = foldersToExclude.get(urlOrigin);

      if (patterns == null) {
         patterns = new HashSet<String>();
         foldersToExclude.put(urlOrigin, patterns);
      }

      if (!patterns.contains(folderToExclude)) {
         addOption(OPT_EXCLUDE_ROBOTS_PATH, "Exclude robots path: " + robotsRoot + pathToExclude);
         patterns.add(folderToExclude);
      }
   }

   /*
    * Change '*' wildcard that is used for Robots to a Java Regular Expression ('.*'),
    * escaping '?' and '.'.
    */
   private String replaceAllWildCards(String path) {
      // Works in three passes. Dots are escaped first, so the '.' later put in front of each '*'
      // is not escaped too. Each search restarts two places on, past the inserted character and
      // the one just handled. For example, "/private*.html" becomes "/private*\.html" and then
      // "/private.*\.html", and each '?' becomes "\?".
      int index = path.indexOf('.');
      while (index != -1) {
         path = path.substring(0, index) + '\\' + path.substring(index);
         index = path.indexOf('.', index + 2);
      }

      index = path.indexOf('*');
      while (index != -1) {
         path = path.substring(0, index) + '.' + path.substring(index);
         index = path.indexOf('*', index + 2);
      }

      index = path.indexOf('?');
      while (index != -1) {
         path = path.substring(0, index) + '\\' + path.substring(index);
         index = path.indexOf('?', index + 2);
      }

      return path;
   }

   /**
    * Same as addPathToExclude, but for the include set and its summary key.
    */
   private void addPathToInclude(String pathToInclude) {
      if (!pathsToInclude.contains(pathToInclude)) {
         addOption(OPT_INCLUDE_PATH, "Include path: " + defaultEncoder.encode(pathToInclude));
      }

      pathsToInclude.add(pathToInclude);
   }

   /**
    * Mirrors addFolderToExclude for robots paths that are allowed. It stores into
    * foldersToInclude, records lines under the includeRobotsPath key, and must likewise run before
    * the origin's patterns are first built.
    */
   public void addFolderToInclude(String siteRoot, String pathToInclude, String urlOrigin) {
      String genericRoot = siteRoot;
      String robotsRoot = genericRoot;
      int index = genericRoot.indexOf(TWO_SLASHES);

      if (index != -1) {
         robotsRoot = genericRoot.substring(index + TWO_SLASHES.length());

         genericRoot = HTTPS + genericRoot.substring(index);
      }

      String folderToInclude = genericRoot + replaceAllWildCards(pathToInclude);

      Set<String> patterns = foldersToInclude.get(urlOrigin);

      if (patterns == null) {
         patterns = new HashSet<String>();
         foldersToInclude.put(urlOrigin, patterns);
      }

      if (!patterns.contains(folderToInclude)) {
         addOption(OPT_INCLUDE_ROBOTS_PATH, "Include robots path: " + robotsRoot + pathToInclude);
         patterns.add(folderToInclude);
      }
   }

   public Set<String> getPathsToInclude() {
      return pathsToInclude;
   }

   /**
    * Mirrors getPatternsToExclude using the include paths and robots folders, and caches the
    * result in patternsToInclude with the same once-per-origin rule.
    */
   public Set<Pattern> getPatternsToInclude(String urlOrigin) {
      // defer generating this until we know what host we are on
      Set<Pattern> patterns = patternsToInclude.get(urlOrigin);

      if (patterns == null) {
         patterns = new HashSet<Pattern>();
         String urlPrefix = getPatternPrefix(urlOrigin);

         for (String folder : pathsToInclude) {
            if (ignoreCase) {
               folder = folder.toLowerCase(Locale.ENGLISH);
            }

            patterns.add(Pattern.compile(urlPrefix + folder + WILDCARD));
         }

         Set<String> folders = foldersToInclude.get(urlOrigin);

         if (folders != null) {
            for (String folder : folders) {
               if (ignoreCase) {
                  folder = folder.toLowerCase(Locale.ENGLISH);
               }

               patterns.add(Pattern.compile(folder + WILDCARD));
            }
         }

         patternsToInclude.put(urlOrigin, patterns);
      }

      return patterns;
   }

   /**
    * Splits the text at '='. A bare item maps to an empty issue list, and "div=e1 w2" maps "div"
    * to "E1,W2". Any other shape stores nothing but still adds a summary line. parseArgs calls
    * this only after checkIssuesByItem has accepted the text.
    */
   private void addIssuesByItem(String issuesByItem) {
      if (!issuesByItems.containsKey(issuesByItem)) {
         StringTokenizer st = new StringTokenizer(issuesByItem, EQUALS);
         if (st.countTokens() == 1) {
            issuesByItems.put(st.nextToken().trim(), EMPTY_STRING);
         } else if (st.countTokens() == 2) {
            issuesByItems.put(st.nextToken().trim(), formatIssuesList(st.nextToken().trim()));
         }

         addOption(OPT_ISSUES_BY_ITEM, "Ignore issues by: " + issuesByItem);
      }
   }

   // format of string is item=E1,W3 where item is an element, #id or .class
   public static String checkIssuesByItem(String issuesByItem) {
      // Returns null when the text is acceptable, otherwise a message. Text with more than one '='
      // leaves item empty and is reported as badly formed. After any leading '#' or '.' is
      // dropped, the item must compile as a regex, and that failure replaces any issue-list
      // message. "#main=E1" passes, while "p[=W2" fails as an invalid regex.
      String message = null;

      StringTokenizer st = new StringTokenizer(issuesByItem, EQUALS);
      String item = "";

      if (st.countTokens() == 1) {
         item = st.nextToken().trim();
      } else if (st.countTokens() == 2) {
         item = st.nextToken().trim();
         String issuesList = st.nextToken().trim();

         if (issuesList.length() > 0) {
            message = checkIssuesList(issuesList);
         }
      }

      String originalItem = item;

      if (item.length() == 0) {
         return "Badly formed 'item=issues'";
      }

      if (item.charAt(0) == '#' || item.charAt(0) == '.') {
         item = item.substring(1);
      }

      try {
         Pattern.compile(item);
      } catch (Exception e) {
         message = "The item " + originalItem + " is an invalid regular expression";
      }

      return message;
   }

   /**
    * Built from issuesByItems on the first call and cached afterwards, so items added later are
    * not seen. "#main" goes under "id" as regex "main", ".note" under "class" as "note", and
    * anything else under "element" whole. A one-character item is always treated as an element, so
    * "#" alone is an element pattern.
    */
   public Map<String, Map<Pattern, Set<String>>> getItemsByMap() {
      if (itemsByMap != null)
         return itemsByMap;

      itemsByMap = new HashMap<String, Map<Pattern, Set<String>>>();

      for (String item : issuesByItems.keySet()) {
         if (item.length() > 1) {
            if (item.charAt(0) == '#') {
               addItemsByMapItem(itemsByMap, "id", item, item.substring(1));
            } else if (item.charAt(0) == '.') {
               addItemsByMapItem(itemsByMap, "class", item, item.substring(1));
            } else {
               addItemsByMapItem(itemsByMap, "element", item, item);
            }
         } else if (item.length() == 1) // must be element
         {
            addItemsByMapItem(itemsByMap, "element", item, item);
         }
      }

      return itemsByMap;
   }

   private void addItemsByMapItem(Map<String, Map<Pattern, Set<String>>> itemsByMap, String type, String item,
         String regex) {
      // Creates the map for each kind on first use, then stores the compiled regex against the
      // item's issue codes. An empty issue list gives an empty set.
      Map<Pattern, Set<String>> patterns = itemsByMap.get(type);

      if (patterns == null) {
         patterns = new HashMap<Pattern, Set<String>>();
         itemsByMap.put(type, patterns);
      }

      Set<String> issues = new HashSet<String>();
      StringTokenizer st = new StringTokenizer(issuesByItems.get(item), COMMA);

      while (st.hasMoreTokens()) {
         issues.add(st.nextToken().trim());
      }

      patterns.put(Pattern.compile(regex), issues);
   }

   public boolean isShowSuccess() {
      return showSuccess;
   }

   public final void setShowSuccess(boolean showSuccess) {
      this.showSuccess = showSuccess;
      if (showSuccess) {
         addOption(OPT_SHOW_SUCCESS, "Show on success: true");
      }
   }

   public ProxyDetails getProxyDetails() {
      return proxyDetails;
   }

   /**
    * Captures the proxy fields into one ProxyDetails at the end of parseArgs. Later calls to
    * setProxyHost or setProxyPort change the fields and their getters, but not this object.
    */
   private void setProxyDetails() {
      proxyDetails = new ProxyDetails(socksProxy, proxyHost, proxyPort, proxyUserName, proxyPassword, noProxyFor);
   }

   public void setProxyHost(String proxyHost) {
      this.proxyHost = proxyHost;
   }

   public void setProxyPort(String proxyPort) {
      this.proxyPort = proxyPort;
   }

   public void setSocksProxy(boolean socksProxy) {
      this.socksProxy = socksProxy;
   }

   public boolean isSocksProxy() {
      return socksProxy;
   }

   private void setNoProxyFor(String noProxyFor) {
      this.noProxyFor = noProxyFor;
   }

   public void setHttpCharset(Charset httpCharset) {
      this.httpCharset = httpCharset;
   }

   public Charset getHttpCharset() {
      return httpCharset;
   }

   public void setBomCharset(Charset bomCharset) {
      this.bomCharset = bomCharset;
   }

   public Charset getBomCharset() {
      return bomCharset;
   }

   public void setOtherCharset(Charset otherCharset) {
      this.otherCharset = otherCharset;
   }

   public Charset getOtherCharset() {
      return otherCharset;
   }

   public String getUserAgent() {
      return userAgent;
   }

   /**
    * Stores the given string as the user agent without looking it up in identities.props and
    * without a summary line.
    */
   public void setUserAgentDirectly(String userAgent) {
      this.userAgent = userAgent;
   }

   /**
    * Looks up the identity in identities.props. The data-folder copy is tried first, and the
    * installation copy is used when that stream is null or opening it throws. If neither file can
    * be opened, userAgent keeps its current value, but the summary line still names the requested
    * identity.
    */
   public void setUserAgent(String identity) {
      Properties props = new Properties();
      InputStream is = null;

      try {
         is = FileUtils.getInputStream(FileUtils.getDataFolder().resolve(USER_AGENT_FILE));
         if (is == null) {
            is = FileUtils.getInputStream(FileUtils.getInstallationFolder().resolve(USER_AGENT_FILE));
         }
      } catch (Exception e) {
         try {
            is = FileUtils.getInputStream(FileUtils.getInstallationFolder().resolve(USER_AGENT_FILE));
         } catch (Exception e1) {
            GeneralUtils.LOGGER.log(Level.FINE, "Failed to read User Agent Properties", e1);
         }
      }

      if (is != null) {
         try {
            props.load(is);
            // An identity that is not in the file gives null here, and the check below replaces it
            // with the default identity and details.
            userAgent = props.getProperty(identity);
         } catch (Exception e) {
            GeneralUtils.LOGGER.log(Level.FINE, "Failed to read User Agent Properties", e);
         } finally {
            try {
               is.close();
            } catch (IOException e) {
               // do nothing
            }
         }
      }

      if (userAgent == null) {
         identity = DEFAULT_UA_IDENTITY;
         userAgent = DEFAULT_UA_DETAILS;
      }

      addOption(OPT_IDENTITY, "User agent: " + identity);
   }

   public boolean isCss() {
      return css;
   }

   public String getCssLevel() {
      return cssLevel;
   }

   public boolean isAccessibility() {
      return accessibility;
   }

   public String getAccessibilityLevel() {
      return accessibilityLevel;
   }

   public String getCookiePolicy() {
      return cookiePolicy;
   }

   public String getCachePolicy() {
      return cachePolicy;
   }

   public String getSendPolicy() {
      return sendPolicy;
   }

   public String getLinkMethod() {
      return linkMethod;
   }

   /**
    * The key store given to JSSE, or null when none is set.
    */
   public String getKeyStore() {
      return System.getProperty("javax.net.ssl.keyStore");
   }

   public List<String> getCookies() {
      return cookies;
   }

   public boolean isShortReport() {
      return shortReport;
   }

   public void setShortReport(boolean shortReport) {
      this.shortReport = shortReport;
      if (shortReport) {
         addOption(OPT_SHORT_REPORT, "Short report: true");
      }
   }

   public void setDisplayBrowser(String displayBrowser) {
      // Passed straight to GeneralUtils; nothing is stored on this object.
      GeneralUtils.setDisplayBrowser(displayBrowser);
   }

   public Path getResultsFolder() {
      // Defaults lazily to the documents folder when -resultsfolder was not given, and then keeps
      // that path.
      if (resultsFolder == null) {
         resultsFolder = FileUtils.getDocumentsFolder();
      }

      return resultsFolder;
   }

   public boolean isUniqueResultsFile() {
      return uniqueResultsFile;
   }

   public void setUniqueResultsFile(boolean uniqueResultsFile) {
      this.uniqueResultsFile = uniqueResultsFile;
   }

   public Path getCorrectionsFolder() {
      return correctionsFolder;
   }

   public String getDefaultLangCode() {
      return defaultLangCode;
   }

   private void setDefaultLangCode(String defaultLangCode) {
      this.defaultLangCode = defaultLangCode;
      addOption(OPT_DEFAULT_LANG, "Default language code: " + defaultLangCode);
   }

   public boolean isUseBritish() {
      return useBritish;
   }

   private void setUseBritish(boolean useBritish) {
      this.useBritish = useBritish;
   }

   public boolean isFollowBelow() {
      return followBelow;
   }

   public void setFollowBelow(boolean followBelow) {
      this.followBelow = followBelow;
      if (followBelow) {
         addOption(OPT_FOLLOW_BELOW, "Only follow below: true");
      }
   }

   public boolean isFollowRemoteLinks() {
      return followRemoteLinks;
   }

   public void setFollowRemoteLinks(boolean followRemoteLinks) {
      this.followRemoteLinks = followRemoteLinks;
      if (followRemoteLinks) {
         addOption(OPT_FOLLOW_REMOTE, "Follow remote links: true");
      }
   }

   public boolean isSso() {
      return sso;
   }

   private void setSso(boolean sso) {
      this.sso = sso;
      if (sso) {
         addOption(OPT_SSO, "Use SAML: true");
      }
   }

   public boolean isExtendedStatus() {
      return option.isExtendedStatus();
   }

   public void setExtendedStatus(boolean extendedStatus) {
      // Stored on the shared Option object, like hide-results, shortest-report, show-results-path
      // and results-to-stdout below.
      option.setExtendedStatus(extendedStatus);
   }

   public boolean isHideResults() {
      return option.isHideResults();
   }

   public void setHideResults(boolean hideResults) {
      option.setHideResults(hideResults);
   }

   public boolean isShortestReport() {
      return option.isShortestReport();
   }

   public void setShortestReport(boolean shortestReport) {
      option.setShortestReport(shortestReport);
   }

   public URI getFileUri() {
      return fileUri;
   }

   public boolean isSpellCheck() {
      return spellCheck;
   }

   public Set<String> getIgnoreMessages() {
      return ignoreMessages;
   }

   public Set<String> getIncludeMessages() {
      return includeMessages;
   }

   public String getProxyHost() {
      return proxyHost;
   }

   public String getProxyPort() {
      return proxyPort;
   }

   public String getProxyUserName() {
      return proxyUserName;
   }

   public String getProxyPassword() {
      return proxyPassword;
   }

   public String getNoProxyFor() {
      return noProxyFor;
   }

   public boolean isNoQuery() {
      return noQuery;
   }

   private void setNoQuery(boolean noQuery) {
      this.noQuery = noQuery;
      if (noQuery) {
         addOption(OPT_NO_QUERY, "Ignore query parameters: true");
      }
   }

   public boolean isNoSession() {
      return noSession;
   }

   private void setNoSession(boolean noSession) {
      this.noSession = noSession;
      if (noSession) {
         addOption(OPT_NO_SESSION, "Ignore session ids: true");
      }
   }

   public boolean isValidateErrors() {
      return validateErrors;
   }

   public void setValidateErrors(boolean validateErrors) {
      this.validateErrors = validateErrors;
      if (validateErrors) {
         addOption(OPT_VALIDATE_ERRORS, "Validate error pages: true");
      }
   }

   public boolean isIgnoreCase() {
      return ignoreCase;
   }

   public void setIgnoreCase(boolean ignoreCase) {
      this.ignoreCase = ignoreCase;
      if (ignoreCase) {
         addOption(OPT_IGNORE_CASE, "Ignore case: true");
      }
   }

   public boolean isShowResultsPath() {
      return option.isShowResultsPath();
   }

   /**
    * The flag lives on Option, but the summary line is recorded here.
    */
   public void setShowResultsPath(boolean showResultsPath) {
      option.setShowResultsPath(showResultsPath);
      if (showResultsPath) {
         addOption(OPT_SHOW_FOLDER, "Show results path: true");
      }
   }

   /**
    * Must be called before processArgs, which passes this flag to option.commandLineCheck.
    */
   public void setCommandLine(boolean commandLine) {
      this.commandLine = commandLine;
   }

   public String getOrigUrl() {
      return origUrl;
   }

   public void setOrigUrl(String origUrl) {
      this.origUrl = origUrl;
   }

   /**
    * Snapshots are sent to an address rather than returned when one is given.
    */
   public boolean isAddress() {
      return toAddress != null;
   }

   public String getToAddress() {
      return toAddress;
   }

   public String[] getBrowsers() {
      return browsers;
   }

   public long getWaitTime() {
      return waitTime;
   }

   public String getResolution() {
      return resolution;
   }

   public boolean isUploadOnline() {
      return uploadOnline;
   }

   public String getSourceName() {
      return sourceName;
   }

   public String getSuffix() {
      return suffix;
   }

   /**
    * Takes 0 to mean unlimited, as shown in the summary from resolveInterdependencies; no summary
    * line is added here.
    */
   public void setConcurrencyLimit(int concurrencyLimit) {
      this.concurrencyLimit = concurrencyLimit;
   }

   public int getConcurrencyLimit() {
      return concurrencyLimit;
   }

   public boolean isUseRobots() {
      return useRobots;
   }

   /**
    * A line is recorded only when robots.txt use is turned on.
    */
   public void setUseRobots(boolean useRobots) {
      this.useRobots = useRobots;
      if (useRobots) {
         addOption(OPT_USE_ROBOTS, "Use robots.txt: true");
      }
   }

   public boolean isResultsToStdout() {
      return option.resultsToStdout();
   }

   public void setResultsToStdout(boolean resultsToStdout) {
      option.setResultsToStdout(resultsToStdout);
      if (resultsToStdout) {
         addOption(OPT_SEND_TO_STDOUT, "Send results to stdout: true");
      }
   }

   /**
    * Creates the form entry on first use. A summary line is added only while the form has no
    * action yet, but every call replaces the stored action. A null URL is ignored.
    */
   public void setActionURL(int formNumber, String actionURL) {
      if (actionURL != null) {
         Form form = forms.get(formNumber);

         if (form == null) {
            form = new Form();
            forms.put(formNumber, form);
         }

         if (form.getActionURL() == null) {
            addOption(OPT_FORM_ACTION, "Form " + formNumber + " action: " + actionURL);
         }

         form.setActionURL(actionURL);
      }
   }

   /**
    * Expects a form already registered under formNumber by setActionURL, addParam, setSubmitButton
    * or setActionRegex. addNVPair, completeNVPairs, getNVPairs, setFormPost and isFormPost below
    * have the same expectation.
    */
   public void resetNVPairs(int formNumber) {
      Form form = forms.get(formNumber);
      form.resetNVPairs();
   }

   public void addNVPair(int formNumber, String name, String value, boolean unique) {
      Form form = forms.get(formNumber);
      form.addNVPair(name, value, unique);
   }

   public void completeNVPairs(int formNumber) {
      Form form = forms.get(formNumber);
      form.completeNVPairs();
   }

   public Map<String, List<String>> getNVPairs(int formNumber) {
      Form form = forms.get(formNumber);
      return form.getNVPairs();
   }

   /**
    * Creates the form entry when needed, and records each parameter, repeats included, as its own
    * summary line.
    */
   public void addParam(int formNumber, String name, String value) {
      Form form = forms.get(formNumber);

      if (form == null) {
         form = new Form();
         forms.put(formNumber, form);
      }

      form.addParam(name, value);
      addOption(OPT_FORM_PARAM, "Form " + formNumber + " parameter: " + name + EQUALS + value);
   }

   public void setFormPost(int formNumber, boolean formPost) {
      Form form = forms.get(formNumber);
      form.setFormPost(formPost);
   }

   public boolean isFormPost(int formNumber) {
      Form form = forms.get(formNumber);
      return form.isFormPost();
   }

   /**
    * Returns "" when the form does not exist or has no submit button, never null.
    */
   public String getSubmitButton(int formNumber) {
      Form form = forms.get(formNumber);
      String submitButton = "";

      if (form != null) {
         submitButton = form.getSubmitButton();
      }

      return (submitButton == null ? "" : submitButton);
   }

   /**
    * A second submit button for the same form number throws CommandLineException, and the first
    * one stays.
    */
   private void setSubmitButton(int formNumber, String submitButton) throws CommandLineException {
      if (submitButton != null) {
         Form form = forms.get(formNumber);

         if (form == null) {
            form = new Form();
            forms.put(formNumber, form);
         }

         if (form.getSubmitButton() != null) {
            throw new CommandLineException("Duplicate " + OPT_FORM_SUBMIT + "X option");
         }

         addOption(OPT_FORM_SUBMIT, "Form " + formNumber + " submit button: " + submitButton);
         form.setSubmitButton(submitButton);
      }
   }

   /**
    * Creates the form entry if needed. If the form already has actionRegex set, a further call
    * throws, so each form takes at most one -actionregex.
    */
   public void setActionRegex(int formNumber, boolean actionRegex) throws CommandLineException {
      Form form = forms.get(formNumber);

      if (form == null) {
         form = new Form();
         forms.put(formNumber, form);
      }

      if (form.isActionRegex()) {
         throw new CommandLineException("Duplicate " + OPT_FORM_REGEX + "X option");
      }

      if (actionRegex) {
         addOption(OPT_FORM_REGEX, "Form " + formNumber + " action is regex : true");
      }

      form.setActionRegex(actionRegex);
   }

   public boolean isActionRegex(int formNumber) {
      Form form = forms.get(formNumber);
      boolean actionRegex = false;

      if (form != null) {
         actionRegex = form.isActionRegex();
      }

      return actionRegex;
   }

   /**
    * Checks exact string membership in formsTested, which only addFormTested fills.
    */
   public boolean isFormTested(String formLink) {
      return formsTested.contains(formLink);
   }

   public void addFormTested(String link) {
      formsTested.add(link);
   }

   /**
    * Only a change from false to true has any effect; false is ignored, so once set the flag stays
    * set and its line is added once.
    */
   public void setExtension(boolean extension) {
      if (extension && !this.extension) {
         this.extension = extension;
         addOption(OPT_EXTENSION, "Validate DOM: true");
      }
   }

   public boolean isExtension() {
      return extension;
   }

   public boolean isAddon() {
      return addon;
   }

   public long getStopAfterProblems() {
      return stopAfterProblems;
   }

   /**
    * Each call adds a summary line; parseArgs passes only positive values.
    */
   public void setStopAfterProblems(long stopAfterProblems) {
      this.stopAfterProblems = stopAfterProblems;
      addOption(OPT_STOP_AFTER_PROBS, "Stop after: " + stopAfterProblems + " issues found");
   }

   public long getStopAfterPages() {
      return stopAfterPages;
   }

   public void setStopAfterPages(long stopAfterPages) {
      this.stopAfterPages = stopAfterPages;
      addOption(OPT_STOP_AFTER_PAGES, "Stop after: " + stopAfterPages + " pages with issues");
   }

   public long getLinkPause() {
      return linkPause;
   }

   public void setLinkPause(long linkPause) {
      this.linkPause = linkPause;
   }

   public long getPagePause() {
      return pagePause;
   }

   /**
    * Passing false changes the pause without a summary line, for callers other than option
    * parsing.
    */
   public void setPagePause(long pagePause, boolean addToOptions) {
      this.pagePause = pagePause;
      if (addToOptions) {
         addOption(OPT_PAGE_PAUSE, "Page pause: " + pagePause + "ms");
      }
   }

   public long getMultiPagePause() {
      return multiPagePause;
   }

   public void setMultiPagePause(long multiPagePause) {
      this.multiPagePause = multiPagePause;
   }

   public Option getOption() {
      return option;
   }

   public boolean isStopLinkCheck() {
      return stopLinkCheck;
   }

   public void setStopLinkCheck(boolean stopLinkCheck) {
      this.stopLinkCheck = stopLinkCheck;
   }

   public boolean isIgnoreVendor() {
      return ignoreVendor;
   }

   /**
    * Adds its summary line on every call, even when passed false.
    */
   public void setIgnoreVendor(boolean ignoreVendor) {
      this.ignoreVendor = ignoreVendor;
      addOption(OPT_IGNORE_VENDOR, "Ignore vendor extensions: true");
   }

   public Map<Integer, Form> getForms() {
      return forms;
   }

   public String getListenPort() {
      return listenPort;
   }

   public void setListenPort(String listenPort) {
      this.listenPort = listenPort;
   }

   /**
    * Returns the listen port when -checkpageloaded was given, and the fixed marker "nocheck"
    * otherwise.
    */
   public String getPageLoadedPort() {
      return checkPageLoaded ? getListenPort() : NO_PAGE_LOADED_CHECK;
   }

   public String getReferer() {
      return referer;
   }

   public void setReferer(String referer) {
      this.referer = referer;
   }

   public String getExtType() {
      return extType;
   }

   public void setExtType(String extType) {
      this.extType = extType;
   }

   public Validator getValidator() {
      return validator;
   }

   public void setValidator(Validator validator) {
      this.validator = validator;
   }

   public Set<byte[]> getChecksums() {
      return checksums;
   }

   public boolean isIgnoreIdentical() {
      return ignoreIdentical;
   }

   /**
    * Stores the flag with no summary line, unlike most of the boolean setters here.
    */
   private void setIgnoreIdentical(boolean ignoreIdentical) {
      this.ignoreIdentical = ignoreIdentical;
   }

   public boolean isIgnoreOtherHosts() {
      return ignoreOtherHosts;
   }

   private void setIgnoreOtherHosts(boolean ignoreOtherHosts) {
      this.ignoreOtherHosts = ignoreOtherHosts;
      if (ignoreOtherHosts) {
         addOption(OPT_IGNORE_OTHER_HOSTS, "Ignore other hosts: true");
      }
   }

   public boolean isIgnoreOtherDomains() {
      return ignoreOtherDomains;
   }

   private void setIgnoreOtherDomains(boolean ignoreOtherDomains) {
      this.ignoreOtherDomains = ignoreOtherDomains;
      if (ignoreOtherDomains) {
         addOption(OPT_IGNORE_OTHER_DOMAINS, "Ignore other domains: true");
      }
   }

   public boolean isCachePages() {
      return cachePages;
   }

   public void setCachePages(boolean cachePages) {
      this.cachePages = cachePages;
   }

   public String getAddOnCSP() {
      return addOnCSP;
   }

   public void setAddOnCSP(String addOnCSP) {
      this.addOnCSP = addOnCSP;
   }

   public void setLocalFolders(List<Path> localFolders) {
      this.localFolders = localFolders;
   }

   public List<Path> getLocalFolders() {
      return localFolders;
   }
}
