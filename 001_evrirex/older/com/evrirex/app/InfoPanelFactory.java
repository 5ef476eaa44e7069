/*
 * Builds and caches the application's informational Swing panels (version, update check,
 * cancelling, listening and validation progress), each created on first request and then reused
 * from a static field. Only the progress panel's text changes later: getProgressPanel resets it to
 * its initial messages, and setLiveMessages pushes updates into it once it exists. Bordered
 * variants wrap a panel in an outlined container drawn in the shared colours, which other screens
 * also use for their backgrounds.
 */
package com.evrirex.app;

import com.evrirex.options.Option;
import com.evrirex.utils.BuildVersion;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class InfoPanelFactory {

  public static final Color TOTAL_FOREGROUND = Color.BLACK;
  public static final Color TOTAL_BACKGROUND = new Color(223, 223, 255);

  public static final String IN_PROGRESS = "Validation is in progress .... Please Wait";
  /**
   * Derived from the length of IN_PROGRESS, so editing that text changes this value too.
   */
  public static final int MAX_LEN = IN_PROGRESS.length() - 3;
  public static final String CANCEL_MESSAGE = "Use Cancel to abort";
  public static final String SPACED_SLASH = " / ";
  public static final String PAGE_COUNT = "Pages with (problems/validated/queued)";

  private static final String COPYRIGHT = "Copyright (c) 2005-2015 Total Validator";
  private static final String[] UPDATE_MESSAGES = {"Checking for updates .... Please Wait"};
  private static final String[] CANCEL_MESSAGES = {"Cancelling .... Please Wait", "This may take up to 2 minutes to complete"};
  private static final String[] LISTEN_MESSAGES = {"Listening for browser extension requests", CANCEL_MESSAGE};
  private static final String[] INITIAL_PROGRESS_MESSAGES = {IN_PROGRESS, CANCEL_MESSAGE};


  private static final String CANCEL = "Cancel";

  /**
   * Each cached panel keeps the listener passed when it was first created; listeners given on
   * later calls are ignored.
   */
  private static JPanel versionPanel;
  private static JPanel updatesPanel;
  private static JPanel cancelPanel;
  private static JPanel listeningPanel;
  private static InfoPanel progressPanel;


  private InfoPanelFactory() {
    // Static factory class - private constructor prevents instantiation
  }


  public static JPanel getVersionPanel(
      final Option option, 
      final Image icon,
      final ActionListener listener,
      final boolean withBorder) {

    if (versionPanel == null) {
      String[] version = {
          "Tool: v" + ToolBuildVersion.getBuildVersion(option) + " - " + ToolBuildVersion.getBuildDate(), 
          "Engine: v" + BuildVersion.getBuildVersion() + " - " + BuildVersion.getBuildDate(), 
          COPYRIGHT, "All rights reserved."
      };
      versionPanel = new InfoPanel(icon, version, null, listener, false);
    }
    // The wrapper is not cached, so each bordered request builds a new container around the same
    // shared panel, and Swing moves a component added to a new parent out of its old one.
    return (withBorder ? addBorder(versionPanel) : versionPanel);
  }


  public static JPanel getUpdatesPanel(final ActionListener listener) {
    if (updatesPanel == null) {
      updatesPanel = new InfoPanel(null, UPDATE_MESSAGES, CANCEL, listener, false);
    }
    return updatesPanel;
  }


  public static JPanel getCancelPanel(final ActionListener listener) {
    if (cancelPanel == null) {
      cancelPanel = new InfoPanel(null, CANCEL_MESSAGES, null, listener, false);
      // The field holds the bordered wrapper, so later calls return the same outlined panel
      // instead of adding another border.
      cancelPanel = addBorder(cancelPanel);
    }
    return cancelPanel;
  }


  public static InfoPanel getProgressPanel(final ActionListener listener) {
    if (progressPanel == null) {
      progressPanel = new InfoPanel(null, INITIAL_PROGRESS_MESSAGES, CANCEL, listener, true);
    } else {
      // Reusing the panel clears text left by an earlier run, going back to the initial messages
      // with pageCount 0 and pagesLeft 1.
      progressPanel.setLiveMessages(INITIAL_PROGRESS_MESSAGES, "", 0, 1);
    }
    return progressPanel;
  }


  public static JPanel getListeningPanel(final ActionListener listener) {
    if (listeningPanel == null) {
      listeningPanel = new InfoPanel(null, LISTEN_MESSAGES, CANCEL, listener, false);
    }
    return listeningPanel;
  }

  
  public static void setLiveMessages(
      final String[] liveMessages, 
      final String problemPagesCount,
      final int pageCount, 
      final int pagesLeft) {
    
    // Updates sent before getProgressPanel has ever been called are dropped.
    if (progressPanel == null) {
      return;
    }
    progressPanel.setLiveMessages(liveMessages, problemPagesCount, pageCount, pagesLeft);
  }
  

  private static JPanel addBorder(final JPanel panel) {
    JPanel borderedPanel = new JPanel();
    borderedPanel.setBorder(new LineBorder(TOTAL_FOREGROUND));
    borderedPanel.setBackground(TOTAL_BACKGROUND);
    // Making the inner panel transparent lets the wrapper's background colour show behind it.
    panel.setOpaque(false);
    borderedPanel.add(panel);
    return borderedPanel;
  }
}
