package com.evrirex.app;

import com.evrirex.EvriRex;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * An editor for the User Agent list.
 * In a nutshell, this is a table with two columns, with Add, Delete and Reset buttons and an OK and Cancel button.
 *
 * More specifically.
 * This is a modal dialog, with a (simple) table model containing the list of User Agents.
 */
public class EditUserAgents extends JDialog
{
	private static final long serialVersionUID = 1L; // Required by Java specs
	private static final String TITLE = "Edit Identification";

	/**
	 * Single shared dialog. getAgents and isCancelled read it directly, so they may only be called
	 * after showEditor has run at least once.
	 */
	private static EditUserAgents eua; // Singleton
	private JTable table;
	private DefaultTableModel tableModel;
	private boolean cancelled = false;

	/**
	 * Modal dialog, so showing it blocks the caller until OK, Cancel or the window close hides it
	 * again.
	 */
	public EditUserAgents(Frame frame, Set<Agent> agentList)
	{
		// Construct superclass
		super(frame, TITLE, true);

		setResizable(false);

		// Set listeners
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent evt)
			{
				// Closing the window counts as Cancel, so the caller sees isCancelled() true.
				cancel();
			}
		});

		// Top-level panel, to give a background
		JPanel panel = new JPanel();
		panel.setBackground(EvriRex.TOTAL_LIGHT_BLUE);
		panel.setLayout(new GridBagLayout());
		add(panel);

		// Table
		table = new JTable();
		// This must come after the table is created, because setAgents installs its new model on
		// the table.
		setAgents(agentList);
		table.setToolTipText("Double click an item to edit it");
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Put in scroll pane & set size information
		JScrollPane scrollPane = new JScrollPane(table);
		// In order the increase the contrast in Mac OS X, turn the scroll bars on
		if (GeneralUtils.isMacOSX())
		{
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		}
		scrollPane.setMinimumSize(new Dimension(400, 200));
		scrollPane.setPreferredSize(new Dimension(400, 200));
		// Keep the table still
		// Simple mode repaints the whole viewport on each scroll instead of copying pixels, so
		// rows are redrawn rather than shifted.
		scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

		// Insert table
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		panel.add(scrollPane, gridBagConstraints);

		// Panel for editing
		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);

		// Add button
		JButton add = new JButton("Add");
		if (GeneralUtils.isMacOSX()) add.setOpaque(false);
		add.setMnemonic('A');
		add.setToolTipText("Add identity to list");
		add.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Commit any cell still being edited first, so its text reaches the model before
				// rows change.
				finishEditing();
				tableModel.addRow(new String[]{"", ""});
			}
		});
		buttonPanel.add(add);

		// Delete button
		JButton delete = new JButton("Delete");
		if (GeneralUtils.isMacOSX()) delete.setOpaque(false);
		delete.setMnemonic('D');
		delete.setToolTipText("Remove selected identity from list");
		delete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				finishEditing();
				int selectedRow = table.getSelectedRow();
				if (selectedRow >= 0)
				{
					tableModel.removeRow(selectedRow);
					// The table is never left empty; deleting the last row puts back the same
					// default row that setAgents uses for an empty set.
					if (tableModel.getRowCount() == 0) tableModel.addRow(new String[]{CommandLineParser.DEFAULT_UA_IDENTITY, CommandLineParser.DEFAULT_UA_DETAILS});
				}
			}
		});
		buttonPanel.add(delete);

		// Reset button
		JButton reset = new JButton("Reset");
		if (GeneralUtils.isMacOSX()) reset.setOpaque(false);
		reset.setMnemonic('R');
		reset.setToolTipText("Reset to defaults");
		reset.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				finishEditing();
				// Finish the edit before the prompt so that Yes replaces committed values and No
				// keeps them.
				int result = JOptionPane.showConfirmDialog(EditUserAgents.this, "This will reset all of the entries to the defaults. Are you sure?", "Reset to defaults",
					JOptionPane.YES_NO_OPTION);
				// setAgents builds a fresh model, so every edit made in this session is discarded.
				if (result == JOptionPane.YES_OPTION) setAgents(BasicTab.readAgentsList(true));
			}
		});
		buttonPanel.add(reset);

		// Feed the panel into the top-level panel
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		panel.add(buttonPanel, gridBagConstraints);

		// Filler panel, to take up space
		JPanel filler = new JPanel();
		filler.setOpaque(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		panel.add(filler, gridBagConstraints);

		// Panel for buttons
		JPanel buttonPanel2 = new JPanel();
		buttonPanel2.setOpaque(false);

		// OK button
		JButton exit = new JButton("OK");
		if (GeneralUtils.isMacOSX()) exit.setOpaque(false);
		exit.setMnemonic('X');
		exit.setToolTipText("Apply all changes");
		exit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				finishEditing();
				// OK only hides the dialog; cancelled stays false, which is how the caller tells
				// OK from Cancel.
				setVisible(false);
			}
		});
		buttonPanel2.add(exit);

		// Cancel button
		JButton cancel = new JButton("Cancel");
		if (GeneralUtils.isMacOSX()) cancel.setOpaque(false);
		cancel.setToolTipText("Ignore all changes");
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cancel();
			}
		});
		buttonPanel2.add(cancel);

		// Insert button panel in top-level panel & end of creation code
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.insets = new Insets(0, 10, 10, 10);
		panel.add(buttonPanel2, gridBagConstraints);
		pack();

		// Place in centre
		setLocationRelativeTo(frame);
	}

	// Complete the editing of a cell, if necessary
	protected void finishEditing()
	{
		TableCellEditor editor = table.getCellEditor();
		// stopCellEditing writes the editor's value into the model; without it, text typed into
		// the active cell is lost.
		if (editor != null) editor.stopCellEditing();
	}

	// Make a new table model and fill it with the agents
	private void setAgents(Set<Agent> agentList)
	{
		// A new model is made on each call, so rows, edits and selection from an earlier showing
		// never carry over.
		tableModel = new DefaultTableModel();
		tableModel.addColumn("Agent");
		tableModel.addColumn("String");
		table.setModel(tableModel);
		for (Agent agent : agentList) tableModel.addRow(new String[]{agent.getIdentity(), agent.getDetails()});
		// An empty set still gives one default row, so the dialog always opens with something to
		// edit.
		if (agentList.size() == 0) tableModel.addRow(new String[]{CommandLineParser.DEFAULT_UA_IDENTITY, CommandLineParser.DEFAULT_UA_DETAILS});
	}

	// Handle cancelled state
	protected void cancel()
	{
		cancelled = true;
		setVisible(false);
	}

	/**
	 * Show the editor, creating it the first time, otherwise
	 * reloading it with the given agents.
	 */
	public static synchronized void showEditor(Container container, Set<Agent> agentList)
	{
		// First time?
		if (eua == null)
		{
			// Go to top-level
			while (true)
			{
				// The container must have a Frame among its ancestors to act as owner of the modal
				// dialog.
				if (container instanceof Frame) break;
				container = container.getParent();
			}
			// Create editor
			eua = new EditUserAgents((Frame) container, agentList);
		}
		else eua.setAgents(agentList);

		// Reset before showing, because setVisible(true) blocks and a value from an earlier
		// showing would otherwise remain.
		eua.cancelled = false;
		eua.setVisible(true);
		eua.toFront();
	}

	/**
	 * Retrieve list of user agents.
	 *
	 * @return set of User Agents built from the table
	 */
	public static Set<Agent> getAgents()
	{
		// The comparator decides both ordering and duplicates; rows it treats as equal collapse
		// into the first one added.
		Set<Agent> agents = new TreeSet<>(new AgentComparator());
		for (int i = 0; i < eua.tableModel.getRowCount(); i++)
		{
			// Cells are cast to String, so every cell must hold a String.
			String identity = ((String) eua.tableModel.getValueAt(i, 0)).trim();
			String details = ((String) eua.tableModel.getValueAt(i, 1)).trim();

			// Don't add if blank
			if (identity.length() > 0 && details.length() > 0) agents.add(new Agent(identity, details));
		}

		return agents;
	}

	/**
	 * Tells whether the user cancelled edits in the dialog.
	 *
	 * @return true if screen should be cancelled
	 */
	public static boolean isCancelled()
	{
		// This reflects only the most recent showing of the editor.
		return eua.cancelled;
	}
}
