/*
 * Builds a panel holding, from top to bottom: an optional logo, bold message labels, an optional
 * progress bar with a status label, a stretching filler, and an optional button wired to the given
 * listener. setLiveMessages can be called from any thread; it moves updates onto the event
 * dispatch thread, where labels and the progress bar are changed. On a resizable panel, only the
 * first message is shortened from the left to fit maxWidth, and it is shortened again from the
 * kept full text after each resize.
 */
package com.evrirex.app;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class InfoPanel extends JPanel {

  private static final long serialVersionUID = 1L;
  private static final String ZERO     = "0", 
                              ELLIPSIS = "...";
  /**
   * Subtracted from the panel width on resize to get the space left for the first message.
   */
  private static final int PADDING     = 50; // left and right
  /**
   * Width limit used until the first resize event replaces it.
   */
  private int maxWidth                 = 293;
  private JLabel[] liveMessageLabels;
  private JLabel validationInfo;
  private JProgressBar progressBar;
  private boolean resizable;
  /**
   * Metrics of the bold label font, so trimmed widths match what the labels draw.
   */
  private FontMetrics fm;
  /**
   * Keeps the untrimmed texts so a widened panel can show characters that an earlier trim removed.
   */
  private String[] originalliveMessages;
  
  public InfoPanel(Image logo, String[] liveMessages, String buttonText, ActionListener listener, boolean showProgress, boolean resizable) {
    this.resizable = resizable;

    originalliveMessages = liveMessages; // add before trimming

    setLayout(new GridBagLayout());
    if (logo != null) {
      JPanel logoPanel = new JPanel();
      logoPanel.setLayout(new GridBagLayout());
      JLabel iconLabel = new JLabel();
      iconLabel.setIcon(new ImageIcon(logo));
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(10, 30, 0, 0);
      logoPanel.add(iconLabel, gbc);
      add(logoPanel);
    }
    JPanel messagePanel = new JPanel();
    messagePanel.setLayout(new GridBagLayout());
    Font font = new JLabel().getFont();
    // A bold version of the default label font at the same size, shared by the messages and the
    // status label.
    font = new Font(font.getFontName(), Font.BOLD, font.getSize());

    fm = getFontMetrics(font);
    liveMessageLabels = new JLabel[originalliveMessages.length];

    for (int i = 0; i < originalliveMessages.length; i++) {
      // Only the first message is shortened; the others are shown in full.
      liveMessageLabels[i] = new JLabel(i == 0 ? trimSize(originalliveMessages[i]) : originalliveMessages[i]);
      liveMessageLabels[i].setFont(font);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = new Insets(10, 30, 0, 30);
      gbc.anchor = GridBagConstraints.CENTER;
      messagePanel.add(liveMessageLabels[i], gbc);
    }
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1.0;
    add(messagePanel, gbc);
    if (showProgress) {
      progressBar = new JProgressBar();
      progressBar.setStringPainted(true);
      progressBar.setString("");
      gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(10, 10, 0, 10);
      add(progressBar, gbc);

      validationInfo = new JLabel(" ");
      validationInfo.setFont(font);
      gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = new Insets(10, 30, 0, 30);
      gbc.anchor = GridBagConstraints.CENTER;
      add(validationInfo, gbc);
    }
    // The listener is added only when a first message exists, since it always reads index 0.
    if (originalliveMessages.length > 0 && resizable) {
      addComponentListener(new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
          // A panel 400 pixels wide leaves a maxWidth of 350 for the first message.
          maxWidth = getWidth() - PADDING;
          liveMessageLabels[0].setText(trimSize(originalliveMessages[0]));
          super.componentResized(e);
        }
      });
    }
    gbc = new GridBagConstraints();
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    // This empty filler takes all extra vertical space, which keeps the button at the bottom.
    add(new JPanel(), gbc);
    if (buttonText != null) {
      JPanel buttonPanel = new JPanel();
      JButton cancel = new JButton(buttonText);
      cancel.addActionListener(listener);
      buttonPanel.add(cancel);

      gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets = new Insets(0, 0, 10, 0);
      add(buttonPanel, gbc);
    }
  }

  public void setLiveMessages(String[] newMessages, String problemPagesCount, int pageCount, int pagesLeft) {
    if (SwingUtilities.isEventDispatchThread()) {
      updateMessages(newMessages, problemPagesCount, pageCount, pagesLeft);
    } else {
      SwingUtilities.invokeLater(() -> updateMessages(newMessages, problemPagesCount, pageCount, pagesLeft));
    }
  }

  /**
   * A message array of a different length leaves the labels unchanged, but the progress bar is
   * still updated.
   */
  private void updateMessages(String[] newMessages, String problemPagesCount, int pageCount, int pagesLeft) {
    setValidationMessage(" ");
    if (newMessages.length == liveMessageLabels.length) {
      originalliveMessages = newMessages;
      for (int i = 0; i < liveMessageLabels.length; i++) {
        liveMessageLabels[i].setText(i == 0 ? trimSize(originalliveMessages[i]) : originalliveMessages[i]);
      }
    }
    // With a problem count of "2", 5 pages done and 3 left, the bar runs 0..8 at 5 and reads "(2 /
    // 5 / 3)". An empty count makes the bar indeterminate and shows "(0 / 5 / 3)".
    if (problemPagesCount.length() > 0) { 
      progressBar.setIndeterminate(false);
      progressBar.setMaximum(pageCount + pagesLeft);
      progressBar.setValue(pageCount);
    } else {
      progressBar.setIndeterminate(true);
      problemPagesCount = ZERO;
    }
    progressBar.setString("(" + problemPagesCount + " / " + pageCount + " / " + pagesLeft + ")");
  }
  
  public void setValidationMessage(String updateInfo) {
    validationInfo.setText(updateInfo);
  }

  /**
   * Drops one leading character at a time and measures the text with "..." in front, until it fits
   * maxWidth. Text that already fits, or any text on a non-resizable panel, comes back unchanged.
   */
  private String trimSize(String liveMessage) {
    String newMessage = liveMessage;
    if (resizable) {
      int width = SwingUtilities.computeStringWidth(fm, liveMessage);
      // The loop also stops once the text is empty, so a very narrow panel shows just "..." even
      // if that is wider than the limit.
      while (width > maxWidth && liveMessage.length() > 0) {
        liveMessage = liveMessage.substring(1);
        newMessage = ELLIPSIS + liveMessage;
        width = SwingUtilities.computeStringWidth(fm, newMessage);
      }
    }
    return newMessage;
  }

}
