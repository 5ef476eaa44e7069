/*
 * Asks the user for a folder, walks it recursively, and writes each file ending in ".rules" out as
 * a serialised parser next to it, at the same path plus ".object". For each such file a fresh
 * CSSRuleParser gets its objectFile set, parseFile fills cssProps from the lines, then serialise
 * writes the whole parser. main reports the outcome in a dialog and exits with status 0 or 1.
 */
package com.evrirex.parser;

import com.evrirex.css.CSSProperty;
import com.evrirex.utils.DirSelector;
import com.evrirex.utils.GeneralUtils;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class CSSRuleParser implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Output path; it must be set before serialise runs, since that method writes to it.
	 */
	private File objectFile;
	/**
	 * Property name to definition; each parseFile call replaces the map, and a repeated name keeps
	 * its last line.
	 */
	private Map<String, CSSProperty> cssProps;

	public static void main(String[] args) {
		
		// Set up logging
		GeneralUtils.setupLogging(args);
			
		try {
			parseProperties();
			
			// Notify that the app is finished
			JOptionPane.showMessageDialog(new Frame(), "CSS Parsing Finished", 
			"Validator", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(new Frame(), 
					e.getMessage() != null ? e.getMessage() : "Error - No Message", 
							"CSS Parsing Error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		
		// Frames created for the dialogs are never disposed, so the process is ended explicitly.
		System.exit(0);
		
	}
	
	private static void parseProperties() {
		
		// Let the user select the folder to parse
		try {
			// A failure here is only printed; the chooser then opens with the default look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DirSelector ds = new DirSelector(null, "Select a folder to parse", ".");
		
		Path dir = ds.getDirectory();
		// A cancelled choice leaves nothing parsed, yet main still shows the finished dialog.
		if (dir != null) {

			File folder = dir.toFile();
			if (folder.isDirectory()) {
				parseFolder(folder);
			}
			
		}
	
	}
	
	private static void parseFolder(File folder) {
		File[] files = folder.listFiles();
		// listFiles returns null for unreadable folders; those are skipped rather than failing the
		// walk.
		if (files == null) {
			return;
		}
		
		for (int i = 0; i < files.length; i++) {
		
			if (files[i].isDirectory()) {
				parseFolder(files[i]);
			} else if (files[i].getName().endsWith(".rules")) {
				// parse and save as .object
				CSSRuleParser parser = new CSSRuleParser();
				parser.objectFile = new File(files[i].getAbsolutePath() + ".object");
				// A read or format error is only printed, and the parser is still serialised with
				// whatever lines were stored before the failure.
				try (FileReader reader = new FileReader(files[i])) {
					parser.parseFile(reader);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (parser != null) {
					serialise(parser);
				}
			}
			
		}
		
	}
	
	private static void serialise(CSSRuleParser parser) {
		ObjectOutputStream oos = null;
		
		try {
		
			oos = new ObjectOutputStream (new FileOutputStream(parser.objectFile));
			oos.writeObject(parser);
			oos.flush();

		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing unwinds parseFolder into main's catch, so one unwritable file stops every
			// remaining file.
			throw new RuntimeException("Could not write " + parser.objectFile, e);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void parseFile(Reader stream) throws IOException {
		
		cssProps = new HashMap<String, CSSProperty>();
		BufferedReader br = new BufferedReader(stream);
		String line = null;
		while ((line = br.readLine()) != null) {
			StringTokenizer st = new StringTokenizer(line, "\t");
			// Each line needs at least seven tab-separated tokens, or nextToken throws and the
			// rest of the file is dropped. Runs of tabs count as one separator, so an empty column
			// shifts later fields left. A name token of two characters becomes empty; one
			// character makes substring throw.
			String name = st.nextToken().trim();
			// Strip the first and last character around the name
			name = name.substring(1, name.length()-1);
			String values = st.nextToken().trim();
			String initialVal = st.nextToken().trim();
			String appliesTo = st.nextToken().trim();
			String inherited = st.nextToken().trim();
			String percentages = st.nextToken().trim();
			String mediaGroup = st.nextToken().trim();
			
			CSSProperty cssProperty = new CSSProperty(name, values, initialVal, 
					appliesTo, inherited, percentages, mediaGroup);

			GeneralUtils.LOGGER.info(cssProperty.toString());
			
			cssProps.put(name, cssProperty);
		}
		
	}
}
