/*
 * Serves as the abstract base for main-window tabs and also provides static GridBagLayout helpers
 * used by other panels, such as AuthenticationPanel. A tab adds its rows in top-to-bottom order,
 * since each REMAINDER constraint ends a row. Rows come from groups made by newGroup, from
 * separators, a validate button and a bottom filler. Static registries remember group titles and
 * table edit buttons, so that updateGroupTitles and updateEditButtons can apply Theme styling and
 * constraints again after a theme change. Each constructor recomputes the shared static fonts from
 * the default label font.
 */
package com.evrirex.app;

import com.evrirex.options.Option;
import com.evrirex.utils.HelpPages;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

/**
 * Base class for the tabs in the main window.
 *
 */
public abstract class BaseTab extends JPanel implements Tab {

   private static final long serialVersionUID = 1L;

   protected Option option;
   protected JTabbedPane tabbedPane;
   
   /**
    * Static and overwritten by every constructor. It is used for the table edit buttons.
    */
   protected static Font smallFont;
   private static Font titleFont;

   /**
    * Maps each stored button to the GridBagLayout of its panel, so its constraints can be reset
    * later. Entries are added only when storeButtons is true.
    */
   private static Map<JButton, GridBagLayout> addDelButtons = new HashMap<>();
   private static Map<JButton, GridBagLayout> clrButtons = new HashMap<>();
   /**
    * Keeps each clear button's pad so getClrGbc can rebuild its right inset.
    */
   private static Map<JButton, Integer> clrPads = new HashMap<>();
   private static Set<JLabel> groupTitles = new HashSet<>();

   public BaseTab(JTabbedPane tabbedPane, Option option) {

      this.option = option;
      this.tabbedPane = tabbedPane;
      
      setLayout(new GridBagLayout());
      
      // add dummy at end to act as filler
      add(new JLabel(), end());

      Font stdFont = new JLabel().getFont();
      // Sizes are derived from the label font: for a 12-point default, the small font is 10 points
      // and the title font 11.
      smallFont = new Font(stdFont.getFontName(), stdFont.getStyle(), stdFont.getSize() - 2);
      titleFont = new Font(stdFont.getFontName(), stdFont.getStyle(), stdFont.getSize() - 1);
   }

   /**
    * Adds a full-width nested panel with its own GridBagLayout and returns it. Callers add the
    * group's items to that panel rather than to the tab.
    */
   protected JPanel newGroup(String title) {
      
      // add a sub-pane to organise group of related items
      JPanel groupPanel = new JPanel();
      groupPanel.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
      gbc.insets = new Insets(5, 5, 0, 5);
      add(groupPanel, gbc);
      
      if (title != null) {
         addGroupTitle(title, groupPanel);
      }
      
      return groupPanel;
   }

   /**
    * Imitates a group heading inside an existing panel: a separator without side indents, an empty
    * full row, then the title.
    */
   protected static void addFakeGroup(String title, JPanel panel) {
      addSeparator(panel, false);
      panel.add(new JLabel(), end());
      addGroupTitle(title, panel);
   }
   
   private static void addGroupTitle(String title, JPanel panel) {
      JLabel groupTitle = new JLabel(title);
      // Registered so updateGroupTitles can restyle it when the theme changes.
      groupTitles.add(groupTitle);
      Theme.setGroupStyle(groupTitle, titleFont);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.anchor = GridBagConstraints.WEST;        
      gbc.weightx = 1;
      gbc.insets = new Insets(0, 5, 5, 0);
      panel.add(groupTitle, gbc);
      // The empty end() label closes the title's row, so the next component starts a new one.
      panel.add(new JLabel(), end());
   }
   
   protected void addSeparator() {
      addSeparator(this, true);
   }
   
   private static void addSeparator(JPanel panel, boolean addIndents) {
      int indent = addIndents ? 5 : 0;
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.CENTER;        
      gbc.insets = new Insets(5, indent, 5, indent);
      // The separator is a label drawn with a one-pixel border in the JSeparator foreground
      // colour, and it is handed to Theme.addSep.
      JLabel separator = new JLabel();
      separator.setBorder(BorderFactory.createLineBorder(new JSeparator()
         .getForeground(), 1));
      panel.add(separator, gbc);
      Theme.addSep(separator);
   }
   
   protected void addBottomFiller() {
      addBottomFiller(this);
   }

   public static void addBottomFiller(JPanel panel) {
      JPanel filler = new JPanel();
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1;
      // The weighty of 1 takes up leftover vertical space, which keeps earlier rows packed at the
      // top.
      gbc.weighty = 1;
      panel.add(filler, gbc);
   }
   
   protected void addValidateButton(JButton validate) {
      addSeparator();
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets = new Insets(5, 0, 10, 0);

      // Make button a little bit wider
      validate.setFont(new Font(
          getFont().getFontName(), Font.BOLD, getFont().getSize()));
      validate.setMargin(new Insets(7, 20, 7, 20));
      Theme.setValidateStyle(validate);
      add(validate, gbc);
   }
   
   /**
    * Appends a row of table buttons: an expanding blank label, an optional "+", a "-", and a
    * row-ending "x" (delete all) or "R" (reset), depending on clear. The panel must use
    * GridBagLayout, because the layout is cast when buttons are stored. pad widens the last
    * button's right inset.
    */
   public static void addTableEditButtons(JPanel panel, String helpPath, 
      int pad, boolean storeButtons, boolean clear, ActionListener addAction,
      ActionListener delAction, ActionListener clearAction) {

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.WEST;
      // The negative top inset pulls the button row up toward the table above it.
      gbc.insets = new Insets(-4, 0, 0, 0);
      gbc.weightx = 1.0;
      panel.add(new JLabel(), gbc); // padding

      if (addAction != null) {
         JButton add = new JButton("+");
         add.setFont(smallFont);
         add.setMnemonic(KeyEvent.VK_ADD);
         add.setToolTipText("Add a new line");
         HelpPages.addHelp(panel, add, helpPath, "Add a new line");
         // Lets the click go through even when the field that has focus fails its InputVerifier.
         add.setVerifyInputWhenFocusTarget(false);
         add.addActionListener(addAction);
         panel.add(add, getAddDelGbc());
         if (storeButtons) {
            addDelButtons.put(add, (GridBagLayout) panel.getLayout());
         }
      }
      
      JButton del = new JButton("-");
      del.setFont(smallFont);
      del.setMnemonic(KeyEvent.VK_SUBTRACT);
      HelpPages.addHelp(panel, del, helpPath, "Delete the selected line");
      del.setVerifyInputWhenFocusTarget(false);
      del.addActionListener(delAction);
      panel.add(del, getAddDelGbc());
      
      if (storeButtons) {
         addDelButtons.put(del, (GridBagLayout) panel.getLayout());
      }

      JButton clr = new JButton((clear) ? "x" : "R");
      clr.setFont(smallFont);
      clr.setMnemonic((clear) ? KeyEvent.VK_X : KeyEvent.VK_R);
      HelpPages.addHelp(panel, clr, helpPath, (clear) ? "Delete all lines"
          : "Reset to defaults");
      clr.setVerifyInputWhenFocusTarget(false);
      clr.addActionListener(clearAction);
      panel.add(clr, getClrGbc(pad));
      
      if (storeButtons) {
         clrButtons.put(clr, (GridBagLayout) panel.getLayout());
         clrPads.put(clr, pad);
      }
   }
   
   /**
    * Picks insets by Theme; the negative left inset packs the buttons tightly together.
    */
   private static GridBagConstraints getAddDelGbc() {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.EAST;
      if (Theme.isMacOSTheme()) {
         gbc.insets = new Insets(-4, -12, 0, 0); // pad
      } else {
         if (Theme.isOldTheme()) {
            gbc.insets = new Insets(-2, -5, 2, 0); // pad
         } else {
            gbc.insets = new Insets(-4, -5, 0, 0); // pad
         }
      }
      return gbc;
   }
   
   /**
    * For example, pad 10 gives a right inset of 15 on non-macOS themes and 10 on macOS.
    */
   private static GridBagConstraints getClrGbc(int pad) {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.EAST;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      if (Theme.isMacOSTheme()) {
         gbc.insets = new Insets(-4, -12, 0, pad);
      } else {
         if (Theme.isOldTheme()) {
            gbc.insets = new Insets(-2, -5, 2, pad + 5);
         } else {
            gbc.insets = new Insets(-4, -5, 0, pad + 5);
         }
      }
      return gbc;
   }
   
   /**
    * Rebuilds constraints from the current Theme for every stored button, through the layout
    * recorded for it.
    */
   public static void updateEditButtons() {
      
      // force reset of constraints when theme changed
      addDelButtons.keySet().forEach(addDel ->
         addDelButtons.get(addDel).setConstraints(addDel, getAddDelGbc()));
      
      clrButtons.keySet().forEach(clr ->
         clrButtons.get(clr).setConstraints(clr, getClrGbc(clrPads.get(clr))));   
   }

   public static void updateGroupTitles() {
      groupTitles.stream().forEach(title ->
         Theme.setGroupStyle(title, titleFont));
   }

   /**
    * Parses a property as an int, falling back to defaultVal. For example "3" gives 3, while "abc"
    * gives defaultVal, and a missing key gives defaultVal through its own string form.
    */
   public static int getIndex(Properties props, String property, int defaultVal) {
      int index = defaultVal;
      
      String val = props.getProperty(property, "" + defaultVal);
      
      // keep the default if the value is not a number
      try {
         index = Integer.parseInt(val);
      } catch (NumberFormatException e) {}
      
      return index;
   }

   public static void addLabel(JPanel panel, String labelText) {
      // left() indents the label by 15 pixels, the same as the caption insets used in
      // AuthenticationPanel.
      panel.add(new JLabel(labelText), left());
   }
   
   // GridBagConstraints
   
   private static GridBagConstraints left() {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(0, 15, 5, 5);
      return gbc;
   }
   
   public static GridBagConstraints middle() {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(0, 0, 5, 5);
      return gbc;
   }
   
   protected GridBagConstraints middleWide() {
      GridBagConstraints gbc = middle();
      gbc.weightx = 0.5;
      // Spans two grid columns, for fields that need more room than one middle cell.
      gbc.gridwidth = 2;
      return gbc;
   }
   
   public static GridBagConstraints end() {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(0, 0, 5, 5);
      return gbc;
   }
   
   protected GridBagConstraints endShallow() {
      GridBagConstraints gbc = end();
      // Same as end() but with no bottom gap.
      gbc.insets = new Insets(0, 0, 0, 5);
      return gbc;
   }

   protected GridBagConstraints endIndented() {
      GridBagConstraints gbc = end();
      // Same as end() but with a 15-pixel left indent and no bottom gap.
      gbc.insets = new Insets(0, 15, 0, 5);
      return gbc;
   }

}
