/*
 * Builds the Forms settings tab: a nested tabbed pane holding one FormTab per form, plus buttons
 * to add, reset or delete a form or reset the whole tab. Form settings travel through Properties
 * under a FormCount key, with resetTab rebuilding the nested tabs from them and saveProperties and
 * getFields writing them back in tab order. Each form is renumbered by its position before it is
 * written, so deletions leave no gaps in the numbering. The delete button is disabled whenever
 * only one form remains.
 */
package com.evrirex.app;

import com.evrirex.exceptions.CommandLineException;
import com.evrirex.options.Option;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.utils.GeneralUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class FormsTab extends JPanel implements Tab {

  private static final long serialVersionUID = 1L;

  protected static final String[] DELETE_MESSAGES = {"This will delete the current form. Are you sure?"};
  protected static final String[] RESET_FORM = {"This will reset the current form. Are you sure?"};

  private final static String FORM_COUNT = "FormCount";
  private final static String TITLE = "Form ";

  /**
   * Holds only FormTab components; every handler casts its children to FormTab.
   */
  private JTabbedPane formTabbedPane;
  private JButton delete;


  public FormsTab(
      final JTabbedPane tabbedPane, 
      final Properties props,
      final Option option,
      final CommandLineParser clp) {

    setLayout(new GridBagLayout());
    setBackground(InfoPanelFactory.TOTAL_BACKGROUND);
    setOpaque(true);

    formTabbedPane = new JTabbedPane();
    formTabbedPane.setBackground(InfoPanelFactory.TOTAL_BACKGROUND);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(5, 5, 0, 5);
    add(formTabbedPane, gridBagConstraints);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.insets = new Insets(5, 0, 0, 0);
    add(buttonPanel, gridBagConstraints);

    JButton add = new JButton();
    if (GeneralUtils.isMacOSX()) {
      add.setOpaque(false);
    }
    add.setText("Add Form");
    add.setMnemonic(KeyEvent.VK_A);
    add.setToolTipText("Add a new form");
    add.setVerifyInputWhenFocusTarget(false);
    add.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent evt) {
        // New forms are appended, so with two existing forms the new one is number 3 at index 2;
        // titling and selecting that index relies on the FormTab constructor having added itself
        // as the last tab.
        int formCount = formTabbedPane.getComponentCount() + 1;
        new FormTab(formTabbedPane, props, clp, formCount + "");
        formTabbedPane.setTitleAt(formCount - 1, TITLE + formCount);
        formTabbedPane.setSelectedIndex(formCount - 1);
        delete.setEnabled(true);
      }
    });
    buttonPanel.add(add);

    JButton resetForm = new JButton();
    if (GeneralUtils.isMacOSX()) {
      resetForm.setOpaque(false);
    }
    resetForm.setText("Reset Form");
    resetForm.setMnemonic(KeyEvent.VK_F);
    resetForm.setToolTipText("Reset the current form to default settings");
    resetForm.setVerifyInputWhenFocusTarget(false);
    resetForm.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent evt) {
        int result = JOptionPane.showConfirmDialog(tabbedPane.getParent(), RESET_FORM, 
            "Reset form to defaults", JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
          // Reset the form to default values
          FormTab formTab = (FormTab)formTabbedPane.getComponentAt(formTabbedPane.getSelectedIndex());
          formTab.resetTab(option.getDefaults());
        }
      }
    });
    buttonPanel.add(resetForm);

    delete = new JButton();
    if (GeneralUtils.isMacOSX()) {
      delete.setOpaque(false);
    }
    delete.setText("Delete Form");
    delete.setMnemonic(KeyEvent.VK_D);
    delete.setToolTipText("Delete the current form being displayed");
    delete.setVerifyInputWhenFocusTarget(false);
    delete.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent evt) {
        int result = JOptionPane.showConfirmDialog(tabbedPane.getParent(), DELETE_MESSAGES, "Delete form", JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
          formTabbedPane.remove(formTabbedPane.getSelectedIndex());
          // Titles are renumbered after removal, so deleting Form 2 of three leaves Form 1 and
          // Form 2 with no gap.
          renumberTabs();
          formTabbedPane.setSelectedIndex(0);
          // Once one form is left the button is disabled, so this action never empties the nested
          // pane.
          if (formTabbedPane.getComponentCount() == 1) {
            delete.setEnabled(false);
          }
        }
      }
    });
    delete.setEnabled(false);
    buttonPanel.add(delete);

    JButton reset = new JButton();
    if (GeneralUtils.isMacOSX()) {
      reset.setOpaque(false);
    }
    reset.setText("Reset Tab");
    reset.setMnemonic(KeyEvent.VK_R);
    reset.setToolTipText("Reset this tab to default settings");
    reset.setVerifyInputWhenFocusTarget(false);
    reset.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent evt) {
        int result = JOptionPane.showConfirmDialog(tabbedPane.getParent(), Tab.RESET_MESSAGES, 
            "Reset tab to defaults", JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
          // Unlike Reset Form, this rebuilds every form from the defaults through resetTab.
          resetTab(option.getDefaults());
        }
      }
    });
    buttonPanel.add(reset);

    // The filler takes all the spare weight, keeping the tabs and buttons packed at the top as the
    // window grows.
    JPanel filler = new JPanel();
    filler.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(filler, gridBagConstraints);

    // initialise forms tab with properties
    updateTab(props);

    // The forms are built from props before the tab is added, and updateTab above must run after
    // delete exists because resetTab enables or disables it.
    tabbedPane.addTab("Forms", null, this, "Form Options");
  }


  protected void renumberTabs() {
    for (int i = 0; i < formTabbedPane.getComponentCount(); i++) {
      formTabbedPane.setTitleAt(i, TITLE + (i + 1));
    }
  }


  public void getFields(final List<String> options) throws CommandLineException {
    // now append each form field with it's form number to current options
    for (int i = 0; i < formTabbedPane.getComponentCount(); i++) {
      FormTab formTab = (FormTab)formTabbedPane.getComponentAt(i);
      // Each form is renumbered to its current position before its fields are added, so options
      // carry consecutive form numbers starting at 1.
      formTab.setFormNumber((i + 1) + "");
      formTab.getFields(options);
    }
  }


  public void resetTab(final Properties defaults) {
    formTabbedPane.removeAll();

    // A missing FormCount yields no forms and so one blank form; a non-numeric value is treated as
    // 1, and zero or a negative count also ends with the single blank form.
    String formsCount = defaults.getProperty(FORM_COUNT, "");
    int realFormCount = 0;
    if (formsCount.length() == 0) {
      realFormCount = 0;
    } else {
      int formCount = 1;
      try {
        formCount = Integer.parseInt(formsCount);
      } catch (NumberFormatException e) {
        formCount = 1;
      }
      for (int i = 1; i <= formCount; ++i) {
        // Numbers failing checkProps are skipped: with FormCount 3 and only forms 1 and 3 valid,
        // two tabs are built from numbers 1 and 3, and renumberTabs then titles them Form 1 and
        // Form 2.
        if (FormTab.checkProps(defaults, i)) {
          // Forms built here receive a null parser, unlike those created by the Add Form button.
          new FormTab(formTabbedPane, defaults, null, i + "");
          realFormCount++;
        }
      }
    }

    // If no form tabs exist, create a default one
    if (realFormCount == 0) {
      // create blank form tab
      new FormTab(formTabbedPane, defaults, null, "");
      // disable delete button
      delete.setEnabled(false);
    } else {
      delete.setEnabled(realFormCount > 1);
    }
    renumberTabs();
  }


  public void updateTab(final Properties props) {
    // Loading settings replaces every existing form rather than merging with them.
    resetTab(props);
  }


  public void saveProperties(Properties props) {

    // The count comes from the live tab count and each form saves under its position, so a later
    // resetTab reads them back as forms 1 to FormCount.
    props.setProperty(FORM_COUNT, formTabbedPane.getComponentCount() + "");
    // now save each form field/component with it's form's number to properties
    for (int i = 0; i < formTabbedPane.getComponentCount(); i++) {
      FormTab formTab = (FormTab)formTabbedPane.getComponentAt(i);
      formTab.setFormNumber((i + 1) + "");
      formTab.saveProperties(props);
    }
  }

}
