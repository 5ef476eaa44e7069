/*
 * Builds, once at class load, an ordered registry of themes: JSON themes from the installation's
 * themes folder, plus class-based FlatLaf, Nimbus, Metal and platform-native ones. setLookAndFeel
 * installs one of them and stores it as the shared current theme. The styling helpers and
 * getMinWidth read that current theme, so their results follow each switch. Each Theme records its
 * name, its look-and-feel class (empty for JSON themes), a TV flag and a key into the width table.
 */
package com.evrirex.app;

import com.formdev.flatlaf.IntelliJTheme;
import com.evrirex.exceptions.ValidationException;
import com.evrirex.options.Option;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class Theme {
	
	private static final String	JSON					= ".json";
	private static final String	THEMES_DIR				= "themes";
	/**
	 * Labels registered through addSep; setLookAndFeel re-borders every one of them after each
	 * theme switch.
	 */
	private static Set<JComponent>	seps				= new HashSet<>();
	private static final Color	TV_DARK_COLOUR			= new Color(102, 102, 153);
	private static final Color	TV_LIGHT_COLOUR			= new Color(172, 172, 223);
	
	private static final String	TV_LIGHT				= "TV Light";
	private static final String	TV_DARK					= "TV Dark";
	
	private static final String	LIGHT					= "Light";
	private static final String	DARK					= "Dark";
	
	private static final String	MACOS					= "macOS";
	private static final String	WINDOWS					= "Windows";
	private static final String	WIN_CLASSIC				= "Classic";
	private static final String	NIMBUS					= "Nimbus";
	private static final String	METAL					= "Metal";
	private static final String	FLATLAF					= "FlatLaf";
	private static final String	TV						= "TV";
	private static final String	THEME_MISSING			= " theme could not be loaded";
	
	/**
	 * Set in the static block: TV Light if its JSON file is found, else TV Dark, else Light.
	 */
	private static String		defaultThemeName;
	private static Theme		currentTheme;
	private static Map<String, Theme> themes			= null;
	
	private static int			testMinWidth;
	private static int			basicMinWidth;
	private static Map<String, Integer> widths			= null;
	
	static {
		// LinkedHashMap keeps registration order, so getThemes lists themes in the order they are
		// put below. Re-putting an existing key keeps its first position but replaces its Theme.
		themes = new LinkedHashMap<>();
		Path themesDir = FileUtils.getInstallationFolder().resolve(THEMES_DIR);
		try {
			// FileUtils.getFile is used only to check that the file exists. If it throws
			// ValidationException the theme is skipped and the default falls through to the next
			// candidate.
			FileUtils.getFile(themesDir.resolve(TV_LIGHT + JSON));
			themes.put(TV_LIGHT, new Theme(TV_LIGHT, "", true, FLATLAF));
			if (defaultThemeName == null) defaultThemeName = TV_LIGHT;
		} catch (ValidationException e1) {
			GeneralUtils.LOGGER.log(Level.SEVERE, TV_LIGHT + THEME_MISSING, e1);
		}
		try {
			FileUtils.getFile(themesDir.resolve(TV_DARK + JSON));
			themes.put(TV_DARK, new Theme(TV_DARK, "", true, FLATLAF));
			if (defaultThemeName == null) defaultThemeName = TV_DARK;
		} catch (ValidationException e1) {
			GeneralUtils.LOGGER.log(Level.SEVERE, TV_DARK + THEME_MISSING, e1);
		}
		if (defaultThemeName == null) defaultThemeName = LIGHT;
		
		themes.put(LIGHT, new Theme(LIGHT, "com.formdev.flatlaf.FlatIntelliJLaf", false, FLATLAF));
		themes.put(DARK, new Theme(DARK, "com.formdev.flatlaf.FlatDarculaLaf", false, FLATLAF));
			
		// Every .json file in the folder tree is registered under its bare name, e.g.
		// themes/extra/Ocean.json becomes Ocean. This re-puts TV Light and TV Dark with isTVTheme
		// false, but they stay TV themes through the constructor's prefix check. A Light.json or
		// Dark.json would replace the built-in FlatLaf entry. An IOException leaves only the
		// themes already registered.
		try (Stream<Path> walk = Files.walk(themesDir)) {
			List<String> themeFiles = walk
				.filter(p -> Files.isRegularFile(p))
				.map(path -> path.getFileName().toString())
				.filter(fileName -> fileName.endsWith(JSON))
				.map(fileName -> fileName.substring(0, fileName.length() - JSON.length()))
				.collect(Collectors.toList());
			themeFiles.forEach(fileName -> themes.put(fileName, new Theme(fileName, "", false, FLATLAF)));
		} catch (IOException e1) {
			//	Carry on
		}
		if (GeneralUtils.isMacOSX()) {
			themes.put(MACOS, new Theme(MACOS, "com.apple.laf.AquaLookAndFeel", false, MACOS));
		} else if (GeneralUtils.isWinNT()) {
			themes.put(WINDOWS, new Theme(WINDOWS, "com.sun.java.swing.plaf.windows.WindowsLookAndFeel", false, WINDOWS));
			themes.put(WIN_CLASSIC, new Theme(WIN_CLASSIC, "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel", false, WIN_CLASSIC));
		}
		themes.put(NIMBUS, new Theme(NIMBUS, "javax.swing.plaf.nimbus.NimbusLookAndFeel", false, NIMBUS));
		themes.put(METAL, new Theme(METAL, "javax.swing.plaf.metal.MetalLookAndFeel", false, METAL));
		
		// Minimum widths per platform. testMinWidth and basicMinWidth do not depend on the theme,
		// while widths is keyed by each Theme's widthName, which is FLATLAF for every JSON theme.
		widths = null;
		widths = new HashMap<>();
		if (GeneralUtils.isWinNT()) {
			testMinWidth = 415;
			basicMinWidth = 490;
			widths.put(WINDOWS, 510);
			widths.put(WIN_CLASSIC, 510);
			widths.put(FLATLAF, 540);
			widths.put(NIMBUS, 545);
			widths.put(METAL, 560);
		} else if (GeneralUtils.isMacOSX()) {
			testMinWidth = 450;
			basicMinWidth = 534;
			widths = new HashMap<>();
			widths.put(MACOS, 690);
			widths.put(FLATLAF, 600);
			widths.put(NIMBUS, 580);
			widths.put(METAL, 570);
		} else {
			testMinWidth = 450;
			basicMinWidth = 550;
			widths = new HashMap<>();
			widths.put(FLATLAF, 570);
			widths.put(NIMBUS, 570);
			widths.put(METAL, 625);
		}
	}
	
	public static void applyCurrentLookAndFeel(Frame frame){
		setLookAndFeel(getCurrentTheme().getThemeName(), frame);
	}
	
	/**
	 * An unknown or null name falls back to the default theme. currentTheme is switched before
	 * install is tried, and goes back to the previous theme if install throws.
	 */
	public static void setLookAndFeel(String themeName, Frame frame) {
		Theme previousTheme = currentTheme;
		currentTheme = themes.get(themeName);
		if (currentTheme == null) {
			currentTheme = themes.get(getDefaultThemeName());
		}
		try {
			String path = currentTheme.getPathToClass();
			// An empty class path marks a JSON theme. It is loaded from themes/<name>.json, or
			// else from the first file of that name found in a subfolder.
			if (path.length() == 0) {
				//	themes in themes folder
				Path themesDir = FileUtils.getInstallationFolder().resolve(THEMES_DIR);
				String fileName = currentTheme.getThemeName() + JSON;
				Path themeFile = themesDir.resolve(fileName);
				if (!Files.isRegularFile(themeFile)) {
					// The themes registered above include those in subfolders.
					try (Stream<Path> walk = Files.walk(themesDir)) {
						themeFile = walk
							.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().equals(fileName))
							.findFirst()
							.orElse(themeFile);
					}
				}
				// install reports a file it cannot load by returning false, not by throwing.
				if (!IntelliJTheme.install(FileUtils.getInputStream(themeFile))) {
					// Throwing here sends a failed load into the catch below, so the previous
					// theme is restored.
					throw new IOException(themeFile.toString());
				}
			} else {
				UIManager.setLookAndFeel(currentTheme.getPathToClass());
				UIDefaults uiDefaults = UIManager.getLookAndFeelDefaults();
				// Tab insets are widened except under the macOS theme; JSON themes skip this
				// branch and keep their own insets.
				if (!isMacOSTheme()) {
					uiDefaults.put("TabbedPane.tabInsets", new Insets(8, 12, 8, 12));
					uiDefaults.put("TabbedPane:TabbedPaneTab.contentMargins", new Insets(8, 12, 8, 12));
				}
			}
			UIManager.getLookAndFeelDefaults().put("TabbedPane.textIconGap", 8);
			// A fresh JSeparator picks up the just-installed look and feel, so its foreground is
			// the new theme's separator colour.
			Color sepColour = (new JSeparator()).getForeground();
			seps.forEach(c -> c.setBorder(BorderFactory.createLineBorder(sepColour, 1)));
			// With a null frame only the UI defaults change; components already shown keep their
			// old look until they are refreshed.
			if (frame != null) SwingUtilities.updateComponentTreeUI(frame);
		} catch (Exception e) {
			GeneralUtils.LOGGER.log(Level.SEVERE, currentTheme.getThemeName() + THEME_MISSING, e);
			// On the first call previousTheme is null, so getCurrentTheme then falls back to the
			// default theme.
			currentTheme = previousTheme;
		}
	}

	public static String getDefaultThemeName() {
		return defaultThemeName;
	}

	public static Theme getCurrentTheme() {
		return currentTheme == null? themes.get(getDefaultThemeName()): currentTheme;
	}

	public static Map<String, Theme> getThemes() {
		return themes;
	}

	static void addSep(JLabel separator) {
		seps.add(separator);
	}
	
	public static boolean isMacOSTheme() {
		// This is a substring test on the name, so any theme whose name contains macOS counts.
		return getCurrentTheme().getThemeName().contains(MACOS);
	}

	public static boolean isOldTheme() {
		String themeName = getCurrentTheme().getThemeName();
		return themeName.equals(NIMBUS) || themeName.equals(METAL) || themeName.equals(WINDOWS) || themeName.equals(WIN_CLASSIC);
	}
	
	public static void setValidateStyle(JButton validate) {
		boolean isTVTheme = getCurrentTheme().isTvTheme();
		// Null colours hand the button back to the look and feel's defaults for non-TV themes.
		validate.setBackground(isTVTheme? TV_DARK_COLOUR: null);
		validate.setForeground(isTVTheme? Color.WHITE: null);
	}
	
	/**
	 * TV Dark gets the plain title font in the lighter TV colour. Any other TV theme, such as TV
	 * Light or a folder theme with the TV prefix, gets a bold copy in the darker colour. Non-TV
	 * themes get the given font and the default foreground.
	 */
	public static void setGroupStyle(JLabel groupTitle, Font titleFont) {
		boolean isTVTheme =  getCurrentTheme().isTvTheme();
		String themeName = getCurrentTheme().getThemeName();
		groupTitle.setFont(isTVTheme && !themeName.equals(TV_DARK)? new Font(titleFont.getFontName(), Font.BOLD, titleFont.getSize()): titleFont);
		groupTitle.setForeground(isTVTheme? (!themeName.equals(TV_DARK)? TV_DARK_COLOUR: TV_LIGHT_COLOUR): null);
	}


	/**
	 * The test check comes first, so a test option gets testMinWidth whether or not it is pro.
	 * Otherwise the width comes from the current theme's widthName; on Windows, for example,
	 * Nimbus gives 545 and any JSON theme gives 540.
	 */
	public static int getMinWidth(Option option) {
		if (option.isTest()) {
			return testMinWidth;
		}
		if (!option.isProOrEmb()) {
			return basicMinWidth;
		}
		return widths.get(getCurrentTheme().getWidthName()).intValue();
	}
	
	String	themeName;
	String	pathToClass;
	boolean	tvTheme;
	String	widthName;

	public Theme(String themeName, String pathToClass, boolean isTVTheme, String widthName) {
		this.themeName = themeName;
		this.pathToClass = pathToClass;
		// Any name starting with TV makes a TV theme, e.g. a folder file TVBlue.json, even when
		// isTVTheme is false.
		this.tvTheme = isTVTheme || themeName.startsWith(TV);
		this.widthName = widthName;
	}
	
	public String getThemeName() {
		return themeName;
	}

	private boolean isTvTheme() {
		return tvTheme;
	}

	private String getPathToClass() {
		return pathToClass;
	}

	public String getWidthName() {
		return widthName;
	}
	

}
