/*
 * Takes screenshots of a web page in browsers that run on other machines, and formats the results
 * as HTML. Each browser label is looked up in static tables that setSnapshotProperties fills from
 * a properties file. That lookup gives a host, and takePicture sends the host a serialized
 * SnapshotFile request and saves each image in the reply under outputDir/images. When a host does
 * not answer, takePicture either restarts its virtual machine or repeats wake commands with
 * pauses, then retries. run() loops over the constructor's browser list and builds a flat list
 * that printSnapshots turns into HTML; setSnapshotProperties must run before any picture is taken,
 * because the tables are empty until then.
 */
package com.evrirex.snapshot;

import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * This class is a Thread - so call start not run !
 * 
 * It collects Snapshots of All, Windows or Linux browsers/operating systems.
 * 
 * It sends the URL to a Virtual Machine instance of Windows or Linux or Mac
 * OS/X and pickup pictures of a page in browsers on that operating system.
 * 
 * When used on the command line it will generate and save off a screen shot in
 * the images folder in a file called snapshot...xxx where xxx is the file
 * extension either png or jpg.
 * 
 */
public class Snapshot extends Thread {

  public static final int MAX_BROWSERS = 6;

  // Types of Web Browsers
  private static final String WIN = " (Windows)";
  /**
   * Suffixes appended to a base browser name to form a full label, e.g. "IE v8" + WIN gives "IE v8
   * (Windows)"; WIN and LINUX are private, so outside code reaches such labels only through the
   * composed constants below.
   */
  private static final String LINUX = " (Linux)";
  /**
   * OLD_MAC differs from MAC only by the slash; mapOldToNew rewrites any label containing OLD_MAC
   * to end in MAC.
   */
  public static final String OLD_MAC = " (OS/X)";
  public static final String MAC = " (OS X)";

  /**
   * Special values for main's -browser option: ALL takes every key in browserHosts, while the
   * other three keep only browsers whose mapped host is the Mac, a Windows host or the Linux host.
   */
  public static final String ALL = "All";
  public static final String ALL_MAC = "All_Mac";
  public static final String ALL_WIN = "All_Win";
  public static final String ALL_LIN = "All_Lin";

  /**
   * Base browser names, used alone as display labels in the parallel label lists and combined with
   * a suffix to form full labels.
   */
  public static final String IE9 = "IE v9";
  public static final String IE8 = "IE v8";
  public static final String IE7 = "IE v7";
  public static final String IE6 = "IE v6";
  public static final String IE55 = "IE v5.5";
  public static final String IE5 = "IE v5";
  public static final String IE4 = "IE v4";

  public static final String FF1 = "Firefox v1";
  public static final String FF10 = "Firefox v1.0";
  public static final String FF15 = "Firefox v1.5";
  public static final String FF2 = "Firefox v2";
  public static final String FF20 = "Firefox v2.0";
  public static final String FF3 = "Firefox v3";
  public static final String FF30 = "Firefox v3.0";
  public static final String FF35 = "Firefox v3.5";
  public static final String FF36 = "Firefox v3.6";
  public static final String FF40 = "Firefox v4.0";
  public static final String SEA = "SeaMonkey";

  public static final String MOZ1 = "Mozilla v1.7";
  public static final String NET6 = "Netscape v6.2";
  private static final String MOZ1_OLD = "Mozilla v1.7 (Netscape v7)";
  private static final String NET6_OLD = "Netscape v6.2 (Mozilla 0.9)";
  public static final String NET4 = "Netscape v4.8";
  public static final String NET3 = "Netscape v3.0";
  public static final String OP11 = "Opera v11";
  public static final String OP10 = "Opera v10";
  public static final String OP9 = "Opera v9";
  public static final String OP8 = "Opera v8";
  public static final String OP7 = "Opera v7";
  public static final String GOOGLE1 = "Google v1";
  public static final String GOOGLE = "Google Chrome";
  public static final String LYNX2 = "Lynx v2.8";
  public static final String EPIPH2 = "Epiphany/Gnome v2";
  public static final String EPIPH1 = "Epiphany v1.6";
  public static final String KONQ34 = "Konqueror v3.4";
  public static final String KONQ4 = "Konqueror v4";
  public static final String KONQ3 = "Konqueror v3";
  public static final String SAFARI = "Safari";
  public static final String SAFARI5 = "Safari v5";
  public static final String SAFARI4 = "Safari v4";
  public static final String SAFARI3 = "Safari v3";
  public static final String SAFARI30 = "Safari v3.0";
  public static final String SAFARI31 = "Safari v3.1";
  public static final String SAFARI2 = "Safari v2";
  public static final String SAFARI20 = "Safari v2.0";
  public static final String CAMINO15 = "Camino v1.5";
  public static final String CAMINO16 = "Camino v1.6";
  public static final String CAMINO = "Camino";

  /**
   * Full labels keying browserHosts and filling the screenshot lists; several, such as FF30WIN or
   * SAFARI31WIN, appear only so that mapOldToNew can recognise them and replace them with a
   * current label.
   */
  public static final String IE9WIN = IE9 + WIN;
  public static final String IE8WIN = IE8 + WIN;
  public static final String IE7WIN = IE7 + WIN;
  public static final String IE6WIN = IE6 + WIN;
  public static final String IE55WIN = IE55 + WIN;
  public static final String IE5WIN = IE5 + WIN;
  public static final String IE4WIN = IE4 + WIN;
  public static final String FF3WIN = FF3 + WIN;
  public static final String FF40WIN = FF40 + WIN;
  public static final String FF36WIN = FF36 + WIN;
  public static final String FF35WIN = FF35 + WIN;
  public static final String FF30WIN = FF30 + WIN;
  public static final String FF2WIN = FF2 + WIN;
  public static final String FF20WIN = FF20 + WIN;
  public static final String FF15WIN = FF15 + WIN;
  public static final String FF1WIN = FF1 + WIN;
  public static final String FF10WIN = FF10 + WIN;
  public static final String SEAWIN = SEA + WIN;
  public static final String MOZ1WIN = MOZ1 + WIN;
  public static final String NET6WIN = NET6 + WIN;
  public static final String NET4WIN = NET4 + WIN;
  public static final String NET3WIN = NET3 + WIN;
  public static final String OP11WIN = OP11 + WIN;
  public static final String OP10WIN = OP10 + WIN;
  public static final String OP9WIN = OP9 + WIN;
  public static final String OP8WIN = OP8 + WIN;
  public static final String OP7WIN = OP7 + WIN;
  public static final String LYNX2WIN = LYNX2 + WIN;
  public static final String SAFARI5WIN = SAFARI5 + WIN;
  public static final String SAFARI4WIN = SAFARI4 + WIN;
  public static final String SAFARI3WIN = SAFARI3 + WIN;
  public static final String SAFARI31WIN = SAFARI31 + WIN;
  public static final String GOOGLE1WIN = GOOGLE1 + WIN;
  public static final String GOOGLEWIN = GOOGLE + WIN;

  /**
   * Used by main when no -browser option is given; setSnapshotProperties maps this label to
   * xpHost.
   */
  public static final String DEFAULT = IE8WIN;

  public static final String FF3LX = FF3 + LINUX;
  public static final String FF30LX = FF30 + LINUX;
  public static final String FF35LX = FF35 + LINUX;
  public static final String FF36LX = FF36 + LINUX;
  public static final String FF40LX = FF40 + LINUX;
  public static final String FF2LX = FF2 + LINUX;
  public static final String FF20LX = FF20 + LINUX;
  public static final String FF15LX = FF15 + LINUX;
  public static final String FF1LX = FF1 + LINUX;
  public static final String FF10LX = FF10 + LINUX;
  public static final String OP11LX = OP11 + LINUX;
  public static final String OP10LX = OP10 + LINUX;
  public static final String OP9LX = OP9 + LINUX;
  public static final String SEALX = SEA + LINUX;
  public static final String MOZ1LX = MOZ1 + LINUX;
  public static final String LYNX2LX = LYNX2 + LINUX;
  public static final String EPIPH2LX = EPIPH2 + LINUX;
  public static final String EPIPH1LX = EPIPH1 + LINUX;
  public static final String KONQ4LX = KONQ4 + LINUX;
  public static final String KONQ34LX = KONQ34 + LINUX;
  public static final String KONQ3LX = KONQ3 + LINUX;
  public static final String GOOGLELX = GOOGLE + LINUX;

  public static final String SAFARI5MAC = SAFARI5 + MAC;
  public static final String SAFARI4MAC = SAFARI4 + MAC;
  public static final String SAFARI3MAC = SAFARI3 + MAC;
  public static final String SAFARI31MAC = SAFARI31 + MAC;
  public static final String SAFARI30MAC = SAFARI30 + MAC;
  public static final String SAFARI2MAC = SAFARI2 + MAC;
  public static final String SAFARI20MAC = SAFARI20 + MAC;
  public static final String LYNX2MAC = LYNX2 + MAC;
  public static final String FF3MAC = FF3 + MAC;
  public static final String FF30MAC = FF30 + MAC;
  public static final String FF35MAC = FF35 + MAC;
  public static final String FF36MAC = FF36 + MAC;
  public static final String FF40MAC = FF40 + MAC;
  public static final String FF2MAC = FF2 + MAC;
  public static final String FF20MAC = FF20 + MAC;
  public static final String FF15MAC = FF15 + MAC;
  public static final String SEAMAC = SEA + MAC;
  public static final String MOZ1MAC = MOZ1 + MAC;
  public static final String OP11MAC = OP11 + MAC;
  public static final String OP10MAC = OP10 + MAC;
  public static final String OP9MAC = OP9 + MAC;
  public static final String CAMINOMAC = CAMINO + MAC;
  public static final String GOOGLEMAC = GOOGLE + MAC;

  /**
   * takePicture exchanges SnapshotFile objects on PORT, while LISTEN_PORT is used only by
   * restartServer.
   */
  public static final int PORT = 9099;
  public static final int LISTEN_PORT = 9098;

  // Different Resolutions for snapshots
  public static final String RES_DEFAULT = "DEFAULT";
  /**
   * Resolutions are written as WIDTHxHEIGHT strings; the dimensions map gives the matching sizes.
   */
  public static final String RES_1280 = "1280x1024";
  public static final String RES_1280W = "1280x768";
  public static final String RES_1024 = "1024x768";
  public static final String RES_800 = "800x600";
  public static final String RES_640 = "640x480";
  /**
   * Marks a browser entry in the list built by run: it adds PREFIX + browser, e.g. "BIE v9
   * (Windows)", and printSnapshots spots the marker with charAt(0) and drops it with substring(1).
   */
  public static final char PREFIX = 'B';
  public static final String PNG = "png";
  public static final String JPG = "jpg";

  // properties
  private static final String VISTA_HOST = "VISTA_HOST";
  private static final String XP_HOST = "XP_HOST";
  private static final String NT_HOST = "NT_HOST";
  private static final String LINUX_HOST = "LINUX_HOST";
  private static final String MAC_HOST = "MAC_HOST";

  /**
   * Only the Mac host receives a wake command in setSnapshotProperties, so only Mac browsers take
   * the wake path in takePicture.
   */
  private static final String MAC_WOL_COMMAND = "MAC_WOL_COMMAND";

  /**
   * VM names are passed, quoted, to the restart script when a host with a VM entry refuses the
   * first connection.
   */
  private static final String VISTA_VM = "VISTA_VM";
  private static final String XP_VM = "XP_VM";
  private static final String NT_VM = "NT_VM";
  private static final String LINUX_VM = "LINUX_VM";

  /**
   * Pause lengths in milliseconds, stored as strings and parsed with Long.parseLong in
   * takePicture: the _1 value is slept after the second round of wake commands, and the _2 value
   * before the last connection attempt.
   */
  private static final String VISTA_WAKEUP_1 = "VISTA_WAKEUP_1";
  private static final String VISTA_WAKEUP_2 = "VISTA_WAKEUP_2";
  private static final String XP_WAKEUP_1 = "XP_WAKEUP_1";
  private static final String XP_WAKEUP_2 = "XP_WAKEUP_2";
  private static final String NT_WAKEUP_1 = "NT_WAKEUP_1";
  private static final String NT_WAKEUP_2 = "NT_WAKEUP_2";
  private static final String LINUX_WAKEUP_1 = "LINUX_WAKEUP_1";
  private static final String LINUX_WAKEUP_2 = "LINUX_WAKEUP_2";
  private static final String MAC_WAKEUP_1 = "MAC_WAKEUP_1";
  private static final String MAC_WAKEUP_2 = "MAC_WAKEUP_2";

  /**
   * Prefix for entries in the list printSnapshots returns, e.g. "No snapshot for IE v9 (Windows)".
   */
  private static final String NO_SNAPSHOT = "No snapshot for ";

  /**
   * run adds MAINT_MESSAGE after a browser's PREFIX entry when takePicture returns null;
   * printSnapshots matches it and the two package-private messages below by exact equality and
   * handles all three the same way.
   */
  private static final String MAINT_MESSAGE = "This browser is currently out of service. Please try again later.";
  static final String NO_SERVICE = "The online service could not be reached at this time. Please try again later.";
  static final String NO_SOURCE = "Could not read the page source for snapshot";

  /**
   * Closes the open div and starts a centered paragraph with an img tag; printSnapshots appends
   * the image path and then the closing tags that reopen a div of class main.
   */
  private static final String REPORT_PREFIX = "</div><p class=\"centered\"><img alt=\"screen shot\" src=\"";

  /**
   * 500 * 1024 = 512000 bytes; a local file: page larger than this is not sent, and takePicture
   * returns null.
   */
  private static final long MAX_FILE_SIZE = 500 * 1024;

  /**
   * Base folder for main's default output directory and properties file, for the restart script,
   * and for the extra copy of Mac images.
   */
  private static final String VALIDATOR_LIVE_FOLDER = "/home/user/workspace/ValidatorLive/";

  /**
   * The trailing space lets takePicture append the quoted VM name as the script's argument.
   */
  private static final String RESTART_VM = VALIDATOR_LIVE_FOLDER + "RestartVM.sh ";

  private static final long VM_RESTART_PAUSE = 30000L; // 30 seconds

  /**
   * Filled by run() and handed out as-is by getSnapshots, so a caller should read it only after
   * the thread has finished (for example after join).
   */
  private List<String> fileNames = new ArrayList<String>();

  /**
   * Read only by run(); main passes null and calls takePicture directly, so start() must not be
   * called on those instances.
   */
  private List<String> browsersToUse;

  private String theUrl;

  private String outputDir;

  /**
   * When true, each image is also written under the web root, and its returned name gets a leading
   * '/'.
   */
  private boolean returning;

  /**
   * When false, the temp file is still created and its name returned, but no bytes are written to
   * it.
   */
  private boolean savePicture;

  /**
   * Copied into each request; main passes its -delay value, which defaults to 3.
   */
  private long waitTime;

  private String resolution;

  /**
   * Holds the connection of the latest takePicture call; closeConnection closes it, and so can be
   * called from another thread while a picture is in progress.
   */
  private Socket socket;

  // Server hosts for each browser string
  static Map<String, String> browserHosts = new HashMap<String, String>();
  /**
   * These maps are keyed by host name, not by browser label, so two property keys that resolve to
   * the same host share one entry, and the later put wins.
   */
  private static Map<String, String> vms = new HashMap<String, String>();
  private static Map<String, String> wolCommands = new HashMap<String, String>();
  private static Map<String, String> wakeupTime1 = new HashMap<String, String>();
  private static Map<String, String> wakeupTime2 = new HashMap<String, String>();

  /**
   * Host names read by setSnapshotProperties and null until it runs; main's All_* filters compare
   * browserHosts values against them with equals.
   */
  private static String macHost;
  private static String linuxHost;
  private static String ntHost;
  private static String xpHost;
  private static String vistaHost;

  // Lists of browsers to show

  public static List<String> windowsScreenShots = new ArrayList<String>();
  /**
   * Each list is parallel to its label list: index i of a label list holds the base name for the
   * full label at index i of the screenshot list, e.g. windowsScreenShots starts with "IE v9
   * (Windows)" and windowsScreenShotLabels with "IE v9". An entry must be added to both lists at
   * the same position, and the "old" lists hold older browsers.
   */
  public static List<String> windowsScreenShotLabels = new ArrayList<String>();
  public static List<String> oldWindows = new ArrayList<String>();
  public static List<String> oldWindowsLabels = new ArrayList<String>();
  public static List<String> linuxScreenShots = new ArrayList<String>();
  public static List<String> linuxScreenShotLabels = new ArrayList<String>();
  public static List<String> oldLinux = new ArrayList<String>();
  public static List<String> oldLinuxLabels = new ArrayList<String>();
  public static List<String> macScreenShots = new ArrayList<String>();
  public static List<String> macScreenShotLabels = new ArrayList<String>();
  public static List<String> oldMac = new ArrayList<String>();
  public static List<String> oldMacLabels = new ArrayList<String>();


  /**
   * The values testResolution accepts; RES_1280W has a size in dimensions but is not in this list,
   * so testResolution rejects it.
   */
  public static List<String> resolutions = new ArrayList<String>();
  public static Map<String, Dimension> dimensions = new HashMap<String, Dimension>();

  static {
    // The order of the adds sets the order in which callers see the browsers and their labels.
    windowsScreenShots.add(IE9WIN);
    windowsScreenShotLabels.add(IE9);
    windowsScreenShots.add(FF40WIN);
    windowsScreenShotLabels.add(FF40);
    windowsScreenShots.add(OP11WIN);
    windowsScreenShotLabels.add(OP11);
    windowsScreenShots.add(SAFARI5WIN);
    windowsScreenShotLabels.add(SAFARI5);
    windowsScreenShots.add(IE8WIN);
    windowsScreenShotLabels.add(IE8);
    windowsScreenShots.add(FF36WIN);
    windowsScreenShotLabels.add(FF36);
    windowsScreenShots.add(GOOGLEWIN);
    windowsScreenShotLabels.add(GOOGLE);
    windowsScreenShots.add(LYNX2WIN);
    windowsScreenShotLabels.add(LYNX2);
    windowsScreenShots.add(IE7WIN);
    windowsScreenShotLabels.add(IE7);
    windowsScreenShots.add(FF35WIN);
    windowsScreenShotLabels.add(FF35);
    windowsScreenShots.add(FF3WIN);
    windowsScreenShotLabels.add(FF3);
    windowsScreenShots.add(SEAWIN);
    windowsScreenShotLabels.add(SEA);

    oldWindows.add(IE6WIN);
    oldWindowsLabels.add(IE6);
    oldWindows.add(FF2WIN);
    oldWindowsLabels.add(FF2);
    oldWindows.add(OP10WIN);
    oldWindowsLabels.add(OP10);
    oldWindows.add(MOZ1WIN);
    oldWindowsLabels.add(MOZ1);
    oldWindows.add(IE55WIN);
    oldWindowsLabels.add(IE55);
    oldWindows.add(FF15WIN);
    oldWindowsLabels.add(FF15);
    oldWindows.add(OP9WIN);
    oldWindowsLabels.add(OP9);
    oldWindows.add(NET6WIN);
    oldWindowsLabels.add(NET6);
    oldWindows.add(IE5WIN);
    oldWindowsLabels.add(IE5);
    oldWindows.add(FF1WIN);
    oldWindowsLabels.add(FF1);
    oldWindows.add(OP8WIN);
    oldWindowsLabels.add(OP8);
    oldWindows.add(NET4WIN);
    oldWindowsLabels.add(NET4);

    linuxScreenShots.add(FF40LX);
    linuxScreenShotLabels.add(FF40);
    linuxScreenShots.add(KONQ4LX);
    linuxScreenShotLabels.add(KONQ4);
    linuxScreenShots.add(OP11LX);
    linuxScreenShotLabels.add(OP11);
    linuxScreenShots.add(FF36LX);
    linuxScreenShotLabels.add(FF36);
    linuxScreenShots.add(GOOGLELX);
    linuxScreenShotLabels.add(GOOGLE);
    linuxScreenShots.add(EPIPH2LX);
    linuxScreenShotLabels.add(EPIPH2);
    linuxScreenShots.add(FF35LX);
    linuxScreenShotLabels.add(FF35);
    linuxScreenShots.add(LYNX2LX);
    linuxScreenShotLabels.add(LYNX2);
    linuxScreenShots.add(SEALX);
    linuxScreenShotLabels.add(SEA);

    oldLinux.add(FF3LX);
    oldLinuxLabels.add(FF3);
    oldLinux.add(FF2LX);
    oldLinuxLabels.add(FF2);
    oldLinux.add(FF15LX);
    oldLinuxLabels.add(FF15);
    oldLinux.add(FF1LX);
    oldLinuxLabels.add(FF1);
    oldLinux.add(MOZ1LX);
    oldLinuxLabels.add(MOZ1);

    macScreenShots.add(FF40MAC);
    macScreenShotLabels.add(FF40);
    macScreenShots.add(SAFARI5MAC);
    macScreenShotLabels.add(SAFARI5);
    macScreenShots.add(OP11MAC);
    macScreenShotLabels.add(OP11);
    macScreenShots.add(FF36MAC);
    macScreenShotLabels.add(FF36);
    macScreenShots.add(GOOGLEMAC);
    macScreenShotLabels.add(GOOGLE);
    macScreenShots.add(CAMINOMAC);
    macScreenShotLabels.add(CAMINO);
    macScreenShots.add(FF35MAC);
    macScreenShotLabels.add(FF35);
    macScreenShots.add(SEAMAC);
    macScreenShotLabels.add(SEA);

    oldMac.add(FF3MAC);
    oldMacLabels.add(FF3);
    oldMac.add(FF2MAC);
    oldMacLabels.add(FF2);
    oldMac.add(FF15MAC);
    oldMacLabels.add(FF15);

    // Order here is the order callers get when they list the resolutions.
    resolutions.add(RES_1280);
    resolutions.add(RES_1024);
    resolutions.add(RES_800);
    resolutions.add(RES_640);

    // All five resolution strings get a size here, including RES_1280W.
    dimensions.put(RES_1280, new Dimension(1280, 1024));
    dimensions.put(RES_1280W, new Dimension(1280, 768));
    dimensions.put(RES_1024, new Dimension(1024, 768));
    dimensions.put(RES_800, new Dimension(800, 600));
    dimensions.put(RES_640, new Dimension(640, 480));
  }

  /**
   * Command line entry point: it parses options, loads the properties, then takes pictures one at
   * a time on the calling thread with returning false, so images are saved only under
   * outputDir/images. Unknown arguments are ignored, and a non-numeric -delay value throws
   * NumberFormatException from Integer.parseInt.
   */
  public static void main(String[] args) {
    // Setup all the default values
    GeneralUtils.setupLogging(args);
    String browser = DEFAULT;
    String theUrl = "http://www.sample-site.example";
    String outputDir = VALIDATOR_LIVE_FOLDER;
    String resolution = RES_1024;
    String propsFile = VALIDATOR_LIVE_FOLDER + "snapshot.props";
    int delay = 3;
    boolean savePicture = true;
    // grab values from the command line
    if (args.length > 0) {
      // An option that needs a value consumes the next argument through ++i only if one exists,
      // e.g. "-url X -dontsave" sets theUrl to X, jumps i to 2 and then clears savePicture; a
      // trailing "-url" is skipped.
      for (int i = 0; i < args.length; i++) {
        if (args[i].equals("-url") && (i + 1 < args.length)) {
          theUrl = args[++i];
        } else if (args[i].equals("-dir") && (i + 1 < args.length)) {
          outputDir = args[++i];
        } else if (args[i].equals("-browser") && (i + 1 < args.length)) {
          browser = args[++i];
        } else if (args[i].equals("-resolution") && (i + 1 < args.length)) {
          resolution = args[++i];
        } else if (args[i].equals("-dontsave")) {
          savePicture = false;
        } else if (args[i].equals("-props") && (i + 1 < args.length)) {
          propsFile = args[++i];
        } else if (args[i].equals("-delay") && (i + 1 < args.length)) {
          delay = Integer.parseInt(args[++i]);
        }
      }
    }
    // Must run before the loops, because the browser keys and the host fields used by the filters
    // are filled here.
    setSnapshotProperties(propsFile);
    // loop throught the resolutions that we are interested in
    List<String> resolutions = new ArrayList<String>();
    // ALL expands to a fixed list of the resolution strings; any other value is used alone, even
    // if testResolution would reject it.
    if (ALL.equals(resolution)) {
      resolutions.add(RES_1024);
      resolutions.add(RES_800);
      resolutions.add(RES_640);
      resolutions.add(RES_1280);
      resolutions.add(RES_1280W);
      resolutions.add(RES_1024);
    } else {
      resolutions.add(resolution);
    }
    for (String res : resolutions) {
      System.out.println(res);
      // browserHosts is a HashMap, so with ALL or an All_* value the browsers are visited in no
      // set order; each gets its own Snapshot so no state leaks between pictures.
      if (browser.equals(ALL)) {
        for (String browserName : browserHosts.keySet()) {
          System.out.println(browserName);
          Snapshot ss = new Snapshot(null, theUrl, outputDir, false, savePicture, delay, res);
          ss.takePicture(browserName);
        }
      } else if (browser.equals(ALL_MAC)) {
        for (String browserName : browserHosts.keySet()) {
          if (macHost.equals(browserHosts.get(browserName))) {
            System.out.println(browserName);
            Snapshot ss = new Snapshot(null, theUrl, outputDir, false, savePicture, delay, res);
            ss.takePicture(browserName);
          }
        }
      } else if (browser.equals(ALL_WIN)) {
        for (String browserName : browserHosts.keySet()) {
          // A browser counts as Windows when its host equals any of the three Windows host names.
          if (ntHost.equals(browserHosts.get(browserName)) || xpHost.equals(browserHosts.get(browserName)) || vistaHost.equals(browserHosts.get(browserName))) {
            System.out.println(browserName);
            Snapshot ss = new Snapshot(null, theUrl, outputDir, false, savePicture, delay, res);
            ss.takePicture(browserName);
          }
        }
      } else if (browser.equals(ALL_LIN)) {
        for (String browserName : browserHosts.keySet()) {
          if (linuxHost.equals(browserHosts.get(browserName))) {
            System.out.println(browserName);
            Snapshot ss = new Snapshot(null, theUrl, outputDir, false, savePicture, delay, res);
            ss.takePicture(browserName);
          }
        }
      } else {
        // A single label must match a browserHosts key exactly, otherwise takePicture logs it as
        // missing and returns null.
        System.out.println(browser);
        Snapshot ss = new Snapshot(null, theUrl, outputDir, false, savePicture, delay, res);
        ss.takePicture(browser);
      }

    }

    // Exits explicitly once all pictures are taken.
    System.exit(0);
  }

  /**
   * Only stores the settings; no connection is made until takePicture runs.
   */
  public Snapshot(List<String> browsersToUse, String theUrl, String outputDir, boolean returning, boolean savePicture, long waitTime, String resolution) {
    this.browsersToUse = browsersToUse;
    this.theUrl = theUrl;
    this.outputDir = outputDir;
    this.returning = returning;
    this.savePicture = savePicture;
    this.waitTime = waitTime;
    this.resolution = resolution;
  }

  /**
   * For each browser, adds PREFIX + browser, then the image names or MAINT_MESSAGE. E.g. a first
   * browser with one image and a failing second give ["BIE v9 (Windows)", "images/snapshot…",
   * "BFirefox v4.0 (Windows)", MAINT_MESSAGE], which is the layout printSnapshots expects.
   */
  @Override
  public void run() {
    for (String browser : browsersToUse) {
      List<String> newNames = takePicture(browser);
      fileNames.add(PREFIX + browser);
      if (newNames != null) {
        fileNames.addAll(newNames);
      } else {
        fileNames.add(MAINT_MESSAGE);
      }
    }
  }

  /**
   * Builds a request, finds the host for the browser, wakes or restarts it if needed, exchanges
   * one SnapshotFile each way and saves the returned images. It returns the saved names, which may
   * be an empty list if every image was empty, or null on any failure, which run() turns into
   * MAINT_MESSAGE.
   */
  @SuppressWarnings("resource")
  private List<String> takePicture(String browser) {
    BufferedOutputStream bos = null;
    BufferedOutputStream bos2 = null;
    // This local list shadows the field; run() merges it into the field.
    List<String> fileNames = new ArrayList<String>();
    SnapshotFile ssf = new SnapshotFile();
    ssf.theUrl = theUrl;
    ssf.theBrowser = browser;
    ssf.waitTime = waitTime;
    ssf.resolution = resolution;
    // For file: URLs the page bytes are read here and sent in ssf.theFile along with the URL.
    if (theUrl.toLowerCase(Locale.ENGLISH).startsWith("file:")) {
      ByteArrayOutputStream baos = null;
      BufferedInputStream bis = null;
      try {
        int index = theUrl.toLowerCase(Locale.ENGLISH).indexOf("c:");
        if (index == -1) {
          index = 7;
        }
        File f = new File(URLDecoder.decode(theUrl.substring(index), FileUtils.UTF8));
        // A missing file has length 0 and passes this check; the FileInputStream below then
        // throws, and the catch returns null.
        if (f.length() > MAX_FILE_SIZE) {
          return null;
        }
        bis = new BufferedInputStream(new FileInputStream(f));
        baos = new ByteArrayOutputStream();
        int i = -1;
        while ((i = bis.read()) != -1) {
          baos.write(i);
        }
        ssf.theFile = baos.toByteArray();
      } catch (Exception e) {
        GeneralUtils.LOGGER.log(Level.SEVERE, "Error reading Snapshot sent by Server", e);
        return null;
      } finally {
        // Errors while closing are ignored, and the copy already made stays in ssf.theFile.
        try {
          if (bis != null) {
            bis.close();
          }
          if (baos != null) {
            baos.close();
          }
        } catch (IOException e) {
        }
        bis = null;
        baos = null;
      }
    }
    // Also fails for every browser if setSnapshotProperties has not run, since the table is then
    // empty.
    if (!browserHosts.containsKey(browser)) {
      GeneralUtils.LOGGER.severe("Missing browser in table: " + browser);
      return null;
    }
    // get the host name and any wakeup or restart command
    String host = browserHosts.get(browser);
    // wolCommands only has an entry for macHost, and vms has entries for the other four hosts, so
    // a browser normally takes either the wake path or the VM path.
    String command = wolCommands.get(host);
    boolean wakeUp = (command != null && command.length() > 0);
    String vm = vms.get(host);
    boolean virtualMachine = (vm != null && vm.length() > 0);

    try {
      // if the machine may be sleeping then try to wake it up twice
      if (wakeUp) {
        // Two wake commands are sent before the first connection; if either one throws, the
        // picture is abandoned.
        if (!runWOL(command)) {
          return null;
        }
        if (!runWOL(command)) {
          return null;
        }
      }
      // see if we can connect to the Snapshot server
      try {
        // The first connection attempt; any exception leads into the recovery branches below.
        socket = new Socket(host, PORT);
      } catch (Exception e) {
        // VM recovery: it runs the restart script with the quoted VM name, e.g. RESTART_VM +
        // "\"WinXPVM\"", waits VM_RESTART_PAUSE (30 s), and tries exactly once more.
        if (virtualMachine) {
          try { // restart the virtual machine
            WindowsShell.runCommand(RESTART_VM + '"' + vm + '"', true, true, false);
          } catch (Exception e1) {
            GeneralUtils.LOGGER.log(Level.SEVERE, "Failed running VM restart", e1);
            return null;
          }
          try { // pause whilst we wait for it to come back up
            Thread.sleep(VM_RESTART_PAUSE);
          } catch (Exception e1) {
            GeneralUtils.LOGGER.log(Level.SEVERE, "Failed whilst waiting for VM restart", e);
          }
          // try again
          try {
            socket = new Socket(host, PORT);
          } catch (Exception e1) { // we give up
            return null;
          }
        } else if (wakeUp) {
          // Wake recovery: two more wake commands, a pause of wakeupTime1 (default 2000 ms for the
          // Mac), two more commands, then a connection; if that fails it waits wakeupTime2
          // (default 1000 ms) and makes one final attempt.
          if (!runWOL(command)) {
            return null;
          }
          if (!runWOL(command)) {
            return null;
          }
          try {
            Thread.sleep(Long.parseLong(wakeupTime1.get(host)));
          } catch (Exception e1) {
            GeneralUtils.LOGGER.log(Level.SEVERE, "Failed whilst waiting for dehibernate", e);
          }
          // OK the machine should have woken up - again use two WOL's
          if (!runWOL(command)) {
            return null;
          }
          if (!runWOL(command)) {
            return null;
          }
          try {
            socket = new Socket(host, PORT);
          } catch (Exception e1) {
            // wait before making our final connection
            try {
              // Only InterruptedException is caught here, so a bad or missing wakeupTime2 value
              // makes parseLong throw to the outer catch, which returns null.
              Thread.sleep(Long.parseLong(wakeupTime2.get(host)));
            } catch (InterruptedException e2) {
            }
            try {
              socket = new Socket(host, PORT);
            } catch (Exception e2) {
              return null;
            }
          }
        } else {
          // A host with neither a VM nor a wake command gets no retry.
          GeneralUtils.LOGGER.log(Level.SEVERE, "Failed whilst waiting for socket", e);
          return null;
        }
      }
      // The request is written and flushed before the ObjectInputStream is built, because that
      // constructor blocks until it reads the peer's stream header; building it first could leave
      // both ends waiting.
      OutputStream os = socket.getOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(os));
      oos.writeObject(ssf);
      oos.flush();
      ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
      // The reply reuses ssf: snapshots and snapshotTypes are parallel lists, and the type at
      // index i becomes the temp file suffix of image i.
      ssf = (SnapshotFile) ois.readObject();
      for (int i = 0; i < ssf.snapshots.size(); i++) {
        byte[] image = ssf.snapshots.get(i);
        // Null or empty images are skipped without adding a name.
        if (image != null && image.length > 0) {
          // createTempFile gives a unique "snapshot…" name in outputDir/images; if that folder
          // does not exist it throws IOException, and the outer catch returns null.
          File saveFile = File.createTempFile("snapshot", ssf.snapshotTypes.get(i), new File(outputDir, "images"));
          String fileName = "images/" + saveFile.getName();
          bos = new BufferedOutputStream(new FileOutputStream(saveFile));
          if (savePicture) {
            bos.write(image);
          }
          // The web-root copy uses the relative "images/…" path; the leading '/' added afterwards
          // makes printSnapshots leave the name unchanged. Mac images get a third copy under
          // VALIDATOR_LIVE_FOLDER.
          if (returning) {
            bos2 = new BufferedOutputStream(new FileOutputStream(FileUtils.getWebRoot() + fileName));
            fileName = '/' + fileName;
            bos2.write(image);
            if (host.equals(macHost)) {
              BufferedOutputStream bos3 = new BufferedOutputStream(new FileOutputStream(VALIDATOR_LIVE_FOLDER + fileName));
              bos3.write(image);
              bos3.close();
            }
          }
          fileNames.add(fileName);
          image = null;
          // close the files of this image before the next one is opened
          bos.close();
          bos = null;
          if (bos2 != null) {
            bos2.close();
            bos2 = null;
          }
        }
      }
    } catch (Exception e) {
      // Any failure during the exchange returns null; only a SocketException whose message is
      // exactly "socket closed" also triggers a server restart request.
      GeneralUtils.LOGGER.log(Level.SEVERE, "Failed whilst communicating with SnapshotServer", e);
      if (e instanceof SocketException && e.getMessage() != null && e.getMessage().equals("socket closed")) {
        restartServer(host);
      }
      return null;
    } finally {
      // Closes streams left open when an exception stops the image loop midway, then the socket,
      // which also closes the object streams built on it.
      ssf = null;
      try {
        if (bos != null) {
          bos.flush();
          bos.close();
        }
        if (bos2 != null) {
          bos2.flush();
          bos2.close();
        }
        if (socket != null) {
          socket.close();
        }
      } catch (IOException e) {
        GeneralUtils.LOGGER.log(Level.SEVERE, "Failed whilst closing streams", e);
      }
    }
    return fileNames;
  }

  /**
   * Asks the host's server to restart: it connects to LISTEN_PORT, sends the single byte 1 and
   * blocks on read() until the server replies with a byte or closes the connection. Failures are
   * only logged.
   */
  private void restartServer(String host) {
    try (Socket socket = new Socket(host, LISTEN_PORT)) { // ask the server to restart via its listen port
      OutputStream os = socket.getOutputStream();
      InputStream is = socket.getInputStream();
      os.write(1);
      os.flush();
      is.read();
      socket.close();
      GeneralUtils.LOGGER.log(Level.SEVERE, "Restarted Snapshot server");
    } catch (Exception e) {
      GeneralUtils.LOGGER.log(Level.SEVERE, "Failed whilst restarting Snapshot server", e);
    }
  }

  /**
   * Returns false only when WindowsShell.runCommand throws; the command's own exit result is not
   * checked here.
   */
  private boolean runWOL(String command) {
    try {
      WindowsShell.runCommand(command, false, true, false);
      return true;
    } catch (Exception e1) {
      GeneralUtils.LOGGER.log(Level.SEVERE, "Failed running WOL", e1);
      return false;
    }
  }

  /**
   * E.g. "1024x768" gives true, while "1280x768" and ALL give false.
   */
  public static boolean testResolution(String resolution) {
    return resolutions.contains(resolution);
  }

  /**
   * This method reads all the Snapshots out of a String array and produces them
   * on an HTML page
   * 
   * @param snapshots the array of Snapshots filenames
   * @param output the StringBuilder for holding the HTML
   * @param folder the folder prefix to be added to the names to form the
   *          relative URL
   * @param upLink a String containing a link back to the top of the page
   * @return a List of Strings of any problems reported
   */
  public static List<String> printSnapshots(String[] snapshots, StringBuilder output, String folder, String upLink) {
    // Each PREFIX entry starts a section; upLink is written before every section heading except
    // the first, and once more after the loop. A failure message is reported under the name of the
    // entry just before it, so a message must directly follow its PREFIX entry as run() produces,
    // never sit at index 0, and no entry may be empty because charAt(0) is read.
    boolean first = true;
    List<String> failedList = new ArrayList<String>();
    // A null or empty array appends nothing, not even the anchor, and returns an empty list.
    if (snapshots != null && snapshots.length > 0) {
      output.append("<a id=\"screenshots\" name=\"screenshots\"></a>");
      for (int i = 0; i < snapshots.length; i++) {
        String snapshot = snapshots[i];
        if (snapshot.charAt(0) == PREFIX) {
          if (!first) {
            output.append(upLink);
          }
          output.append("<h2>" + snapshot.substring(1) + " screenshots</h2>\n");
          first = false;
        } else if (snapshots[i].equals(Snapshot.MAINT_MESSAGE)) {
          failedList.add(NO_SNAPSHOT + snapshots[i - 1].substring(1));
          output.append("<p>" + snapshots[i] + "</p>\n");
        } else if (snapshots[i].equals(Snapshot.NO_SERVICE)) {
          failedList.add(NO_SNAPSHOT + snapshots[i - 1].substring(1));
          output.append("<p>" + snapshots[i] + "</p>\n");
        } else if (snapshots[i].equals(Snapshot.NO_SOURCE)) {
          failedList.add(NO_SNAPSHOT + snapshots[i - 1].substring(1));
          output.append("<p>" + snapshots[i] + "</p>\n");
        } else {
          // Relative names get the folder prefix, e.g. folder "results" and "images/s.png" give
          // "results/images/s.png"; names starting with '/' (returning mode) and a null folder
          // leave the name unchanged.
          if (folder != null && snapshot.charAt(0) != '/') {
            snapshot = folder + '/' + snapshot;
          }
          output.append(Snapshot.REPORT_PREFIX).append(snapshot).append("\" /></p><div class=\"main\">\n");
        }
      }
      output.append(upLink);
    }
    return failedList;
  }

  /**
   * Get a list of the snapshot filenames created
   * 
   * @return a List of Strings with the Screenshots filenames (not the full
   *         paths)
   */
  public List<String> getSnapshots() {
    // Returns the live field list, not a copy, so it changes while run() is still working.
    return fileNames;
  }

  /**
   * This method maps an old version of browser string to a new one.
   * 
   * @param browser the original browser string
   * @return the new browser string (possible the same as the first if there
   *         isn't a new equivalent)
   */
  public static String mapOldToNew(String browser) {
    // First it changes an OS/X suffix to OS X, e.g. "Safari v3 (OS/X)" becomes SAFARI3MAC and then
    // SAFARI5MAC. Mac and Linux labels are matched exactly, except Camino and MOZ1_OLD, which are
    // matched by prefix. Anything else has any suffix starting " (Win" replaced by WIN before the
    // Windows checks; a label with no match comes back with only its suffix normalised.
    int index = browser.indexOf(OLD_MAC);
    if (index != -1) {
      browser = browser.substring(0, index) + MAC;
    }
    if (MOZ1MAC.equals(browser)) {
      browser = FF2MAC;
    } else if (FF30MAC.equals(browser)) {
      browser = FF3MAC;
    } else if (FF20MAC.equals(browser)) {
      browser = FF2MAC;
    } else if (browser.startsWith(CAMINO15) || browser.startsWith(CAMINO16)) {
      browser = CAMINOMAC;
    } else if (SAFARI4MAC.equals(browser)) {
      browser = SAFARI5MAC;
    } else if (SAFARI31MAC.equals(browser)) {
      browser = SAFARI5MAC;
    } else if (SAFARI30MAC.equals(browser)) {
      browser = SAFARI5MAC;
    } else if (SAFARI3MAC.equals(browser)) {
      browser = SAFARI5MAC;
    } else if (SAFARI2MAC.equals(browser)) {
      browser = SAFARI5MAC;
    } else if (SAFARI20MAC.equals(browser)) {
      browser = SAFARI5MAC;
    } else if (OP9MAC.equals(browser)) {
      browser = OP11MAC;
    } else if (OP10MAC.equals(browser)) {
      browser = OP11MAC;
    } else if (FF30LX.equals(browser)) {
      browser = FF3LX;
    } else if (FF20LX.equals(browser)) {
      browser = FF2LX;
    } else if (FF10LX.equals(browser)) {
      browser = FF1LX;
    } else if (EPIPH1LX.equals(browser)) {
      browser = EPIPH2LX;
    } else if (KONQ34LX.equals(browser)) {
      browser = KONQ4LX;
    } else if (KONQ3LX.equals(browser)) {
      browser = KONQ4LX;
    } else if (OP9LX.equals(browser)) {
      browser = OP11LX;
    } else if (OP10LX.equals(browser)) {
      browser = OP11LX;
    } else if (browser.startsWith(MOZ1_OLD) && browser.indexOf(" (Win") == -1) { // Linux only - Mozilla v1.7 (Netscape v7)
      browser = MOZ1LX;
    } else {
      // E.g. "Opera v9 (Windows XP)" becomes "Opera v9 (Windows)" here and then matches no rule,
      // so it is returned like that.
      index = browser.indexOf(" (Win");
      if (index != -1) {
        browser = browser.substring(0, index) + WIN;
      }
      if (NET3WIN.equals(browser)) {
        browser = NET4WIN;
      } else if (browser.startsWith(NET6_OLD)) {
        browser = NET6WIN;
      } else if (browser.startsWith(MOZ1_OLD)) {
        browser = MOZ1WIN;
      } else if (FF30WIN.equals(browser)) {
        browser = FF3WIN;
      } else if (FF20WIN.equals(browser)) {
        browser = FF2WIN;
      } else if (FF10WIN.equals(browser)) {
        browser = FF1WIN;
      } else if (SAFARI4WIN.equals(browser)) {
        browser = SAFARI5WIN;
      } else if (SAFARI31WIN.equals(browser)) {
        browser = SAFARI5WIN;
      } else if (SAFARI3WIN.equals(browser)) {
        browser = SAFARI5WIN;
      } else if (GOOGLE1WIN.equals(browser)) {
        browser = GOOGLEWIN;
      }
    }
    return browser;
  }

  /**
   * Close the connection to the snapshot server
   */
  public void closeConnection() {
    // An IOException while closing is ignored; the field is not cleared.
    try {
      if (socket != null) {
        socket.close();
      }
    } catch (IOException e) {
    }
  }

/**
 * A missing or unreadable file only prints a stack trace, and every value then takes its default.
 * Each call overwrites the host fields and re-puts all map entries, but entries under host names
 * from an earlier call stay in the maps.
 */
public static void setSnapshotProperties(String propsFile) {
	Properties props = new Properties();
	try (FileInputStream fis = new FileInputStream(propsFile)) {
		props.load(fis);
	} catch (IOException e) {
		e.printStackTrace();
	}
  vistaHost = props.getProperty(VISTA_HOST, "vistaVM");
  xpHost = props.getProperty(XP_HOST, "winXPVM");
  ntHost = props.getProperty(NT_HOST, "win2kVM");
  linuxHost = props.getProperty(LINUX_HOST, "linuxVM");
  macHost = props.getProperty(MAC_HOST, "macmini");
    // Map each browser to the host that provides it
	browserHosts.put(IE9WIN, vistaHost);
	browserHosts.put(FF40WIN, vistaHost);
	browserHosts.put(IE8WIN, xpHost);
	browserHosts.put(IE7WIN, xpHost);
	browserHosts.put(IE6WIN, xpHost);
	browserHosts.put(IE55WIN, xpHost);
	browserHosts.put(IE5WIN, xpHost);
	browserHosts.put(IE4WIN, xpHost);
	browserHosts.put(NET6WIN, xpHost);
	browserHosts.put(FF36WIN, xpHost);
	browserHosts.put(FF35WIN, xpHost);
	browserHosts.put(FF3WIN, xpHost);
	browserHosts.put(FF2WIN, xpHost);
	browserHosts.put(FF15WIN, xpHost);
	browserHosts.put(FF1WIN, xpHost);
	browserHosts.put(OP11WIN, xpHost);
	browserHosts.put(OP10WIN, xpHost);
	browserHosts.put(OP9WIN, xpHost);
	browserHosts.put(OP8WIN, xpHost);
	browserHosts.put(OP7WIN, xpHost);
	browserHosts.put(LYNX2WIN, xpHost);
	browserHosts.put(SEAWIN, xpHost);
	browserHosts.put(MOZ1WIN, xpHost);
	browserHosts.put(NET4WIN, xpHost);
	browserHosts.put(SAFARI5WIN, xpHost);
	browserHosts.put(GOOGLEWIN, xpHost);
	browserHosts.put(FF40LX, linuxHost);
	browserHosts.put(FF36LX, linuxHost);
	browserHosts.put(FF35LX, linuxHost);
	browserHosts.put(FF3LX, linuxHost);
	browserHosts.put(OP11LX, linuxHost);
	browserHosts.put(SEALX, linuxHost);
	browserHosts.put(MOZ1LX, linuxHost);
	browserHosts.put(FF1LX, linuxHost);
	browserHosts.put(FF15LX, linuxHost);
	browserHosts.put(FF2LX, linuxHost);
	browserHosts.put(EPIPH2LX, linuxHost);
	browserHosts.put(LYNX2LX, linuxHost);
	browserHosts.put(KONQ4LX, linuxHost);
	browserHosts.put(GOOGLELX, linuxHost);
	browserHosts.put(SAFARI5MAC, macHost);
	browserHosts.put(FF40MAC, macHost);
	browserHosts.put(FF36MAC, macHost);
	browserHosts.put(FF35MAC, macHost);
	browserHosts.put(FF3MAC, macHost);
	browserHosts.put(FF2MAC, macHost);
	browserHosts.put(FF15MAC, macHost);
	browserHosts.put(SEAMAC, macHost);
	browserHosts.put(OP11MAC, macHost);
	browserHosts.put(CAMINOMAC, macHost);
    
	browserHosts.put(GOOGLEMAC, macHost);
 
	// The Mac is the only host with a wake command, so it is the only one that reaches the wake
	// path in takePicture.
	wolCommands.put(macHost, props.getProperty(MAC_WOL_COMMAND, "/usr/bin/wakeonlan 00:11:22:33:44:55"));
  
	// The four non-Mac hosts get VM names, so a refused connection to them leads to a VM restart.
	vms.put(vistaHost, props.getProperty(VISTA_VM, "VistaVM"));
	vms.put(xpHost, props.getProperty(XP_VM, "WinXPVM"));
	vms.put(ntHost, props.getProperty(NT_VM, "Win2000"));
	vms.put(linuxHost, props.getProperty(LINUX_VM, "LinuxVM"));

	// Wake times for the non-Mac hosts are read only if a host has no VM entry but does have a
	// wake command, because the VM branch is checked first.
	wakeupTime1.put(vistaHost, props.getProperty(VISTA_WAKEUP_1, "1"));
	wakeupTime2.put(vistaHost, props.getProperty(VISTA_WAKEUP_2, "1"));
	wakeupTime1.put(xpHost, props.getProperty(XP_WAKEUP_1, "1"));
	wakeupTime2.put(xpHost, props.getProperty(XP_WAKEUP_2, "1"));
	wakeupTime1.put(ntHost, props.getProperty(NT_WAKEUP_1, "1"));
	wakeupTime2.put(ntHost, props.getProperty(NT_WAKEUP_2, "1"));
	wakeupTime1.put(linuxHost, props.getProperty(LINUX_WAKEUP_1, "1"));
	wakeupTime2.put(linuxHost, props.getProperty(LINUX_WAKEUP_2, "1"));
	wakeupTime1.put(macHost, props.getProperty(MAC_WAKEUP_1, "2000"));
	wakeupTime2.put(macHost, props.getProperty(MAC_WAKEUP_2, "1000"));
  }
}
