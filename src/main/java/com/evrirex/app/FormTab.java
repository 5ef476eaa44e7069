package com.evrirex.app;

import com.evrirex.EvriRex;
import com.evrirex.exceptions.CommandLineException;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.utils.Form;
import com.evrirex.utils.GeneralUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Sets up the form parameters.
 */
public class FormTab extends JPanel implements Tab
{
	private static final long serialVersionUID = 1L; // Required by Java specs
	// Serialisation states
	private static final String ACTION = "ActionURL";
	private static final String SUBMIT = "SubmitButton";
	private static final String NAMES = "Names";
	private static final String VALUES = "Values";
	/**
	 * Both names and values are joined and split on this separator. A name or value that contains
	 * it is split into two entries when reloaded.
	 */
	private static final String SEP = "|";
	private static final String REGEX = "ActionRegex";

	private JTextField actionURL; // Location to submit
	private JTextField submitButton; // Submit button (if there is more than one)
	private JTable table; // Table of names/values pairs
	private DefaultTableModel tableModel;// Model for updating values in table
	private JCheckBox regex; // Tell if the Action URL is a regular expression
	private String formNo; // Number of this form, appended to its properties and options

	public FormTab(JTabbedPane tabbedPane, Properties props, CommandLineParser ffclp, String formNo)
	{
		this.formNo = formNo;
		setLayout(new GridBagLayout());
		setBackground(EvriRex.TOTAL_LIGHT_BLUE);
		setOpaque(true);

		// Action and submit
		JPanel actionPanel = new JPanel();
		actionPanel.setLayout(new GridBagLayout());
		actionPanel.setOpaque(false);
		actionPanel.setBorder(new TitledBorder("Form details"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 10, 5, 10);
		gridBagConstraints.weightx = 1;
		add(actionPanel, gridBagConstraints);

		// Action label
		JLabel actionLabel = new JLabel();
		actionLabel.setText("Action URL:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		actionPanel.add(actionLabel, gridBagConstraints);

		// Action URL field
		actionURL = new JTextField();
		actionURL.setEditable(true);
		actionURL.setToolTipText("The 'action' attribute value to search for");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets(0, 0, 5, 5);
		actionPanel.add(actionURL, gridBagConstraints);

		// Regular expression checkbox
		regex = new JCheckBox("Regular expression");
		regex.setOpaque(false);
		regex.setToolTipText("The Action URL is a regular expression");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		actionPanel.add(regex, gridBagConstraints);

		// Submit label
		JLabel submitLabel = new JLabel();
		submitLabel.setText("Submit button:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		actionPanel.add(submitLabel, gridBagConstraints);

		// Submit button field
		submitButton = new JTextField();
		submitButton.setEditable(true);
		submitButton.setToolTipText("The name of the submit button to use if there is more than one");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets(0, 0, 5, 5);
		actionPanel.add(submitButton, gridBagConstraints);

		// Name-Value pairs panel
		JPanel nvPanel = new JPanel();
		nvPanel.setLayout(new GridBagLayout());
		nvPanel.setOpaque(false);
		nvPanel.setBorder(new TitledBorder("Parameters"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 10, 5, 10);
		gridBagConstraints.weightx = 1;
		add(nvPanel, gridBagConstraints);

		// Table
		table = new JTable();
		table.setToolTipText("Double click an item to edit it");
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Put in scroll pane & set size information
		JScrollPane tableScrollPane = new JScrollPane(table);
		// In order the increase the contrast in Mac OS X, turn the scroll bars on
		if (GeneralUtils.isMacOSX())
		{
			tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		}
		// Size
		tableScrollPane.setMinimumSize(new Dimension(100, 200));
		tableScrollPane.setPreferredSize(new Dimension(100, 200));
		// Keep the table still
		tableScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

		// Insert into panel
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets(0, 5, 5, 5);
		nvPanel.add(tableScrollPane, gridBagConstraints);

		// Panel for editing
		JPanel editPanel = new JPanel();
		editPanel.setOpaque(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		nvPanel.add(editPanel, gridBagConstraints);

		// Add button
		JButton add = new JButton("Add");
		if (GeneralUtils.isMacOSX()) add.setOpaque(false);
		add.setToolTipText("Add a new line");
		// Clicking this button does not run the input verifier of the component that currently has
		// focus.
		add.setVerifyInputWhenFocusTarget(false);
		add.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				finishEditing();
				tableModel.addRow(new String[]{"", ""});
			}
		});
		editPanel.add(add);

		// Delete button
		JButton del = new JButton("Delete");
		if (GeneralUtils.isMacOSX()) del.setOpaque(false);
		del.setToolTipText("Delete the selected line");
		del.setVerifyInputWhenFocusTarget(false);
		del.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				finishEditing();
				int selectedRow = table.getSelectedRow();
				if (selectedRow >= 0)
				{
					tableModel.removeRow(selectedRow);
					// Keep at least one row, matching the single blank row that makeNewModel
					// starts with.
					if (tableModel.getRowCount() == 0) tableModel.addRow(new String[]{"", ""});
				}
			}
		});
		editPanel.add(del);

		// Clear button
		JButton clear = new JButton("Clear");
		if (GeneralUtils.isMacOSX()) clear.setOpaque(false);
		clear.setToolTipText("Delete all lines");
		clear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Replaces the whole model, leaving one blank row.
				makeNewModel();
			}
		});
		editPanel.add(clear);

		// Panel for buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);

		// Reset button
		JButton reset = new JButton();
		if (GeneralUtils.isMacOSX()) reset.setOpaque(false);
		reset.setText("Reset Tab");
		reset.setMnemonic('R');
		reset.setToolTipText("Reset settings on this tab to defaults");
		reset.setVerifyInputWhenFocusTarget(false);
		reset.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Query dialog for resetting this tab
				int result = JOptionPane.showConfirmDialog(tabbedPane.getParent(), EvriRex.MESSAGES, "Reset to defaults", JOptionPane.YES_NO_OPTION);
				if (result == JOptionPane.YES_OPTION) resetTab(null);
			}
		});
		buttonPanel.add(reset);

		// Insert buttons in panel
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		add(buttonPanel, gridBagConstraints);

		// Filler panel, to take up space
		JPanel filler = new JPanel();
		filler.setOpaque(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		add(filler, gridBagConstraints);

		// Set values from the file
		updateTab(props, ffclp);

		// Make tab
		tabbedPane.addTab("Forms", null, this, "Form Options");
	}

	// Complete the editing of a cell, if necessary
	protected void finishEditing()
	{
		TableCellEditor editor = table.getCellEditor();
		if (editor != null) editor.stopCellEditing();
	}

	// Create new model
	protected void makeNewModel()
	{
		tableModel = new DefaultTableModel();
		tableModel.addColumn("Name");
		tableModel.addColumn("Value");
		tableModel.addRow(new String[]{"", ""});
		table.setModel(tableModel);
	}

	/**
	 * Sets up the table for the name and the value, splitting
	 * by the separator. Called by updateTab().
	 */
	private void getNVPairs(Properties props, CommandLineParser ffclp)
	{
		// Names
		Vector<String> names = toVector(props.getProperty(NAMES + formNo, ""));

		// Values
		Vector<String> values = toVector(props.getProperty(VALUES + formNo, ""));

		// When a parser is given, its names and values replace the stored ones entirely rather
		// than merging with them.
		if (ffclp != null)
		{
			names = new Vector<String>();
			values = new Vector<String>();
			Form form = ffclp.getForms().get(getFormNumber());
			if (form != null)
				for (Map.Entry<String, List<String>> param : form.getParams().entrySet())
					for (String value : param.getValue())
					{
						names.add(param.getKey());
						values.add(value);
					}
		}

		// Model & populate
		tableModel = new DefaultTableModel();
		// Names and values are paired by row position. saveProperties writes both lists in step,
		// so they have the same length.
		tableModel.addColumn("Name", names);
		tableModel.addColumn("Value", values);
		table.setModel(tableModel);
	}

	/**
	 * Turn a bar-separated list into a vector
	 *
	 * @param list of names
	 * @return Vector listing all of the names
	 */
	private Vector<String> toVector(String list)
	{
		// Splits on every separator, and a trailing separator adds no empty item. Examples: "a|b|"
		// gives [a, b], "a|b" gives [a, b], "1||" gives [1, ""], and "" gives [""].
		Vector<String> items = new Vector<String>();
		int index = list.indexOf(SEP);
		boolean includeLast = true;
		if (index != -1)
		{
			while (true)
			{
				items.add(list.substring(0, index));
				// If the separator was the last character, stop without adding an empty final
				// item.
				if (index + 1 < list.length())
				{
					list = list.substring(index + 1, list.length());
					index = list.indexOf(SEP);
				}
				else includeLast = false;
				// Stop
				if (index == -1 || !includeLast) break;
			}
		}
		// Reached with the remaining text after the last separator, or the whole string when there
		// is none; an empty input yields a single empty item.
		if (includeLast) items.add(list);

		return items;
	}

	/**
	 * Adds the form options from this tab.
	 *
	 * @param options list that will be passed to a command line scan
	 * @throws CommandLineException
	 */
	public void getFields(List<String> options) throws CommandLineException
	{
		// Action and submit
		String action = actionURL.getText().trim();
		// Submit and parameters are passed only when an action URL is set; otherwise nothing is
		// added.
		if (action.length() > 0)
		{
			options.add(CommandLineParser.OPT_FORM_ACTION + formNo);
			options.add(action);
			// This option is a bare flag with no following value.
			if (regex.isSelected()) options.add(CommandLineParser.OPT_FORM_REGEX + formNo);
			String submit = submitButton.getText().trim();
			if (submit.length() > 0)
			{
				options.add(CommandLineParser.OPT_FORM_SUBMIT + formNo);
				options.add(submit);
			}

			// Parameters
			for (int i = 0; i < tableModel.getRowCount(); i++)
			{
				// The name is trimmed but the value is passed as typed, spaces included.
				String name = ((String) tableModel.getValueAt(i, 0)).trim();
				String value = (String) tableModel.getValueAt(i, 1);

				if (name.length() > 0)
				{
					options.add(CommandLineParser.OPT_FORM_PARAM + formNo);
					options.add(name + "=" + value);
				}
			}
		}
	}

	/**
	 * Brings the tab up to default settings.
	 */
	public void resetTab(Properties defaults)
	{
		actionURL.setText("");
		regex.setSelected(false);
		submitButton.setText("");
		makeNewModel();
	}

	public void updateTab(Properties props)
	{
		updateTab(props, null);
	}

	/**
	 * Sets up the tab for presentation.
	 *
	 * @param props object containing data
	 * @param ffclp object containing configured data
	 */
	public void updateTab(Properties props, CommandLineParser ffclp)
	{
		// Action and submit fields
		String actionTxt = props.getProperty(ACTION + formNo, "");
		String submitTxt = props.getProperty(SUBMIT + formNo, "");
		if (ffclp != null)
		{
			// Parser values override the properties, including the regex flag.
			Form form = ffclp.getForms().get(getFormNumber());
			actionTxt = form == null ? "" : form.getActionURL();
			regex.setSelected(ffclp.isActionRegex(getFormNumber()));
			submitTxt = ffclp.getSubmitButton(getFormNumber());
		}
		else
		{
			// A missing key reads as false, and only the exact text "true" selects the box.
			String regexVal = props.getProperty(REGEX + formNo, Boolean.FALSE.toString());
			regex.setSelected(regexVal.equals(Boolean.TRUE.toString()));
		}
		actionURL.setText(actionTxt);
		submitButton.setText(submitTxt);

		// Table
		getNVPairs(props, ffclp);
	}

	/**
	 * Saves the form data to the properties.
	 *
	 * @param props properties to store the data in
	 */
	public void saveProperties(Properties props)
	{
		// Stored as typed; trimming happens only in getFields.
		props.setProperty(ACTION + formNo, actionURL.getText());
		// Written as "true" or "false", the form updateTab compares against.
		props.setProperty(REGEX + formNo, regex.isSelected() + "");
		props.setProperty(SUBMIT + formNo, submitButton.getText());

		// Model into string
		StringBuilder namesTxt = new StringBuilder();
		StringBuilder valuesTxt = new StringBuilder();
		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			String name = ((String) tableModel.getValueAt(i, 0)).trim();
			String value = (String) tableModel.getValueAt(i, 1);
			// Rows with blank names are dropped. Example: rows (a, 1), ("", x), (b, "") store
			// Names "a|b|" and Values "1||", which toVector reads back as [a, b] and [1, ""].
			if (name.length() > 0)
			{
				namesTxt.append(name).append(SEP);
				valuesTxt.append(value).append(SEP);
			}
		}
		props.setProperty(NAMES + formNo, namesTxt.toString());
		props.setProperty(VALUES + formNo, valuesTxt.toString());
	}

	public void setFormNumber(String formNo)
	{
		this.formNo = formNo;
	}

	// The parser's number for this form: an unnumbered form is form 1
	private int getFormNumber()
	{
		return formNo.length() == 0 ? 1 : Integer.parseInt(formNo);
	}

	/**
	 * Tells whether the properties hold a form with this number.
	 */
	public static boolean checkProps(Properties props, int formNo)
	{
		return props.getProperty(ACTION + formNo) != null;
	}
}
