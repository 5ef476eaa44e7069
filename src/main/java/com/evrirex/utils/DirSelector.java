package com.evrirex.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A dialog to select a folder from the file-system.
 */
public class DirSelector extends JDialog {
	private static final long serialVersionUID = 1L;
	private Path directory;
	private JViewport jViewport;
	private JTextField showDir;
	private JTree jTree;
	private DefaultTreeModel treeModel;
	private Frame parent;
	private static final String ROOT_NAME = "My Computer";

	public DirSelector(final Frame parent, final String title, final String startDir) {
		// The dialog is modal, so setVisible(true) at the end blocks until it closes. After that,
		// getDirectory gives the chosen folder, or null when it was cancelled with the button,
		// Escape or the window close box.
		super(parent, true);
		directory = Paths.get("");
		setResizable(false);
		Path startingDir = Paths.get(startDir);
		// Falls back to the working directory when the start folder isn't a usable directory.
		if (!validateDir(startingDir)) {
			startingDir = Paths.get(System.getProperty("user.dir"));
		}
		setTitle(title);
		initComponents(startingDir);
		// Makes the dialog square using the packed height, e.g. a 350x420 packed size becomes
		// 420x420.
		setSize(getSize().height, getSize().height);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog on the screen.
		setLocation((screenSize.width - getSize().width) / 2, (screenSize.height - getSize().height) / 2);
		setVisible(true);
	}

	private void initComponents(final Path startDir) {
		getContentPane().setLayout(new GridBagLayout());
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent evt) {
				directory = null; // Cancelled
				setVisible(false);
				dispose();
			}
		});
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				directory = null; // Cancelled
				setVisible(false);
				dispose();
			}
		});

		// Panel for the tree
		JScrollPane treeScrollPane = new JScrollPane();
		treeScrollPane.setBackground(Color.WHITE);
		treeScrollPane.setViewportBorder(new EmptyBorder(2, 2, 2, 2));
		jViewport = treeScrollPane.getViewport();
		jViewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
		treeScrollPane.setMinimumSize(new Dimension(200, 200));
		getContentPane().add(treeScrollPane, gridBagConstraints1);

		// Folder display field
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(5, 10, 0, 10);
		getContentPane().add(new JLabel("Folder:"), gridBagConstraints1);
		showDir = new JTextField();
		showDir.setToolTipText("The current folder");
		showDir.setEditable(false);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(5, 0, 0, 10);
		getContentPane().add(showDir, gridBagConstraints1);

		// Buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(new JLabel(" "));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			setVisible(false);
			dispose();
		});
		buttonPanel.add(ok);
		getRootPane().setDefaultButton(ok);

		buttonPanel.add(new JLabel(" "));
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> {
			directory = null; // Cancelled
			setVisible(false);
			dispose();
		});
		buttonPanel.add(cancel);
		buttonPanel.add(new JLabel(" "));

		JButton mkDir = new JButton("Make New Folder");
		mkDir.addActionListener(evt -> {
			String newFolder = JOptionPane.showInputDialog(parent, "Enter the name of the new Folder",
					"Create New Folder", JOptionPane.QUESTION_MESSAGE);
			if (newFolder == null) {
				return; // Input dialog cancelled
			}
			// Rejects empty names, names starting with a dot and names with either separator, so
			// the new folder is always a direct child of the current directory.
			boolean valid = !newFolder.isEmpty() && newFolder.charAt(0) != '.' && newFolder.indexOf('/') == -1
					&& newFolder.indexOf('\\') == -1;
			if (valid) {
				Path folder = directory.resolve(newFolder);
				try {
					Files.createDirectory(folder);
				} catch (Exception e) {
					valid = false; // Invalid folder or can't be created
				}
				// The exists check catches a name that createDirectory accepted but that
				// produced no folder.
				if (!Files.exists(folder)) { // check the folder was created
					valid = false;
				}
			}
			if (!valid) {
				JOptionPane.showMessageDialog(parent, "Couldn't create folder '" + newFolder + "'", "New Folder Error",
						JOptionPane.ERROR_MESSAGE);
			} else {
				// a new folder has been added - update the tree & select it
				NotLeafNode currNode = (NotLeafNode) jTree.getLastSelectedPathComponent();
				// find the position to insert the new node
				int position = 0;
				int childCount = currNode.getChildCount();
				if (childCount != 0) {
					// Merges the new name into the existing child names and sorts them in the same
					// case-insensitive order as the tree. For example, "apps" and "Docs" plus
					// "bin" sort to apps, bin, Docs, which gives position 1.
					String[] children = new String[childCount + 1];
					int i = 0;
					for (i = 0; i < childCount; i++) {
						children[i] = (String) ((NotLeafNode) currNode.getChildAt(i)).getUserObject();
					}
					children[i] = newFolder;
					Arrays.sort(children,
							(a, b) -> a.toUpperCase(Locale.ENGLISH).compareTo(b.toUpperCase(Locale.ENGLISH)));
					childCount++;
					for (i = 0; i < childCount; i++) {
						if (children[i].equals(newFolder)) {
							break;
						}
					}
					position = i;
				}
				// insert the child at position
				NotLeafNode newNode = new NotLeafNode(newFolder);
				treeModel.insertNodeInto(newNode, currNode, position);
				// select the new folder
				jTree.setSelectionPath(new TreePath(newNode.getPath()));
				// Selecting the new node has already made it the current directory through the
				// selection listener; this call marks it as visited and lists its (empty)
				// contents.
				setDirectory(directory, true); // update folder
			}
		});
		buttonPanel.add(mkDir);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(10, 0, 10, 0);
		getContentPane().add(buttonPanel, gridBagConstraints1);

		// Make the tree
		setDirectory(startDir, true);
	}

	private void makeTree(Path startDir) {
		NotLeafNode newNode;
		Path currentDir = startDir.toAbsolutePath();
		try {
			// Resolves links where possible; if the folder can't be resolved, the absolute path is
			// used instead.
			currentDir = startDir.toRealPath();
		} catch (IOException e1) {
		}
		String currentName = currentDir.toString();
		if (currentDir.getFileName() != null)
			currentName = currentDir.getFileName().toString();
		NotLeafNode currNode = new NotLeafNode(currentName);
		NotLeafNode origNode = currNode;
		NotLeafNode lastChildNode = null;
		// Add the first branch, i.e. the start folder
		List<Path> paths = new ArrayList<>();
		try (DirectoryStream<Path> dirList = Files.newDirectoryStream(currentDir);) {
			for (Path path : dirList) {
				paths.add(path);
			}
		} catch (IOException e) {
		}
		if (paths.size() > 0) {
			// Names are upper-cased with a fixed locale, so the order doesn't depend on the
			// default locale's case rules.
			paths.sort((a, b) -> a.getFileName().toString().toUpperCase(Locale.ENGLISH)
					.compareTo(b.getFileName().toString().toUpperCase(Locale.ENGLISH)));
			for (Path path : paths) {
				// See if it's a directory
				Path newDir = currentDir.resolve(path);
				if (Files.isDirectory(newDir)) {
					newNode = new NotLeafNode(path.getFileName().toString());
					currNode.add(newNode);
					lastChildNode = newNode;
				}
			}
			currNode.setVisited(true);
		}
		// Build the rest of the tree
		while (currentDir.getParent() != null) {
			// Start the new branch
			String cachedName = currentName;
			NotLeafNode cachedNode = currNode;
			currentDir = currentDir.getParent();
			if (currentDir.getFileName() == null) { // Drive name
				if (GeneralUtils.isWinNT()) {
					// The root has no file name, so its label comes from the path text: "C:\"
					// keeps 3 characters on Windows and "/" keeps 1 elsewhere.
					currentName = currentDir.toString().substring(0, 3);
				} else {
					currentName = currentDir.toString().substring(0, 1);
				}
			} else
				// Another folder
				currentName = currentDir.getFileName().toString();
			// Folders
			paths = new ArrayList<>();
			try (DirectoryStream<Path> dirList = Files.newDirectoryStream(currentDir);) {
				for (Path path : dirList) {
					paths.add(path);
				}
			} catch (IOException e) {
			}
			if (paths.size() > 0) {
				paths.sort((a, b) -> a.getFileName().toString().toUpperCase(Locale.ENGLISH)
						.compareTo(b.getFileName().toString().toUpperCase(Locale.ENGLISH)));
				// add the next node (i.e. parent folder)
				currNode = new NotLeafNode(currentName);
				for (Path path : paths) {
					// See if it's a directory
					Path newDir = currentDir.resolve(path);
					if (Files.isDirectory(newDir)) {
						String fileName = path.getFileName().toString();
						if (fileName.equals(cachedName)) {
							// re-use the previous node
							newNode = cachedNode;
						} else {
							newNode = new NotLeafNode(fileName);
						}
						currNode.add(newNode);
					}
				}
				currNode.setVisited(true);
			}
		}
		// Add the root node
		NotLeafNode rootNode = new NotLeafNode(ROOT_NAME);
		if (GeneralUtils.isWinNT()) {
			// Add all the drive letters for Windows
			Path drives[] = getDrives();
			for (Path drive : drives) {
				String driveName = drive.toString();
				// The drive holding the start folder is matched by text, e.g. "C:\" against "C:\",
				// so the built branch replaces the plain drive node.
				if (driveName.equals(currentName)) {
					// This is still the current item
					newNode = currNode;
				} else {
					// An old item
					newNode = new NotLeafNode(driveName);
				}
				rootNode.add(newNode);
			}
		} else {
			// Otherwise just add the file-system root
			rootNode.add(currNode);
		}
		rootNode.setVisited(true);
		treeModel = new DefaultTreeModel(rootNode);
		jTree = new JTree(treeModel);
		// Make sure the tree is expanded & displayed
		TreePath selectedPath = new TreePath(origNode.getPath());
		jTree.expandPath(selectedPath);
		jTree.setSelectionPath(selectedPath);
		jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		jTree.addTreeExpansionListener(new TreeExpansionListener() {

			@Override
			public void treeExpanded(final TreeExpansionEvent evt) {
				TreePath expPath = evt.getPath();
				jTree.setSelectionPath(expPath);
				// Expanding a node selects it and loads its children. A plain selection change
				// only updates the current directory.
				setDirFromPath(expPath, true);
			}

			@Override
			public void treeCollapsed(final TreeExpansionEvent evt) {
				TreePath expPath = evt.getPath();
				jTree.setSelectionPath(expPath);
			}
		});
		jTree.addTreeWillExpandListener(new TreeWillExpandListener() {

			@Override
			public void treeWillExpand(final TreeExpansionEvent evt) throws ExpandVetoException {
			}

			/**
			 * Don't allow the root node of the tree to collapse.
			 */
			@Override
			public void treeWillCollapse(final TreeExpansionEvent evt) throws ExpandVetoException {
				TreePath expPath = evt.getPath();
				Object[] nodeArray = expPath.getPath();
				// A path of length 1 is the root node, so vetoing that collapse keeps the drives
				// or file-system root always visible.
				if (nodeArray.length < 2)
					throw new ExpandVetoException(evt);
			}
		});
		jTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(final TreeSelectionEvent evt) {
				setDirFromPath(evt.getPath(), false);
			}
		});
		showDir.setText(dirName(startDir));
		jViewport.add(jTree);
		pack();
		// Scrolls to the last child first, then to the selection, so the start folder's contents
		// show below it as far as the view allows.
		if (lastChildNode != null) {
			// ensure the last child is visible
			jTree.scrollPathToVisible(new TreePath(lastChildNode.getPath()));
		}
		// and scroll to the selected directory
		jTree.scrollPathToVisible(selectedPath);
	}

	/**
	 * Sets the selected directory from the tree selection.
	 * 
	 * @param treePath   The TreePath that was selected.
	 * @param updateTree Set to {@code true} to update the tree too.
	 */
	private void setDirFromPath(final TreePath treePath, final boolean updateTree) {
		// Index 0 is always the ROOT_NAME node, so the path is built from index 1. For example,
		// [My Computer, C:\, Users, docs] gives C:\Users\docs.
		Object[] nodeArray = treePath.getPath();
		if (nodeArray.length < 2)
			return; // No selection!
		NotLeafNode nln = (NotLeafNode) nodeArray[1];
		Path newDir = Paths.get((String) nln.getUserObject());
		for (int i = 2; i < nodeArray.length; i++) {
			nln = (NotLeafNode) nodeArray[i];
			newDir = newDir.resolve((String) nln.getUserObject());
		}
		showDir.setText(dirName(newDir));
		setDirectory(newDir, updateTree);
	}

	private static String dirName(final Path dir) {
		Path name = dir.getFileName();
		return name == null ? dir.toString() : name.toString();
	}

	private <T> void updateTree(final Path startDir) {
		List<Path> paths;
		NotLeafNode newNode;
		TreePath startPath = jTree.getSelectionPath();
		NotLeafNode currNode = (NotLeafNode) startPath.getLastPathComponent();
		// Children are listed only once per node; without this check, expanding a node again would
		// insert duplicate children.
		if (currNode.isVisited())
			return; // Already updated this item
		// Folders
		paths = new ArrayList<>();
		try (DirectoryStream<Path> dirList = Files.newDirectoryStream(startDir);) {
			for (Path file : dirList) {
				paths.add(file);
			}
		} catch (IOException e) {
		}
		if (paths.size() > 0) {
			paths.sort((a, b) -> a.getFileName().toString().toUpperCase(Locale.ENGLISH)
					.compareTo(b.getFileName().toString().toUpperCase(Locale.ENGLISH)));
			for (Path path : paths) {
				// See if it's a directory
				Path newDir = startDir.resolve(path);
				if (Files.isDirectory(newDir)) {
					newNode = new NotLeafNode(path.getFileName().toString());
					// Nodes are inserted through the model so the visible tree is notified.
					// makeTree adds nodes directly only because no model exists yet.
					treeModel.insertNodeInto(newNode, currNode, currNode.getChildCount());
				}
			}
		}
		currNode.setVisited(true);
		showDir.setText(dirName(startDir));
		jTree.scrollPathToVisible(startPath); // Keep the selection visible
	}

	public Path getDirectory() {
		return directory;
	}

	/**
	 * Sets the selected directory.
	 * 
	 * @param newDir     The new directory.
	 * @param updateTree {@code true} to update the tree selection/display too.
	 */
	public final void setDirectory(final Path newDir, final boolean updateTree) {
		// Invalid directories are ignored, and the current directory stays as it was.
		if (validateDir(newDir)) {
			directory = newDir;
			// The first valid call builds the whole tree; later calls only fill in the selected
			// node when asked.
			if (jTree == null) {
				makeTree(directory);
			} else if (updateTree) {
				updateTree(directory);
			}
		}
	}

	/**
	 * Checks a path is a valid directory.
	 * 
	 * @param dir The path to check.
	 * @return {@code true} if the path points to an existing directory,
	 *         {@code false} otherwise.
	 */
	private boolean validateDir(final Path dir) {
		try {
			// Any exception from FileUtils.getFolder counts as not a valid directory.
			FileUtils.getFolder(dir, true, false);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Get all the drives currently plugged in to the computer.
	 * 
	 * @return A Path array of existing root drive paths.
	 */
	private Path[] getDrives() {
		List<Path> dirs = new ArrayList<>();
		for (Path root : FileSystems.getDefault().getRootDirectories()) {
			// Only roots that pass validateDir are listed, so unusable drives get no node.
			if (validateDir(root)) {
				dirs.add(root);
			}
		}
		return dirs.toArray(new Path[dirs.size()]);
	}

	/**
	 * A tree node that is never shown as a leaf.
	 */
	public final class NotLeafNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 1L;
		private boolean visited;

		public NotLeafNode(final Object object) {
			super(object);
		}

		@Override
		public boolean isLeaf() {
			return false;
		}

		public void setVisited(final boolean visited) {
			this.visited = visited;
		}

		public boolean isVisited() {
			return visited;
		}
	}
}
