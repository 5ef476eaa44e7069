/*
 * Answers HTTP requests from a browser extension that drives validation one page at a time, and
 * returns a raw HTTP/1.0 plain-text response. process reads the query parameters and headers and
 * checks versions. It then does one of three things: returns the extension options, starts a
 * validation run, or hands the submitted page source to a run already in progress. Requests and
 * the background validation thread coordinate through wait and notifyAll on the CommandLineParser
 * field, and the next URL it holds is what ends each wait. Every failed, cancelled or finished
 * path calls cancelMultiPageValidation and replaces the field with getCLP().
 */
package com.evrirex.app;

import com.evrirex.EvriRex;
import com.evrirex.Validator;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.HttpProcessor;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.logging.Level;

public class ExtensionProcessor implements HttpProcessor {

  /**
   * Prefix of a response body that means no further page follows; the cancel path appends the
   * starting page after it.
   */
  public static final String FINISHED          = "End:";
  /**
   * Each response constant is a complete header block ending with the blank line, so the body text
   * is concatenated directly after it.
   */
  private static final String RESPONSE_PREFIX  = "HTTP/1.0 ",
                              RESPONSE_SUFFIX  = " OK\r\nConnection: close\r\nAccess-Control-Allow-Origin: *\r\nPragma: no-cache\r\nCache-Control: no-cache\r\nExpires: -1\r\nContent-Type: text/plain\r\n\r\n",
                              HTTP_200         = RESPONSE_PREFIX+"200"+RESPONSE_SUFFIX,      
                              HTTP_404         = RESPONSE_PREFIX+"404"+RESPONSE_SUFFIX, 
                              HTTP_500         = RESPONSE_PREFIX+"500"+RESPONSE_SUFFIX, 
                              EXT_TYPE         = "exttype", 
                              ADDON            = "addon", 
                              TEST             = "testtool", 
                              BASIC            = "basictool", 
                              PRO              = "protool", 
                              V1_0_0           = "1.0.0", 
                              TV_COOKIE        = "tvcookie", 
                              SOURCE           = "source", 
                              REFERER          = "referer", 
                              DOM              = "dom", 
                              CONTENT_TYPE     = "contenttype", 
                              CONTENT_SCRIPT   = "contentscript", 
                              CONTENT_STYLE    = "contentstyle", 
                              CONTENT_LANG     = "contentlanguage", 
                              CONTENT_SECURITY_POLICY    = "csp", 
                              SKIP_URL_CHECK   = "suc", 
                              CANCEL           = "cancel", 
                              SEP              = ": :", 
                              USER_AGENT       = "user-agent"; 

  /**
   * This field is not final: process reassigns it after each ended run, so later requests lock and
   * read whatever getCLP() returned.
   */
  private CommandLineParser cl;
  private EvriRex tv;

  public ExtensionProcessor(EvriRex tv, CommandLineParser cl) {
    this.tv = tv;
    this.cl = cl;
  }

  @Override
  public byte[] process(Map<String, String> params, Map<String, String> headers) {
    String theUrl = params.get("url");
    theUrl = theUrl == null ? "" : theUrl;
    // A url parameter equal to the literal "url" is a probe that gets the extension options back
    // instead of starting validation.
    if (theUrl.equals("url")) {
      return (HTTP_200 + tv.getExtensionOptions()).getBytes(StandardCharsets.UTF_8);
    } 
    String extType = params.get(EXT_TYPE);
    extType = extType == null ? "firefox" : extType;
    String addon = params.get(ADDON);
    addon = addon == null ? V1_0_0 : addon;
    String basic = params.get(BASIC);
    basic = basic == null ? V1_0_0 : basic;
    String test = params.get(TEST);
    // A missing test version takes basic's value after basic has been defaulted, so it is "1.0.0"
    // only when both parameters are absent.
    test = test == null ? basic : test;
    String pro = params.get(PRO);
    pro = pro == null ? V1_0_0 : pro;
    String referer = params.get(REFERER);
    referer = referer == null ? null : FileUtils.decodeURL(referer); 
    boolean isDom = params.get(DOM) != null;
    String contentType = params.get(CONTENT_TYPE);
    boolean contentScript = params.get(CONTENT_SCRIPT) != null;
    boolean contentStyle = params.get(CONTENT_STYLE) != null;
    String contentLanguage = params.get(CONTENT_LANG);
    String contentSecurityPolicy = params.get(CONTENT_SECURITY_POLICY);
    String userAgent = headers.get(USER_AGENT);
    boolean skipUrlCheck = params.get(SKIP_URL_CHECK) != null;
    // This string is only logged. Optional fields are added only when present, so the positions
    // after the seventh field differ between requests.
    StringJoiner sj = new StringJoiner(SEP).add(theUrl).add(extType).add(addon).add(pro).add(basic).add(skipUrlCheck ? "true" : "false").add(isDom ? "true" : "false");
    if (referer != null) sj.add(referer);
    if (contentType != null) sj.add(contentType);
    sj.add(""+contentScript).add(""+contentStyle);
    if (contentLanguage != null) sj.add(contentLanguage);
    if (contentSecurityPolicy != null) sj.add(contentSecurityPolicy);
    if (userAgent != null) sj.add(userAgent);
    GeneralUtils.LOGGER.info(sj.toString());
    if (theUrl.length() > 0) {
      theUrl = FileUtils.stripSlashFromUrl(theUrl);
    } 
    List<String> cookies = new ArrayList<>();
    // Every header whose name starts with "tvcookie" contributes its value as one cookie, in the
    // map's iteration order.
    for (String header : headers.keySet()) {
      if (header.startsWith(TV_COOKIE)) {
        String cookie = headers.get(header);
        GeneralUtils.LOGGER.fine(cookie);
        cookies.add(cookie);
      }
    }
    // The versions are packed as command-line style flag/value pairs, which is the form
    // checkVersions takes.
    String[] args = new String[] { "-"+EXT_TYPE, extType, "-"+ADDON, addon, "-test", test, "-basic", basic, "-pro", pro };
    String nextUrl = "", 
           srcPath = null;
    boolean startValidation = false;
    // The whole decision runs under the parser's monitor, so concurrent extension requests are
    // serialized and the wait and notifyAll calls below pair with the validation thread.
    synchronized (cl) {
      if (theUrl.length() <= 0 || !GeneralUtils.checkVersions(args, tv)) {
        GeneralUtils.LOGGER.fine("CheckVersions false or empty URL: " + theUrl);
        cancelMultiPageValidation();
        cl = tv.getCLP();
        return HTTP_404.getBytes(StandardCharsets.UTF_8);
      }
      // A cancel returns 200 with FINISHED plus the run's starting page, or FINISHED alone when
      // none is stored.
      if (params.get(CANCEL) != null) {
        String startingPage = cl.getAddOnHttpUrl();
        nextUrl = FINISHED + (startingPage != null ? startingPage : "");
        GeneralUtils.LOGGER.fine("Cancel request received from extension");
        cancelMultiPageValidation();
        cl = tv.getCLP();
        return (HTTP_200 + nextUrl).getBytes(StandardCharsets.UTF_8);
      } 
      String source = params.get(SOURCE);
      // The submitted page source is written to a UTF-8 temporary file deleted at exit, and its
      // path stands in for the URL. A write failure cancels the run and returns 500.
      if (source != null) {
        try {
          Path tmpFile = Files.createTempFile("EvriRex", ".html");
          tmpFile.toFile().deleteOnExit();
          srcPath = tmpFile.toString();        
          try (PrintWriter pw = FileUtils.getUTF8PrintWriter(tmpFile)) {
            pw.print(source);
            pw.flush();
          }
        } catch (Exception e) {
          GeneralUtils.LOGGER.log(Level.SEVERE, "Failed to save page source", e);
          cancelMultiPageValidation();
          cl = tv.getCLP();
          return HTTP_500.getBytes(StandardCharsets.UTF_8);
        }
      } 
      // A stored add-on URL means this request is treated as the next page of the current run.
      // That run continues only if the request carries source, uses the same extension type, and
      // sends the expected next URL (compared after stripFileUrl) unless "suc" skips that
      // comparison.
      if (cl.getAddOnHttpUrl() != null) {
        if (srcPath == null || cl.getExtType() == null || !cl.getExtType().equals(extType) || !(skipUrlCheck || FileUtils.stripFileUrl(theUrl).equals(FileUtils.stripFileUrl(cl.getNextUrl())))) {
          GeneralUtils.LOGGER.fine("Cancelling because:" + (srcPath == null) +":"+ (cl.getExtType() == null) +":"+!extType.equals(cl.getExtType()) +":"+ theUrl +":"+ cl.getNextUrl());
          cancelMultiPageValidation();
          nextUrl = FINISHED;
          cl = tv.getCLP();
        } else {
          cl.setTheUrl(srcPath);
          cl.setNextUrl(nextUrl); // reset the next URL to empty
          cl.setAddOnHttpContentType(contentType);
          cl.setAddOnHttpContentStyle(contentStyle);
          cl.setAddOnHttpContentScript(contentScript);
          cl.setAddOnHttpContentLanguage(contentLanguage);
          cl.setAddOnCSP(contentSecurityPolicy);
          cl.setExtension(isDom);
          // notifyAll wakes the thread waiting for the new source, and wait then releases the
          // monitor so it can validate.
          cl.notifyAll();
          // The loop waits again while the next URL is empty. A URL that does not start with
          // FINISHED gets SEP and the pause appended, so "page2" with pause 3 becomes "page2: :3".
          do {
            try { cl.wait(); } catch (InterruptedException e) {}
            nextUrl = cl.getNextUrl();
            nextUrl = nextUrl.length() == 0 || nextUrl.startsWith(FINISHED) ? nextUrl : nextUrl + SEP + cl.getMultiPagePause(); 
          } while (nextUrl.length() == 0);
        }
      } else if (FileUtils.stripFileUrl(theUrl).equals(FileUtils.stripFileUrl(cl.getCancelledUrl()))) {
        // A request for the page that was last cancelled gets the stored next URL back and does
        // not start a new run.
        nextUrl = cl.getNextUrl();
        cl = tv.getCLP();
      } else {
        // Any other URL begins a new run; the start happens after the lock is released because
        // startValidation takes the monitor itself.
        cl = tv.getCLP();
        startValidation = true;
      }
    }
    if (startValidation) {
      // These settings are copied onto the new parser before validation starts so it sees the
      // extension's page details.
      cl.setExtType(extType);
      cl.setAddOnHttpContentType(contentType);
      cl.setAddOnHttpContentStyle(contentStyle);
      cl.setAddOnHttpContentScript(contentScript);
      cl.setAddOnHttpContentLanguage(contentLanguage);
      cl.setAddOnCSP(contentSecurityPolicy);
      cl.setExtension(isDom);
      nextUrl = startValidation(theUrl, cookies, srcPath, referer, userAgent);
    }
    return (HTTP_200 + nextUrl).getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Does nothing when the parser holds no Validator.
   */
  private void cancelMultiPageValidation() {
    Validator validator = cl.getValidator();
    if (validator != null) {
      validator.cancel();
    }
  }

  /**
   * With saved source, validation runs on a new thread while this thread waits on the parser until
   * a next URL appears. Without source, validation runs on the calling thread and the reply is
   * FINISHED.
   */
  private String startValidation(String theUrl, List<String> cookies, String srcPath, String referer, String userAgent) {
    String nextUrl = "";
    if (srcPath != null) { // validate in the background and wait for the next URL
      new Thread(() -> tv.doExtensionValidation(theUrl, cookies, srcPath, referer, userAgent)).start();
      synchronized (cl) {
        nextUrl = cl.getNextUrl();
        while (nextUrl.length() == 0) {
          try {
            cl.wait();
          } catch (InterruptedException e) {}
          nextUrl = cl.getNextUrl();
          nextUrl = nextUrl.length() == 0 || nextUrl.startsWith(FINISHED) ? nextUrl : nextUrl + SEP + cl.getMultiPagePause();
        }
      }
    } else {
      tv.doExtensionValidation(theUrl, cookies, srcPath, referer, userAgent);
      nextUrl = FINISHED;
    }
    return nextUrl;
  }

}
