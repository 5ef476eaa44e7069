/*
 * Builds the application's informational Swing panels (version, update check, cancelling,
 * listening for browser requests, and validation progress) and caches each one in a static field
 * the first time it is asked for. Later calls return the cached panel, so the icon and listener
 * passed on those calls are ignored. The progress panel is the only one whose text changes: it is
 * reset to the initial messages each time it is fetched again, and setLiveMessages and
 * setValidationMessage forward to it. Those two methods do nothing until getProgressPanel has
 * created it.
 */
package com.evrirex.app;

import com.evrirex.options.Option;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class InfoPanelFactory
{
   // Messages for progress panel
   public static final String IN_PROGRESS = "Validation is in progress .... Please Wait";
   public static final String CANCEL_MESSAGE = "Use Cancel to abort";
   public static final String SPACED_SLASH = " / ";
   public static final String PAGE_COUNT = "Pages with (issues/validated/queued)";

   public static final String COPYRIGHT = "Copyright (c) 2005-2020 Acme Software ";
   public static final String RIGHTS = "All rights reserved";

   public static final Color TOTAL_BACKGROUND = new Color(223, 223, 255);
   /**
    * Refers to the same Color object as TOTAL_BACKGROUND, not a separate copy.
    */
   public static final Color TOTAL_LIGHT_BLUE = TOTAL_BACKGROUND;

   private static final String[] UPDATE_MESSAGES = { "Checking for updates .... Please Wait" };

   private static final String[] CANCEL_MESSAGES =
      {
         "Cancelling ... Please Wait",
         "This may take up to 2 minutes to complete"
      };

   private static final String[] LISTEN_MESSAGES =
      {
         "Listening for browser extension requests",
         CANCEL_MESSAGE
      };
   
   private static final String[] INITIAL_PROGRESS_MESSAGES =
      {
         IN_PROGRESS,
         CANCEL_MESSAGE
      };

   private static final String CANCEL = "Cancel";

   /**
    * Each panel field stays null until its getter first runs, and is then reused for the life of
    * the application.
    */
   private static JPanel versionPanel = null;
   private static JPanel updatesPanel = null;
   private static JPanel cancelPanel = null;
   private static JPanel listeningPanel = null;
   private static InfoPanel progressPanel = null;

   private InfoPanelFactory()
   {
   }

   public static JPanel getVersionPanel(Option option, Image icon, ActionListener listener)
   {
      // The version text is read from ToolBuildVersion only once, so the option passed on later
      // calls has no effect on the text shown.
      if (versionPanel == null)
      {
         String vers = "Version: "+ToolBuildVersion.getBuildVersion(option)+" ("+ToolBuildVersion.getBuildDate()+")";
         String[] version = { vers, COPYRIGHT, RIGHTS };
         versionPanel = new InfoPanel(icon, version, null, listener, false, false);

         // Add a tool tip
         versionPanel.setToolTipText(getTipMessage(version));
      }

      // The cached panel is wrapped in a new bordered JPanel on every call. Because a Swing
      // component can have only one parent, adding it to a new wrapper removes it from any earlier
      // wrapper.
      return addBorder(versionPanel);
   }

   /**
    * Joins the messages with a space after each one, trailing space included: {"a", "b"} gives "a
    * b ", and an empty array gives "".
    */
   private static String getTipMessage(String[] messages)
   {
      String tipMessage = "";
      for (String message : messages)
      {
         tipMessage += message + " ";
      }

      return tipMessage;
   }

   public static JPanel getUpdatesPanel(ActionListener listener)
   {
      if (updatesPanel == null)
      {
         // Unlike the version and cancel panels, this panel is returned without a border and has a
         // Cancel button wired to the caller's listener.
         updatesPanel = new InfoPanel(null, UPDATE_MESSAGES, CANCEL, listener, false, false);

         // Add a tool tip
         updatesPanel.setToolTipText(getTipMessage(UPDATE_MESSAGES));
      }

      return updatesPanel;
   }

   public static JPanel getCancelPanel(ActionListener listener)
   {
      if (cancelPanel == null)
      {
         cancelPanel = new InfoPanel(null, CANCEL_MESSAGES, null, listener, false, false);

         // Add a tool tip
         cancelPanel.setToolTipText(getTipMessage(CANCEL_MESSAGES));
        
         // The tool tip stays on the inner panel, and the field now holds the bordered wrapper, so
         // every later call returns the same wrapper.
         cancelPanel = addBorder(cancelPanel);
      }

      return cancelPanel;
   }

   public static InfoPanel getProgressPanel(ActionListener listener)
   {
      if (progressPanel == null)
      {
         progressPanel = new InfoPanel(null, INITIAL_PROGRESS_MESSAGES, CANCEL, listener, true, true);
      }
      else
      {
         // A reused panel is put back to the initial messages, with an empty problem count, a page
         // count of 0 and 1 page left (the argument order of setLiveMessages below), so a new run
         // does not show the previous run's figures.
         progressPanel.setLiveMessages(INITIAL_PROGRESS_MESSAGES, "", 0, 1);
      }

      return progressPanel;
   }

   public static JPanel getListeningPanel(ActionListener listener)
   {
      if (listeningPanel == null)
      {
         listeningPanel = new InfoPanel(null, LISTEN_MESSAGES, CANCEL, listener, false, false);

         // Add a tool tip
         listeningPanel.setToolTipText(getTipMessage(LISTEN_MESSAGES));
      }

      return listeningPanel;
   }

   public static void setLiveMessages(final String[] liveMessages, final String problemPagesCount, final int pageCount, final int pagesLeft)
   {
      // Calls made before getProgressPanel has created the panel are silently ignored.
      if (progressPanel == null)
         return;

      progressPanel.setLiveMessages(liveMessages, problemPagesCount, pageCount, pagesLeft);
   }

   public static void setValidationMessage(String updateInfo)
   {
      if (progressPanel == null)
         return;

      progressPanel.setValidationMessage(updateInfo);
   }

   private static JPanel addBorder(JPanel panel)
   {
      JPanel borderedPanel = new JPanel();
      borderedPanel.setBorder(new LineBorder(Color.GRAY));
      borderedPanel.add(panel);
      return borderedPanel;
   }
}
