/*
 * Shows a modal dialog for editing a two-column table that maps an ID, class or element to a comma
 * separated list of issues. A single shared instance is built on the first showEditor call, and
 * later calls only reload its table through setItems. OK checks each row with a non-empty item
 * through CommandLineParser.checkIssuesByItem before hiding the dialog, while Cancel, Escape and
 * closing the window set the cancelled flag. Because the dialog is modal, showEditor blocks until
 * the dialog hides, after which callers read isCancelled and getItems from the same instance.
 */
package com.evrirex.app;

import com.evrirex.parser.CommandLineParser;
import com.evrirex.utils.GeneralUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Used to edit IDs and classes in the command-line parser.
 * 
 * @see com.evrirex.parser.CommandLineParser
 */
public class EditIssuesBy extends JDialog
{
   private static final long serialVersionUID = 1L;
   private static final String TITLE = "Edit IDs/Classes/Elements";
   private static final String ITEMS = "ID, Class, or Element";
   private static final String ISSUES = "Comma separated list of Issues";
   
   /**
    * Shared dialog reused by every showEditor call; getItems and isCancelled dereference it, so
    * showEditor must have run before either is called.
    */
   private static EditIssuesBy instance;
   private JTable table;
   /**
    * Replaced with a new model by setItems and by Clear, so code must always read this field
    * rather than keep an earlier model.
    */
   private DefaultTableModel tableModel;
   /**
    * Set only by cancel and reset to false by showEditor before each display, so OK leaves it
    * false.
    */
   private boolean cancelled = false;
   private Frame frame;
   
   public EditIssuesBy (Frame frame, Map<String, String> items, String title)
   {
      // The true argument makes the dialog modal, so setVisible(true) does not return until the
      // dialog is hidden.
      super(frame, title, true);
      this.frame = frame;

      setResizable(false);
      // Closing the window with its own close control is treated the same as pressing Cancel.
      addWindowListener(new WindowAdapter()
      {
         @Override public void windowClosing (WindowEvent evt)
         {
            cancel();
         }
      });

      // Binds Escape for the whole window, whichever component has focus, to the "cancel" action
      // registered on the next line.
      getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
      getRootPane().getActionMap().put("cancel", new AbstractAction() { private static final long serialVersionUID = 1L; public void actionPerformed(ActionEvent e) { cancel(); } });

      JPanel panel = new JPanel();
      panel.setBackground(InfoPanelFactory.TOTAL_BACKGROUND);
      panel.setOpaque(true);
      panel.setLayout(new GridBagLayout());
      add(panel);

      table = new JTable();
      // Must come after the table is created, because setItems installs its model on the table.
      setItems(items);
      table.setToolTipText("Double click an item to edit it");
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      JScrollPane scrollPane = new JScrollPane(table);
      if (GeneralUtils.isMacOSX()) {
         scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
         scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      }
      scrollPane.setMinimumSize(new Dimension(400, 200));
      scrollPane.setPreferredSize(new Dimension(400, 200));
      JViewport jViewport = scrollPane.getViewport();
      jViewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      panel.add(scrollPane, gridBagConstraints);

      JPanel buttonPanel = new JPanel();
      buttonPanel.setOpaque(false);

      JButton add = new JButton("Add");
      if (GeneralUtils.isMacOSX()) {
         add.setOpaque(false);
      }
      add.setMnemonic(KeyEvent.VK_A);
      add.setToolTipText("Add new line");
      add.addActionListener(new ActionListener()
      {
         public void actionPerformed (ActionEvent evt)
         {
            // Commits any cell still being typed into before the new row is appended, so that
            // value is kept.
            finishEditing();
            tableModel.addRow(new String[] { "", "" });
         }
      });
      buttonPanel.add(add);

      JButton delete = new JButton("Delete");
      if (GeneralUtils.isMacOSX()) {
         delete.setOpaque(false);
      }
      delete.setMnemonic(KeyEvent.VK_D);
      delete.setToolTipText("Remove selected line");
      delete.addActionListener(new ActionListener()
      {
         public void actionPerformed (ActionEvent evt)
         {
            // Commits a pending edit first, so the edited row is not holding an open editor when
            // it is removed.
            finishEditing();
            int selectedRow = table.getSelectedRow();
            if (selectedRow >= 0) {
               tableModel.removeRow(selectedRow);
               // Keeps at least one row, so the user always has a blank line to type into.
               if (tableModel.getRowCount() == 0) {
                  tableModel.addRow(new String[] { "", "" });
               }
            }
         }
      });
      buttonPanel.add(delete);

      JButton clear = new JButton("Clear");
      if (GeneralUtils.isMacOSX()) {
         clear.setOpaque(false);
      }
      clear.setMnemonic(KeyEvent.VK_C);
      clear.setToolTipText("Remove all lines");
      clear.addActionListener(new ActionListener()
      {
         public void actionPerformed (ActionEvent evt)
         {
            // Builds a new model holding one blank row instead of removing rows one by one.
            tableModel = new DefaultTableModel();
            tableModel.addColumn(ITEMS);
            tableModel.addColumn(ISSUES);
            tableModel.addRow(new String[] { "", "" });
            table.setModel(tableModel);
         }
      });
      buttonPanel.add(clear);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.anchor = GridBagConstraints.CENTER;
      gridBagConstraints.insets = new Insets(10, 10, 0, 10);
      panel.add(buttonPanel, gridBagConstraints);

      JPanel filler = new JPanel();
      filler.setOpaque(false);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      // The filler's weights take up any extra vertical and horizontal space in the layout.
      panel.add(filler, gridBagConstraints);

      JPanel buttonPanel2 = new JPanel();
      buttonPanel2.setOpaque(false);

      JButton exit = new JButton("OK");
      if (GeneralUtils.isMacOSX()) {
         exit.setOpaque(false);
      }
      exit.setToolTipText("Apply all changes");
      exit.addActionListener(new ActionListener()
      {
         public void actionPerformed (ActionEvent evt)
         {
            // Commits the open edit so that validation sees the typed text; if a row is invalid,
            // the dialog stays open after the error message.
            finishEditing();
            if (itemsValid()) {
               setVisible(false);
            }
         }
      });
      buttonPanel2.add(exit);
      // Pressing Enter in the dialog triggers OK.
      getRootPane().setDefaultButton(exit);

      JButton cancel = new JButton("Cancel");
      if (GeneralUtils.isMacOSX()) {
         cancel.setOpaque(false);
      }
      cancel.setToolTipText("Ignore all changes");
      cancel.addActionListener(new ActionListener()
      {
         public void actionPerformed (ActionEvent evt)
         {
            cancel();
         }
      });
      buttonPanel2.add(cancel);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.anchor = GridBagConstraints.CENTER;
      gridBagConstraints.insets = new Insets(0, 10, 10, 10);
      panel.add(buttonPanel2, gridBagConstraints);

      pack();
      setLocationRelativeTo(frame);
   }

   /**
    * Make sure that the values are valid.
    * 
    * @return true if so, or false if not.
    */
   protected boolean itemsValid()
   {
      // Stops at the first invalid row, so only one error is shown at a time. Rows whose item is
      // blank are skipped, even when their issue cell has text.
      int count = tableModel.getRowCount();
      for (int i = 0; i < count; ++i) {
         String item = ((String) tableModel.getValueAt(i, 0)).trim();
         if (item.length() > 0) {
            // Builds the item=issues form the parser checks, trimming both sides; for example,
            // item "main" with issues " a, b " is checked as "main=a, b". A null result means the
            // row is accepted.
            String message = CommandLineParser.checkIssuesByItem(item + '=' + ((String) tableModel.getValueAt(i, 1)).trim());
            if (message != null) {
               JOptionPane.showMessageDialog(frame, message, "Invalid Entry", JOptionPane.ERROR_MESSAGE);
               return false;
            }
         }
      }
      return true;
   }

   protected void finishEditing()
   {
      // The table returns an editor only while a cell is being edited; stopCellEditing writes its
      // value into the model.
      TableCellEditor editor = table.getCellEditor();
      if (editor != null) {
         editor.stopCellEditing();
      }
   }

   /**
    * Set the table to show the given items
    * 
    * @param items map of item/issue list keys and values
    */
   private void setItems(Map<String, String> items)
   {
      tableModel = new DefaultTableModel();
      tableModel.addColumn(ITEMS);
      tableModel.addColumn(ISSUES);
      table.setModel(tableModel);
      // Rows appear in the iteration order of the given map.
      for (String item : items.keySet()) {
         tableModel.addRow(new String[] { item, items.get(item) });
      }
      // An empty map still yields one blank row to edit.
      if (items.size() == 0) {
         tableModel.addRow(new String[] { "", "" });
      }
   }

   protected void cancel()
   {
      cancelled = true;
      setVisible(false);
   }

   /**
    * Get the dialog instance and display it.
    * 
    * @param container container, used to find the top-level component if not already set
    * @param items the items to be used as the default.
    */
   public synchronized static void showEditor(Container container, Map<String, String> items)
   {
      if (instance == null) {
         // Walks up the parent chain until it reaches a Frame, which becomes the dialog's owner
         // and the parent for error messages.
         while (!(container instanceof Frame)) {
            container = container.getParent();
         }
         instance = new EditIssuesBy((Frame) container, items, TITLE);
      } else {
         // The existing dialog keeps the owner it was built with; only the table contents are
         // replaced, and the container argument is not used.
         instance.setItems(items);
      }
      // Clears a cancel left over from an earlier display, so only this session's outcome is
      // reported.
      instance.cancelled = false;
      // Blocks here until OK, Cancel, Escape or closing the window hides the modal dialog.
      instance.setVisible(true);
      instance.toFront();
   }

   /**
    * Retrieves the items entered, skipping rows with an empty item.
    * 
    * @return map of item to formatted issue list
    */
   public static Map<String, String> getItems()
   {
      // The TreeMap returns the items sorted by name; if two rows share an item, the later row's
      // issues win.
      Map<String, String> items = new TreeMap<String, String>();
      for (int i = 0; i < instance.tableModel.getRowCount(); ++i) {
         String item = ((String) instance.tableModel.getValueAt(i, 0)).trim();
         String issuesList = ((String) instance.tableModel.getValueAt(i, 1)).trim();
         if (item.length() > 0) {
            // The issue text is stored in the form returned by formatIssuesList, not as typed.
            issuesList = CommandLineParser.formatIssuesList(issuesList);
            items.put(item, issuesList);
         }
      }
      return items;
   }

   /**
    * Retrieves whether the dialog was cancelled or not.
    * 
    * @return true if so, or false if not.
    */
   public static boolean isCancelled()
   {
      // Reports the outcome of the most recent display of the shared dialog.
      return instance.cancelled;
   }
}
