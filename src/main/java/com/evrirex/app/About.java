package com.evrirex.app;

import com.evrirex.EvriRex;
import com.evrirex.options.Option;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * About dialog for Total Validator
 */
public class About extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The single shared dialog. It is built on the first call only, so the logo, title, user id
	 * and properties passed to later calls are ignored.
	 */
	private static About about;

	/** debugging levels to be shown in combobox */
	private static String [] levels = {"off", "on"};

	private Frame parent;

    private EvriRex tv;

	/**
	 * Constructor
	 *
	 * @param frame
	 *           Frame
	 */
	private About(Frame frame) {
		// The dialog is modal, so setVisible(true) blocks the caller until the dialog is hidden
		// again.
		super(frame, true);
	}

	/**
	 * Singleton provider
	 *
	 * @param tv EvriRex
	 * @param option Option
	 * @param logo the front image for the about dialog
	 * @param title name of product
	 * @param theUserID user id
     * @param commonProps Properties
	 * @return About dialog
	 */
	public static About getInstance(EvriRex tv, Option option, Image logo, String title, String theUserID, Properties commonProps) {
		// Only the first call builds and positions the dialog. Every call, including the first,
		// refreshes the look and feel and shows it.
		if (about == null) {
			about = new About(tv);
            about.setTV(tv);
			about.setResizable(false);
			about.parent = tv;
			String userid = theUserID;
			// A trailing "-A" is dropped only if something remains after it, e.g. "1234-A" becomes
			// "1234", while "-A" on its own is kept as is.
			if (userid.length() > "-A".length() && userid.endsWith("-A")) {
				userid = userid.substring(0, userid.length() - "-A".length());
			}
			about.initComponents(option, logo, title, userid, commonProps);

			// centre dialog on TV
			Dimension aboutSize = about.getSize();
			// Requires the frame to be showing on screen; otherwise AWT throws
			// IllegalComponentStateException.
			Point p = tv.getLocationOnScreen();
			// The size is clamped to the frame so the offsets below are never negative, e.g. a
			// dialog 500 wide over a frame 300 wide gets x offset 0 rather than -100.
			if (aboutSize.height > tv.getHeight()) {
				aboutSize.height = tv.getHeight();
			}
			if (aboutSize.width > tv.getWidth()) {
				aboutSize.width = tv.getWidth();
			}
			about.setLocation(p.x + (tv.getWidth() - aboutSize.width) / 2, p.y + (tv.getHeight() - aboutSize.height) / 2);
		}

		// The dialog is hidden and reused rather than rebuilt, so any look-and-feel change made
		// since the last showing has to be pushed into its component tree here.
		SwingUtilities.updateComponentTreeUI(about);
		// This runs on every showing and replaces the position set when the dialog was first
		// built.
		about.setLocationRelativeTo(tv);
		about.setVisible(true);
		about.toFront();
		return about;
	}

    /**
     * Keep a reference to the EvriRex instance, used when resetting
     * the user id.
     *
     * @param tv reference to EvriRex instance
     */
    private void setTV(EvriRex tv) {
        this.tv = tv;
    }

    /**
	 * Set up all the components for the about dialog
	 *
	 * @param option Option
	 * @param logo the front image for the about dialog
	 * @param title name of product
	 * @param theUserID user id
     * @param commonProps Properties
	 */
	private void initComponents(Option option, Image logo, String title, String theUserID, Properties commonProps) {

        Font stdFont = getFont();
        // A font two points smaller than the dialog font, used for the row buttons.
        Font smallFont = new Font(stdFont.getFontName(), stdFont.getStyle(), stdFont.getSize()-2);

		getContentPane().setLayout(new GridBagLayout());
		this.setTitle(title);

		// when window is closed hide it rather than dispose of it, so
		// contents can be used again
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Hiding rather than disposing keeps the singleton usable for the next getInstance
				// call.
				setVisible(false);
			}
		});

		// Add ability to escape
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		// image panel ///////////////////////////////////////////////
		JPanel iconPanel = new JPanel();
		iconPanel.setLayout(new GridBagLayout());

		// add image to panel
		JLabel iconLabel = new JLabel();
		iconLabel.setIcon(new ImageIcon(logo));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 30, 0, 0);
		iconPanel.add(iconLabel, gbc);

		// add image panel to about dialog
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 15, 0);
		this.getContentPane().add(iconPanel, gbc);
		// end image panel ///////////////////////////////////////////

		// message panel /////////////////////////////////////////////
		JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new GridBagLayout());

		// bold font for the message lines
		Font f = new JLabel().getFont();
		f = new Font(f.getFontName(), Font.BOLD, f.getSize());

		// version
		JLabel version = new JLabel("Version: " + ToolBuildVersion.getBuildVersion(option) + " (" + ToolBuildVersion.getBuildDate() + ")");
		version.setFont(f);
		messagePanel.add(version, versionGbc());

		// copyright
		JLabel copyright = new JLabel("Copyright (c) 2005-2020 Total Validator ");
		copyright.setFont(f);
		messagePanel.add(copyright, versionGbc());

		// All rights reserved
		JLabel rights = new JLabel("All rights reserved");
		rights.setFont(f);
		messagePanel.add(rights, versionGbc());

		// add message panel to about dialog
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, 15, 0);
		this.getContentPane().add(messagePanel, gbc);
		// end message panel /////////////////////////////////////////

		// location panel ////////////////////////////////////////////
		JPanel locationPanel = new JPanel();

		locationPanel.setLayout(new GridBagLayout());

		// An empty user id shows neither the id row nor the Reset button.
		if (theUserID.length() > 0) {
			// user id
			locationPanel.add(new JLabel("User ID:"), leftGbc());
			JTextField userid = new JTextField(theUserID);
			userid.setEditable(false);
			userid.setToolTipText("User ID");
			locationPanel.add(userid, middleGbc());
			JButton reset = new JButton("Reset");
			reset.setFont(smallFont);
			reset.setMnemonic(KeyEvent.VK_R);
			reset.setToolTipText("Reset User ID");
			reset.addActionListener(e -> {
                int result = JOptionPane.showConfirmDialog(
                        About.this,
                        option.isProOrEmb() ? "If you do this you will have to activate again. Are you sure?" : "WARNING: Only do this when TV Support asks you to. Are you sure?",
                        "Reset User ID",
                        JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    // This receives the id with any "-A" suffix already removed by getInstance.
                    option.deactivate(tv, commonProps, theUserID);
                }
            });
			locationPanel.add(reset, endGbc());
		}

		// install location
		locationPanel.add(new JLabel("Application:"), leftGbc());
		Path installPath = FileUtils.getInstallationFolder();
		JTextField installFolder = new JTextField();
		installFolder.setEditable(false);
		installFolder.setToolTipText("Application folder");
		locationPanel.add(installFolder, middleGbc());
		JButton openInstall = new JButton("Open");
		openInstall.setFont(smallFont);
		openInstall.setMnemonic(KeyEvent.VK_O);
		openInstall.setToolTipText("Open application folder");
		openInstall.addActionListener(e -> DesktopTools.openFolder(installPath, parent));
		locationPanel.add(openInstall, endGbc());

		// documents location
		locationPanel.add(new JLabel("Documents:"), leftGbc());
		Path docPath = FileUtils.getDocumentsFolder();
		JTextField docFolder = new JTextField();
		docFolder.setToolTipText("Documents folder");
		docFolder.setEditable(false);
		locationPanel.add(docFolder, middleGbc());
		JButton openDoc = new JButton("Open");
		openDoc.setFont(smallFont);
		openDoc.setMnemonic(KeyEvent.VK_P);
		openDoc.setToolTipText("Open documents folder");
		openDoc.addActionListener(e -> DesktopTools.openFolder(docPath, parent));
		locationPanel.add(openDoc, endGbc());

		// data location if in PRO/EMBEDDED mode
		Path dataPath = FileUtils.getDataFolder();
		// The field is created even when its row is not shown, so the post-pack code below can
		// refer to it. It is only filled in PRO/embedded mode.
		JTextField dataFolder = new JTextField();
		if (option.isProOrEmb()) {
			locationPanel.add(new JLabel("Data:"), leftGbc());
			dataFolder.setToolTipText("Data folder");
			dataFolder.setEditable(false);
			locationPanel.add(dataFolder, middleGbc());
			JButton openData = new JButton("Open");
			openData.setFont(smallFont);
			openData.setMnemonic(KeyEvent.VK_E);
			openData.setToolTipText("Open data folder");
			openData.addActionListener(e -> DesktopTools.openFolder(dataPath, parent));
			locationPanel.add(openData, endGbc());
		}

		// add location to about dialog
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(locationPanel, gbc);
		// end location panel ////////////////////////////////////////

		// logging panel /////////////////////////////////////////////
		JPanel loggingPanel = new JPanel();

		// combo box with log levels
		loggingPanel.add(new JLabel("Debugging:"));
		final JComboBox<String> logLevel = new JComboBox<String>(levels);
		logLevel.setToolTipText("Debugging: Only change this option if asked to by our support desk");
		// Only SEVERE maps to "off"; every other logger level, including null, shows "on".
		logLevel.setSelectedItem(GeneralUtils.LOGGER.getLevel() == Level.SEVERE ? levels[0] : levels[1]);
		loggingPanel.add(logLevel);

		// send logs
		JButton sendLog = new JButton("Send Logs");
		sendLog.setFont(smallFont);
		sendLog.setMnemonic(KeyEvent.VK_S);
		sendLog.setToolTipText("Send log files to Total Validator Support");
		sendLog.addActionListener(evt -> {
            Path logFile = getLogFile();
            if (logFile != null && Files.exists(logFile)) {
            	List<Path> extras = null;
            	// If the results file cannot be resolved, extras stays null and the zip holds only
            	// the log and the data folder files.
            	try {
            		Path commandLineProps = FileUtils.getFile(FileUtils.getResultsFolder().resolve("commandline.props"));
            		extras = new ArrayList<>();
            		extras.add(commandLineProps);
            	} catch (Exception e) {}
	            try {
	                // The zip is written next to the log as its path plus ".zip", e.g.
	                // evrirex.log.zip. Files.newOutputStream truncates any earlier zip of
	                // that name.
	                Path zipFile = zipUp(logFile, ".zip", extras, FileUtils.getDataFolder());
	                // The zip path is URI-encoded so spaces and separators survive inside the
	                // mailto body.
	                String mailto = "mailto:support@helpdesk.example?subject=Debug%20Logs&body=Attach%20this%20file%20to%20the%20email:%20" + FileUtils.encodeURIComponent(zipFile.toString());
	                DesktopTools.createMail(mailto);
	            } catch (Exception e) {
	            	GeneralUtils.LOGGER.log(Level.SEVERE, "Send log failure", e);
	            }
            } else {
                JOptionPane.showMessageDialog(parent, "No log file found", "Missing log file", JOptionPane.ERROR_MESSAGE);
            }
        });
		loggingPanel.add(sendLog);

		// open log folder
		JButton openLog = new JButton("Log folder");
		openLog.setFont(smallFont);
		openLog.setMnemonic(KeyEvent.VK_L);
		openLog.setToolTipText("Open folder containing log");
		openLog.addActionListener(e -> {
            Path logFile = getLogFile();
            if (logFile != null) {
                DesktopTools.openFolder(logFile.getParent(), parent);
            }
        });
		loggingPanel.add(openLog);

		// add logging panel to about dialog
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(loggingPanel, gbc);
		// end logging panel /////////////////////////////////////////

		// button panel //////////////////////////////////////////////
		JPanel buttonPanel = new JPanel();

		// 'okay' button
		JButton okay = new JButton("OK");
		okay.addActionListener(e -> {
            // The debugging level is applied only on OK. Closing the window or pressing Escape
            // leaves the logger level as it was.
            GeneralUtils.setLoggingLevel((String)logLevel.getSelectedItem());
            if (theUserID.length() > 0) {
                GeneralUtils.LOGGER.fine("User ID=" + theUserID);
            }
            setVisible(false);
        });
		buttonPanel.add(okay);
		// Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(okay);

		// add button panel about dialog
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 0, 10, 0);
		this.getContentPane().add(buttonPanel, gbc);
		// end button panel //////////////////////////////////////////

		pack();

		// set text fields for paths
		installFolder.setText(installPath.toString());
		installFolder.setCaretPosition(0);
		// Only the documents path is made absolute; the other two are shown as FileUtils returns
		// them.
		docFolder.setText(docPath.toAbsolutePath().toString());
		docFolder.setCaretPosition(0);
		if (option.isProOrEmb()) {
			dataFolder.setText(dataPath.toString());
			dataFolder.setCaretPosition(0);
		}
	}

	private GridBagConstraints versionGbc() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(10, 30, 0, 30);
		gbc.anchor = GridBagConstraints.CENTER;
		return gbc;
	}

	private GridBagConstraints leftGbc() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5, 10, 0, 5);
		return gbc;
	}

	private GridBagConstraints middleGbc() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(5, 0, 0, 5);
		return gbc;
	}

	private GridBagConstraints endGbc() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(5, 0, 0, 10);
		return gbc;
	}

	/* return log file */
	private Path getLogFile() {
		// The temp directory is tried first. On macOS, or when no log is there, the home directory
		// is used instead. The result is null when neither holds the log.
		Path logFile = Paths.get(System.getProperty("java.io.tmpdir"), "evrirex.log");
		if (!Files.exists(logFile) || GeneralUtils.isMacOSX()) {
			logFile = Paths.get(System.getProperty("user.home"), "evrirex.log");
			if (!Files.exists(logFile)) {
				logFile = null;
			}
		}
		return logFile;
	}

	/*
	 * Zip up a selected file.
	 * @param resultsFile file to zip up
	 * @param suffix suffix of the zip file
	 * @param extras any extra files to be added
	 * @param folder sub directory to be added
	 * @return zip file
	 */
	private Path zipUp(Path resultsFile, final String suffix, final List<Path> extras, final Path folder) throws IOException {
		// The output file sits beside the input, named after it plus the suffix.
		final Path outputFile = Paths.get(resultsFile.toString() + suffix);
        try (ZipOutputStream zipFile = new ZipOutputStream(Files.newOutputStream(outputFile))) {
            // add main file to zip
            addToZip(zipFile, resultsFile.getFileName().toString(), resultsFile);
            if (extras != null) {
                for (Path file : extras) {
                    addToZip(zipFile, file.getFileName().toString(), file);
                }
            }

            // add any files in sub folder
            if (folder != null) {
                addFolder(zipFile, folder);
            }
        }
		return outputFile;
	}

	// add any files in sub folder
	private void addFolder(final ZipOutputStream zipFile, final Path dir) throws IOException {
		// Only the top level of the folder is read: subfolders and their contents are not added.
		try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
			for (Path file: files) {
				Path currFile = dir.resolve(file);
				// The entry name keeps the last two path elements, e.g. /a/data/x.txt is stored as
				// data/x.txt. A single-element path keeps just its one name.
				int endIndex = currFile.getNameCount();
				int startIndex = endIndex > 1 ? endIndex - 2 : endIndex - 1;
				if (Files.isRegularFile(currFile)) {
					addToZip(zipFile, currFile.subpath(startIndex, endIndex).toString(), currFile);
				}
			}
		}
	}

	private void addToZip(final ZipOutputStream zipFile, final String relPath, final Path file) throws IOException {
		// get the contents of the file
		try (BufferedInputStream bis = new BufferedInputStream(Files.newInputStream(file));
			final ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			// The whole file is read into memory first because the size and CRC must be set on the
			// entry before putNextEntry. ZipOutputStream checks them on closeEntry and throws a
			// ZipException on a mismatch.
			int value = -1;
			while ((value = bis.read()) != -1) {
				baos.write(value);
			}
			byte[] bytes = baos.toByteArray();
			int len = bytes.length;

            // create a zip entry and sort the various size bits out
			ZipEntry ze = new ZipEntry(relPath);
			ze.setSize(len);
			CRC32 crc = new CRC32();
			crc.update(bytes);
			ze.setCrc(crc.getValue());
			// The entry keeps the file's modification time rather than the time the zip was made.
			ze.setTime(Files.getLastModifiedTime(file).toMillis());

			// put the basic file into the zip output stream
			zipFile.putNextEntry(ze);
			zipFile.write(bytes, 0, len);
			zipFile.closeEntry();
		}
	}
}
