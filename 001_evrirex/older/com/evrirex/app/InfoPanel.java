/*
 * Builds a Swing status panel in a GridBagLayout. The first row holds an optional logo and a
 * column of bold message labels, followed by an optional indeterminate progress bar, a filler that
 * takes the spare height, and an optional button wired to the given listener. setLiveMessages
 * later rewrites the label texts and the progress bar in place. It uses the bar without a null
 * check, so the panel must have been built with showProgress true before it is called.
 */
package com.evrirex.app;

import com.evrirex.utils.GeneralUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class InfoPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  private static final String ZERO = "0";
  
  /**
   * There is one label per constructor message, and setLiveMessages only updates them when it is
   * given exactly this many messages.
   */
  private JLabel[] liveMessageLabels;
  private JProgressBar progressBar;


  public InfoPanel(final Image logo,
      final String[] liveMessages,
      final String buttonText,
      final ActionListener listener,
      final boolean showProgress) {

    setLayout(new GridBagLayout());
    setBackground(InfoPanelFactory.TOTAL_BACKGROUND);

    if (logo != null) {
      JPanel logoPanel = new JPanel();
      logoPanel.setOpaque(false);
      logoPanel.setLayout(new GridBagLayout());
      JLabel iconLabel = new JLabel();
      iconLabel.setIcon(new ImageIcon(logo));
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.insets = new Insets(10, 30, 0, 0);
      logoPanel.add(iconLabel, gridBagConstraints);
      add(logoPanel);
    }

    JPanel messagesPanel = new JPanel();
    messagesPanel.setOpaque(false);
    messagesPanel.setLayout(new GridBagLayout());
    // A throwaway label supplies the look-and-feel's default font, which is reused in bold at the
    // same size for every message.
    JLabel dummy = new JLabel();
    Font font = dummy.getFont();
    font = new Font(font.getFontName(), Font.BOLD, font.getSize());
    liveMessageLabels = new JLabel[liveMessages.length];
    for (int i = 0; i < liveMessages.length; ++i) {
      liveMessageLabels[i] = new JLabel(liveMessages[i]);
      liveMessageLabels[i].setForeground(InfoPanelFactory.TOTAL_FOREGROUND);
      liveMessageLabels[i].setFont(font);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      // REMAINDER ends the row inside the messages panel, so each message sits on its own line.
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.insets = new Insets(10, 30, 0, 30);
      gridBagConstraints.anchor = GridBagConstraints.CENTER;
      messagesPanel.add(liveMessageLabels[i], gridBagConstraints);
    }

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    // The logo was added with default constraints, so it shares this first row on the left.
    // REMAINDER makes the messages panel the row's last cell, and weightx gives it the spare
    // width.
    add(messagesPanel, gridBagConstraints);

    if (showProgress) {
      progressBar = new JProgressBar();
      progressBar.setStringPainted(true);
      progressBar.setString("");
      progressBar.setIndeterminate(true);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      add(progressBar, gridBagConstraints);
    }
    
    // Only the filler has weighty, so it absorbs all spare vertical space. This keeps the content
    // above near the top and pushes the button to the bottom.
    JPanel fillerPanel = new JPanel();
    fillerPanel.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(fillerPanel, gridBagConstraints);

    if (buttonText != null) {
      JPanel buttonPanel = new JPanel();
      buttonPanel.setOpaque(false);
      JButton cancel = new JButton();
      // On macOS the button is made non-opaque so that the panel's background shows around it.
      if (GeneralUtils.isMacOSX()) {
        cancel.setOpaque(false);
      }
      cancel.setText(buttonText);
      cancel.addActionListener(listener);
      buttonPanel.add(cancel);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.anchor = GridBagConstraints.CENTER;
      gridBagConstraints.insets = new Insets(0, 0, 10, 0);
      add(buttonPanel, gridBagConstraints);
    }
  }


  /**
   * If the message count differs from the label count, the texts are left as they were, with no
   * error raised. The progress bar is still updated.
   */
  public void setLiveMessages(
      final String[] newMessages, 
      String problemPagesCount,
      final int pageCount,
      final int pagesLeft) {

    if (newMessages.length == liveMessageLabels.length) {
      for (int i = 0; i < liveMessageLabels.length; ++i) {
        liveMessageLabels[i].setText(newMessages[i]);
      }
    }

    // A non-empty problem count makes the bar determinate with maximum pageCount + pagesLeft; for
    // example, 3 done and 7 left gives 3 of 10. An empty count makes the bar indeterminate and
    // shows 0.
    if (problemPagesCount.length() > 0) {
      progressBar.setIndeterminate(false);
      progressBar.setMaximum(pageCount + pagesLeft);
      progressBar.setValue(pageCount);
    } else {
      progressBar.setIndeterminate(true);
      problemPagesCount = ZERO;
    }
    // The caption joins the problem count, pageCount and pagesLeft with
    // InfoPanelFactory.SPACED_SLASH, inside parentheses.
    progressBar.setString("(" + problemPagesCount + InfoPanelFactory.SPACED_SLASH + pageCount + InfoPanelFactory.SPACED_SLASH + pagesLeft + ")");
  }
}
