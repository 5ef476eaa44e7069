/*
 * Maps HTML and XHTML doctype identifiers and display names to DTD resource paths, and back. The
 * static initializer fills four public lists and four private maps once, when the class loads, and
 * every static method here only reads them. Public and system identifiers are stored upper-cased
 * with Locale.ENGLISH and upper-cased again on lookup, so doctype matches ignore case, while
 * display-name lookups in dtds are exact. getDisplayName reverses the name-to-path map by a linear
 * scan. isHTML5 tests the raw doctype string directly and uses none of the maps.
 */
package com.evrirex.sgml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The constants fall into three groups: display names for users, relative DTD paths, and public or
 * system identifiers as read from a document's DOCTYPE.
 */
public class SupportedDTDs {
	
	/**
	 * Key under which NO_DTD is stored in dtds, and the first entry of both dtdNames and
	 * dtdOptions.
	 */
	private static final String NONE = "";
	/**
	 * Returned by getDTD for NONE in place of a path; passing it to getDisplayName gives NONE
	 * back.
	 */
	public static final String NO_DTD = "NO DTD"; //$NON-NLS-1$
	private static final String AUTO = "Auto-detect"; //$NON-NLS-1$
	/**
	 * Paths are plain relative strings; this class only stores and returns them and never opens
	 * them.
	 */
	private static final String AUTO_DTD = "dtds/doctype/doctype.dtd";
	private static final String BEST_FIT = "Best-fit"; //$NON-NLS-1$
	/**
	 * Listed in dtdOptions and reachable through getDTD("Best-fit"), but absent from both the
	 * frameset and non-frameset lists.
	 */
	private static final String BEST_FIT_DTD = "dtds/doctype/bestfit.dtd";
	private static final String HTML_5 = "HTML5"; //$NON-NLS-1$
	/**
	 * HTML5R and the two names that follow all resolve through dtds to HTML_5R_DTD; only HTML5R
	 * itself is listed in dtdNames.
	 */
	private static final String HTML_5R = "HTML5R"; //$NON-NLS-1$	
	private static final String HTML_52 = "HTML 5.2"; //$NON-NLS-1$
	private static final String HTML_51 = "HTML 5.1"; //$NON-NLS-1$	
	/**
	 * Public, as are the other HTML5 and XHTML5 paths, so callers can compare a path from getDTD
	 * against them.
	 */
	public static final String HTML_5_DTD = "dtds/5/html5.dtd";
	public static final String HTML_5R_DTD = "dtds/5.2/html5.dtd";
	private static final String XHTML_5 = "XHTML5"; //$NON-NLS-1$
	private static final String XHTML_5R = "XHTML5R"; //$NON-NLS-1$
	private static final String XHTML_52 = "XHTML 5.2"; //$NON-NLS-1$
	private static final String XHTML_51 = "XHTML 5.1"; //$NON-NLS-1$
	/**
	 * Like XHTML 5.2 and XHTML 5.1, this name is an alias for XHTML_5R_DTD that getDTD accepts but
	 * dtdNames does not list.
	 */
	private static final String POLYGLOT = "HTML5 Polyglot"; //$NON-NLS-1$
	public static final String XHTML_5_DTD = "dtds/5/xhtml5.dtd";
	public static final String XHTML_5R_DTD = "dtds/5.2/xhtml5.dtd";
	private static final String XHTML_11 = "XHTML 1.1"; //$NON-NLS-1$
	private static final String XHTML_11_DTD = "dtds/1.1/xhtml11.dtd";
	private static final String XHTML_B11 = "XHTML Basic 1.1"; //$NON-NLS-1$
	private static final String XHTML_B11_DTD = "dtds/b1.1/xhtml-basic11.dtd";
	private static final String XHTML_ARIA_10 = "XHTML+ARIA 1.0"; //$NON-NLS-1$
	private static final String XHTML_ARIA_10_DTD = "dtds/a11/xhtml-aria-1.dtd";
	private static final String XHTML_RDF_11 = "XHTML+RDFa 1.1"; //$NON-NLS-1$
	private static final String XHTML_RDF_11_DTD = "dtds/r1.1/xhtml-rdfa-2.dtd";
	private static final String XHTML_RDF_10 = "XHTML+RDFa 1.0"; //$NON-NLS-1$
	private static final String XHTML_RDF_10_DTD = "dtds/r1.0/xhtml-rdfa-1.dtd";
	private static final String XHTML_M12 = "XHTML Mobile 1.2"; //$NON-NLS-1$
	private static final String XHTML_M12_DTD = "dtds/m1.2/xhtml-mobile12.dtd";
	private static final String HTML4_ARIA_10 = "HTML4+ARIA 1.0"; //$NON-NLS-1$
	private static final String HTML4_ARIA_10_DTD = "dtds/a4/html4-aria-1.dtd";
	private static final String HTML4_RDF_11 = "HTML4+RDFa 1.1"; //$NON-NLS-1$
	private static final String HTML4_RDF_11_DTD = "dtds/r11h4/html401-rdfa11-1.dtd";
	private static final String HTML4_RDF_LITE_11 = "HTML4+RDFa Lite 1.1"; //$NON-NLS-1$
	private static final String HTML4_RDF_LITE_11_DTD = "dtds/r11h4/html401-rdfalite11-1.dtd";
	private static final String HTML4_RDF_10 = "HTML4+RDFa 1.0"; //$NON-NLS-1$
	private static final String HTML4_RDF_10_DTD = "dtds/r1h4/html4-rdfa-1.dtd";
	private static final String XHTML_10_STRICT = "XHTML 1.0 Strict"; //$NON-NLS-1$
	private static final String XHTML_10_STRICT_DTD = "dtds/1.0/xhtml1-strict.dtd";
	private static final String XHTML_10_LOOSE = "XHTML 1.0 Transitional"; //$NON-NLS-1$
	private static final String XHTML_10_LOOSE_DTD = "dtds/1.0/xhtml1-transitional.dtd";
	private static final String XHTML_10_FRAMESET = "XHTML 1.0 Frameset"; //$NON-NLS-1$
	private static final String XHTML_10_FRAMESET_DTD = "dtds/1.0/xhtml1-frameset.dtd";
	private static final String XHTML_P10 = "XHTML-Print 1.0"; //$NON-NLS-1$
	private static final String XHTML_P10_DTD = "dtds/p1.0/xhtml-print10.dtd";
	private static final String XHTML_B10 = "XHTML Basic 1.0"; //$NON-NLS-1$
	private static final String XHTML_B10_DTD = "dtds/b1.0/xhtml-basic10.dtd";
	private static final String ISO = "ISO/IEC 15445:2000"; //$NON-NLS-1$
	private static final String ISO_DTD = "dtds/ISO/15445.dtd";
	private static final String HTML_401_STRICT = "HTML 4.01 Strict"; //$NON-NLS-1$
	private static final String HTML_401_STRICT_DTD = "dtds/4.01/strict.dtd";
	private static final String HTML_401_LOOSE = "HTML 4.01 Transitional"; //$NON-NLS-1$
	private static final String HTML_401_LOOSE_DTD = "dtds/4.01/loose.dtd";
	private static final String HTML_401_FRAMESET = "HTML 4.01 Frameset"; //$NON-NLS-1$
	private static final String HTML_401_FRAMESET_DTD = "dtds/4.01/frameset.dtd";
	private static final String HTML_40_STRICT = "HTML 4.0 Strict"; //$NON-NLS-1$
	private static final String HTML_40_STRICT_DTD = "dtds/4.0/strict.dtd";
	private static final String HTML_40_LOOSE = "HTML 4.0 Transitional"; //$NON-NLS-1$
	private static final String HTML_40_LOOSE_DTD = "dtds/4.0/loose.dtd";
	private static final String HTML_40_FRAMESET = "HTML 4.0 Frameset"; //$NON-NLS-1$
	private static final String HTML_40_FRAMESET_DTD = "dtds/4.0/frameset.dtd";
	private static final String HTML_32 = "HTML 3.2"; //$NON-NLS-1$
	private static final String HTML_32_DTD = "dtds/3.2/HTML32.dtd";
	private static final String HTML_20 = "HTML 2.0"; //$NON-NLS-1$
	private static final String HTML_20_DTD = "dtds/2.0/html.dtd";
	/**
	 * HTML5 legacy-compat system identifier; doctypes files it under HTML_5_DTD, and isHTML5
	 * matches it with exact case only.
	 */
	public static final String HTML_5_DOCTYPE = "about:legacy-compat";
	/**
	 * Lookup key that selects the 5.2 DTD path instead of the 5 one; isHTML5 compares it
	 * case-sensitively, while the map lookups ignore case.
	 */
	private static final String HTML_5R_DOCTYPE = "about:legacy-compat5R";
	/**
	 * Used only in isHTML5, where case is ignored; it is a key in no map, so getDTDFromDocType
	 * returns null for it.
	 */
	private static final String HTML5_DOCTYPE = "!DOCTYPE html";
	private static final String XHTML_11_DOCTYPE = "-//W3C//DTD XHTML 1.1//EN";
	private static final String XHTML_B11_DOCTYPE = "-//W3C//DTD XHTML Basic 1.1//EN";
	private static final String XHTML_ARIA_10_DOCTYPE = "-//W3C//DTD XHTML+ARIA 1.0//EN";
	private static final String XHTML_RDF_11_DOCTYPE = "-//W3C//DTD XHTML+RDFa 1.1//EN";
	private static final String XHTML_RDF_10_DOCTYPE = "-//W3C//DTD XHTML+RDFa 1.0//EN";
	private static final String HTML4_ARIA_10_DOCTYPE = "-//W3C//DTD HTML+ARIA 1.0//EN";
	private static final String HTML4_RDF_11_DOCTYPE = "-//W3C//DTD HTML 4.01+RDFa 1.1//EN";
	private static final String HTML4_RDF_LITE_11_DOCTYPE = "-//W3C//DTD HTML 4.01+RDFa Lite 1.1//EN";
	private static final String HTML4_RDF_10_DOCTYPE = "-//W3C//DTD HTML 4.01+RDFa 1.0//EN";
	private static final String XHTML_10_STRICT_DOCTYPE = "-//W3C//DTD XHTML 1.0 Strict//EN";
	private static final String XHTML_10_LOOSE_DOCTYPE = "-//W3C//DTD XHTML 1.0 Transitional//EN";
	private static final String XHTML_10_FRAMESET_DOCTYPE = "-//W3C//DTD XHTML 1.0 Frameset//EN";
	private static final String XHTML_P10_DOCTYPE = "-//W3C//DTD XHTML-Print 1.0//EN";
	private static final String XHTML_B10_DOCTYPE = "-//W3C//DTD XHTML Basic 1.0//EN";
	private static final String XHTML_M12_DOCTYPE = "-//WAPFORUM//DTD XHTML Mobile 1.2//EN";
	/**
	 * Both ISO public identifiers resolve to ISO_DTD and to the ISO display name.
	 */
	private static final String HTML_ISO_DOCTYPE = "ISO/IEC 15445:2000//DTD HTML//EN";
	private static final String HTML_ISO_1_DOCTYPE = "ISO/IEC 15445:2000//DTD HyperText Markup Language//EN";
	private static final String HTML_401_STRICT_DOCTYPE = "-//W3C//DTD HTML 4.01//EN";
	private static final String HTML_401_LOOSE_DOCTYPE = "-//W3C//DTD HTML 4.01 Transitional//EN";
	private static final String HTML_401_FRAMESET_DOCTYPE = "-//W3C//DTD HTML 4.01 Frameset//EN";
	private static final String HTML_40_STRICT_DOCTYPE = "-//W3C//DTD HTML 4.0//EN";
	private static final String HTML_40_LOOSE_DOCTYPE = "-//W3C//DTD HTML 4.0 Transitional//EN";
	private static final String HTML_40_FRAMESET_DOCTYPE = "-//W3C//DTD HTML 4.0 Frameset//EN";
	/**
	 * The Final, Draft and unlabeled HTML 3.2 identifiers all share HTML_32_DTD; the four HTML 2.0
	 * identifiers below likewise share HTML_20_DTD.
	 */
	private static final String HTML_32_DOCTYPE = "-//W3C//DTD HTML 3.2 Final//EN";
	private static final String HTML_32_1_DOCTYPE = "-//W3C//DTD HTML 3.2 Draft//EN";
	private static final String HTML_32_2_DOCTYPE = "-//W3C//DTD HTML 3.2//EN";
	private static final String HTML_20_DOCTYPE = "-//IETF//DTD HTML 2.0//EN";
	private static final String HTML_20_1_DOCTYPE = "-//IETF//DTD HTML//EN";
	private static final String HTML_20_2_DOCTYPE = "-//IETF//DTD HTML LEVEL 2//EN";
	private static final String HTML_20_3_DOCTYPE = "-//IETF//DTD HTML 2.0 LEVEL 2//EN";
	
	/**
	 * Display names, 31 entries, beginning with NONE, AUTO and BEST_FIT; the alias names that dtds
	 * accepts are not included.
	 */
	public static List<String> dtdNames = new ArrayList<String>();
	/**
	 * DTD paths, 31 entries, beginning with NONE and the auto-detect and best-fit paths.
	 */
	public static List<String> dtdOptions = new ArrayList<String>();
	/**
	 * The three Frameset DTD paths; filled once by the static initializer, like the lists above.
	 */
	public static List<String> framesetDTDs = new ArrayList<String>();
	/**
	 * DTD paths filed as non-frameset.
	 */
	public static List<String> nonFramesetDTDs = new ArrayList<String>();
	/**
	 * Display name to DTD path, keyed by exact-case names; several names share one path, which
	 * affects getDisplayName.
	 */
	private static Map<String,String> dtds = new HashMap<String,String>();
	/**
	 * Upper-cased public or system identifier to DTD path.
	 */
	private static Map<String,String> doctypes = new HashMap<String,String>();
	/**
	 * Upper-cased identifier to HTML display name; getDTDNameFromDocType reads it when isXml is
	 * false.
	 */
	private static Map<String,String> docTypeNames = new HashMap<String,String>();
	/**
	 * Upper-cased identifier to XHTML display name; getDTDNameFromDocType reads it when isXml is
	 * true.
	 */
	private static Map<String,String> xmlDocTypeNames = new HashMap<String,String>();
	
	/**
	 * Private, so the class is never instantiated and all access goes through its static members.
	 */
	private SupportedDTDs() {
		
	}

	static {
		// The class initializer runs once, before any static method or field of this class can be
		// used, so every map and list is filled before the first lookup.
		dtdNames.add(NONE);
		dtdNames.add(AUTO);
		dtdNames.add(BEST_FIT);
		dtdNames.add(HTML_5);
		dtdNames.add(XHTML_5);
		dtdNames.add(HTML_5R);
		dtdNames.add(XHTML_5R);
		dtdNames.add(XHTML_11);
		dtdNames.add(XHTML_B11);
		dtdNames.add(XHTML_ARIA_10);
		dtdNames.add(XHTML_RDF_11);
		dtdNames.add(XHTML_RDF_10);
		dtdNames.add(XHTML_10_STRICT);
		dtdNames.add(XHTML_10_LOOSE);
		dtdNames.add(XHTML_10_FRAMESET);
		dtdNames.add(XHTML_P10);
		dtdNames.add(XHTML_B10);
		dtdNames.add(XHTML_M12);
		dtdNames.add(HTML4_ARIA_10);
		dtdNames.add(HTML4_RDF_11);
		dtdNames.add(HTML4_RDF_LITE_11);
		dtdNames.add(HTML4_RDF_10);
		dtdNames.add(HTML_401_STRICT);
		dtdNames.add(HTML_401_LOOSE);
		dtdNames.add(HTML_401_FRAMESET);
		dtdNames.add(HTML_40_STRICT);
		dtdNames.add(HTML_40_LOOSE);
		dtdNames.add(HTML_40_FRAMESET);		
		dtdNames.add(ISO);
		dtdNames.add(HTML_32);
		dtdNames.add(HTML_20);
		
		dtdOptions.add(NONE);
		dtdOptions.add(AUTO_DTD);
		dtdOptions.add(BEST_FIT_DTD);
		// The HTML5 and XHTML5 paths added here are the public constants, so callers can compare
		// entries against them.
		dtdOptions.add(HTML_5_DTD);
		dtdOptions.add(XHTML_5_DTD);
		dtdOptions.add(HTML_5R_DTD);
		dtdOptions.add(XHTML_5R_DTD);
		dtdOptions.add(XHTML_11_DTD);
		dtdOptions.add(XHTML_B11_DTD);
		dtdOptions.add(XHTML_ARIA_10_DTD);
		dtdOptions.add(XHTML_RDF_11_DTD);
		dtdOptions.add(XHTML_RDF_10_DTD);
		dtdOptions.add(HTML4_ARIA_10_DTD);
		dtdOptions.add(HTML4_RDF_11_DTD);
		dtdOptions.add(HTML4_RDF_LITE_11_DTD);
		dtdOptions.add(HTML4_RDF_10_DTD);
		dtdOptions.add(XHTML_10_STRICT_DTD);
		dtdOptions.add(XHTML_10_LOOSE_DTD);
		dtdOptions.add(XHTML_10_FRAMESET_DTD);
		dtdOptions.add(XHTML_P10_DTD);
		dtdOptions.add(XHTML_B10_DTD);
		dtdOptions.add(XHTML_M12_DTD);
		dtdOptions.add(HTML_401_STRICT_DTD);
		dtdOptions.add(HTML_401_LOOSE_DTD);
		dtdOptions.add(HTML_401_FRAMESET_DTD);
		dtdOptions.add(HTML_40_STRICT_DTD);
		dtdOptions.add(HTML_40_LOOSE_DTD);
		dtdOptions.add(HTML_40_FRAMESET_DTD);		
		dtdOptions.add(ISO_DTD);
		dtdOptions.add(HTML_32_DTD);
		dtdOptions.add(HTML_20_DTD);
		
		// NONE maps to the NO_DTD marker rather than to a path.
		dtds.put(NONE, NO_DTD);
		dtds.put(AUTO, AUTO_DTD);
                dtds.put(BEST_FIT, BEST_FIT_DTD);
		dtds.put(HTML_5, HTML_5_DTD);
		dtds.put(XHTML_5, XHTML_5_DTD);
		dtds.put(HTML_5R, HTML_5R_DTD);
		dtds.put(XHTML_5R, XHTML_5R_DTD);
		// Alias names: getDTD("HTML 5.1") and getDTD("HTML 5.2") both return "dtds/5.2/html5.dtd",
		// the same as getDTD("HTML5R").
		dtds.put(HTML_52, HTML_5R_DTD);
		dtds.put(XHTML_52, XHTML_5R_DTD);
		dtds.put(HTML_51, HTML_5R_DTD);
		dtds.put(XHTML_51, XHTML_5R_DTD);
		dtds.put(POLYGLOT, XHTML_5R_DTD);
		dtds.put(XHTML_11, XHTML_11_DTD);
		dtds.put(XHTML_B11, XHTML_B11_DTD);
		dtds.put(XHTML_ARIA_10, XHTML_ARIA_10_DTD);
		dtds.put(XHTML_RDF_11, XHTML_RDF_11_DTD);
		dtds.put(XHTML_RDF_10, XHTML_RDF_10_DTD);
		dtds.put(HTML4_ARIA_10, HTML4_ARIA_10_DTD);
		dtds.put(HTML4_RDF_11, HTML4_RDF_11_DTD);
		dtds.put(HTML4_RDF_LITE_11, HTML4_RDF_LITE_11_DTD);
		dtds.put(HTML4_RDF_10, HTML4_RDF_10_DTD);
		dtds.put(XHTML_10_STRICT, XHTML_10_STRICT_DTD);
		dtds.put(XHTML_10_LOOSE, XHTML_10_LOOSE_DTD);
		dtds.put(XHTML_10_FRAMESET, XHTML_10_FRAMESET_DTD);
		dtds.put(XHTML_P10, XHTML_P10_DTD);
		dtds.put(XHTML_B10, XHTML_B10_DTD);
		dtds.put(XHTML_M12, XHTML_M12_DTD);
		dtds.put(HTML_401_STRICT, HTML_401_STRICT_DTD);
		dtds.put(HTML_401_LOOSE, HTML_401_LOOSE_DTD);
		dtds.put(HTML_401_FRAMESET, HTML_401_FRAMESET_DTD);
		dtds.put(HTML_40_STRICT, HTML_40_STRICT_DTD);
		dtds.put(HTML_40_LOOSE, HTML_40_LOOSE_DTD);
		dtds.put(HTML_40_FRAMESET, HTML_40_FRAMESET_DTD);
		dtds.put(ISO, ISO_DTD);
		dtds.put(HTML_32, HTML_32_DTD);
		dtds.put(HTML_20, HTML_20_DTD);
		
		// Keys are upper-cased with Locale.ENGLISH so they match the argument, which is
		// upper-cased the same way on lookup; a default-locale toUpperCase could turn an i into a
		// dotted capital under a Turkish locale and miss the key.
		doctypes.put(HTML_5_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_5_DTD);
		// Stored as "ABOUT:LEGACY-COMPAT5R", so a case-insensitive lookup of the 5R identifier
		// reaches the 5.2 path.
		doctypes.put(HTML_5R_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_5R_DTD);		
		doctypes.put(XHTML_11_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_11_DTD);
		doctypes.put(XHTML_B11_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_B11_DTD);
		doctypes.put(XHTML_ARIA_10_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_ARIA_10_DTD);
		doctypes.put(XHTML_RDF_11_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_RDF_11_DTD);
		doctypes.put(XHTML_RDF_10_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_RDF_10_DTD);
		doctypes.put(HTML4_ARIA_10_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML4_ARIA_10_DTD);		
		doctypes.put(HTML4_RDF_11_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML4_RDF_11_DTD);
		doctypes.put(HTML4_RDF_LITE_11_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML4_RDF_LITE_11_DTD);
		doctypes.put(HTML4_RDF_10_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML4_RDF_10_DTD);
		doctypes.put(XHTML_10_STRICT_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_10_STRICT_DTD);
		doctypes.put(XHTML_10_LOOSE_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_10_LOOSE_DTD);
		doctypes.put(XHTML_10_FRAMESET_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_10_FRAMESET_DTD);
		doctypes.put(XHTML_P10_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_P10_DTD);
		doctypes.put(XHTML_B10_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_B10_DTD);
		doctypes.put(XHTML_M12_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_M12_DTD);
		doctypes.put(HTML_401_STRICT_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_401_STRICT_DTD);
		doctypes.put(HTML_401_LOOSE_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_401_LOOSE_DTD);
		doctypes.put(HTML_401_FRAMESET_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_401_FRAMESET_DTD);
		doctypes.put(HTML_40_STRICT_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_40_STRICT_DTD);
		doctypes.put(HTML_40_LOOSE_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_40_LOOSE_DTD);
		doctypes.put(HTML_40_FRAMESET_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_40_FRAMESET_DTD);
		doctypes.put(HTML_32_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_32_DTD);
		// A second and third HTML 3.2 identifier map to the same path as the first; no key here is
		// duplicated, so no put overwrites another.
		doctypes.put(HTML_32_1_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_32_DTD);
		doctypes.put(HTML_32_2_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_32_DTD);
		doctypes.put(HTML_20_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_20_DTD);
		doctypes.put(HTML_20_1_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_20_DTD);
		doctypes.put(HTML_20_2_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_20_DTD);
		doctypes.put(HTML_20_3_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_20_DTD);
		doctypes.put(HTML_ISO_DOCTYPE.toUpperCase(Locale.ENGLISH), ISO_DTD);
		doctypes.put(HTML_ISO_1_DOCTYPE.toUpperCase(Locale.ENGLISH), ISO_DTD);
		
		// Only XHTML identifiers and the two about: identifiers are keys here, so an HTML 4 or ISO
		// identifier looked up with isXml true gives null; "about:legacy-compat" yields XHTML5
		// here but HTML5 in docTypeNames.
		xmlDocTypeNames.put(HTML_5_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_5);
		xmlDocTypeNames.put(HTML_5R_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_5R);		
		xmlDocTypeNames.put(XHTML_11_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_11);
		xmlDocTypeNames.put(XHTML_B11_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_B11);
		xmlDocTypeNames.put(XHTML_ARIA_10_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_ARIA_10);
		xmlDocTypeNames.put(XHTML_RDF_11_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_RDF_11);
		xmlDocTypeNames.put(XHTML_RDF_10_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_RDF_10);
		xmlDocTypeNames.put(XHTML_10_STRICT_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_10_STRICT);
		xmlDocTypeNames.put(XHTML_10_LOOSE_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_10_LOOSE);
		xmlDocTypeNames.put(XHTML_10_FRAMESET_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_10_FRAMESET);
		xmlDocTypeNames.put(XHTML_P10_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_P10);
		xmlDocTypeNames.put(XHTML_B10_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_B10);
		xmlDocTypeNames.put(XHTML_M12_DOCTYPE.toUpperCase(Locale.ENGLISH), XHTML_M12);
				
		// HTML identifiers only; XHTML public identifiers are absent, so looking one up with isXml
		// false returns null.
		docTypeNames.put(HTML_5_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_5);
		docTypeNames.put(HTML_5R_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_5R);
		docTypeNames.put(HTML_401_STRICT_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_401_STRICT);
		docTypeNames.put(HTML4_ARIA_10_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML4_ARIA_10);		
		docTypeNames.put(HTML4_RDF_11_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML4_RDF_11);
		docTypeNames.put(HTML4_RDF_LITE_11_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML4_RDF_LITE_11);
		docTypeNames.put(HTML4_RDF_10_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML4_RDF_10);
		docTypeNames.put(HTML_401_LOOSE_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_401_LOOSE);
		docTypeNames.put(HTML_401_FRAMESET_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_401_FRAMESET);
		docTypeNames.put(HTML_40_STRICT_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_40_STRICT);
		docTypeNames.put(HTML_40_LOOSE_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_40_LOOSE);
		docTypeNames.put(HTML_40_FRAMESET_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_40_FRAMESET);
		docTypeNames.put(HTML_32_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_32);		
		docTypeNames.put(HTML_32_1_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_32);
		docTypeNames.put(HTML_32_2_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_32);
		docTypeNames.put(HTML_20_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_20);
		docTypeNames.put(HTML_20_1_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_20);
		docTypeNames.put(HTML_20_2_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_20);
		docTypeNames.put(HTML_20_3_DOCTYPE.toUpperCase(Locale.ENGLISH), HTML_20);
		docTypeNames.put(HTML_ISO_DOCTYPE.toUpperCase(Locale.ENGLISH), ISO);
		docTypeNames.put(HTML_ISO_1_DOCTYPE.toUpperCase(Locale.ENGLISH), ISO);		
		
		// Paths found in neither this list nor framesetDTDs include the auto-detect, best-fit,
		// XHTML Mobile 1.2 and ISO DTDs.
		nonFramesetDTDs.add(HTML_5_DTD);
		nonFramesetDTDs.add(XHTML_5_DTD);
		nonFramesetDTDs.add(HTML_5R_DTD);
		nonFramesetDTDs.add(XHTML_5R_DTD);
		nonFramesetDTDs.add(XHTML_11_DTD);
		nonFramesetDTDs.add(XHTML_ARIA_10_DTD);
		nonFramesetDTDs.add(XHTML_RDF_11_DTD);
		nonFramesetDTDs.add(XHTML_RDF_10_DTD);
		nonFramesetDTDs.add(HTML4_ARIA_10_DTD);
		nonFramesetDTDs.add(HTML4_RDF_11_DTD);
		nonFramesetDTDs.add(HTML4_RDF_LITE_11_DTD);
		nonFramesetDTDs.add(HTML4_RDF_10_DTD);
		nonFramesetDTDs.add(XHTML_B11_DTD);
		nonFramesetDTDs.add(XHTML_10_STRICT_DTD);
		nonFramesetDTDs.add(XHTML_10_LOOSE_DTD);
		nonFramesetDTDs.add(XHTML_P10_DTD);
		nonFramesetDTDs.add(XHTML_B10_DTD);
		nonFramesetDTDs.add(HTML_401_STRICT_DTD);
		nonFramesetDTDs.add(HTML_401_LOOSE_DTD);
		nonFramesetDTDs.add(HTML_40_STRICT_DTD);
		nonFramesetDTDs.add(HTML_40_LOOSE_DTD);
		nonFramesetDTDs.add(HTML_32_DTD);
		nonFramesetDTDs.add(HTML_20_DTD);
		
		// Only the XHTML 1.0, HTML 4.01 and HTML 4.0 Frameset variants.
		framesetDTDs.add(XHTML_10_FRAMESET_DTD);
		framesetDTDs.add(HTML_401_FRAMESET_DTD);
		framesetDTDs.add(HTML_40_FRAMESET_DTD);
	}		

	/**
	 * Returns the internal uri for the given dtd name
	 * @param dtdName dtd name
	 * @return the dtd uri
	 */
	public static String getDTD(final String dtdName) {
		// Exact, case-sensitive key match: "HTML 5.2" gives "dtds/5.2/html5.dtd", but "html 5.2"
		// gives null. NONE gives NO_DTD, and a null name gives null, as HashMap.get allows a null
		// key.
		return dtds.get(dtdName);
	}

	/**
	 * Returns the internal uri for the given doctype
	 * @param docType doc type
	 * @return the doctype dtd
	 */
	public static String getDTDFromDocType(final String docType) {
		// Upper-cases the argument to match the stored keys, so "-//w3c//dtd html 4.01//en" finds
		// "dtds/4.01/strict.dtd". An unknown identifier returns null, and a null docType throws
		// NullPointerException from toUpperCase.
		return doctypes.get(docType.toUpperCase(Locale.ENGLISH));
	}
	
	/**
	 * Chooses the map from isXml, then looks up the upper-cased identifier: "-//W3C//DTD XHTML 1.0
	 * Strict//EN" gives "XHTML 1.0 Strict" with true and null with false, while
	 * "about:legacy-compat" gives "XHTML5" with true and "HTML5" with false. A null docType throws
	 * NullPointerException.
	 */
	public static String getDTDNameFromDocType(final String docType, final boolean isXml) {
		String dtdName;
		if (isXml)
			dtdName = xmlDocTypeNames.get(docType.toUpperCase(Locale.ENGLISH));
		else
			dtdName = docTypeNames.get(docType.toUpperCase(Locale.ENGLISH));
		return dtdName;
	}
	
	/**
	 * Returns the friendly name of the given dtd uri e.g.
	 * HTML5
	 * @param dtdUri dtd uri
	 * @return the friendly name
	 */
	public static String getDisplayName(final String dtdUri) {
		// Stays null when no entry has the given uri as its value. A null dtdUri throws
		// NullPointerException in the equals call below. Passing NO_DTD returns the empty name,
		// because that is the key it is stored under.
		String displayName = null;
		// Linear scan of all keys. Several names share a path, so for "dtds/5.2/html5.dtd" the
		// result may be "HTML5R", "HTML 5.2" or "HTML 5.1", whichever the HashMap iterates first,
		// and that order is not specified.
		for (String name : dtds.keySet()) {
			if (dtdUri.equals(dtds.get(name))) {
				displayName = name;
				// Stops at the first match, so later names that map to the same path are never
				// reached.
				break;
			}
		}
		return displayName;
	}
	
	public static boolean isHTML5(final String docType) {
		// The two about: identifiers use equals, so "about:legacy-compat" is true but
		// "ABOUT:LEGACY-COMPAT" is false; "!doctype HTML" is true through equalsIgnoreCase. A null
		// docType returns false, because equals and equalsIgnoreCase both return false for null.
		return HTML_5_DOCTYPE.equals(docType) || HTML_5R_DOCTYPE.equals(docType) || HTML5_DOCTYPE.equalsIgnoreCase(docType);
	}
	
}
