/*
 * Shows a native or Swing picker for files or folders and keeps the chosen paths for the caller to
 * read back. The constructor finds the owning Frame and sets the starting folder. browse then
 * picks a FileDialog or a JFileChooser by OS and selection mode, runs each selection through
 * getPath, stores the results in selectedFiles and disposes this frame. getFile, getFiles and
 * getInputStream only read selectedFiles, so they return results only after browse has been called
 * and something was picked.
 */
package com.evrirex.utils;

import com.evrirex.app.Theme;
import com.evrirex.exceptions.ValidationException;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

/**
 * The frame holds the icon images and the applied look-and-feel, and browse disposes it once a
 * choice is made.
 */
public class GetFile extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until browse gets a selection; a cancelled dialog leaves it as it was.
	 */
	private Path[] selectedFiles;

	private static final String DEFAULT_FOLDER = System.getProperty("user.dir");

	/**
	 * Null makes browse fall back to DEFAULT_FOLDER.
	 */
	private String startingFolder;
	
	private int selectionMode = JFileChooser.FILES_ONLY;
	private boolean multiSelect = false;
	
	/**
	 * Nearest enclosing Frame of the given container, or null if there is none, in which case the
	 * dialogs have no owner.
	 */
	private Frame parent;


	public GetFile() {
		setResizable(false);
		Theme.applyCurrentLookAndFeel(this); 
		initComponents();
	}

	public GetFile(Component container, List<Image> icons, String startingFolder, int selectionMode, boolean multiSelect) {
		this();
		// Walks up the component hierarchy, since FileDialog needs a Frame owner rather than any
		// Component.
		while (container != null && !(container instanceof Frame)) {
			container = container.getParent();
		}
		if (container != null) {
			parent = (Frame) container;
		}
		if (icons != null && !icons.isEmpty()) {
			setIconImages(icons);
		}
		
		this.selectionMode = selectionMode;
		// For folder selection, browsing starts one level up so the given folder is visible and
		// can be picked, e.g. "/data/projects" opens in "/data"; a root has no parent and is kept
		// as is.
		if (selectionMode == JFileChooser.DIRECTORIES_ONLY) {
			Path parentFolder = Paths.get(startingFolder).getParent();
			this.startingFolder = parentFolder != null ? parentFolder.toString() : startingFolder;
		} else {
			this.startingFolder = startingFolder;
		}
		this.multiSelect = multiSelect;
	}

	private void initComponents() {
		getContentPane().setLayout(new GridBagLayout());

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// Do nothing
			}
		});

		// Together with the empty windowClosing handler, closing this frame does nothing.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		pack();
	}

	public void browse(String title, String[] suffixes) {
		if (startingFolder == null) {
			startingFolder = DEFAULT_FOLDER;
		}
		// Builds the filter description, e.g. {".csv", ".txt"} gives "*.csv, *.txt"; suffixes must
		// not be null.
		StringBuilder suffixList = new StringBuilder();
		boolean first = true;
		for (String suffix : suffixes) {
			if (!first) {
				suffixList.append(", ");
			}
			suffixList.append('*').append(suffix);
			first = false;
		}
		String suffixStr = suffixList.toString();
		// FileDialog is used for files on non-Windows systems, and for folders only on macOS.
		if (!GeneralUtils.isWinNT() && (selectionMode == JFileChooser.FILES_ONLY || GeneralUtils.isMacOSX())) {
			// Not MS Windows: use FileDialog for files, and on Mac OSX for folders too
			
			if (selectionMode != JFileChooser.FILES_ONLY) {
				// Switches the macOS FileDialog to folder picking; it is reset to false after the
				// dialog so later file dialogs behave normally.
				System.setProperty("apple.awt.fileDialogForDirectories", "true");
			}

			FileDialog fd = new FileDialog(parent, title);
			fd.setDirectory(startingFolder);
			fd.setMultipleMode(multiSelect);
			if (suffixes.length > 0) {
				fd.setFilenameFilter(new SuffixFilter(suffixes, suffixStr));
			}
			fd.setLocationRelativeTo(parent);
			fd.setVisible(true);

			// An empty array means the dialog was cancelled, so selectedFiles is left unchanged.
			File[] files = fd.getFiles();
			if (files.length > 0) {
				selectedFiles = new Path[files.length];
				for (int i = 0; i < files.length; i++) {
					selectedFiles[i] = getPath(files[i]);
				}
			}
			if (selectionMode != JFileChooser.FILES_ONLY) {
				System.setProperty("apple.awt.fileDialogForDirectories", "false");
			}
		} else {
			// MS Windows, or folder selection on other OSes than Mac OSX: use JFileChooser 
			JFileChooser fileChooser = new JFileChooser(startingFolder);
			// Removes the "All files" choice so only the suffix filter applies.
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setDialogTitle(title);
			fileChooser.setMultiSelectionEnabled(multiSelect);
			fileChooser.setFileSelectionMode(selectionMode);
			if (suffixes.length > 0) {
				fileChooser.setFileFilter(new SuffixFilter(suffixes, suffixStr));
			}
			// The second argument is the approve button text.
			int result = fileChooser.showDialog(parent, "Select");
			if (result == JFileChooser.APPROVE_OPTION) {
				if (multiSelect) {
					File[] files = fileChooser.getSelectedFiles();
					selectedFiles = new Path[files.length];
					for (int i = 0; i < files.length; i++) {
						selectedFiles[i] = getPath(files[i]);
					}
				} else {
					selectedFiles = new Path[1];
					selectedFiles[0] = getPath(fileChooser.getSelectedFile());
				}
			}
		}
		// Runs after either branch, so the frame is released whether or not a file was chosen.
		dispose();
	}
	
	/**
	 * Directories go through FileUtils.getFolder and files through toRealPath, which resolves
	 * links and fails if the file does not exist. On any failure the parent folder is resolved
	 * instead; if that also fails, the unresolved parent is returned, which is null for a root
	 * path.
	 */
	private Path getPath(File file) {
		Path path = file.toPath();
		try {
			// Check for aliases
			path = Files.isDirectory(path) ? 
					FileUtils.getFolder(path, false, false) : 
					path.toRealPath();
		} catch (Exception e) {
			// Fall back to the parent folder
			path = path.getParent();
			try {
				// Check for folder aliases once more
				path = Files.isDirectory(path) ? 
						FileUtils.getFolder(path, false, false) : 
						path.toRealPath();
			} catch (Exception e1) {
				// Ignore 
			}
		}
		return path;
	}

	public Path getFile() {
		// First chosen path, or null when nothing was selected.
		return selectedFiles != null && selectedFiles.length > 0 ? selectedFiles[0] : null;
	}

	public Path[] getFiles() {
		// Returns the internal array itself, or null when nothing was selected.
		return selectedFiles;
	}

	/**
	 * Opens the first selection for reading. It returns null if nothing was chosen or the first
	 * path is a directory, wraps an IOException in a ValidationException, and leaves closing the
	 * stream to the caller.
	 */
	public InputStream getInputStream() throws ValidationException {
		InputStream is = null;
		if (selectedFiles != null && selectedFiles.length > 0 && !Files.isDirectory(selectedFiles[0])) {
			try {
				is = Files.newInputStream(selectedFiles[0]);
			} catch (IOException e) {
				throw new ValidationException(e);
			}
		}
		return is;
	}

	/**
	 * Implements both the Swing FileFilter and the AWT FilenameFilter, so one object serves both
	 * dialog kinds.
	 */
	private class SuffixFilter extends FileFilter implements FilenameFilter {

		private String description;

		private String[] suffixes;

		public SuffixFilter(String[] suffixes, String description) {
			this.suffixes = suffixes;
			this.description = description;
		}

		public boolean accept(File f) {
			// Directories always pass so the user can navigate into them.
			if (f.isDirectory()) {
				return true;
			}
			for (String suffix : suffixes) {
				// Case-sensitive match, so ".CSV" does not match ".csv".
				if (f.getName().endsWith(suffix)) {
					return true;
				}
			}
			return false;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * AWT entry point; joins the folder and name and applies the same rule.
		 */
		public boolean accept(File dir, String name) {
			return accept(new File(dir, name));
		}
	}

}
