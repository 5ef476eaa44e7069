/*
 * Answers a browser extension's HTTP request. process fills in defaults for any missing
 * parameters, collects cookie-prefixed header values and turns a file: URL into a local path. It
 * then checks the extension versions through GeneralUtils.checkVersions. When that passes and a
 * URL is present, it saves any posted page source to a temporary file and hands everything to
 * EvriRex.browserValidation. Every call returns the same fixed 200 reply.
 */
package com.evrirex.app;

import com.evrirex.Cancellor;
import com.evrirex.EvriRex;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.HttpProcessor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ExtensionProcessor implements HttpProcessor {

  /**
   * The same reply is sent whatever the outcome: no body, no caching, and any origin is allowed to
   * read it.
   */
  private static final String HTTP_200 =
      "HTTP/1.0 200 OK\r\n" +
      "Connection: close\r\n" +
      "Access-Control-Allow-Origin: *\r\n" +
      "Pragma: no-cache\r\n" +
      "Cache-Control: no-cache\r\n" +
      "Expires: -1\r\n" +
      "Content-Type: text/html\r\n" +
      "\r\n";
  
  private static final String EXT_TYPE = "exttype";
  private static final String ADDON = "addon";
  private static final String BASIC = "basictool";
  private static final String PRO = "protool";
  private static final String V1_0_0 = "1.0.0";
  private static final String TV_COOKIE = "tvcookie";
  private static final String FILE = "file:";
  private static final String SOURCE = "source";
  private static final String REFERER = "referer";
  private static final String TMP_SUFFIX = ".html";
  private static final String TMP_PREFIX = "EvriRex";

  private EvriRex tv;

  public ExtensionProcessor(EvriRex tv) {
    this.tv = tv;
  }

  public byte[] process(Map<String, String> params, Map<String, String> headers) {
    String theUrl = params.get("url");
    if (theUrl == null) {
      theUrl = "";
    }
    String extType = params.get(EXT_TYPE);
    if (extType == null) {
      extType = "firefox";
    }
    String addon = params.get(ADDON);
    if (addon == null) {
      addon = V1_0_0;
    }
    String basic = params.get(BASIC);
    if (basic == null) {
      basic = V1_0_0;
    }
    String pro = params.get(PRO);
    if (pro == null) {
      pro = V1_0_0;
    }
    String referer = params.get(REFERER);
    GeneralUtils.LOGGER.info(theUrl + ":" + extType + ":" + addon + ":" + pro + ":" + basic + (referer == null ? "" : (":" + referer)));

    List<String> cookies = new ArrayList<String>();
    // Header names are matched case-sensitively, so only names that begin with the lower-case
    // prefix count.
    for (String header : headers.keySet()) {
      if (header.startsWith(TV_COOKIE)) {
        cookies.add(headers.get(header));
      }
    }
    if (theUrl.length() > 0) {
      theUrl = FileUtils.decodeURL(theUrl);
      if (theUrl.startsWith(FILE)) {
        theUrl = theUrl.substring(FILE.length());
        int i = 0;
        // This counts leading slashes but stops one short of the end, so at least one character
        // survives. For example, "///C:/x" stops at i = 3 and becomes "C:/x".
        while (((i < theUrl.length() - 1)) && (theUrl.charAt(i) == '/')) {
          ++i;
        }
        // If every character but the last is a slash, i equals length - 1, and the string is left
        // uncut.
        if ((i > 0) && (i != theUrl.length() - 1)) {
          theUrl = theUrl.substring(i);
        }
        // A path with no drive letter at index 1 is treated as Unix-style and gets one leading
        // slash back, so "///home/a" becomes "home/a" and then "/home/a".
        if ((theUrl.length() < 2) || (theUrl.charAt(1) != ':')) {
          theUrl = '/' + theUrl;
        }
      }
    }

    GeneralUtils.LOGGER.fine(theUrl);
    // The arguments are laid out as flag/value pairs, in the form checkVersions reads.
    String[] args = new String[8];
    args[0] = "-exttype";
    args[1] = extType;
    args[2] = "-addon";
    args[3] = addon;
    args[4] = "-basic";
    args[5] = basic;
    args[6] = "-pro";
    args[7] = pro;
    if (GeneralUtils.checkVersions(args, tv) && (theUrl.length() > 0)) {
      boolean disableLinks = false;
      String srcUrl = null;
      String source = params.get(SOURCE);
      // Posted source is written as UTF-8 to a temporary .html file, and that file's URL replaces
      // the live page. A write failure is only logged, and disableLinks is set either way.
      if (source != null) {
        PrintWriter pw = null;
        try {
          File tmpFile = File.createTempFile(TMP_PREFIX, TMP_SUFFIX);
          srcUrl = tmpFile.toURI().toURL().toString();
          pw = FileUtils.getUTF8PrintWriter(tmpFile);
          pw.print(source);
        } catch (Exception e) {
          GeneralUtils.LOGGER.log(Level.SEVERE, "Failed to save page source", e);
        } finally {
          if (pw != null) {
            pw.close();
          }
        }
        disableLinks = true;
      }
      tv.browserValidation(theUrl, cookies, srcUrl, disableLinks, referer);
    }

    return HTTP_200.getBytes();
  }

  public void stopListening(Cancellor listener, int localPort) throws IOException {
    listener.cancel();
  }

}
