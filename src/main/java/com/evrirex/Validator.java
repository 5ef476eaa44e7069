package com.evrirex;

import com.evrirex.app.AuthenticationDialog;
import com.evrirex.app.InfoPanelFactory;
import com.evrirex.app.WaitFrame;
import com.evrirex.exceptions.CancelledException;
import com.evrirex.exceptions.ValidationException;
import com.evrirex.options.Option;
import com.evrirex.options.OptionFactory;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.parser.DTDParser;
import com.evrirex.parser.CSSRuleParser;
import com.evrirex.parser.TagParser;
import com.evrirex.reports.IssueCount;
import com.evrirex.reports.MainReportPage;
import com.evrirex.reports.TagReport;
import com.evrirex.sgml.Data;
import com.evrirex.sgml.Element;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.sgml.Piece;
import com.evrirex.sgml.SupportedDTDs;
import com.evrirex.sgml.Tag;
import com.evrirex.spelling.SpellCheck;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.GetFile;
import com.evrirex.utils.PageReference;
import com.evrirex.utils.ProblemCounts;
import com.evrirex.utils.TVCookieHandler;
import com.evrirex.utils.TVProxySelector;
import com.evrirex.utils.TVReader;
import com.evrirex.validations.AccessibilityValidation;
import com.evrirex.validations.BasicValidation;
import com.evrirex.validations.HTMLValidation;
import com.evrirex.validations.SpellingValidation;
import com.evrirex.validations.problem.ValidationProblem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

/**
 * Validates a starting web page (and, if asked, the pages it links to) for
 * HTML, CSS, accessibility, broken links and spelling, and writes the
 * results report.
 */
public class Validator extends Thread implements Cancellor, ActionListener {

  /**
   * The prefix of the results file.
   */
  public final static String RESULTS_FILE_PREFIX = "EvriRex";
  /**
   * Suffix joined to RESULTS_FILE_PREFIX to name the main results file, both when an old one is
   * deleted and when the new one is created.
   */
  public final static String DOT_HTML = ".html";
  /**
   * Name of the folder created beside the results folder for the report's style sheets, scripts
   * and images; files are copied there from the same-named folder under the installation folder.
   */
  private final static String IMAGE_FOLDER = "images";
  /**
   * Files copied one by one from the installation images folder at the end of validate; a file is
   * copied only when it is missing or its modification time differs, so a repeat run copies
   * nothing unchanged.
   */
  private final static String[] IMAGES = {"common.css", "results.css", "jquery.js", "jquery-ui.min.js", "jquery-ui.min.css", "jquery-ui.theme.min.css", "tv.js", "up.gif", "down.gif", "left.gif", "right.gif",
          "right_sm.gif", "contract.gif", "expand.gif", "null.gif", "tvheader.svg", "ln_validated.svg", "sn_validated.svg"};
  /**
   * Message explaining there was a problem.
   */
  public final static String PROBLEM_MESSAGE =
          "<h2>Problem with service</h2><p><span class=\"error\">You may need to check your parameters and try again.</span></p>";
  /**
   * Extends PROBLEM_MESSAGE and ends with an open pre element, so any text appended after it
   * appears preformatted.
   */
  public final static String BIG_PROBLEM = PROBLEM_MESSAGE
          + "<p><span class=\"error\">If this was not a user error and you have specified an email address you will be contacted when the following error has been corrected: </span></p><pre>";
  /**
   * Message for the ValidationException thrown by validate when no input stream could be obtained
   * for the starting page.
   */
  private final static String NO_STARTING_WEB_PAGE = "No Starting Web Page";
  private final static String NO_WEB_PAGE_FOUND = "Couldn't find any Web Pages in the Starting Folder";
  private final static String SLASH = "/";
  private final static String VALIDATING = "Validating ";
  private final static String HTML = "html";
  private final static String BODY = "body";
  private final static String HEAD = "head";
  private final static String DOCTYPE = "!doctype";
  private final static String ISINDEX = "isindex";
  private final static String TITLE = "title";
  private final static String META = "meta";
  private final static String LINK = "link";
  private final static String BASE = "base";
  private final static String STYLE = "style";
  private final static String NEXTID = "nextid";
  private final static String TEMPLATE = "template";
  private final static String SCRIPT = "script";
  private final static String ITEMREF = "itemref";
  private final static String NOSCRIPT = "noscript";
  private final static String OBJECT = "object";
  private final static String NOFRAMES = "noframes";
  private final static String FRAMESET = "frameset";

  /**
   * Names for virtual end tags created by addImpliedTags; addImpliedEndTags builds its own end tag
   * names by putting SLASH before the element name.
   */
  private final static String HTML_END = "/html";
  private final static String HEAD_END = "/head";
  private final static String BODY_END = "/body";
  /**
   * Public label for a page supplied by upload rather than fetched from its URL.
   */
  public final static String UPLOADED_PAGE = "Uploaded Page";
  final static String SEP = " ";
  public final static String VALIDATION_ERROR = "Validation Error";
  private final static String INITIALISATION_ERROR = "Initialisation Error";

  /**
   * Default name of the run's output folder inside the results folder; it may be swapped for a
   * unique name when unique results files are requested.
   */
  private final static String OUTPUT_DIR = "Results";
  private final static String ACTIVATE_FIRST = "You must activate Total Validator using the user interface before you can run it from the command line.";

  /**
   * Folder holding this run's report pages; set in validate to the results folder resolved with
   * the output folder name, and used by processSource when saving each page report.
   */
  private Path resultsDir = null;
  /**
   * The URLs already tested, with their problems.
   */
  private ConcurrentMap<String, List<ValidationProblem>> linksTested = new ConcurrentHashMap<>();
  /**
   * Linked list of URLs to process.
   */
  private LinkedList<PageReference> pagesToCheck = new LinkedList<>();

  /**
   * Report text of the most recently reported page; validate falls back to the main report text
   * when no page produced any, and main prints it to standard output for single-page runs.
   */
  private String results;
  /**
   * Run-wide problem totals, raised by updateTotals per reported page; processSource subtracts
   * them from the stop-after limit and main turns them into the exit status.
   */
  private long totalErrors = 0L;
  private long totalWarnings = 0L;
  /**
   * Run-wide issue counts keyed by problem type and then by problem number, each holding one
   * IssueCount per page; TagReport.initialiseCountMaps fills in the keys before the first page so
   * that updateTotals can iterate over them.
   */
  private Map<String, Map<String, List<IssueCount>>> errors = new LinkedHashMap<>();
  /**
   * Run-wide number of issues per problem type; updateTotals adds each page's totals to the
   * existing value, so every type needs an entry first.
   */
  private Map<String, Integer> errorTotals = new HashMap<>();
  private Map<String, Map<String, List<IssueCount>>> warnings = new LinkedHashMap<>();
  private Map<String, Integer> warningTotals = new HashMap<>();
  /**
   * Pages processed so far, as last passed to updateCounts; it decides whether the site-map
   * problem stays and is incremented once more when the main report is closed.
   */
  private int pageCount = 0;
  /**
   * Pages whose report had at least one error or warning; it is passed to each page report and to
   * the main report and sent to the listener with progress events.
   */
  private long problemPagesCount = 0L;
  private CommandLineParser cl;

  /**
   * Entity encoder shared by all instances through a static field; validate creates it on first
   * use and new Data and Tag pieces are built with it.
   */
  private static EntityEncoder defaultEncoder;

  /**
   * Progress window shared through a static field; cancelFrame and actionPerformed dispose of it
   * and set it to null so that it is disposed at most once.
   */
  private static WaitFrame pleaseWait;

  /**
   * Volatile so that a cancel made on another thread is seen by checkCancelled during validation.
   */
  private volatile boolean cancelled = false;

  /**
   * Public count of pages still expected; updateCounts decrements it after each page and
   * actionPerformed uses it to work out the queued figure.
   */
  public int pagesLeft = 0;

  /**
   * Single progress receiver; addActionListener replaces any earlier one, and with none set,
   * progress events are simply not built.
   */
  private ActionListener listener;

  /**
   * File name of the last saved page report as returned by TagReport.saveResults; it is stored in
   * each IssueCount and becomes the result file of a single-page run.
   */
  private String subPage;

  /**
   * Document type reported by the last page's TagReport; the option object maps it to the value
   * shown in the main report.
   */
  private String lastRealDocType;

  /**
   * CSS rule parser, created once in validate when CSS checking is on and handed to every CSS
   * validation.
   */
  private CSSRuleParser cssParser;

  /**
   * Thread pool of the page currently being validated; it is kept as a field so that cancel can
   * shut it down from another thread.
   */
  private ExecutorService pool;

  /**
   * Stays true until preprocess runs an HTML validation; validate then uses it to add the
   * accessibility problems raised when no HTML was validated.
   */
  private boolean noHtmlValidation = true;

  /**
   * Piece that collects problems about the whole site rather than one page; it goes to each
   * accessibility validation and finally to the main report.
   */
  private Piece overallPiece;

  /**
   * Command line entry point.
   *
   * @param args all the command line arguments
   */
  public static void main(String[] args) {

    // First setup configuration and error logging
    try {
      // Loads configuration and logging from the arguments; any failure is logged as an
      // initialisation error and ends the process with status 1.
      GeneralUtils.basicSettings(args, false);
    } catch (Throwable t) {
      GeneralUtils.LOGGER.log(Level.SEVERE, INITIALISATION_ERROR, t);
      System.exit(1);
    }

    CommandLineParser clp = null;
    Validator v = null;

    try {

      // Options are read into the parser before any network setup, because the proxy,
      // authentication and activation checks below all depend on them.
      Option option = OptionFactory.getInstance();
      clp = new CommandLineParser(option);
      clp.setCommandLine(true);

      clp.processArgs(args);
      // Must be set before the default proxy selector is used so that system proxies are
      // consulted; the default selector is then cast to the application's own type, which has to
      // be installed by then.
      if (clp.useSystemProxy())
        System.setProperty("java.net.useSystemProxies", "true");
      TVProxySelector selector = (TVProxySelector) ProxySelector
              .getDefault();
      selector.setProxyDetails(clp.getProxyDetails());
      AuthenticationDialog.resetCount();

      // Command line runs stop with status 1 and a message until the application has been
      // activated.
      if (!option.isActivated()) {
        System.out.println(ACTIVATE_FIRST);
        System.exit(1);
      }

      // The validator runs on the calling thread here: validate is called directly rather than
      // through start.
      v = new Validator();
      v.setCommandLineParser(clp);

      Path resultsFile = v.validate();

      // After validation the report is opened in a browser unless hidden; when hidden and stdout
      // output is requested, the text is printed only for single-page runs, because results holds
      // just the last page.
      if (!clp.isHideResults()) {
        // show results to user
        GeneralUtils.launchBrowser(resultsFile.toUri().toURL().toString());
      } else if (clp.isResultsToStdout()) {
        if (clp.getMaxPages() == 1) {
          String results = v.getResults();
          if (results != null) {
            System.out.println(results);
          }
        }
      }

    } catch (Throwable t) {
      // In interactive mode the wait window is closed and the error is shown in a dialog;
      // otherwise it is logged. Either way the process exits with status 1.
      if (clp != null && clp.isInteract()) {
        cancelFrame();
        ValidationException.displayError(t, VALIDATION_ERROR, null);
      } else {
        GeneralUtils.LOGGER.log(Level.SEVERE, VALIDATION_ERROR, t);
      }
      System.exit(1);
    }

    cancelFrame();

    // The exit status is 0 unless extended status was requested: errors add 4 and warnings add 2,
    // so a run with both ends with 6, and one with only warnings ends with 2.
    int exitStatus = 0;
    if (v != null && clp != null && clp.isExtendedStatus()) {
      exitStatus += v.getTotalErrors() > 0 ? 4 : 0;
      exitStatus += v.getTotalWarnings() > 0 ? 2 : 0;
    }
    System.exit(exitStatus);
  }

  /**
   * Synchronized on the class, matching the static wait window it disposes of, so main and
   * listener callbacks do not both dispose of it.
   */
  private synchronized static void cancelFrame() {
    if (pleaseWait != null) {
      pleaseWait.dispose();
      pleaseWait = null;
    }
  }

  /**
   * Validate a source page, and return the result.
   *
   * @return The results file
   * @throws Exception Thrown if anything goes seriously wrong
   */
  public Path validate() throws Exception {
    // Get the DTD to use
    DTDParser parser = getDTD(cl.getDtdName());
    // The chosen DTD parser is stored on the command line parser before any page is read; a null
    // parser means the DTD is to be taken from each page.
    cl.setParser(parser);
    String docType = parser == null ? null : parser.getOrigDocType();

    // Starts as an empty reader; each source branch below either fills it in or replaces it, and
    // an input stream that is still missing afterwards is reported as no starting page.
    TVReader reader = new TVReader(null);

    String theUrl = cl.getTheUrl();
    URL url = null;
    URL origUrl = null;
    String addOnHttpUrl = cl.getAddOnHttpUrl();

    // Proxy credentials are registered before any URL is opened so that the first fetch can
    // already pass through an authenticating proxy.
    GeneralUtils.getAuthenticator().addProxyAuthentication(
            cl.getProxyDetails());

    // First of three source routes: a URL (possibly with content supplied as a file), an
    // interactive file chooser, or a file or folder path from the options.
    if (theUrl != null) {

      // Create a reader for the source
      // Set up the Authenticator
      // Set up Cookie Management
      if (addOnHttpUrl != null) {
        // Content supplied in a file, with its HTTP details given separately
        reader.setInputStream(FileUtils.getInputStream(Paths.get(theUrl)));
        // With add-on content the HTTP headers are not fetched, so content type, language and
        // policy settings are copied from the options onto the reader, and the reader is marked as
        // an HTTP stream.
        String contentType = cl.getAddOnHttpContentType();
        if (contentType != null) {
          reader.setContentTypeHeader(cl.getAddOnHttpContentType());
          FileUtils.setReaderCharacterSet(reader, cl);
        }
        reader.setScriptLanguageHeader(cl.hasAddOnHttpContentScript());
        reader.setStyleLanguageHeader(cl.hasAddOnHttpContentStyle());
        reader.setBlockMixed(cl.getAddOnCSP());
        String contentLanguage = cl.getAddOnHttpContentLanguage();
        if (contentLanguage != null) {
          reader.setContentLanguageHeader(cl.getAddOnHttpContentLanguage());
        }
        reader.setHttpStream(true);
        // From here on the page is known by the URL it came from rather than the local file that
        // holds its content.
        theUrl = addOnHttpUrl;
      }

      try {
        // Normalising before building the URL means cookies, authentication and the recorded link
        // all use the same form of the address; invalid syntax becomes a ValidationException.
        theUrl = FileUtils.normaliseUrl(theUrl);
      } catch (URISyntaxException e1) {
        throw new ValidationException("Invalid URL supplied", e1);
      }
      try {
        url = FileUtils.newURL(theUrl);
        reader.setUrl(url);
        origUrl = url;
      } catch (MalformedURLException e) {
        throw new ValidationException("Malformed URL supplied", e);
      }

      // Help ensure access to pages
      GeneralUtils.getAuthenticator().addServerAuthentication(
              cl.getUserName(), cl.getPassword(), theUrl, null);
      GeneralUtils.logProxies(url);
      // Cookies are scoped to the starting URL; every source route installs a handler once its URL
      // is known.
      CookieHandler.setDefault(new TVCookieHandler(cl.getCookiePolicy(), cl
              .getCookies(), theUrl));

      // Only when no content was supplied does the page get fetched; the reader built here
      // replaces the empty one and may end at a different URL after redirection, while origUrl
      // keeps the one requested.
      if (addOnHttpUrl == null) {
        // normal call to validate
        reader = FileUtils.getOldReader(url, true, cl, cl.getReferer(), true,
                null);
        url = reader.getUrl(); // Pick up any redirection
      }

    } else if (cl.getFileUri() == null) {
      if (cl.isInteract()) {
        GetFile gf = new GetFile(); // Ask for the file
        gf.browse("Select a web page", new String[0]);
        // If the user cancels the chooser there is no input stream, and the check below raises the
        // no-starting-page error.
        if (gf.getInputStream() != null) {
          reader.setInputStream(gf.getInputStream());
          Path sourceFile = gf.getFile();
          reader.setContentType(FileUtils.getContentType(sourceFile
                  .getFileName().toString()));
          url = sourceFile.toUri().toURL();
          reader.setUrl(url);
          origUrl = url;
          theUrl = url.toString();
          CookieHandler.setDefault(new TVCookieHandler(
                  cl.getCookiePolicy(), cl.getCookies(), theUrl));
        }
      }
    } else {
      Path sourceFile = Paths.get(cl.getFileUri());
      // A folder as the source means validation starts at the first web content found in it, and
      // the folder list is kept so that absolute URLs can be resolved against local folders.
      if (Files.isDirectory(sourceFile)) {
        List<Path> folders = new ArrayList<Path>();
        folders.add(sourceFile);
        List<Path> content = new ArrayList<Path>();
        do {
          content = FileUtils.getWebContentInFolder(folders, cl.isCss());
        } while (content.isEmpty() && !folders.isEmpty());
        folders.add(sourceFile); // Ensure absolute URLs point to starting
        // folder
        if (content.isEmpty()) {
          // An empty folder tree cannot supply a starting page, so the run stops here.
          throw new ValidationException(NO_WEB_PAGE_FOUND);
        }
        sourceFile = content.get(0);
        cl.setLocalFolders(folders);
      }
      reader.setInputStream(FileUtils.getInputStream(sourceFile));
      reader.setContentType(FileUtils.getContentType(sourceFile.getFileName()
              .toString()));
      url = sourceFile.toUri().toURL();
      reader.setUrl(url);
      origUrl = url;
      theUrl = url.toString();
      CookieHandler.setDefault(new TVCookieHandler(cl.getCookiePolicy(), cl
              .getCookies(), theUrl));
    }
    // Shared check for all three routes, so a missing stream from any of them fails the same way.
    if (reader.getInputStream() == null) {
      throw new ValidationException(NO_STARTING_WEB_PAGE);
    }

    // The origin is the URL up to its last slash; for single sign-on it is taken from the URL
    // originally requested rather than the one reached after redirection, while idpOrigin always
    // uses the redirected URL.
    theUrl = url.toString();
    theUrl = FileUtils.stripSlashFromUrl(theUrl);
    int index = lastSlash(theUrl);
    String urlOrigin = theUrl.substring(0, index);
    String idpOrigin = urlOrigin;
    String theOrigUrl = origUrl.toString();
    if (cl.isSso()) {
      index = lastSlash(theOrigUrl);
      urlOrigin = theOrigUrl.substring(0, index);
    }

    GeneralUtils.LOGGER.info(theOrigUrl + " : " + theUrl + " : " + urlOrigin);

    String thePageName = null;
    Path imagesDir = null;
    Path imagesSubDir = null;
    Path resultsFile = null;
    MainReportPage mainReportPage = null;
    try {
      String outputDirName = OUTPUT_DIR;
      // With results suppressed the configured folder is used as given; otherwise it is looked up,
      // and created if needed, before the old main results file inside it is deleted.
      resultsDir = cl.getOption().isSuppressResults() ? cl
              .getResultsFolder() : FileUtils.getFolder(cl.getResultsFolder(), true, true);

      // remove any old {resultsFolder}/EvriRex.html
      Files.deleteIfExists(resultsDir.resolve(RESULTS_FILE_PREFIX + DOT_HTML));
      // A unique output folder name lets results of separate runs sit side by side instead of
      // replacing each other.
      if (cl.isUniqueResultsFile()) {
        outputDirName = cl.getOption().getUniqueOutputDir(outputDirName);
      }
      resultsDir = resultsDir.resolve(outputDirName);
      resultsFile = resultsDir.resolve(RESULTS_FILE_PREFIX + DOT_HTML);

      // The name shown in reports is the original URL given in the options if there is one;
      // otherwise the Unicode form of an HTTP URL, or the absolute path of a local file.
      thePageName = cl.getOrigUrl();
      if (thePageName == null) {
        if (reader.isHttpStream()) {
          thePageName = FileUtils.urlToUnicode(theUrl);
        } else {
          thePageName = Paths.get(new URI(theUrl)).toAbsolutePath()
                  .toString();
        }
      }

      mainReportPage = new MainReportPage(thePageName, resultsDir,
              resultsFile);
      // Puts empty entries for every problem type into the four run-wide maps, which updateTotals
      // relies on.
      TagReport.initialiseCountMaps(errors, errorTotals, warnings,
              warningTotals);

      // The images folder is a sibling of the output folder, so several output folders can share
      // one copy of the report assets.
      imagesDir = resultsDir.resolve("../" + IMAGE_FOLDER);
      imagesSubDir = imagesDir.resolve(IMAGE_FOLDER);

      if (!cl.getOption().isSuppressResults()) {
        if (Files.exists(resultsDir)) {
          // The previous output of the same name is removed entirely, so no page report from an
          // earlier run is left behind.
          FileUtils.removeDirs(resultsDir);
        }
        resultsDir = FileUtils.getFolder(resultsDir, true, true);
        imagesDir = FileUtils.getFolder(imagesDir, true, true);
        imagesSubDir = FileUtils.getFolder(imagesSubDir, true, true);
      }
      // A cancellation here propagates after the source stream is closed below, so nothing is
      // reported for a run cancelled during setup.
      checkCancelled();
    } catch (Exception e) {
      try {
        reader.getInputStream().close(); // Close the source before passing on the error
      } catch (IOException e1) {
        /* ignore */}
      throw e;
    }

    // Spell checker, one for each language
    Map<String, SpellCheck> spellCheckers = null;
    // One spell checker per language, loaded once per run and shared by every page's spelling
    // validation.
    if (cl.isSpellCheck()) {
      spellCheckers = SpellingValidation.populateSpellCheckers(cl
              .getOwnDics(), cl.isUseBritish(), cl.getIgnoreLangs());
    }

    try {

      // The encoder is created on first use and kept in the static field for every later
      // validator.
      synchronized (this) {
        if (defaultEncoder == null) {
          defaultEncoder = EntityEncoder.getDefault();
        }
      }

      // The starting URL is recorded as tested before any link checks run, so it is not queued
      // again; this is why link totals later subtract one.
      linksTested.put(theUrl, new ArrayList<>());
      // Links are checked whenever more than one page may be validated or broken-link checking is
      // on; for example a single-page run without broken-link checking skips link validation.
      boolean checkLinks = cl.getMaxPages() != 1 || cl.isBrokenLinks();

      // Robots rules are read only for HTTP sources in multi-page runs with robots handling on,
      // since only then are further pages fetched.
      if (checkLinks && reader.isHttpStream() && cl.isUseRobots()
              && cl.getMaxPages() != 1) {
        FileUtils.readRobots(theUrl, cl, urlOrigin);
      }

      // Virtual piece at position 0 that collects site-wide problems; a missing site map is
      // assumed up front for WCAG 2 checks above level A and withdrawn at the end for small sites.
      overallPiece = new Data("", 0, null, cl.getIgnoreMessages(), cl
              .getIncludeMessages(), cl.getReportOn());
      if (cl.isAccessibility() && cl.isWCAG2()
              && !cl.getAccessibilityLevel().equals(AccessibilityValidation.WAI_A2)) {
        overallPiece.setProblem(ValidationProblem.NO_SITE_MAP);
      }

      boolean bestFit = parser == null ? false : parser.isBestFit();
      if (cl.isCss()) {
        cssParser = cl.getOption().getRuleParser(cl);
      }

      setStartingPage(theUrl);

      // Caching is turned off for single-page runs, since no further page would use the cache.
      boolean cachePages = cl.isCachePages();
      if (cachePages && cl.getMaxPages() == 1) {
        cachePages = false;
      }
      // The starting page is validated first; its counts go to the recurse step, which handles any
      // further pages.
      ProblemCounts problemCounts = processSource(theUrl, reader, parser,
              docType, thePageName, bestFit, urlOrigin, idpOrigin,
              checkLinks, mainReportPage, spellCheckers, cachePages);

      // Go on to the further pages found
      cl.getOption().recurse(cl, pagesToCheck, this, docType,
              parser, this, bestFit, urlOrigin, idpOrigin, checkLinks,
              mainReportPage, problemCounts, spellCheckers);
      // Remove any cached pages left unchecked
      while (!pagesToCheck.isEmpty()) {
        // Pages still queued, for example after a page limit or cancellation, are drained and
        // their cached copies deleted; deletion errors are ignored so cleanup goes on.
        PageReference p = pagesToCheck.poll();
        String cachePath = p.getCachePath();
        if (cachePath != null) {
          try {
            Files.deleteIfExists(Paths.get(cachePath));
          } catch (IOException e) {
          }
        }
      }
    } catch (CancelledException e) {
    }

    // Spell checkers are finished after all pages so that saved word lists cover the whole run;
    // the count of words tested goes into the main report.
    long wordsTested = 0L;
    if (cl.isSpellCheck()) {
      wordsTested = SpellingValidation.finishUp(spellCheckers, cl
              .getOption().getRealCorrectionsFolder(
                      cl.getCorrectionsFolder(), cl.getResultsFolder()));
    }

    // Cookies are written out only when the option asks, and only if the installed handler is the
    // application's own type.
    if (cl.getOption().saveCookies()) {
      CookieHandler cookieHandler = CookieHandler.getDefault();
      if (cookieHandler != null && cookieHandler instanceof TVCookieHandler) {
        ((TVCookieHandler) cookieHandler).finish();
        cookieHandler = null;
      }
    }

    // Accessibility levels that depend on other checks get site-wide problems when those checks
    // did not run: level AAA of WCAG 2 without spell checking, and most levels when no HTML
    // validation took place.
    if (cl.isAccessibility()) {
      if (cl.getAccessibilityLevel().equals(AccessibilityValidation.WAI_AAA2) && !cl.isSpellCheck()) {
        overallPiece.setProblem(ValidationProblem.WCAG2_NO_SPELL_CHECK);
      }
      if (noHtmlValidation) {
        if (cl.isWCAG2()) {
          overallPiece.setProblem(ValidationProblem.WCAG2_NO_HTML);
        } else if (!cl.isUS508Old() && !cl.getAccessibilityLevel().equals(AccessibilityValidation.WAI_A)) {
          overallPiece.setProblem(ValidationProblem.WCAG1_NO_HTML);
        }
      }
    }
    // The site-map problem is dropped when fewer than 20 pages were processed, for example a
    // 5-page run.
    if (pageCount < 20) {
      overallPiece.unsetProblem(ValidationProblem.NO_SITE_MAP);
    }

    // finish the main report
    if (!cl.getOption().isSuppressResults()) {
      // The number of links tested excludes the starting URL recorded at the start; the main
      // report also receives all totals and the cancelled flag, so a cancelled run still gets a
      // complete summary.
      mainReportPage.close(linksTested.size() - 1, ++pageCount,
              totalErrors, totalWarnings, cl.getTabOptions(), cl
                      .getOptionValues(), cancelled, cl.isAddon(),
              cl.getOption().getLastRealDocType(lastRealDocType),
              problemPagesCount, wordsTested, cl.getDetailsDefault(), cl
                      .getSortByDefault(), errors, errorTotals,
              warnings, warningTotals, overallPiece, cl.isUS508Old(),
              cl.getOption().createIssueReport(), cl
                      .getPageLoadedPort(), cl.getOption()
                      .reportUpdateMessage(
                              totalErrors + totalWarnings > 0L));
    }

    // copy the report's style sheets, scripts and images
    if (!cl.getOption().isSuppressResults()) {
      // Report assets come from the installation folder, while the nested images folder is copied
      // as a whole.
      Path srcImgDir = FileUtils.getInstallationFolder().resolve(
              IMAGE_FOLDER);
      for (String image : IMAGES) {
        Path srcImg = srcImgDir.resolve(image);
        Path destImg = imagesDir.resolve(srcImg.getFileName());
        if (!Files.exists(destImg)
                || Files.getLastModifiedTime(destImg).toMillis() != Files
                .getLastModifiedTime(srcImg).toMillis()) {
          Files.copy(srcImg, destImg,
                  StandardCopyOption.REPLACE_EXISTING);
        }
      }
      FileUtils.copyFolder(srcImgDir.resolve(IMAGE_FOLDER), imagesSubDir);
    }

    if (!cl.getOption().isSuppressResults()) {
      // When no page produced a report, the main report text becomes the result.
      if (results == null) {
        results = mainReportPage.getReport();
      }
      if (cl.isShowResultsPath() && !cl.isResultsToStdout()) {
        System.out.println(resultsFile);
      }
      // A single-page run points at that page's own report instead of the main report; toRealPath
      // requires the file to exist.
      if (cl.getMaxPages() == 1 && subPage != null) {
        // a single page shows its own report
        resultsFile = resultsDir.resolve(subPage).toRealPath();
      } else {
        resultsFile = resultsFile.toRealPath();
      }
    }

    // Tested links and the command line parser are released once the run is over, so this
    // validator cannot be run again without a new setCommandLineParser call.
    linksTested.clear();
    cl = null;

    // On macOS the quarantine mark is removed from the results so they open without prompts.
    if (GeneralUtils.isMacOSX()) {
      GeneralUtils.unQuarantine(resultsDir.toString());
    }

    return resultsFile;
  }

  private int lastSlash(String theUrl) {
    int index = theUrl.lastIndexOf(SLASH);
    if (index - theUrl.indexOf(":" + SLASH) == 1
            || index - theUrl.indexOf("://") == 2
            || index - theUrl.indexOf(":///") == 3) {
      // root URL with no path, so add the slash
      theUrl += SLASH;
      index = theUrl.lastIndexOf(SLASH);
    }
    return index;
  }

  private DTDParser getDTD(String dtdName) throws ValidationException {
    // A null DTD name means automatic mode unless a prompt is requested; a named DTD is read from
    // the installation folder with .object appended, and the parser is built from that stream.
    DTDParser parser = null;
    InputStream dtd = null;
    if (dtdName == null) {
      if (!cl.isDtdPrompt()) {
        return null; // auto mode
      } else { // Ask for a DTD
        GetFile gf = new GetFile();
        gf.browse("Select a DTD, if required", new String[]{".dtd.object"});
        dtd = gf.getInputStream();
        // If the user picks nothing, the stream stays null and null is returned, which leaves
        // automatic DTD handling in place.
        if (dtd != null) {
          dtdName = gf.getFile().getFileName().toString();
        }
      }
    } else {
      dtd = FileUtils.getInputStream(FileUtils.getInstallationFolder().resolve(dtdName + ".object"));
    }
    if (dtd != null) {
      parser = DTDParser.getParser(dtd, dtdName);
    }
    return parser;
  }


  /**
   * Validate a source page.
   */
  public ProblemCounts processSource(String theUrl, TVReader reader,
                                     DTDParser parser, String inputDocType, String thePageName,
                                     boolean bestFit, String urlOrigin, String idpOrigin,
                                     boolean checkLinks, MainReportPage mainReportPage,
                                     Map<String, SpellCheck> spellCheckers, boolean cachePages)
          throws ValidationException, CancelledException {
    // Pieces are parsed, a DTD is settled for non-CSS pages, checks run in parallel, and a report
    // is written only for content not seen before. The returned counts are the run totals so far,
    // not those of this page.
    String docType = inputDocType;
    if (!cl.isShowResultsPath() && !cl.isResultsToStdout()) {
      System.out.println(VALIDATING + theUrl);
    }

    // The content type is trimmed and lower-cased in a fixed locale so the text/css test works
    // however the server spelled it.
    String contentType = reader.getContentType();
    if (contentType != null) {
      contentType = contentType.trim().toLowerCase(
              Locale.ENGLISH);
    }
    boolean cssPage = contentType != null
            && contentType.startsWith("text/css");

    // parse source
    EntityEncoder ee = defaultEncoder;
    TagParser tagParser = new TagParser();
    // The parse returns two piece lists: index 0 is used for non-HTML5 document types and index 1
    // for HTML5. A null result means the source was binary, and an empty first list means no tags
    // were found.
    List<List<Piece>> pieceses = tagParser.parseFile(reader, parser,
            parser != null && inputDocType == null && !bestFit, cl,
            ee, cssPage);
    List<Piece> pieces = new ArrayList<>();
    List<Piece> piecesH5 = new ArrayList<>();
    boolean isHtml5 = false;
    boolean newFile = true;

    // A binary source gets one virtual piece carrying the binary-file problem in both lists, so
    // the report below still has something to show.
    if (pieceses == null) {
      Data dataPiece = new Data("", 0, defaultEncoder, cl
              .getIgnoreMessages(), cl.getIncludeMessages(), cl
              .getReportOn());
      dataPiece.setVirtual(true);
      dataPiece.setProblem(ValidationProblem.BINARY_FILE);
      pieces.add(dataPiece);
      piecesH5.add(dataPiece);
    } else if (pieceses.get(0).size() > 0) {

      pieces = pieceses.get(0);
      piecesH5 = pieceses.get(1);

      // Pages whose checksum matches an earlier one are treated as repeats: only their links are
      // checked and no report is written. The constant-time comparison covers every stored
      // checksum, and a new checksum is stored.
      if (cl.isIgnoreIdentical()) {
        byte[] checksum = reader.getChecksum();
        if (checksum != null) {
          Set<byte[]> checksums = cl.getChecksums();
          for (byte[] cs : checksums) {
            if (MessageDigest.isEqual(cs, checksum)) {
              newFile = false;
              break;
            }
          }
          if (newFile) {
            checksums.add(checksum);
          }
        }
      }

      // run the validations in parallel
      pool = Executors.newCachedThreadPool();
      // A new cached pool per page; cancel shuts down the one stored in the field.
      List<Future<?>> validations = new ArrayList<>();

      // Stylesheets get only link and CSS checks, and only when CSS checking is on and the content
      // is new.
      if (cssPage) {
        if (cl.isCss() && newFile) {
          if (checkLinks) {
            validations.add(pool.submit(cl
                    .getOption()
                    .getLinkValidation(
                            cl,
                            theUrl,
                            urlOrigin,
                            idpOrigin,
                            cachePages,
                            pagesToCheck,
                            linksTested,
                            ee,
                            this,
                            pieces,
                            reader.isBlockMixed())));
          }
          validations.add(pool.submit(cl.getOption().getCSSValidation(
                  cssParser, cl.getReportOn(), cl.isIgnoreVendor(),
                  cl.getIgnoreMessages(), cl.getIncludeMessages(),
                  ee, pieces,
                  cl.isWCAG2() ? cl.getAccessibilityLevel() : null)));
        }
      } else {
        boolean bestfit = false;
        // With a DTD chosen by the user, the parser detected by the tag parser takes its place; if
        // none is detected, a best-fit search over the supported DTDs follows. In automatic mode
        // the parser stays null and no HTML validation runs.
        if (parser != null) {
          parser = tagParser.getParser();
          docType = tagParser.getParserDocType();
          if (parser == null) {
            bestfit = true;
          }
        }

        if (bestfit) {
          if (tagParser.isFrameset()) {
            parser = getBestParser(SupportedDTDs.framesetDTDs, pieces,
                    piecesH5, reader);
            docType = parser.getOrigDocType();
          } else {
            parser = getBestParser(SupportedDTDs.nonFramesetDTDs, pieces,
                    piecesH5, reader);
            docType = parser.getOrigDocType();
          }
        }

        // HTML5 pages use the second piece list, so every later check and the report read the list
        // matching the document type.
        isHtml5 = SupportedDTDs.isHTML5(docType);
        preprocess(parser, docType, isHtml5 ? piecesH5 : pieces,
                bestfit, reader, true);

        // Later checks use the encoder of the chosen DTD, so entity handling matches that DTD.
        if (parser != null) {
          ee = parser.getEncoder();
        }

        // Every check runs for new content; for a repeat only link validation runs, so pages
        // reached through it are still queued.
        if (newFile) {
          if (cl.isSpellCheck()) {
            // Word lists are saved only when results are not suppressed, since they are written to
            // disk.
            boolean saveBadWords = cl.isSaveBadWords()
                    && !cl.getOption().isSuppressResults();
            boolean saveForeignWords = cl.isSaveForeign()
                    && !cl.getOption().isSuppressResults();
            Path correctionsFolder = cl
                    .getOption()
                    .getRealCorrectionsFolder(
                            cl.getCorrectionsFolder(),
                            cl.getResultsFolder());
            validations.add(pool.submit(new SpellingValidation(
                    spellCheckers, ee, cl.getSpellOptions(),
                    saveBadWords, saveForeignWords, cl
                    .isShowLangCodes(), isHtml5 ? piecesH5
                    : pieces, cl.getOption().getListenPort(
                    cl.getListenPort()), correctionsFolder,
                    cl.getDefaultLangCode(), cl.getIgnoreLangs(),
                    reader.getContentLanguageHeader())));
          }

          if (checkLinks) {
            validations.add(pool.submit(cl
                    .getOption()
                    .getLinkValidation(
                            cl,
                            theUrl,
                            urlOrigin,
                            idpOrigin,
                            cachePages,
                            pagesToCheck,
                            linksTested,
                            ee,
                            this,
                            isHtml5 ? piecesH5 : pieces,
                            reader.isBlockMixed())));
          }

          if (cl.isCss()) {
            validations.add(pool.submit(cl
                    .getOption()
                    .getCSSValidation(
                            cssParser,
                            cl.getReportOn(),
                            cl.isIgnoreVendor(),
                            cl.getIgnoreMessages(),
                            cl.getIncludeMessages(),
                            ee,
                            isHtml5 ? piecesH5 : pieces,
                            cl.isWCAG2() ? cl
                                    .getAccessibilityLevel()
                                    : null)));
          }

          if (cl.isAccessibility()) {
            validations.add(pool.submit(new AccessibilityValidation(cl
                    .getAccessibilityLevel(), parser, docType,
                    cl.isUS508Old(), cl.isWCAG2(), reader
                    .hasRefresh(), theUrl, ee, isHtml5 ? piecesH5
                    : pieces, overallPiece)));
          }

          // Basic validation always runs for new non-CSS content.
          validations
                  .add(pool.submit(new BasicValidation(isHtml5 ? piecesH5
                          : pieces)));

        } else if (checkLinks) {
          validations.add(pool.submit(cl.getOption()
                  .getLinkValidation(
                          cl,
                          theUrl,
                          urlOrigin,
                          idpOrigin,
                          cachePages,
                          pagesToCheck,
                          linksTested,
                          ee,
                          this,
                          isHtml5 ? piecesH5 : pieces,
                          reader.isBlockMixed())));
        }
      }

      // Each check is awaited in turn; the first failure stops the whole pool and is reported as
      // fatal, and after success the pool is shut down so its threads end.
      for (Future<?> validation : validations) {
        try {
          validation.get();
        } catch (Exception e) {
          pool.shutdownNow();
          FileUtils.fatalError("A validation has failed on this page.",
                  e, false);
        }
      }
      validations.clear();
      pool.shutdownNow();

      // Following remote links is switched off after the first page that checks links, so remote
      // links are followed from that page only.
      if (checkLinks) {
        if (cl.isFollowRemoteLinks()) {
          cl.setFollowRemoteLinks(false);
        }
      }

    } else {
      // A page with no tags gets a virtual piece carrying the no-tags problem instead.
      Data dataPiece = new Data("", 0, defaultEncoder, cl
              .getIgnoreMessages(), cl.getIncludeMessages(), cl
              .getReportOn());
      dataPiece.setVirtual(true);
      dataPiece.setProblem(ValidationProblem.NO_TAGS);
      pieces.add(dataPiece);
      piecesH5.add(dataPiece);
    }

    // report only content not seen before
    if (newFile) {
      TagReport tr = new TagReport();
      // A detected document type is passed only when the page supplied it, not when the user chose
      // the DTD.
      String detectedDocType = inputDocType == null && parser != null ? docType : null;
      boolean isXml = parser == null ? false : parser.isXml();

      // The stop-after limit becomes what is left for this page: with a limit of 100 and 30 errors
      // plus 20 warnings so far, 50 remain. A limit of zero is passed unchanged.
      long stopAfterCount = cl.getStopAfterProblems();
      if (stopAfterCount != 0L) {
        stopAfterCount = stopAfterCount - totalErrors
                - totalWarnings;
      }

      results = tr.format(isHtml5 ? piecesH5 : pieces, thePageName,
              mainReportPage, cl, linksTested.size() - 1,
              detectedDocType, isXml, stopAfterCount,
              problemPagesCount);
      // Kept so the main report can show the last real document type.
      lastRealDocType = tr.getRealDocType();

      // A null result means the page had nothing to report; it is then listed only when successes
      // are to be shown.
      if (results != null) {
        if (!cl.getOption().isSuppressResults()) {
          if (!cl.getOption().isTest()) {
            // Archive results for this page
            subPage = tr.saveResults(resultsDir);
          }
          mainReportPage.reportPage(subPage);
        }
        // A page counts as a problem page when it has any error or warning, and then its counts
        // are added to the run totals.
        if (tr.getErrorTotal() + tr.getWarningsTotal() > 0) {
          problemPagesCount++;
        }
        updateTotals(tr);
      } else if (cl.isShowSuccess()) {
        mainReportPage.reportPage(null);
      }
    }

    // The third value tells the caller whether this page's content was new.
    return new ProblemCounts(totalErrors + totalWarnings, problemPagesCount,
            newFile);
  }

  private void updateTotals(TagReport tr) {
    // Merges one page report into the run totals. A type is skipped when the page has none of it;
    // otherwise its total is added and each problem number gets one IssueCount for this page,
    // taking the count from the first entry in the page report.
    String page = tr.getPage();
    totalErrors += tr.getErrorTotal();
    Map<String, Map<String, List<IssueCount>>> trErrors = tr.getErrors();
    Map<String, Integer> trErrorTotals = tr.getErrorTotals();
    for (String errorType : errors.keySet()) {
      if (trErrorTotals.get(errorType) > 0) {
        Integer count = errorTotals.get(errorType);
        errorTotals.put(errorType, count
                + trErrorTotals.get(errorType));
        Map<String, List<IssueCount>> countMap = errors.get(errorType);
        Map<String, List<IssueCount>> trCountMap = trErrors
                .get(errorType);
        for (String probNumber : trCountMap.keySet()) {
          List<IssueCount> countList = countMap.get(probNumber);
          // The per-problem list is created on the first page that has that problem and put back
          // into the map.
          if (countList == null) {
            // first page with this problem
            countList = new ArrayList<>();
          }
          countList.add(new IssueCount(trCountMap.get(probNumber).get(
                  0).getCount(), page, subPage));
          countMap.put(probNumber, countList);
        }
      }
    }
    totalWarnings += tr.getWarningsTotal();
    Map<String, Map<String, List<IssueCount>>> trWarnings = tr
            .getWarnings();
    Map<String, Integer> trWarningTotals = tr.getWarningTotals();
    // Warnings are merged in the same way as errors.
    for (String warningType : warnings.keySet()) {
      if (trWarningTotals.get(warningType) > 0) {
        Integer count = warningTotals.get(warningType);
        warningTotals.put(warningType, count
                + trWarningTotals.get(warningType));
        Map<String, List<IssueCount>> countMap = warnings
                .get(warningType);
        Map<String, List<IssueCount>> trCountMap = trWarnings
                .get(warningType);
        for (String probNumber : trCountMap.keySet()) {
          List<IssueCount> countList = countMap.get(probNumber);
          if (countList == null) {
            // first page with this problem
            countList = new ArrayList<>();
          }
          countList.add(new IssueCount(trCountMap.get(probNumber).get(
                  0).getCount(), page, subPage));
          countMap.put(probNumber, countList);
        }
      }
    }
  }

  private DTDParser getBestParser(List<String> listOfDTDs,
                                  List<Piece> pieces, List<Piece> piecesH5, TVReader reader)
          throws ValidationException, CancelledException {
    // Tries each DTD in order on a copy of the pieces and keeps the one with the fewest errors and
    // probable errors. Ties keep the earlier DTD. For counts 5, 3, 4, 6 the second DTD wins: 4
    // sets the flag, and 6 is a second worse result since the last best, which ends the search.
    int minErrors = Integer.MAX_VALUE;
    DTDParser bestParser = null;
    boolean oneMore = false;
    for (String dtdName : listOfDTDs) {
      DTDParser parser = getDTD(dtdName);
      // Each DTD picks the piece list for its own document type, and copies are used so earlier
      // trials leave the real pieces untouched.
      boolean isHtml5 = SupportedDTDs.isHTML5(parser.getOrigDocType());
      List<Piece> newPieces = makeCopy(isHtml5 ? piecesH5 : pieces);
      // Trial runs skip the ignore-setting pass, as only the error totals matter here.
      preprocess(parser, parser.getOrigDocType(), newPieces, false,
              reader, false);
      int errorCount = 0;
      for (Piece piece : newPieces) {
        errorCount += piece.getProblemCounts().get(ValidationProblem.ERROR)
                + piece.getProblemCounts().get(ValidationProblem.PROBABLE);
      }
      if (errorCount < minErrors) {
        bestParser = parser;
        minErrors = errorCount;
        oneMore = false;
      } else if (errorCount > minErrors) {
        if (oneMore) {
          // stop once a second DTD has done worse
          break;
        }
        oneMore = true;
      }
    }
    return (bestParser);
  }

  private List<Piece> makeCopy(List<Piece> pieces) {
    // Each piece is copied with both the old and the new list, so that links between pieces can be
    // pointed at their copies.
    List<Piece> newPieces = new ArrayList<>();
    for (Piece piece : pieces) {
      newPieces.add(piece.makeCopy(pieces, newPieces));
    }
    return newPieces;
  }

  private void preprocess(DTDParser parser, String docType, List<Piece> pieces,
                          boolean bestfit, TVReader reader, boolean finalParse)
          throws ValidationException, CancelledException {

    // Shared by the best-fit trials and the final pass: comment problems are fixed for the
    // document type, implied tags are added for non-XML parsers, parents are set, and HTML
    // validation runs when there is a parser.
    boolean isHtml5 = SupportedDTDs.isHTML5(docType);

    correctComments(pieces, isHtml5);

    // XML DTDs get no implied tags; implied start and end tags apply only to HTML parsing rules.
    if (parser != null && !parser.isXml()) {
      addImpliedTags(pieces, isHtml5);
      addImpliedEndTags(pieces, parser.getElements());
    }

    // Nesting is worked out on an array of the final list, so it must come after all implied tags
    // are in place.
    Piece[] tagArray = new Piece[pieces.size()];
    pieces.toArray(tagArray);
    workOutNesting(0, tagArray, null);
    tagArray = null;

    // On the final pass, a matched start tag that has local ignore settings passes them to every
    // piece from the one after it through its end tag, so those pieces skip the same problems.
    if (finalParse) {
      for (Piece p : pieces) {
        if (!p.isMalformed() && !p.isEndTag() && p.hasMatchingTag()
                && p.hasLocalIgnoreOrType()) {
          int startIndex = pieces.indexOf(p) + 1;
          Piece endTag = p.getMatchingTag();
          int endIndex = pieces.indexOf(endTag);
          for (int i = startIndex; i <= endIndex; i++) {
            Piece child = pieces.get(i);
            child.addLocalProblems(p.getIgnoreLocalProblems());
            child.addTypes(p.getIgnoreTypes());
          }
        }
      }
    }

    if (parser != null) {
      // Perform the HTML validation
      HTMLValidation validation = new HTMLValidation(parser, docType,
              bestfit, reader, cl.getHttpCharset(), cl.getBomCharset(),
              cl.getOtherCharset(), cl.useAriaContentModel(),
              cl.isExtension());

      validation.validate(pieces);
      // Recorded so that validate knows at least one page had HTML validation.
      noHtmlValidation = false;

      // Entity problems that do not apply are removed after validation: XHTML-only ones for HTML
      // parsers, and HTML5-only ones for XML parsers on HTML5 pages.
      if (!parser.isXml()) {
        removeXHTMLproblems(pieces, isHtml5);
      } else {
        removeHTMLproblems(pieces, isHtml5);
      }

    }

  }

  private void correctComments(List<Piece> pieces, boolean isHtml5) {
    // Comment problems are mapped to the document type: outside HTML5 the HTML5 comment problem is
    // dropped and the uncertain one becomes the HTML4 problem, and in HTML5 the reverse. A piece
    // is removed only when a problem was dropped and none remain.
    Iterator<Piece> it = pieces.iterator();
    while (it.hasNext()) {
      Piece tag = it.next();
      ValidationProblem[] messages = tag.getMessages();
      boolean removedOne = false;
      for (ValidationProblem message : messages) {
        if (!isHtml5) {
          if (message == ValidationProblem.BAD_HTML5_COMMENT) {
            tag.unsetProblem(ValidationProblem.BAD_HTML5_COMMENT);
            removedOne = true;
          } else if (message == ValidationProblem.BAD_HTML5_COMMENT_ISSUE) {
            tag.unsetProblem(ValidationProblem.BAD_HTML5_COMMENT_ISSUE);
            // The malformed value is cleared before the replacement problem is set and restored to
            // 1 after it.
            tag.setMalformed(0);
            tag.setProblem(ValidationProblem.BAD_HTML4_COMMENT);
            tag.setMalformed(1);
          }
        } else {
          if (message == ValidationProblem.BAD_HTML4_COMMENT) {
            tag.unsetProblem(ValidationProblem.BAD_HTML4_COMMENT);
            removedOne = true;
          } else if (message == ValidationProblem.BAD_HTML5_COMMENT_ISSUE) {
            tag.unsetProblem(ValidationProblem.BAD_HTML5_COMMENT_ISSUE);
            tag.setMalformed(0);
            tag.setProblem(ValidationProblem.BAD_HTML5_COMMENT);
            tag.setMalformed(1);
          }
        }
      }
      if (removedOne && tag.getMessages().length == 0) {
        it.remove();
      }
    }
  }

  private void removeXHTMLproblems(List<Piece> pieces, boolean isHtml5) {
    for (Piece tag : pieces) {
      ValidationProblem[] messages = tag.getMessages();
      for (ValidationProblem message : messages) {
        // These two entity problems are removed for every HTML parser; the HTML5 entity problems
        // are removed only from HTML5 pages.
        if (message == ValidationProblem.INCOMPLETE_ENTITY || message == ValidationProblem.BAD_HEX_REPRESENTATION) {
          // these only apply to XHTML
          tag.unsetProblem(message);
        } else if (isHtml5 && (message == ValidationProblem.INCOMPLETE_HTML_ENTITY
                || message == ValidationProblem.INVALID_ENTITY5 || message.getCoreProblem() == ValidationProblem.NOT_ENTITY_ATTR
                || message.getCoreProblem() == ValidationProblem.BAD_ENTITY5)) {
          tag.unsetProblem(message);
        }
      }
    }
  }

  private void removeHTMLproblems(List<Piece> pieces, boolean isHtml5) {
    for (Piece tag : pieces) {
      ValidationProblem[] messages = tag.getMessages();
      for (ValidationProblem message : messages) {
        // For XML parsers on HTML5 pages, missing doctype and entity problems are removed; other
        // document types keep them.
        if (isHtml5 && message == ValidationProblem.MISSING_DOCTYPE) {
          // HTML5 doctype warnings not needed
          tag.unsetProblem(message);
        } else if (isHtml5 && (message == ValidationProblem.INCOMPLETE_ENTITY
                || message == ValidationProblem.INCOMPLETE_HTML_ENTITY || message == ValidationProblem.INVALID_ENTITY5
                || message.getCoreProblem() == ValidationProblem.NOT_ENTITY_ATTR || message
                .getCoreProblem() == ValidationProblem.BAD_ENTITY5)) {
          tag.unsetProblem(message);
        }
      }
    }
  }

  // adds all tags required for a well formed document
  private void addImpliedTags(List<Piece> pieces, boolean isHtml5) {
    // Finds the first doctype, html, head, body and noframes tags and their end tags, ignoring
    // later copies, malformed tags and data, then inserts virtual tags so the page has html, head
    // and body with matched end tags. Each insertion moves later indexes on by one, which is why
    // they are bumped as it goes.
    boolean head = false;
    boolean endHead = false;
    boolean body = false;
    boolean endBody = false;
    boolean frameset = false;

    boolean noFrames = false;
    boolean endNoFrames = false;

    boolean html = false;
    boolean endHtml = false;

    // Set at the first start tag that cannot go in a head; head elements after it are no longer
    // looked at.
    boolean firstBodyType = false;
    boolean foundHeadTag = false;

    int endHtmlIndex = -1;

    int current = 0;
    int docIndex = -1;
    int htmlIndex = -1;
    int headIndex = -1;
    int bodyIndex = -1;
    int noFramesIndex = -1;
    int endNoFramesIndex = -1;
    int endHeadIndex = -1;
    int endBodyIndex = -1;
    int firstBodyTypeIndex = -1;
    int endHeadTagIndex = -1;

    // Virtual defaults that are replaced by the real tags if found, so the matching below always
    // has a start tag to link.
    Piece htmlTag = new Tag(HTML, 0, defaultEncoder, cl.getIgnoreMessages(),
            cl.getIncludeMessages(), cl.getReportOn(), cl
            .getItemsByMap(), false);
    htmlTag.setVirtual(true);
    Piece bodyTag = new Tag(BODY, 0, defaultEncoder, cl.getIgnoreMessages(),
            cl.getIncludeMessages(), cl.getReportOn(), cl
            .getItemsByMap(), false);
    bodyTag.setVirtual(true);
    Piece headTag = new Tag(HEAD, 0, defaultEncoder, cl.getIgnoreMessages(),
            cl.getIncludeMessages(), cl.getReportOn(), cl
            .getItemsByMap(), false);
    headTag.setVirtual(true);

    // find the important tags
    for (Piece tag : pieces) {
      String element = tag.getStrippedElement();

      // Malformed tags and data pieces are never used as structure markers.
      if (element != null && !tag.isMalformed()
              && !(tag instanceof Data)) {
        if (DOCTYPE.equals(element) && docIndex == -1) {
          docIndex = current;
        } else if (HTML.equals(element)) {
          if (tag.isEndTag()) {
            if (endHtmlIndex == -1) { // ignore multiple /html
              endHtml = true;
              endHtmlIndex = current;
            }
          } else {
            if (htmlIndex == -1) { // ignore multiple html
              html = true;
              htmlIndex = current;
              htmlTag = tag;
            }
          }
        } else if (HEAD.equals(element)) {
          if (tag.isEndTag()) {
            if (endHeadIndex == -1) { // ignore multiple /head
              endHeadIndex = current;
              endHead = true;
            }
          } else {
            if (headIndex == -1) { // ignore multiple head
              head = true;
              headIndex = current;
              headTag = tag;
            }
          }
        } else if (BODY.equals(element)) {
          if (tag.isEndTag()) {
            if (endBodyIndex == -1) { // ignore multiple /body
              endBody = true;
              endBodyIndex = current;
            }
          } else {
            if (bodyIndex == -1) { // ignore multiple body
              body = true;
              bodyIndex = current;
              bodyTag = tag;
            }
          }
        } else if (FRAMESET.equals(element)) {
          if (!tag.isEndTag()) {
            frameset = true;
          }
        } else if (NOFRAMES.equals(element)) {
          if (tag.isEndTag()) {
            if (endNoFramesIndex == -1) { // ignore multiple /noframes
              endNoFramesIndex = current;
              endNoFrames = true;
            }
          } else {
            if (noFramesIndex == -1) { // ignore multiple noframes
              noFramesIndex = current;
              noFrames = true;
            }
          }
        } else if (!firstBodyType) {

          // Elements allowed in a head. A head element that ends, stands alone or has no matching
          // tag marks where the head could close.
          if (TITLE.equals(element) || META.equals(element)
                  || LINK.equals(element) || BASE.equals(element)
                  || ISINDEX.equals(element) || STYLE.equals(element)
                  || NEXTID.equals(element) || SCRIPT.equals(element)
                  || TEMPLATE.equals(element) || ITEMREF.equals(element)
                  || (NOSCRIPT.equals(element) && isHtml5)
                  || (OBJECT.equals(element) && !isHtml5)) {
            // NOSCRIPT counts as a HEAD tag only in HTML5, OBJECT only before it
            if (tag.isEndTag() || tag.isSingleton()
                    || !tag.hasMatchingTag()) {
              endHeadTagIndex = current;
              foundHeadTag = true;
            }
          } else {
            // Any other start tag marks where the body content starts.
            if (!tag.isEndTag()) {
              firstBodyType = true;
              firstBodyTypeIndex = current;
            }
          }
        }
      }
      current++;
    }

    if (!html) {
      // Without an html tag one is inserted just after the doctype, or at index 0 when there is no
      // doctype, and every later index moves on by one.
      htmlIndex = docIndex + 1;
      pieces.add(htmlIndex, htmlTag);
      endHeadIndex++;
      firstBodyTypeIndex++;
      endBodyIndex++;
      endHtmlIndex++;
      headIndex++;
      bodyIndex++;
      noFramesIndex++;
      endHeadTagIndex++;
      endNoFramesIndex++;
    }
    // A missing html end tag goes at the very end; an existing one is linked to the start tag if
    // they are not linked yet.
    if (!endHtml) {
      Tag endTag = new Tag(HTML_END, 0, defaultEncoder,
              cl.getIgnoreMessages(), cl.getIncludeMessages(), cl
              .getReportOn(), cl.getItemsByMap(), false);
      endTag.setVirtual(true);
      endTag.setMatchingTag(htmlTag);
      htmlTag.setMatchingTag(endTag);
      pieces.add(endTag);
      endHtmlIndex = pieces.size() - 1;
    } else {
      if (!htmlTag.hasMatchingTag()) {
        Piece endTag = pieces.get(endHtmlIndex);
        endTag.setMatchingTag(htmlTag);
        htmlTag.setMatchingTag(endTag);
      }
    }
    // A missing head is inserted right after the html tag.
    if (!head) {
      headIndex = htmlIndex + 1;
      pieces.add(headIndex, headTag);
      endHeadIndex++;
      firstBodyTypeIndex++;
      endBodyIndex++;
      endHtmlIndex++;
      bodyIndex++;
      noFramesIndex++;
      endHeadTagIndex++;
      endNoFramesIndex++;
    }
    // A missing head end tag goes before the real body tag if there is one, else before the first
    // body element, else after the last head element, else straight after the head.
    if (!endHead) {
      Tag endTag = new Tag(HEAD_END, 0, defaultEncoder,
              cl.getIgnoreMessages(), cl.getIncludeMessages(), cl
              .getReportOn(), cl.getItemsByMap(), false);
      endTag.setVirtual(true);
      endTag.setMatchingTag(headTag);
      headTag.setMatchingTag(endTag);
      if (!body && !frameset) {
        bodyIndex = headIndex + 1;
        if (firstBodyType) {
          bodyIndex = firstBodyTypeIndex; // use start of body
          // as there's no /head
        }
      }
      if (body && bodyIndex != -1) { // there could be whitespace and
        // comments before the real BODY
        endHeadIndex = bodyIndex; // TAG
      } else if (firstBodyType) {
        endHeadIndex = firstBodyTypeIndex;
      } else if (foundHeadTag) {
        endHeadIndex = endHeadTagIndex + 1;
      } else {
        endHeadIndex = headIndex + 1;
      }
      // Indexes after the new head end tag move on by one.
      pieces.add(endHeadIndex, endTag);
      endBodyIndex++;
      endHtmlIndex++;
      noFramesIndex++;
      endNoFramesIndex++;
    } else {
      if (!headTag.hasMatchingTag()) {
        Piece endTag = pieces.get(endHeadIndex);
        endTag.setMatchingTag(headTag);
        headTag.setMatchingTag(endTag);
      }
    }
    // Without a frameset, a missing body starts right after the head end tag and a missing body
    // end tag goes just before the html end tag.
    if (!frameset) {
      if (!body) {
        bodyIndex = endHeadIndex + 1;
        pieces.add(bodyIndex, bodyTag);
        endBodyIndex++;
        endHtmlIndex++;
      }
      if (!endBody) {
        Tag endTag = new Tag(BODY_END, 0, defaultEncoder,
                cl.getIgnoreMessages(), cl.getIncludeMessages(), cl
                .getReportOn(), cl.getItemsByMap(), false);
        endTag.setVirtual(true);
        endTag.setMatchingTag(bodyTag);
        bodyTag.setMatchingTag(endTag);
        pieces.add(endHtmlIndex, endTag);
      } else {
        if (!bodyTag.hasMatchingTag()) {
          Piece endTag = pieces.get(endBodyIndex);
          endTag.setMatchingTag(bodyTag);
          bodyTag.setMatchingTag(endTag);
        }
      }
    } else if (noFrames && endNoFrames) {
      // In a frameset, a body is added only inside a noframes element that has both start and end
      // tags: just after the noframes start, with its end before the noframes end.
      if (!body) {
        bodyIndex = noFramesIndex + 1;
        pieces.add(bodyIndex, bodyTag);
        endBodyIndex++;
        endNoFramesIndex++;
      }
      if (!endBody) {
        Tag endTag = new Tag(BODY_END, 0, defaultEncoder,
                cl.getIgnoreMessages(), cl.getIncludeMessages(), cl
                .getReportOn(), cl.getItemsByMap(), false);
        endTag.setVirtual(true);
        endTag.setMatchingTag(bodyTag);
        bodyTag.setMatchingTag(endTag);
        pieces.add(endNoFramesIndex, endTag);
      } else {
        if (!bodyTag.hasMatchingTag()) {
          Piece endTag = pieces.get(endBodyIndex);
          endTag.setMatchingTag(bodyTag);
          bodyTag.setMatchingTag(endTag);
        }
      }
    }
  }

  private void addImpliedEndTags(List<Piece> pieces,
                                 Map<String, Element> elements) {
    // Virtual end tags are first collected by insertion index in a sorted map, so the list is not
    // changed while it is scanned.
    Map<Integer, List<Tag>> endTags = new TreeMap<Integer, List<Tag>>();
    int size = pieces.size();
    int i;

    // add end tag for legal tags
    for (i = 0; i < size; i++) {
      Piece piece = pieces.get(i);
      if (piece instanceof Tag) {
        addVirtualEndTag(piece, i, pieces, elements, endTags);
      }
    }

    // insert end tags, allowing for those already inserted
    int count = 0;
    // Insertions run in index order, each shifted by the number already made: with tags queued at
    // 3 and 7, the first goes to 3 and the second to 8.
    for (int index : endTags.keySet()) {
      List<Tag> tags = endTags.get(index);
      for (Tag t : tags) {
        pieces.add(index + count, t);
        count++;
      }
    }
  }

  private boolean addVirtualEndTag(Piece tag, int i,
                                   List<Piece> pieces, Map<String, Element> elements,
                                   Map<Integer, List<Tag>> endTags) {

    // Only unmatched, well-formed start tags other than the doctype qualify, and only for elements
    // whose end tag is optional.
    if (tag == null || tag.getStrippedElement() == null
            || tag.getStrippedElement().equals(DOCTYPE)
            || tag.isEndTag() || tag.isSingleton()
            || tag.hasMatchingTag() || tag.isMalformed()) {
      return (false);
    }

    String element = tag.getStrippedElement();
    Element e = elements.get(element);
    if (e == null || e.mustHaveEndTag() || e.mustntHaveEndTag()) {
      return (false);
    }

    // look for next tag at same level
    Piece matchingTag = null;
    // Scans forward for the first end tag, or for the first tag not allowed inside this element,
    // and queues the virtual end tag at that index so it lands just before it. For example an end
    // tag found at index 5 queues the virtual one at 5. Matched subtrees in between are skipped.
    int size = pieces.size();
    for (int j = i + 1; j < size; j++) {
      Piece nextTag = pieces.get(j);
      if (nextTag instanceof Tag) {
        // While inside a skipped subtree, tags are passed over until its end tag is reached.
        if (matchingTag != null) {
          // keep going till we meet the matching tag
          if (matchingTag == nextTag) {
            matchingTag = null;
          }
          continue;
        }
        if (nextTag.isEndTag()
                || !Piece.allowedWithin(e, nextTag
                .getStrippedElement())) {
          // closing tag within parent, or has to be an end
          Tag newTag = new Tag(SLASH + tag.getStrippedElement(), 0,
                  defaultEncoder, cl.getIgnoreMessages(), cl
                  .getIncludeMessages(), cl.getReportOn(), cl
                  .getItemsByMap(), false);
          newTag.setVirtual(true);
          newTag.setMatchingTag(tag);
          tag.setMatchingTag(newTag);
          // Several end tags may be queued at the same index; they are inserted in the order
          // queued.
          if (endTags.containsKey(j)) {
            endTags.get(j).add(newTag);
          } else {
            List<Tag> tags = new ArrayList<>();
            tags.add(newTag);
            endTags.put(j, tags);
          }
          return (true);
        }
        // A matched start tag starts a subtree to skip. If its end tag is still only queued,
        // scanning restarts from that queued position, since the tag will be inserted there.
        if (!nextTag.isEndTag() && nextTag.hasMatchingTag()) {
          // opening tag from a deeper level or a sibling
          matchingTag = nextTag.getMatchingTag();
          // is its end tag one of the virtual tags still to be inserted?
          if (!pieces.contains(matchingTag)) {
            for (int pos : endTags.keySet()) {
              List<Tag> tags = endTags.get(pos);
              for (Tag t : tags) {
                if (matchingTag == t) {
                  // recheck this position now we've added a tag
                  j = pos - 1;
                  matchingTag = null;
                  break;
                }
              }
              if (matchingTag == null) {
                break;
              }
            }
          }
        } else { // give the opening tag its own end tag first
          // An unmatched start tag gets its own end tag first, then is looked at again, now as a
          // matched tag.
          if (addVirtualEndTag(nextTag, j, pieces, elements,
                  endTags)) {
            j--; // reevaluate level
            // added tags will always
            // have a matching tag
          }
        }
      }
    }

    // Reaching the end of the list without a closing point means no end tag is added.
    return (false);
  }

  // Get the nesting of a piece right.
  private int workOutNesting(int index, Piece[] tagArray, Piece current) {

    // Walks the array recursively: a matched start tag becomes the parent of everything up to its
    // end tag, and the end tag gets the same parent as its start. For html, head, /head, /html the
    // head's parent is html and both html tags have no parent.
    while (index < tagArray.length) {
      if (tagArray[index].hasMatchingTag()) {
        if (tagArray[index].isEndTag()) {
          return (index);
        }
        tagArray[index].setParent(current);
        // The recursive call returns the index of the matching end tag, or the array length if
        // none is reached.
        index = workOutNesting(index + 1, tagArray, tagArray[index]);
        if (index < tagArray.length) {
          tagArray[index].setParent(current);
        }
      } else {
        tagArray[index].setParent(current);
      }
      index++;
    }
    return (index);
  }

  /**
   * Get the results of the validation.
   *
   * @return The results of the validation
   */
  public String getResults() {
    // Holds the last page report, or after validate, the main report if no page produced one.
    return results;
  }

  public void setCommandLineParser(CommandLineParser cl) {
    // Links both ways, so the parser can reach this validator.
    this.cl = cl;
    cl.setValidator(this);
  }

  public CommandLineParser getCommandLineParser() {
    return cl;
  }

  /**
   * Stop the validation.
   */
  @Override
  public void cancel() {
    // Sets the flag first, then stops running checks and wakes any thread waiting on the parser
    // with an end marker as the next URL.
    cancelled = true;
    if (pool != null && !pool.isShutdown()) {
      pool.shutdownNow();
    }
    if (cl != null) {
      synchronized (cl) {
        cl.setNextUrl("End:");
        cl.notifyAll();
      }
    }
  }

  /**
   * Has the validator been cancelled?.
   *
   * @return {@code true} if the validator has been cancelled
   */
  @Override
  public boolean isCancelled() {
    // Read by validation code running on other threads; the volatile field makes the latest value
    // visible.
    return cancelled;
  }

  /**
   * If the validator has been cancelled, throw an exception.
   *
   * @throws CancelledException Thrown if the validator has been cancelled
   */
  @Override
  public void checkCancelled() throws CancelledException {
    // Called at safe points so that a cancel stops work by unwinding with an exception.
    if (cancelled) {
      throw new CancelledException();
    }
  }

  /**
   * Tell the listener about the starting page.
   */
  public void setStartingPage(String startingPage) {
    // Sent with id 0, which the listener treats as the starting page.
    if (listener != null) {
      ActionEvent event = new ActionEvent(this, 0, FileUtils
              .urlToUnicode(startingPage));
      listener.actionPerformed(event);
    }
  }

  /**
   * Record the number of pages processed.
   *
   * @param pageCount The number of pages processed
   * @param currentPage The name of the current page just processed
   */
  public void updateCounts(int pageCount, String currentPage) {

    // The id carries the page count and the command carries the problem page count and page name
    // separated by SEP, which actionPerformed splits again.
    this.pageCount = pageCount;
    if (listener != null) {
      ActionEvent event = new ActionEvent(this, pageCount, problemPagesCount
              + SEP + FileUtils.urlToUnicode(currentPage));

      listener.actionPerformed(event);
    }
    pagesLeft--;
  }

  public void updateValidationMessage(String updateInfo) {
    // Sent with id -1, which the listener shows as a plain status message.
    if (listener != null) {
      ActionEvent event = new ActionEvent(this, -1, updateInfo);
      listener.actionPerformed(event);
    }
  }

  @Override
  public void actionPerformed(ActionEvent event) {

    // Events from a validator are progress updates: id -1 is a status message, 0 the starting
    // page, and a higher id the count of pages validated. Events from anything else close the wait
    // window and cancel the run.
    if (event.getSource() instanceof Validator) {
      int maxPages = cl.getMaxPages();
      int pageCount = event.getID();
      String updateInfo = event.getActionCommand();

      if (pageCount == -1) {
        InfoPanelFactory.setValidationMessage(updateInfo);
      } else {
        String[] liveMessages = new String[3];
        String problemPagesCount = "";
        int pagesLeft = 1;
        if (pageCount == 0) {
          liveMessages[0] = updateInfo;
          liveMessages[1] = "Pages with (issues/validated/queued)";
        } else {
          // Pages still allowed under the limit; the queued figure is the smaller of that and the
          // pages left when the limit is above 1. With a limit of 10, page 4 and 9 pages left, 6
          // is shown.
          int mPages = maxPages - pageCount;
          // a page has just been validated
          StringTokenizer st = new StringTokenizer(updateInfo, SEP);
          problemPagesCount = st.nextToken();
          String currentPage = st.nextToken();
          liveMessages[0] = currentPage;
          liveMessages[1] = "Pages with (issues/validated/queued)";
          pagesLeft = maxPages > 1 && this.pagesLeft > mPages ? mPages
                  : this.pagesLeft;

        }
        InfoPanelFactory.setLiveMessages(liveMessages, problemPagesCount,
                pageCount, pagesLeft);
      }

    } else {
      synchronized (this) {
        if (pleaseWait != null) {
          pleaseWait.dispose();
          pleaseWait = null;
        }
      }
      cancel();
    }
  }

  public void addActionListener(ActionListener listener) {
    // Replaces any earlier listener; only one receives progress events.
    this.listener = listener;
  }

  public long getTotalErrors() {
    return totalErrors;
  }

  public long getTotalWarnings() {
    return totalWarnings;
  }

  public ConcurrentMap<String, List<ValidationProblem>> getlinksTested() {
    // Returns the live shared map, so changes made through it affect the running validation.
    return linksTested;
  }

}
