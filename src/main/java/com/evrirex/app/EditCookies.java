package com.evrirex.app;

import com.evrirex.utils.Cookie;
import com.evrirex.utils.TVCookieHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the cookies held in the stored cookie cache.
 */
public class EditCookies extends JDialog {

    private static final long serialVersionUID = 1L;

    private static final String TITLE = "Cookie Cache";

    public EditCookies(Frame frame) {
        super(frame, TITLE, true);

        DefaultTableModel tableModel = new DefaultTableModel(new String[] {"Domain", "Path", "Cookie"}, 0);
        for (Cookie cookie : TVCookieHandler.deserialise(true).getCookies()) {
            tableModel.addRow(new String[] {cookie.getDomainName(), cookie.getPath(), cookie.toString()});
        }
        JTable table = new JTable(tableModel);
        table.setDefaultEditor(Object.class, null);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(600, 300));
        add(scrollPane, BorderLayout.CENTER);

        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(close);
        add(buttonPanel, BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(frame);
        setVisible(true);
    }
}
