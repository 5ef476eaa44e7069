/*
 * Checks a document that has already been split into pieces (tags and text) against accessibility
 * rules, and records each finding on the piece concerned. The constructor's level string and flags
 * choose between WCAG 1 priority checks, WCAG 2.1 level checks and Section 508 (2001) checks.
 * run() makes a first pass that collects the base URL, access keys, label targets and label texts
 * and drops repeated contrast data, then registers ids. A second pass hands each visible start tag
 * to checkPriority1/2/3 or checkLevelA2/AA2/AAA2, and document-wide findings go on the first piece
 * at the end. The check methods share the pieces list (positions found with indexOf give document
 * order and locate end tags), the id register, the DTD flags set by setDTDLevel, and maps from
 * run() that carry the previous link or image and names already used from tag to tag.
 */
package com.evrirex.validations;

import com.evrirex.parser.DTDParser;
import com.evrirex.sgml.Attribute;
import com.evrirex.sgml.Data;
import com.evrirex.sgml.Element;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.sgml.Piece;
import com.evrirex.sgml.SupportedDTDs;
import com.evrirex.sgml.Tag;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.validations.problem.ValidationProblem;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class AccessibilityValidation implements Runnable {

	/**
	 * Level codes compared with accessibilityLevel throughout; each _TEXT constant is the display
	 * name that waiNameMap maps to the code beside it.
	 */
	public static final String SECTION_508      = "508";
	public static final String SECTION_508_TEXT = "Section 508";
	public static final String SECTION_508_OLD      = "508-2001";
	public static final String SECTION_508_OLD_TEXT = "Section 508 (2001)";
	public static final String WAI_A            = "A";
	public static final String WAI_A_TEXT       = "WCAG1 A";
	public static final String WAI_AA           = "AA";
	public static final String WAI_AA_TEXT      = "WCAG1 AA";
	public static final String WAI_AAA          = "AAA";
	public static final String WAI_AAA_TEXT     = "WCAG1 AAA";

	public static final String WAI_A2            = "A2";
	public static final String WAI_A2_TEXT       = "WCAG21 A";
	public static final String WAI_AA2           = "AA2";
	public static final String WAI_AA2_TEXT      = "WCAG21 AA";
	public static final String WAI_AAA2          = "AAA2";
	public static final String WAI_AAA2_TEXT     = "WCAG21 AAA";
	/**
	 * A2+ and AA2+ have no display name in waiNameMap, so getWAI never returns them and
	 * getDisplayName returns null for them; run() still treats both as above level A because it
	 * only tests for the exact string A2.
	 */
	public static final String WAI_A2_PLUS       = "A2+";                
	public static final String WAI_AA2_PLUS       = "AA2+";

	// element and attribute constants
	private static final String ALT       = "alt";
	private static final String SRC       = "src";
	private static final String IMG       = "img";
	private static final String COLS      = "cols";
	private static final String ROWS      = "rows";
	private static final String WIDTH     = "width";
	private static final String HEIGHT    = "height";
	private static final String SIZE      = "size";
	private static final String ONCHANGE  = "onchange";
	private static final String REFRESH   = "refresh";
	private static final String ONDBLCLICK = "ondblclick";
	private static final String ONMOUSEMOVE = "onmousemove";
	private static final String ONCLICK   = "onclick";
	private static final String ONMOUSEUP = "onmouseup";
	private static final String ONMOUSEOVER       = "onmouseover";
	private static final String ONBLUR       = "onblur";
	private static final String ONMOUSEOUT = "onmouseout";
	private static final String ONMOUSEDOWN = "onmousedown";
	private static final String ONMOUSEENTER = "onmouseenter";
	private static final String ONMOUSELEAVE = "onmouseleave";
	private static final String BLANK     = "_blank";
	private static final String TITLE     = "title";

	private static final String ISMAP     = "ismap";
	private static final String DOCTYPE   = "!doctype";
	private static final String IMAGE     = "image";
	private static final String HTTP_EQUIV = "http-equiv";
	private static final String LABEL = "label";
	/**
	 * Compared with the first character of an element name in the WCAG 2 heading check, together
	 * with a name length of 2 and a test that the element is not hr.
	 */
	private static final char H = 'h';
	private static final String HTML = "html";
	private static final String LANG = "lang";
	private static final String XML_LANG = "xml:lang";
	/**
	 * Substrings searched for in the doctype text by setDTDLevel: FOUR_0, ONE_0 or XHTML (or an
	 * HTML5 doctype) set DTD40, while ONE_ONE or RDF set DTD11.
	 */
	private static final String FOUR_0 = "4.0";
	private static final String ONE_0 = "1.0";
	private static final String XHTML = "XHTML";
	private static final String ONE_ONE = "XHTML 1.1";
	private static final String RDF = "XHTML+RDFa";
	private static final String NAV = "nav";
	
	private static final String META = "meta";
	
	private static final String TT        = "tt";
	private static final String B         = "b";
	private static final String I         = "i";
	private static final String BIG       = "big";
	private static final String SMALL     = "small";
	private static final String STRIKE    = "strike";
	private static final String S         = "s";
	private static final String U         = "u";
	private static final String HREF      = "href";
	private static final String A         = "a";
	private static final String APPLET    = "applet";
	private static final String OBJECT    = "object";
	private static final String FRAMESET  = "frameset";
	private static final String TABLE      = "table";
	private static final String TH        = "th";
	private static final String IFRAME        = "iframe";
	private static final String TD        = "td";
	private static final String FONT      = "font";
	private static final String HR        = "hr";
	private static final String ISINDEX   = "isindex";
	private static final String FRAME     = "frame";
	private static final String TARGET    = "target";
	private static final String NOFRAMES  = "noframes";
	private static final String UL        = "ul";
	private static final String OL        = "ol";
	private static final String LI        = "li";
	private static final String DL        = "dl";
	private static final String DD        = "dd";
	private static final String DT        = "dt";
	
	private static final String BLINK     = "blink";
	private static final String MARQUEE     = "marquee";

	private static final String MAP       = "map";
	private static final String INPUT     = "input";
	private static final String TYPE      = "type";
	private static final String DATA      = "data";
	private static final String RESET     = "reset";
	private static final String SUBMIT    = "submit";
	private static final String HIDDEN   = "hidden";
	private static final String BUTTON     = "button";
	private static final String ID        = "id";
	private static final String FOR		  = "for";
	private static final String TEXTAREA  = "textarea";
	private static final String SELECT    = "select";
	private static final String RADIO     = "radio";
	private static final String CHECKBOX  = "checkbox";
	private static final String AREA      = "area";
	/**
	 * Used as a tokenizer delimiter for header cell text, as the exact raw alt value accepted for
	 * an image inside a text link, and to pad label text in the label-in-name comparison.
	 */
	private static final String SPACE     = " ";
	private static final String LONGDESC  = "longdesc";
	private static final String SCRIPT    = "script";
	private static final String HEAD      = "head";
	private static final String NOSCRIPT  = "noscript";
	// image extensions
	private static final String PNG       = ".png";
	private static final String GIF       = ".gif";
	private static final String JPG       = ".jpg";
	private static final String PERCENT   = "%";
	private static final String PARAM     = "param";
	// relative font size prefixes
	private static final String PLUS      = "+";
	private static final String MINUS     = "-";
	private static final String ABBR  = "abbr";
	private static final String ACRONYM  = "acronym";
	private static final String FORM  = "form";
	private static final String CAPTION  = "caption";
	private static final String SUMMARY  = "summary";
	private static final String BORDER  = "border";
	private static final String EMBED  = "embed";
	private static final String NOEMBED = "noembed";
	private static final String SCOPE  = "scope";
	private static final String ROW    = "row";
	private static final String ROWGROUP  = "rowgroup";
	private static final String COLGROUP  = "colgroup";
	private static final String COL    = "col";
	private static final String FIELDSET = "fieldset";
	private static final String LEGEND   = "legend";
	private static final String CONTENT  = "content";
	/**
	 * Compared with the border attribute, where border="0" counts as no border, and used as the
	 * prefix of a meta refresh content value, where a leading 0 counts as an immediate redirect.
	 */
	private static final String ZERO     = "0";
	
	// one off strings
	private static final String NEW_PAGE   = "new page";
	/**
	 * Placeholder titles compared with the lowercased title text; NEW_PAGE matches as a prefix, so
	 * "new page 3" fails, while the others must equal the whole title.
	 */
	private static final String ENTER_TITLE = "enter the title of your html document here";
	private static final String UNTITLED_PAGE = "untitled page";
	private static final String UNTITLED_DOC = "untitled document";
	private static final String NO_TITLE = "no title";
	
	private static final String ALIGN = "align";
	private static final String P     = "p";
	private static final String STRONG = "strong";
	private static final String EM = "em";
	private static final String JUSTIFY = "justify";
	private static final String NAME = "name";
	private static final String ONFOCUS = "onfocus";
	/**
	 * Searched for anywhere inside the lowercased onfocus value, so a call inside a longer script
	 * is reported as well as a bare one.
	 */
	private static final String BLUR = "this.blur()";
	private static final String MENU = "menu";
	private static final String XMP = "xmp";
	private static final String LISTING = "listing";
	private static final String PLAINTEXT = "plaintext";
	private static final String CENTER = "center";
	private static final String BASEFONT = "basefont";
	private static final String DIR = "dir";
	/**
	 * With TITLE and THE_TITLE, a frame, iframe or frameset title equal to one of these, ignoring
	 * case, is reported as a placeholder title.
	 */
	private static final String FRAME_TITLE = "frame title";
	private static final String THE_TITLE = "the title";
	private static final String HEADERS = "headers";
	private static final String USEMAP = "usemap";
	private static final String TEXT = "text";
	private static final String ACCESSKEY = "accesskey";
	private static final String AXIS = "axis";
	private static final String BASE = "base";
	
	private static final String THEAD = "thead";
	private static final String TFOOT = "tfoot";
	private static final String TBODY = "tbody";
	private static final String FIGURE = "figure";
	
	private static final String FIGCAPTION = "figcaption";
	
	private static final String COMMA_SPACE = ", ";
	private static final String COMMA = ",";
	private static final String H1 = "h1";
	private static final String H2 = "h2";
	private static final String H3 = "h3";
	private static final String H4 = "h4";
	private static final String H5 = "h5";
	private static final String H6 = "h6";
	private static final String HEADER = "header";
	private static final String SECTION = "section";
	/**
	 * The trailing space means link text must start with "skip" followed by a space: "Skip to
	 * content" qualifies, "Skipping ahead" does not.
	 */
	private static final String SKIP = "skip ";
	
	private static final String STYLE = "style";
	
	private static final String ONKEYUP = "onkeyup";
	private static final String ONKEYDOWN = "onkeydown";
	private static final String ONKEYPRESS = "onkeypress";
	private static final String TABINDEX = "tabindex";
	/**
	 * More than five links with an href and no skip link gives a document-wide problem at the end
	 * of run(); five links or fewer never do.
	 */
	private static final int MAX_LINKS = 5;
	
	
	
	// deprecated attributes to check
	private static final String[] deprecatedAttrs =  { 
		"align", "valign", "clear", "nowrap", "hspace", "vspace", "compact", "face", "background", "bgcolor",
		"color", "text", "link", "alink", "vlink", "noshade"
	};
	
	/**
	 * Declared as CharSequence because it is only passed to String.contains when inspecting a meta
	 * refresh content value.
	 */
	private static final CharSequence SEMICOLON = ";";
	private static final String AUDIO = "audio";
	private static final String DETAILS = "details";
	private static final String KEYGEN = "keygen";
	private static final String VIDEO = "video";
	
	/**
	 * The "#" pattern keeps no fraction digits, so a brightness difference of 124.6 prints as 125;
	 * used only through formatDiff.
	 */
	private static final DecimalFormat DIFF_FORMAT = new DecimalFormat("#");
	/**
	 * The "#.##" pattern keeps up to two fraction digits and drops trailing zeros: a ratio of
	 * 4.4949 prints as 4.49 and 3.0 prints as 3; used only through formatRatio.
	 */
	private static final DecimalFormat RATIO_FORMAT = new DecimalFormat("#.##");
	
	/**
	 * Only colour values starting with the rgb( prefix are measured; stripFunction turns rgba(
	 * values, and any other form, into empty strings, which getColours reports as unmeasurable.
	 */
	private static final String RGB = "rgb(";
	private static final String RGBA = "rgba(";
	
	/**
	 * Labels and thresholds spliced into the WCAG 1 contrast messages, giving text such as
	 * "Brightness 90 <= 125".
	 */
	private static final String BRIGHTNESS = "Brightness ";
	private static final String COLOUR_DIFFERENCE = "Difference ";
	private static final String BRIGHTNESS_TEST = " <= 125";
	private static final String DIFF_TEST = " <= 500";
	
	private static final String VALUE = "value";
	/**
	 * Value returned by AriaValidation.getAriaPseudoElement for elements treated as images through
	 * ARIA; such elements, other than input and img, go through the image alt checks at the end of
	 * checkLevelA2.
	 */
	private static final String ARIA_IMG = "aria_img";
	
	/**
	 * File extensions matched against the end of a lowercased URI path by isAudioLink. Several,
	 * such as .webm, .ogg and .3gp, also appear in videoFormats; every caller tests for video
	 * first and only tests for audio when that fails, so such links count as video.
	 */
	private  static final String[] audioFormats = new String[]{
		".3gp", ".aa", ".aac", ".aax", ".act", ".aiff", ".amr", ".ape", ".au", ".awb", ".dct", ".dss", ".dvf", ".flac", ".gsm", ".iklax", 
		".ivs", ".m4a", ".m4b", ".m4p", ".mmf", ".mp3", ".mpc", ".msv", ".ogg", ".oga", ".mogg", ".opus", ".ra", ".rm", ".raw", ".sln", 
		".tta", ".vox", ".wav", ".wma", ".wv", ".webm" 
	};
	
	/**
	 * Extensions matched by isVideoLink against the end of the lowercased URI path.
	 */
	private  static final String[] videoFormats = new String[]{
		".webm", ".mkv", ".flv", ".vob", ".ogv", ".ogg", ".drc", ".avi", ".mov", ".qt", ".wmv", ".yuv", ".rm", ".mvb", ".asf", ".amv",
		".mp4", ".m4p", ".m4v", ".mpg", ".mp2", ".mpeg", ".mpe", ".mpv", ".m2v", ".svi", ".3gp", ".3g2", ".divx", ".ts", "m2ts"
	};
	
	/**
	 * Prefixes of the type attribute value, compared after lowercasing, so type="Video/MP4" counts
	 * as video.
	 */
	private static final String VIDEO_MIMETYPE = "video/";
	private static final String AUDIO_MIMETYPE = "audio/";
	
	private static final String TRACK = "track";
	private static final String KIND = "kind";
	private static final String DESCRIPTIONS = "descriptions";
	private static final String CAPTIONS = "captions";
	private static final String PRE = "pre";
	private static final String KBD = "kbd";
	private static final String SAMP = "samp";
	private static final String CODE = "code";
	private static final String ROWSPAN = "rowspan";
	private static final String COLSPAN = "colspan";
	
	
	
	/**
	 * A tabindex of exactly "-1" exempts an object or embed from the keyboard-access check; any
	 * other value, or none, leaves it subject to the check.
	 */
	private static final String NO_TAB = "-1";
	private static final String CLASSID = "classid";
	private static final String APPLICATION = "application";
	private static final String SEARCH = "search";
	private static final String CONTROLS = "controls";
	private static final String MUTED = "muted";
	private static final String AUTOPLAY = "autoplay";
	private static final String JS_SUBMIT = ".submit()";
	private static final String DISABLED = "disabled";
	private static final String READONLY = "readonly";
	private static final String MAIN = "main";
	private static final String ROLE = "role";
	private static final String PLACEHOLDER = "placeholder";
	private static final String PASSWORD = "password";
	private static final String TEL = "tel";
	private static final String URL = "url";
	private static final String EMAIL = "email";
	private static final String AUTOCOMPLETE = "autocomplete";
	
	/**
	 * Display name to level code; getWAI looks up in this direction and getDisplayName scans the
	 * values for the reverse.
	 */
	private static Map<String, String> waiNameMap = new HashMap<>();
	static {
		waiNameMap.put(SECTION_508_TEXT, SECTION_508);
		waiNameMap.put(SECTION_508_OLD_TEXT, SECTION_508_OLD);
		waiNameMap.put(WAI_A_TEXT, WAI_A);
		waiNameMap.put(WAI_AA_TEXT, WAI_AA);
		waiNameMap.put(WAI_AAA_TEXT, WAI_AAA);
		waiNameMap.put(WAI_A2_TEXT, WAI_A2);
		waiNameMap.put(WAI_AA2_TEXT, WAI_AA2);
		waiNameMap.put(WAI_AAA2_TEXT, WAI_AAA2);
	}
	
	/**
	 * Natively interactive elements; onclick without keyboard handlers, and key handlers without a
	 * tabindex, are only reported on elements not in this list.
	 */
	private static List<String> interactive = new ArrayList<>();
	static {
		interactive.add(A);
		interactive.add(AUDIO);
		interactive.add(BUTTON);
		interactive.add(DETAILS);
		interactive.add(EMBED);
		interactive.add(IFRAME);
		interactive.add(IMG);
		interactive.add(INPUT);
		interactive.add(KEYGEN);
		interactive.add(LABEL);
		interactive.add(OBJECT);
		interactive.add(SELECT);
		interactive.add(TEXTAREA);
		interactive.add(VIDEO);
	}
	
	/**
	 * Link texts that count as a site map link; the lowercased link text must equal an entry
	 * exactly, and a match removes the NO_SITE_MAP problem from overallPiece.
	 */
	private static List<String> sitemaps = new ArrayList<>();
	static {
		sitemaps.add("site map"); //enUS
		sitemaps.add("sitemap");
		sitemaps.add("seitenverzeichnis"); //deDE
		sitemaps.add("mapa del sitio"); //esES
		sitemaps.add("plan du site"); //frFR
		sitemaps.add("mappa del sito"); //itIT
		sitemaps.add("sidokarta"); //svSE
	}
	
	/**
	 * Search link texts with the same effect as sitemaps; under WCAG 2 an input of type search
	 * removes the same problem.
	 */
	private static List<String> searchs = new ArrayList<>();
	static {
		searchs.add("search"); //enUS
		searchs.add("suche"); //deDE
		searchs.add("buscar"); //esES
		searchs.add("chercher"); //frFR
		searchs.add("rechercher"); //frFR
		searchs.add("ricerca"); //itIT
		searchs.add("s\u00F6k"); //svSE
	}
	
	// Instance variables passed in from validator
	// the accessibility level to check against
	private String accessibilityLevel;
	// the list of pieces to check for accessibility compliance
	private List<Piece> pieces;
	// first piece for adding whole document errors to
	private Piece firstPiece;
	// explicit call to DTD 4.0 check (covers DTD 1.0 and XHTML checks as well)
	private boolean DTD40  = true;
	// indicates XHTML 1.1 in use
	private boolean DTD11 = false;
	// DTDParser instance
	private DTDParser parser;
	// whether US Section 508 (2001) was chosen for processing
	private boolean us508Old;
	// whether WCAG 2 checks were chosen for processing
	private boolean wcag2;
	// register of id values against their tags
	private Map<String, Piece> ids;
	// has refresh header been found?
	private boolean hasRefreshHeader;
	// Base url
	private String baseUrl;
	// entity encoder
	private EntityEncoder ee;
	// doc type
	private String docType;
	/**
	 * Set with DTD40 and DTD11 by setDTDLevel; when no parser is given it stays false until the
	 * doctype tag is reached, so earlier tags are checked as non-HTML5.
	 */
	private boolean isHtml5;
	// piece holding document wide problems
	private Piece overallPiece;
	
	/**
	 * Constructor simply transfers the options to internal fields
	 * 
	 * @param  accessibilityLevel        The WAI accessibility level to check against
	 * @param  parser                    Reference to parser instance, or null if not available (in which case the DTD version is taken
	 *                                   from the doctype tag)
	 * @param  docType                   The document type
	 * @param  us508Old                  check for US Section 508 (2001) accessibility
	 * @param  wcag2                     check for WCAG 2 accessibility issues
	 * @param  hasRefreshHeader          Has a redirection header been found?
	 * @param  baseUrl                   The base URL to be tested
	 * @param  ee                        The entity encoder
	 * @param  pieces                    The list of pieces to check for accessibility compliance 
	 * @param  overallPiece              Piece holding document wide problems
	 */		
	public AccessibilityValidation(String accessibilityLevel, DTDParser parser, String docType, 
			boolean us508Old, boolean wcag2, boolean hasRefreshHeader, String baseUrl, EntityEncoder ee,
			List<Piece> pieces, Piece overallPiece) {
		// Only stores the arguments; pieces is the caller's own list, so problems recorded here
		// land on the caller's pieces, and run() also clears text-size data on them. firstPiece
		// and ids are set later by run().
		this.parser = parser;
		this.accessibilityLevel = accessibilityLevel;
		this.us508Old = us508Old;
		this.wcag2 = wcag2;
		this.hasRefreshHeader = hasRefreshHeader;
		this.baseUrl = baseUrl;
		this.ee = ee;
		this.docType = docType;
		this.pieces = pieces;
		this.overallPiece = overallPiece;
	}	
	
	@Override
	public void run() {
		GeneralUtils.LOGGER.info("Accessibility Validation Started");
		// check against DTD to derive correct checks
		if (parser != null) {
			// With a parser the DTD flags are fixed before either pass; without one, the second
			// pass sets them when it reaches the doctype tag, and earlier tags see the defaults
			// (DTD40 true, DTD11 and isHtml5 false).
			setDTDLevel(docType);
		}
		// register map (key: access key, value: pieces using the access key)
		Map<String, Set<Piece>> accesskeys = new HashMap<>();
		// register for storing id against label tags
		Map<String, Piece>  labels = new HashMap<>();
		// Text inside each label start tag, stored only when non-empty, so a missing entry later
		// means that label has no text.
		Map<Piece, String>  labelText = new HashMap<>();
		// first pass: gather base url, access keys and labels
		for (Piece piece : pieces) {
			// Virtual pieces are skipped by both passes and never become firstPiece.
			if (piece.isVirtual()) {
				continue;
			}
			// firstPiece is taken before the tag filter, so it may be a text piece; every
			// document-wide problem is attached to it.
			if (firstPiece == null) {
				firstPiece = piece;
			}
			// ignore everything but tags
			if (!(piece instanceof Tag)) {
				continue;
			}
			// ignore tags with errors in them
			if (piece.isMalformed()) {
				continue;
			}
			// ignore end tags, as all checks are performed on start tags to avoid duplication
			if (piece.isEndTag()) {
				continue;
			}
			String element = piece.getStrippedElement();
			// record base url
			if (element != null && BASE.equals(element)) {
				String base = piece.getAttrVal(HREF);
				if (base != null) {
					int index = base.lastIndexOf('/');
					if (index != -1) {
						baseUrl = base;
					}
				}
			}
			// Clearing the text size of every piece between a hidden tag and its end tag removes
			// them from contrast checking, because both contrast checks return unless the size is
			// non-null.
			if (piece.isHidden() && piece.hasMatchingTag()) {

				// ignore all contained text for contrast testing
				for (int i = pieces.indexOf(piece)+1; i < pieces.indexOf(piece.getMatchingTag());i++) {
					pieces.get(i).setTextSize(null);
				}
			}
			// Pieces inside a hidden subtree were already cleared when the hidden ancestor, which
			// comes earlier in the list, was processed, so they skip this.
			if (piece.getTextSize() != null && piece.getParent() != null) {
				// remove contrast info on piece text, if it matches the nearest ancestor with contrast info
				checkAncestorsForSameContrastInfo(piece);
			}
			// create register of access keys to be reported after all
			// checks have been processed
			String keys = piece.getAttrVal(ACCESSKEY);
			// accesskey values are split on whitespace and each key maps to the set of tags using
			// it: accesskey="s" on two links leaves a set of two under "s". The map is only
			// reported under WCAG 2, after this pass.
			if (keys != null) {
				StringTokenizer st = new StringTokenizer(keys);
				String key;
				while (st.hasMoreTokens()) {
					key = st.nextToken();
					if (accesskeys.keySet().contains(key)) {
						accesskeys.get(key).add(piece);
					}
					else {
						Set<Piece> matchingTags = new HashSet<>();
						matchingTags.add(piece);
						accesskeys.put(key, matchingTags);
					}
				}
			}
			// Only label start tags without a hidden attribute reach the registration below.
			if (element == null || !element.equals(LABEL) || piece.hasAttribute(HIDDEN)) {
				continue;
			}
			// Labels are keyed by their for value; if two labels point at the same id, the later
			// one replaces the earlier.
			String id = piece.getAttrVal(FOR);
			if (id != null && id.length() > 0) {
				labels.put(id, piece);
			}
			// The text is taken once here so that check124 can look it up for both the label and
			// the control it names.
			String innerText = ValidationTools.findInnerText(piece, pieces);
			if (innerText.length() > 0) {
				labelText.put(piece, innerText);
			}
		}
		// register for storing id against nearest containing element
		ids = new HashMap<>();
		// apply WCAG 2
		if (wcag2) {
			// In this branch the empty ids map is handed to ValidationTools.uniqueIdCheck with the
			// duplicate-id message, while the other branch fills it directly; the access-key map
			// from the first pass is reported only here.
			ValidationTools.uniqueIdCheck(pieces, ids, null, false, "[WCAG21 4.1.1 (A)] Duplicate 'id' value found:", ValidationProblem.WCAG2_F77);
			ValidationTools.addProblemsWithLineNumbers(accesskeys, "[WCAG21 1.3.1/4.1.1 (A)] Duplicate 'accesskey' value:", ValidationProblem.WCAG2_F17, ACCESSKEY);
		}
		else {
			// register all ids
			for (Piece tag : pieces) {
				// Without WCAG 2, every non-virtual start tag with an id is registered, and a
				// repeated id replaces the earlier tag without any report.
				if (!(tag instanceof Tag)) {
					continue;
				}
				if (!tag.isEndTag() && !tag.isVirtual()) {
					String id = tag.getAttrVal(ID);
					if (id != null) {
						ids.put(id, tag);
					}
				}
			}
		}
		// keep track of document wide items
		boolean foundDocType = false;
		boolean foundTitle = false;
		// lastHeaderLevel starts at 0, so a first heading of h2 or deeper already counts as a
		// skipped level: 2 > 0 + 1.
		int lastHeaderLevel = 0;
		// links stored for easy check
		Map<String, Piece> linkRefs = new HashMap<>();
		// store table names for easy check
		Map<String, Piece> tableNames = new HashMap<>();
		// lastAltImg and lastLinkTxt never hold more than one entry, because the helpers clear
		// them before putting the current piece; each acts as "the previous image" and "the
		// previous link" for the adjacency checks.
		Map<Piece, String> lastAltImg = new HashMap<>();
		// store link text for easy check
		Map<Piece, String> lastLinkTxt = new HashMap<>();
		// keep track of form labels and their fieldsets
		Map<String, List<Piece[]>> formLabels = new HashMap<>();
		// store boolean for level checks involving multi checks
		boolean foundHeading = false;
		// The first link recognised as a skip link; foundFirstSkip records that it came before any
		// other link with an href, and foundHiddenSkip that it was recognised only through an
		// image's alt text.
		Piece skipPiece = null;
		boolean foundHiddenSkip = false;
		boolean foundFirstLink = false;
		boolean foundFirstSkip = false;
		// Counts links with an href only while no skip link has been found; that is enough because
		// the count is only read when skipPiece is still null at the end.
		int linkCount = 0;
		// nav elements keyed by their ARIA label, with "" for an unlabelled one, so that pages
		// with several navs can be required to label them distinctly.
		Map<String, Piece> navs = new HashMap<>();
		// Set by any tabindex greater than zero under WCAG 2; it produces a single document-wide
		// problem.
		boolean tabIndexUsed = false;
		// do accessibility checks on pieces not part of comments
		int size = pieces.size();
		// An index loop is used so that a hidden tag can move j to its end tag and skip its whole
		// subtree.
		for (int j = 0; j < size; j++) {
			Piece piece = pieces.get(j);
			if (piece.isVirtual()) {
				continue;
			}
			// ignore everything but tags (e.g. A, b, div, body etc..)
			if (!(piece instanceof Tag)) {
				continue;
			}
			// ignore tags with errors in them
			if (piece.isMalformed()) {
				continue;
			}
			// ignore end tags, as all checks are performed on start tags
			// to avoid duplication
			if (piece.isEndTag()) {
				continue;
			}
			// Pieces that cannot record this problem type are left out of every accessibility
			// check.
			if (!piece.canRecordType(ValidationProblem.WAI_VALIDATION)) {
				continue;
			}
			// ignore all tags and contents for hidden tags
			if (piece.hasAttribute(HIDDEN)) {
				// j becomes the end tag's index and the loop increment moves past it; without a
				// matching tag only the start tag is skipped, and its contents are still checked.
				if (piece.hasMatchingTag()) {
					Piece endTag = piece.getMatchingTag();
					j = pieces.indexOf(endTag);
				}
				continue;
			}

			String element = piece.getStrippedElement();
			if (element == null) {
				continue;
			}
			// getting doc type early
			if (parser == null && element.equals(DOCTYPE)) {
				// Without a parser the doctype tag's own text decides the DTD flags; this local
				// variable shadows the docType field.
				String docType = piece.getText();
				setDTDLevel(docType);
			}
			
			boolean notPresentationAndNotHidden = AriaValidation.notPresentationAndNotHidden(piece);
			// headers and sections count as headings too; the flag only feeds the end-of-run
			// checks, where a page with no heading reports that instead of the skip-link count.
			if ((element.equals(H1) || element.equals(H2) || element.equals(H3) || element.equals(H4) || element.equals(H5) || element.equals(H6) || element.equals(HEADER) || element.equals(SECTION)) && notPresentationAndNotHidden) {
				foundHeading = true;
			}
			// search for skip links
			if (skipPiece == null && element.equals(A)) {
				// A link qualifies as a skip link when its href is a fragment longer than "#", and
				// either its text starts with "skip ", a visible image inside it has alt text
				// starting that way, or the fragment names an element that is main or has role
				// main.
				String href = piece.getAttrVal(HREF);
				if (href != null) {
					// A bare "#" has length 1 and is never a skip target.
					if (href.length() > 1 && href.charAt(0) == '#') {
						if (ValidationTools.findInnerText(piece, pieces).toLowerCase(Locale.ENGLISH).startsWith(SKIP)) {
							skipPiece = piece;
							if (!foundFirstLink) {
								foundFirstSkip = true;
							}
						}
						else {
							// check for image within anchor that has alt starting with Skip
							Piece img = ValidationTools.findInnerTag(piece, pieces, IMG);
							// A link recognised only through an image's alt text also sets
							// foundHiddenSkip, which the end-of-run checks report on the skip
							// link.
							if (img != null && AriaValidation.notPresentationAndNotHidden(img)) {
								String altText = img.getAttrVal(ALT);
								if (altText != null && altText.toLowerCase(Locale.ENGLISH).startsWith(SKIP)) {
									skipPiece = piece;
									foundHiddenSkip = true;
									if (!foundFirstLink) {
										foundFirstSkip = true;
									}
								}
							}
						}
						if (skipPiece == null) {
							// skip link that points to the main content
							Piece linkTarget = ValidationTools.findMatchingItem(href.substring(1), piece, "", element, ids, null);
							// The fragment without its '#' is looked up through findMatchingItem
							// with no attribute name and no problem; for href="#content", a target
							// that is a main element, or whose role tokens include main (such as
							// role="region main"), qualifies.
							if (linkTarget != null && linkTarget.getStrippedElement() != null) {
								if (MAIN.equals(linkTarget.getStrippedElement())) {
									skipPiece = piece;
									if (!foundFirstLink) {
										foundFirstSkip = true;
									}
								}
								else {
									String roles = linkTarget.getAttrVal(ROLE);
									if (roles != null && roles.trim().length() > 0) {
										StringTokenizer st = new StringTokenizer(roles);
										while (st.hasMoreTokens()) {
											if (MAIN.equals(st.nextToken())) {
												skipPiece = piece;
												if (!foundFirstLink) {
													foundFirstSkip = true;
												}
												break;
											}
										}
									}
								}
							}
						}
					}
					// Set after the tests above, so a skip link that is the very first link with
					// an href gets foundFirstSkip.
					foundFirstLink = true;
					linkCount++;
				}
			}

			if (wcag2) {
				if (element.equals(TITLE)) {
					foundTitle = true;
				}
				else if (!HR.equals(element) && element.length() == 2 && element.charAt(0) == H && notPresentationAndNotHidden) { 
					// Two-character elements starting with h, other than hr, are treated as
					// headings: for h1 to h6 the digit is the level, and any other second
					// character fails to parse, skipping the block. For h1 then h4, 4 > 1 + 1
					// records WCAG2_F43 on the h4, and lastHeaderLevel becomes 4, so a following
					// h5 passes.
					int level = -1;
					try {
						level = Integer.parseInt("" + element.charAt(1));
						if (level > lastHeaderLevel + 1) {
							piece.setProblemElement(ValidationProblem.WCAG2_F43);
						}
						lastHeaderLevel = level;
						if (noAccessibleName(piece)) {
							piece.setProblem(ValidationProblem.WCAG2_246);
						}
					}
					catch (NumberFormatException nfe) {}
				}
				else if (notPresentationAndNotHidden) {
					// Elements given a heading level through ARIA take part in the same sequence;
					// a level of zero or less means the element is not a heading.
					int level = AriaValidation.getHeadingLevel(piece);
					if (level > 0) {
						if (level > lastHeaderLevel + 1) {
							piece.setProblemElement(ValidationProblem.WCAG2_F43);
						}
						lastHeaderLevel = level;
					}
				}
				
				// A label already stored marks the current nav. Otherwise, with exactly one
				// earlier nav, that nav is marked if it was unlabelled; with two or more, the
				// current nav is marked if it has no label. Two unlabelled navs: the second finds
				// "" taken and is marked.
				if (element.equals(NAV)) {
					String label = AriaValidation.getAriaLabel(piece, ids, pieces);
					if (navs.get(label) != null) {
						piece.setProblem(ValidationProblem.WCAG2_H97);
					}
					else {
						if (navs.size() == 1) {
							Piece firstNav = navs.get("");
							if (firstNav != null) {
								firstNav.setProblem(ValidationProblem.WCAG2_H97);
							}
						}
						else if (navs.size() >= 1 && label.length() == 0) {
							piece.setProblem(ValidationProblem.WCAG2_H97);
						}
					}
					navs.put(label, piece);

				}
				// Only a positive whole-number tabindex counts; "0", "-1" and non-numeric values
				// are ignored.
				String tabindex = piece.getAttrVal(TABINDEX);
				if (tabindex != null) {
					try {
						int index = Integer.parseInt(tabindex);
						if (index > 0) {
							tabIndexUsed = true;
						}
					}
					catch (NumberFormatException nfe) {}
				}
				// isLevelAA is true for every level string other than exactly A2, so A2+ also runs
				// the AA parts of checkLevelA2 and checkLevelAA2; the AAA parts run only for AAA2.
				checkLevelA2(piece, element, !accessibilityLevel.equals(AccessibilityValidation.WAI_A2), accessibilityLevel.equals(AccessibilityValidation.WAI_AAA2), linkRefs, tableNames, lastAltImg, lastLinkTxt, formLabels, notPresentationAndNotHidden, labels, labelText);
				if (!accessibilityLevel.equals(AccessibilityValidation.WAI_A2)) {
					checkLevelAA2(piece, element, notPresentationAndNotHidden);
				}
				if (accessibilityLevel.equals(AccessibilityValidation.WAI_AAA2)) {
					checkLevelAAA2(piece, element, notPresentationAndNotHidden);
				}
			}
			else {
				// Outside WCAG 2 the priority 1 checks run for every level; the rest depends on
				// us508Old and the level string.
				checkPriority1(piece, element);
				// 508 Old only
				if (us508Old) {
					// Section 508 (2001) adds the blink, marquee and refresh checks and, for a
					// DTD40 doctype, the form label checks, without label uniqueness since
					// isLevelAA is false.
					checkPriority2_508(piece, element);
					if (DTD40) {
						check124(element, piece, false, null, null, labels, labelText);
					}
				}
				// levels above A
				else if (!accessibilityLevel.equals(WAI_A)) {
					// Doctype, title and heading tracking here feeds the AA and AAA end-of-run
					// checks.
					if (piece.getStrippedElement().equals(DOCTYPE)) {
						foundDocType = true;
					}
					else if (element.equals(TITLE)) {
						foundTitle = true;
					}
					else if (element.equals(H1) || element.equals(H2) || element.equals(H3) || element.equals(H4) || element.equals(H5) || element.equals(H6)) {
						int level = -1;
						try {
							level = Integer.parseInt("" + element.charAt(1));
						} catch (NumberFormatException nfe) {}
						// Same sequence rule as the WCAG 2 branch: h1 followed by h3 records AA35
						// on the h3.
						if (level > lastHeaderLevel + 1) {
							piece.setProblemElement(ValidationProblem.AA35);
						}
						lastHeaderLevel = level;
						if (noAccessibleName(piece)) {
							piece.setProblem(ValidationProblem.AA35b);
						}
					}
					checkPriority2_508(piece, element);
					checkPriority2(piece, element, linkRefs, labels, labelText);

				}
				if (accessibilityLevel.equals(WAI_AAA)) {
					checkPriority3(piece, element);
				}
			}
		}
		// Only AA and AAA report a missing doctype, title or heading. The skip-link problems are
		// AAA only, and the link-count problem is not reached when the page has no heading.
		if (accessibilityLevel.equals(WAI_AA) || accessibilityLevel.equals(WAI_AAA)) {
			if (!foundDocType && firstPiece != null) {
				firstPiece.setProblem(ValidationProblem.AA32);
			}
			if (!foundTitle && firstPiece != null) {
				firstPiece.setProblem(ValidationProblem.AA132);
			}
			if (!foundHeading && firstPiece != null) {
				firstPiece.setProblem(ValidationProblem.AA35a);
			}
			else if (skipPiece == null && linkCount > MAX_LINKS && accessibilityLevel.equals(WAI_AAA)) {
				firstPiece.setProblem(ValidationProblem.AAA136a);
			}
			if (skipPiece != null && accessibilityLevel.equals(WAI_AAA)) {
				if (!foundFirstSkip) {
					skipPiece.setProblem(ValidationProblem.AAA136b);
				}
				if (foundHiddenSkip) {
					skipPiece.setProblem(ValidationProblem.AAA136c);
				}
			}
		}
		// report on missing items
		else if (accessibilityLevel.equals(SECTION_508_OLD)) {
			// Section 508 (2001) reports the link-count problem only when the page has a heading,
			// and reports the skip link's position and image-only text.
			if (foundHeading && skipPiece == null && linkCount > MAX_LINKS) {
				firstPiece.setProblem(ValidationProblem.AAA136a);
			}
			if (skipPiece != null) {
				if (!foundFirstSkip) {
					skipPiece.setProblem(ValidationProblem.AAA136b);
				}
				if (foundHiddenSkip) {
					skipPiece.setProblem(ValidationProblem.AAA136c);
				}
			}
		}
		else if (wcag2) {
			// One problem for any positive tabindex in the document, however many tags use one.
			if (tabIndexUsed) {
				firstPiece.setProblem(ValidationProblem.WCAG2_F44);
			}
			if (!foundTitle && firstPiece != null) {
				firstPiece.setProblem(ValidationProblem.WCAG2_F25);
			}
			if (!foundHeading && firstPiece != null) {
				firstPiece.setProblem(ValidationProblem.WCAG2_H69);
			}
			else if (skipPiece == null && linkCount > MAX_LINKS) {
				firstPiece.setProblem(ValidationProblem.WCAG2_241a);
			}
			if (skipPiece != null) {
				if (!foundFirstSkip) {
					skipPiece.setProblem(ValidationProblem.WCAG2_241b);
				}
				if (foundHiddenSkip) {
					skipPiece.setProblem(ValidationProblem.WCAG2_241c);
				}
			}
			// hasRefreshHeader comes from the constructor rather than from a meta tag in the
			// pieces.
			if (hasRefreshHeader && firstPiece != null) {
				firstPiece.setProblem(ValidationProblem.WCAG2_F58);
			}
			
		}
		GeneralUtils.LOGGER.info("Accessibility Validation Finished");
	}
	
	
	/**
	 * 
	 * @param piece
	 * @return whether the piece lacks accessible text
	 */
	private boolean noAccessibleName(Piece piece) {
		// Text inside the element gives it a name; otherwise the first visible image inside with
		// non-empty alt does. <h2><img alt="News"></h2> has a name, <h2><img alt=""></h2> does
		// not.
		boolean noName = true;
		if (ValidationTools.findInnerText(piece, pieces).length() > 0) {
			noName = false;
		}
		else {
			List<Piece> images = ValidationTools.findInnerTags(piece, pieces, IMG, false);
			for (Piece image : images) {
				if (AriaValidation.notPresentationAndNotHidden(image)) {
					String alt = image.getAttrVal(ALT);
					if (alt != null && alt.length() > 0) {
						noName = false;
						break;
					}
				}
			}
		}
		return noName;
	}

	
	/**
	 * Removes the contrast info of a piece if it matches the nearest ancestor with contrast info.
	 * @param piece
	 */
	private void checkAncestorsForSameContrastInfo(Piece piece) {
		// compare the piece contrast information to its nearest ancestor with contrast info
		String fg = piece.getForegroundColour();
		// The caller has checked that the piece's text size is non-null. Only the nearest ancestor
		// with its own text size is compared, and the walk stops there whether or not it matches.
		// WCAG 2 also requires the same size because large text has lower thresholds. A span with
		// the same colours as its paragraph loses its contrast data, so the text is reported once,
		// on the paragraph.
		String bg = piece.getBackgroundColour();
		String sz = piece.getTextSize();
		Piece parent = piece.getParent();
		while (parent != null) {
			if (parent.getTextSize() != null) {
				if (wcag2 && sz.equals(parent.getTextSize()) && fg.equals(parent.getForegroundColour()) && bg.equals(parent.getBackgroundColour())) {
					piece.setTextSize(null);
				}
				else if (!wcag2 && fg.equals(parent.getForegroundColour()) && bg.equals(parent.getBackgroundColour())) {
					piece.setTextSize(null);
				}
				// stop checking
				break;
			}
			parent = parent.getParent();
		}
	}

	/**
	 * 
	 * @param docType
	 */
	private void setDTDLevel(String docType) {
		// Plain substring tests on the doctype text: one mentioning XHTML 1.1 sets DTD40 (through
		// "XHTML") and DTD11, while one with none of the markers that is not HTML5 clears DTD40
		// and turns off every DTD40-dependent check.
		isHtml5 = SupportedDTDs.isHTML5(docType);
		DTD40 = docType.indexOf(FOUR_0) != -1 || docType.indexOf(ONE_0) != -1 || docType.indexOf(XHTML) != -1 || isHtml5;
		DTD11 = docType.indexOf(ONE_ONE) != -1 || docType.indexOf(RDF) != -1;
	}
	

	/**
	 * @param piece
	 * @param element
	 * @param notPresentationAndNotHidden 
	 * <p>WCAG 2 Level AAA checks
	 */
	private void checkLevelAAA2(Piece piece, String element, boolean notPresentationAndNotHidden) {
		// Under WCAG 2 AAA an abbr or acronym needs a non-empty title; the contrast check below
		// runs for every tag, after the element checks.
		if (element.equals(ACRONYM) || element.equals(ABBR)) {
			String title = piece.getAttrVal(TITLE);
			if (title == null || title.length() == 0) {
				piece.setProblem(ValidationProblem.WCAG2_H28);
			}
		}
		else if (element.equals(P)) {
			String align = piece.getAttrVal(ALIGN);
			// The align value is compared ignoring case, so align="Justify" is also reported.
			if (align != null && JUSTIFY.equalsIgnoreCase(align)) {
				piece.setProblem(ValidationProblem.WCAG2_F88);
			}
		}
		checkWcag2Contrast(piece);
	}

	
	/**
	 * <p>WCAG Priority 3 checks
	 * @param piece
	 * @param element
	 */
	private void checkPriority3(Piece piece, String element) {

		// The lang attribute is tried first and xml:lang second; only when both are missing or
		// empty is AAA43 recorded.
		if (DTD40 && element.equals(HTML)) {
			String lang = piece.getAttrVal(LANG);
			if (lang == null || lang.length() == 0) {
				lang = piece.getAttrVal(XML_LANG);
				if (lang == null || lang.length() == 0) {
					piece.setProblem(ValidationProblem.AAA43);
				}
			}

		}
		else if (element.equals(ACRONYM) || element.equals(ABBR)) {
			String title = piece.getAttrVal(TITLE);
			// HTML5 documents are exempt from the acronym and abbr title check at this level.
			if (!isHtml5 && (title == null || title.length() == 0)) {
				piece.setProblem(ValidationProblem.AAA42);
			}
		}
		else if (element.equals(TABLE)) {
			String summary = piece.getAttrVal(SUMMARY);
			String border = piece.getAttrVal(BORDER);
			Piece caption = ValidationTools.findInnerTag(piece, pieces, CAPTION);
			// find all headers in table
			List<Piece> ths = ValidationTools.findInnerTags(piece, pieces, TH, false);
			List<Piece> tds = ValidationTools.findInnerTags(piece, pieces, TD, false);
			// check if any tds have scope attributes
			List<Piece> tdHeaders = new ArrayList<>();
			for (Piece td : tds) {
				if (td.hasAttribute(SCOPE)) {					
					tdHeaders.add(td);
				}
			}
			// A table counts as a data table here when it has a non-empty summary, any th, any td
			// with scope, a caption, or a border other than "0"; a table with none of these skips
			// the remaining table checks.
			if ((summary != null && summary.length() != 0) || ths.size() > 0 || tdHeaders.size() > 0 || caption != null || (border != null && !border.equals(ZERO))) {
				String title = piece.getAttrVal(TITLE);
				String captionText = "";
				if (caption != null) {
					captionText = ValidationTools.findInnerText(caption, pieces);
				}
				// The table needs caption text, a title, or a summary of at least ten characters;
				// summary="Prices" (6 characters) with no caption or title records AAA55.
				if ((caption == null || captionText.length() == 0) && (title == null || title.length() == 0) && (summary == null || summary.length() < 10)) {
					piece.setProblem(ValidationProblem.AAA55);
				}
				for (Piece th : ths) {
					String thText = ValidationTools.findInnerText(th, pieces);
					// Header text of more than two space-separated words needs an abbr attribute:
					// "Total annual revenue" fails without one, "Total revenue" passes.
					StringTokenizer st = new StringTokenizer(thText, SPACE);
					if (st.countTokens() > 2) {
						String abbr = th.getAttrVal(ABBR);
						if (abbr == null || abbr.length() == 0) {
							th.setProblem(ValidationProblem.AAA56);
						}
					}
				}
				for (Piece td : tdHeaders) {
					String tdText = ValidationTools.findInnerText(td, pieces);
					StringTokenizer st = new StringTokenizer(tdText, SPACE);
					if (st.countTokens() > 2) {
						String abbr = td.getAttrVal(ABBR);
						if (abbr == null || abbr.length() == 0) {
							td.setProblem(ValidationProblem.AAA56);
						}
					}
				}
				// check for appropriate markup
				boolean markupFound = false;
				// Grouping markup is any thead, tfoot, tbody or colgroup, a th with scope, or a td
				// with headers or scope; where it exists, non-HTML5 documents also need a summary
				// of at least ten characters.
				if (ValidationTools.findInnerTag(piece, pieces, THEAD) != null 
						|| ValidationTools.findInnerTag(piece, pieces, TFOOT) != null 
						|| ValidationTools.findInnerTag(piece, pieces, TBODY) != null
						|| ValidationTools.findInnerTag(piece, pieces, COLGROUP) != null) {
					markupFound = true;
				}
				if (!markupFound) {
					for (Piece thtag : ths) {
						if (thtag.hasAttribute(SCOPE)) {
							markupFound = true;
							break;
						}
					}
				}
				if (!markupFound) {
					for (Piece td : tds) {
						if (td.hasAttribute(HEADERS) || td.hasAttribute(SCOPE)) {
							markupFound = true;
							break;
						}
					}
				}
				
				// report if markup found without a summary (not HTML5)
				if (markupFound && !isHtml5 && (summary == null || summary.length() < 10)) {
					piece.setProblem(ValidationProblem.AAA55a);
				}
			}
		}
		else if (element.equals(SELECT)) {
			String onchange = piece.getAttrVal(ONCHANGE);
			if (onchange != null && onchange.length() > 0) {
				// At this level any non-empty onchange on a select is reported, whatever it does.
				piece.setProblemAttribute(ValidationProblem.AAA95, ONCHANGE );
			}
		}
		else if (element.equals(MAP)) {
			String title = piece.getAttrVal(TITLE);
			if (title == null || title.length() == 0) {
				piece.setProblemElement(ValidationProblem.AAA136);
			}
		}
		// WCAG 1 contrast runs for every tag at AAA but does nothing unless the piece carries a
		// foreground, background and text size.
		checkWcag1Contrast(piece);
	}
	

	/**
	 * <p>WCAG Level 2 AA checks
	 * @param piece
	 * @param element
	 * @param notPresentationAndNotHidden 
	 */
	private void checkLevelAA2(Piece piece, String element, boolean notPresentationAndNotHidden) {
		if (element.equals(FRAMESET)) {

			// Frameset sizes must be made only of percentages: cols="50%,50%" passes, while
			// cols="200,*" fails on its first token.
			String cols = piece.getAttrVal(COLS);
			if (cols != null && !isRelative(cols)) {
				piece.setProblemValue(ValidationProblem.WCAG2_144, COLS);
			}
			String rows = piece.getAttrVal(ROWS);
			if (rows != null && !isRelative(rows)) {
				piece.setProblemValue(ValidationProblem.WCAG2_144, ROWS);
			}
		}
		else if (element.equals(IFRAME) || element.equals(HR) || element.equals(TABLE) || element.equals(TH) || element.equals(TD)) {
			// Width and height must end with %: width="100%" passes, width="600" records WCAG2_144
			// on that attribute.
			String width = piece.getAttrVal(WIDTH);
			if (width != null && !width.endsWith(PERCENT)) {
				piece.setProblemValue(ValidationProblem.WCAG2_144, WIDTH);
			}
			String height = piece.getAttrVal(HEIGHT);
			if (height != null && !height.endsWith(PERCENT)) {
				piece.setProblemValue(ValidationProblem.WCAG2_144, HEIGHT);
			}
		}
		else if (element.equals(FONT)) {
			// A font size must start with + or -: size="+1" passes, size="3" fails.
			String size = piece.getAttrVal(SIZE);
			// need to check not relative font size
			if (size != null && !isRelativeFont(size)) {
				piece.setProblemValue(ValidationProblem.WCAG2_144, SIZE);
			}
		}
		else if (element.equals(LEGEND)) {
			// A legend must have text, and text equal to the word "legend", ignoring case, counts
			// as none.
			String innerText = ValidationTools.findInnerText(piece, pieces);
			if (innerText.length() == 0) {
				piece.setProblem(ValidationProblem.WCAG2_G131);
			}
			else if ("legend".equalsIgnoreCase(innerText)) {
				piece.setProblem(ValidationProblem.WCAG2_G131);
			}
		}

		else if (parser != null && piece.hasAttribute(AUTOCOMPLETE) && (element.equals(SELECT) || element.equals(TEXTAREA) || element.equals(INPUT))) {
			
			// The autocomplete value is checked against the parser's own definition of the
			// element's attributes, in the context found by getAutoCompleteContext; a non-null
			// result is the reason text, which becomes part of the message. Without a definition
			// for the element, nothing is checked.
			String context = ValidationTools.getAutoCompleteContext(piece, element);
			Element e = parser.getElements().get(element);
			if (e != null) {
				// now get appropriate attribute value from parser
				Attribute attr = e.getAttr();
				if (attr != null) {
					// now check if value is valid
					String resultVal = attr.checkValue(AUTOCOMPLETE, piece.getAttrVal(AUTOCOMPLETE), false, isHtml5, ee, context);
					if (resultVal != null) {
						piece.setProblemValue(new ValidationProblem("[WCAG21 1.3.5 (AA)] The 'autocomplete' attribute is incorrect: " + resultVal, ValidationProblem.WCAG2_F107), AUTOCOMPLETE);
					}
				}
			}
		}
		// Runs for every tag at AA and above under WCAG 2, after the element checks.
		checkWcag2Contrast(piece);	
	}

	/**
	 * Check whether WCAG 1 contrast levels have been passed (brightness difference
	 * above 125 and colour difference above 500).
	 * If not set, problem
	 * @param piece
	 */
	private void checkWcag1Contrast(Piece piece) {
		// All three values are needed, and checkAncestorsForSameContrastInfo may already have
		// cleared the size for text that repeats its ancestor's colours.
		String fg = piece.getForegroundColour();
		String bg = piece.getBackgroundColour();
		String size = piece.getTextSize();
		if (fg != null && bg != null && size != null) {
			// fetch tokenizers
			double[][] colours = getColours(fg, bg);
			if (colours == null) {
				return;
			}
			// Brightness weights the raw 0 to 255 channels by 299, 587 and 114 per thousand. Grey
			// rgb(128,128,128) on white gives brightnesses 128 and 255, a difference of 127, which
			// passes; the colour difference is 3 × 127 = 381, which is 500 or less, so the second
			// message reads "Difference 381 <= 500".
			double fgBrightness = (299 * colours[0][0] + 587 * colours[0][1] + 114 * colours[0][2]) / 1000;
			double bgBrightness = (299 * colours[1][0] + 587 * colours[1][1] + 114 * colours[1][2]) / 1000;
			// check minimum difference
			double diff = Math.abs(fgBrightness - bgBrightness);
			// Each failed test returns at once, so a piece gets at most one WCAG 1 contrast
			// problem.
			if (diff <= 125) {
				piece.setProblem(new ValidationProblem("[WCAG1 2.2 (AAA)] Text within this element has a low contrast: " + BRIGHTNESS + formatDiff(diff) + BRIGHTNESS_TEST, ValidationProblem.AAA22));
				return;
			}
			// check minimum colour
			diff = (Math.abs(colours[1][0] - colours[0][0]) + Math.abs(colours[1][1] - colours[0][1]) + Math.abs(colours[1][2] - colours[0][2]));
			if (diff <= 500) {
				piece.setProblem(new ValidationProblem("[WCAG1 2.2 (AAA)] Text within this element has a low contrast: " + COLOUR_DIFFERENCE + formatDiff(diff) +  DIFF_TEST, ValidationProblem.AAA22));
				return;
			}
		}
	}	
	
	/**
	 * Check whether WCAG 2 contrast ratios have been passed. 
	 * If not set, problem
	 * <p>AA (1.4.3): at least 4.5:1, or 3:1 for large text.
	 * <p>AAA (1.4.6): at least 7:1, or 4.5:1 for large text.
	 * @param piece
	 */
	private void checkWcag2Contrast(Piece piece) {
		// Hidden pieces are never checked for contrast.
		if (piece.isHidden()) {
			return;
		}
		String fg = piece.getForegroundColour();
		String bg = piece.getBackgroundColour();
		String size = piece.getTextSize();
		if (fg != null && bg != null && size != null) {
			// fetch tokenizers
			double[][] colours = getColours(fg, bg);
			if (colours == null) {
				return;
			}
			// calc luminance 
			// L = 0.2126 * R + 0.7152 * G + 0.0722 * B
			double L2 = (0.2126 * colours[0][0] + 0.7152 * colours[0][1] + 0.0722 * colours[0][2]);
			// getColours has already linearised each channel here, so these are relative
			// luminances from 0 (black) to 1 (white). The ratio divides the larger by the smaller,
			// so which colour is lighter does not matter: black on white gives (1 + 0.05) / (0 +
			// 0.05) = 21.
			double L1 = (0.2126 * colours[1][0] + 0.7152 * colours[1][1] + 0.0722 * colours[1][2]);
			// calc contrast ratio
			// (L1 + 0.05) / (L2 + 0.05), where L1 is the relative luminance of the lighter of the colors, and L2 is the relative luminance of the darker of the colors.
			double ratio = L1 > L2 ? (L1 + 0.05) / (L2 + 0.05) : (L2 + 0.05) / (L1 + 0.05);
			// AA2 and SECTION_508 use the AA thresholds, AAA2 uses the AAA thresholds, and any
			// other level string records nothing here. Size "l" marks large text, which gets the
			// lower threshold. Grey rgb(118,118,118) on white gives about 4.54, passing AA for
			// normal text but failing the AAA threshold of 7.
			if (!WAI_AA2.equals(accessibilityLevel) && !SECTION_508.equals(accessibilityLevel)) {
				if (WAI_AAA2.equals(accessibilityLevel)) {
					if ("l".equals(size)) {
						if (ratio < 4.5) {
							piece.setProblem(new ValidationProblem("[WCAG21 1.4.6 (AAA)] Large text within this element has a low contrast ratio. Detected ratio: " + formatRatio(ratio), ValidationProblem.WCAG2_G18c));
						}
						return;
					}
					if (ratio < 7) {
						piece.setProblem(new ValidationProblem("[WCAG21 1.4.6 (AAA)] Text within this element has a low contrast ratio. Detected ratio: " + formatRatio(ratio), ValidationProblem.WCAG2_G18d));
					}
				}
			}
			else {
				if ("l".equals(size)) {
					if (ratio < 3) {
						piece.setProblem(new ValidationProblem("[WCAG21 1.4.3 (AA)] Large text within this element has a low contrast ratio. Detected ratio: " + formatRatio(ratio), ValidationProblem.WCAG2_G18a));
					}
					return;
				}
				if (ratio < 4.5) {
					piece.setProblem(new ValidationProblem("[WCAG21 1.4.3 (AA)] Text within this element has a low contrast ratio. Detected ratio: " + formatRatio(ratio), ValidationProblem.WCAG2_G18b));
				}
			}
		}
	}	
	
	/**
	 * @param fg
	 * @param bg
	 * @return the foreground and background colour components, or null if they cannot be determined
	 */
	private double[][] getColours(String fg, String bg) {
		// Both values are reduced to the text inside rgb(...); an empty result means an
		// unsupported form, recorded on firstPiece as a document-wide problem, using the WCAG 1
		// variant at WAI_AAA and the WCAG 2 variant otherwise.
		fg = stripFunction(fg);
		bg = stripFunction(bg);
		if (fg.length() == 0 || bg.length() == 0) {
			firstPiece.setProblem(WAI_AAA.equals(accessibilityLevel) ? ValidationProblem.WCAG1_CONTRAST_ALPHA : ValidationProblem.WCAG2_CONTRAST_ALPHA);
			return null;
		}
		double[][] colours = new double[2][3];
		StringTokenizer st = null;
		// At WAI_AAA, the WCAG 1 path, the channels keep their raw 0 to 255 values for the
		// brightness formula; otherwise getColour linearises them for luminance. Fewer than three
		// comma-separated parts returns null with no problem; parts after the third are ignored,
		// so "10, 20, 30" gives 10, 20 and 30.
		if (WAI_AAA.equals(accessibilityLevel)) {
			st = new StringTokenizer(fg, COMMA);
			if (st.countTokens() < 3) {
				return null;
			}
			colours[0][0] = getWCAG1Colour(st.nextToken());
			colours[0][1] = getWCAG1Colour(st.nextToken());
			colours[0][2] = getWCAG1Colour(st.nextToken());
			st = new StringTokenizer(bg, COMMA);
			if (st.countTokens() < 3) {
				return null;
			}
			colours[1][0] = getWCAG1Colour(st.nextToken());
			colours[1][1] = getWCAG1Colour(st.nextToken());
			colours[1][2] = getWCAG1Colour(st.nextToken());
		}
		else {
			st = new StringTokenizer(fg, COMMA);
			if (st.countTokens() < 3) {
				return null;
			}
			colours[0][0] = getColour(st.nextToken());
			colours[0][1] = getColour(st.nextToken());
			colours[0][2] = getColour(st.nextToken());
			st = new StringTokenizer(bg, COMMA);
			if (st.countTokens() < 3) {
				return null;
			}
			colours[1][0] = getColour(st.nextToken());
			colours[1][1] = getColour(st.nextToken());
			colours[1][2] = getColour(st.nextToken());
		}
		return colours;
	}
	
	private String stripFunction(String fg) {
		// "rgb(10, 20, 30)" becomes "10, 20, 30": the prefix and the last character, taken to be
		// the closing parenthesis, are removed. rgba( values and values not starting with rgb(
		// both become "", which getColours reports.
		if (fg.startsWith(RGBA)) {
			fg = "";
		}
		else if (fg.startsWith(RGB)) {
			fg = fg.substring(RGB.length(), fg.length()-1);
		}
		else {
			fg = "";
		}
		return fg;
	}

	/**
	 * @param colourStr
	 * @return the colour component, or 0 if it cannot be parsed
	 */
	private double getWCAG1Colour(String colourStr) {
		// A part that does not parse, such as "50%", counts as 0 rather than ending the check; it
		// is parsed as a float and then widened to double.
		double colour = 0D;
		try {
			colour = Float.parseFloat(colourStr.trim());
		}
		catch (NumberFormatException nfe) {
			colour = 0D;
		}
		return colour;
	}

	/**
	 * Thread safe access to the number formatter for difference values.
	 * @param diff The difference to be formatted
	 * @return The formatted difference
	 */
	private synchronized String formatDiff(double diff) {
		// DIFF_FORMAT is a static DecimalFormat; the brightness and colour-difference messages
		// only reach it through this method.
		return DIFF_FORMAT.format(diff);
	}

	/**
	 * @param colourStr
	 * @return the linearised colour component used for relative luminance
	 */
	private double getColour(String colourStr) {
		// The 0 to 255 value is scaled to 0 to 1 and then linearised: values up to 0.03928 are
		// divided by 12.92, larger ones become ((c + 0.055) / 1.055)^2.4. 10 gives 0.0392 and then
		// 0.00304, 255 gives 1, and an unparsable part gives 0.
		double colour = 0D;
		try {
			colour = Float.parseFloat(colourStr.trim()) / 255;
		}
		catch (NumberFormatException nfe) {
			colour = 0D;
		}
		// convert contrast resultant with this formula
		if (colour <= 0.03928) {
			colour = colour / 12.92;
		}
		else {
			colour = Math.pow((colour + 0.055) / 1.055, 2.4);
		}
		return colour;
	}

	/**
	 * Thread safe access to the number formatter for ratio values.
	 * @param ratio The ratio to be formatted
	 * @return The formatted ratio
	 */
	private synchronized String formatRatio(double ratio) {
		// RATIO_FORMAT is a static DecimalFormat; the WCAG 2 contrast messages only reach it
		// through this method.
		return RATIO_FORMAT.format(ratio);
	}

	
	
	/**
	 * <p>US Section 508 checks that are also priority 2 in WAI
	 * @param piece
	 * @param element
	 */
	private void checkPriority2_508(Piece piece, String element) {
		// blink and marquee are reported on the element itself wherever they appear.
		if (element.equals(BLINK)) {
			piece.setProblemElement(ValidationProblem.AA72);
		}
		else if (element.equals(MARQUEE)) {
			piece.setProblemElement(ValidationProblem.AA73);
		}
		else if (element.equals(META)) {

			// Only an http-equiv of refresh, ignoring case, with non-empty content is checked.
			// Content with a semicolon, a timed redirect, fails unless it starts with "0": "5;
			// url=next" records AA75, "0; url=next" passes. Content without a semicolon, a timed
			// reload such as "30", records AA74 whatever the number.
			String value = piece.getAttrVal(HTTP_EQUIV);
			if ( value != null && value.equalsIgnoreCase(REFRESH)) {
				String content = piece.getAttrVal(CONTENT);
				if (content != null && content.length() > 0) {
					if (content.contains(SEMICOLON)) {
						if (!content.startsWith(ZERO)) {
							piece.setProblemValue(ValidationProblem.AA75, CONTENT);
						}
					}
					else {
						piece.setProblemValue(ValidationProblem.AA74, CONTENT);
					}
				}
			}
		}
	}


	/**
	 * <p>WCAG Priority 2 checks
	 * @param piece
	 * @param element
	 * @param linkRefs
	 * @param labels 
	 * @param labelText 
	 */
	private void checkPriority2(Piece piece, String element, Map<String, Piece> linkRefs, Map<String, Piece>  labels, Map<Piece, String>  labelText) {
		// b, i, small and menu are reported only outside HTML5; the elements in the next test are
		// reported for every doctype.
		if (!isHtml5 && (element.equals(B) || element.equals(I) || element.equals(SMALL) || element.equals(MENU))) {
			piece.setProblemElement(ValidationProblem.AA33);
		}
		else if (element.equals(TT) || element.equals(BIG) || element.equals(STRIKE) || element.equals(LISTING) || element.equals(PLAINTEXT) || element.equals(XMP) || element.equals(S) || element.equals(U)) {
			piece.setProblemElement(ValidationProblem.AA33);
		}
		else if (element.equals(A) ) {
			// Only links with an href are checked; an a element without one is skipped.
			String href = piece.getAttrVal(HREF);
			if (href != null) {
				String text = ValidationTools.findInnerText(piece, pieces);
				if (text.length() == 0) {
					// A link with no text passes if it holds any img, whatever that image's alt.
					if (ValidationTools.findInnerTag(piece, pieces, IMG) == null) {
						piece.setProblem(ValidationProblem.AA131a);
					}
				}
				else {
					text = text.toLowerCase(Locale.ENGLISH);
					// Poor link text passes only when the link has a title that is non-empty and
					// is not itself poor text.
					if (ValidationTools.poorText.contains(text)) {
						String title = piece.getAttrVal(TITLE);
						if (title == null || title.length() == 0 || ValidationTools.poorText.contains(title.toLowerCase(Locale.ENGLISH))) {
							piece.setProblem(ValidationProblem.AA131b);
						}
					}
					// linkRefs keeps the first link seen for each lowercased text. A later link
					// with the same text is compared after resolving both hrefs against baseUrl,
					// keeping the raw href when resolution returns null. Different targets need
					// different titles: two "more" links to different pages without titles record
					// AA131c on both, and equal titles record AA131d on both. The later link is
					// never stored.
					if (linkRefs.containsKey(text)) {
						String href1 = FileUtils.resolveRelativeUrl(href, baseUrl, ee);
						if (href1 != null) { href = href1; }
						Piece tag2 = linkRefs.get(text);
						String href2 = tag2.getAttrVal(HREF);
						if (href2 != null) {
							String href3 = FileUtils.resolveRelativeUrl(href2, baseUrl, ee);
							if (href3 != null) { href2 = href3; }
						}
						if (href != null && href2 != null && !href.equals(href2)) {
							String title1 = piece.getAttrVal(TITLE);
							String title2 = tag2.getAttrVal(TITLE);
							// When both links are on the same line, the messages leave out the
							// cross-reference to the other line.
							boolean noLineNumber = (piece.getLineNumber() == tag2.getLineNumber());
							if (title1 != null && title2 != null) {
								if (title1.equalsIgnoreCase(title2)) {
									piece.setProblemValue(new ValidationProblem("[WCAG1 13.1 (AA)] Use different values for 'title' attributes with links that use the same link text:" + (noLineNumber ? "" : " See matching tag on line: " + tag2.getLineNumber()), ValidationProblem.AA131d), TITLE);
									tag2.setProblemValue(new ValidationProblem("[WCAG1 13.1 (AA)] Use different values for 'title' attributes with links that use the same link text:" + (noLineNumber ? "" : " See matching tag on line: " + piece.getLineNumber()), ValidationProblem.AA131d), TITLE);
								}
							}
							else {
								piece.setProblem(new ValidationProblem("[WCAG1 13.1 (AA)] Use the 'title' attribute to distinguish between different links that use the same link text:" + (noLineNumber ? "" : " See matching tag on line: " + tag2.getLineNumber()), ValidationProblem.AA131c));
								tag2.setProblem(new ValidationProblem("[WCAG1 13.1 (AA)] Use the 'title' attribute to distinguish between different links that use the same link text:" + (noLineNumber ? "" : " See matching tag on line: " + piece.getLineNumber()), ValidationProblem.AA131c));
							}
						}
					}
					else {
						linkRefs.put(text, piece);
					}
				}
			}
		}
		else if ((DTD40 && element.equals(APPLET)) || element.equals(OBJECT)) {
			// applet and object are not checked here
		}
		else if (element.equals(FRAMESET)) {
			// Frameset sizes are checked as in checkLevelAA2, but record AA34.
			String cols = piece.getAttrVal(COLS);
			if (cols != null && !isRelative(cols)) {
				piece.setProblemValue(ValidationProblem.AA34, COLS);
			}
			String rows = piece.getAttrVal(ROWS);
			if (rows != null && !isRelative(rows)) {
				piece.setProblemValue(ValidationProblem.AA34, ROWS);
			}
			// check for a NOFRAMES section
			Piece noframes = ValidationTools.findInnerTag(piece, pieces, NOFRAMES);
			// A frameset also needs a noframes element inside it.
			if (noframes == null) {
				piece.setProblem(ValidationProblem.AA65);
			}
		}
		else if (element.equals(IFRAME) || element.equals(HR) || element.equals(TABLE) || element.equals(TH) || element.equals(TD)) {
			String width = piece.getAttrVal(WIDTH);
			if (width != null && !width.endsWith(PERCENT)) {
				piece.setProblemValue(ValidationProblem.AA34, WIDTH);
			}
			String height = piece.getAttrVal(HEIGHT);
			if (height != null && !height.endsWith(PERCENT)) {
				piece.setProblemValue(ValidationProblem.AA34, HEIGHT);
			}

		}
		else if (element.equals(FONT)) {
			String size = piece.getAttrVal(SIZE);
			// need to check not relative font size
			if (size != null && !isRelativeFont(size)) {
				piece.setProblemValue(ValidationProblem.AA34, SIZE);
			}
		}
		else if (element.equals(UL) || element.equals(OL) ) {
			// A ul or ol needs at least one li inside it.
			Piece li = ValidationTools.findInnerTag(piece, pieces, LI);
			if (li == null) {
				piece.setProblemElement(ValidationProblem.AA36);
			}
		}
		else if (element.equals(DL)) {
			Piece dt = ValidationTools.findInnerTag(piece, pieces, DT);
			Piece dd = ValidationTools.findInnerTag(piece, pieces, DD);
			// A dl needs at least one dt or dd inside it.
			if (dt == null && dd == null ) {
				piece.setProblemElement(ValidationProblem.AA36);
			}
		}
		else if (element.equals(TITLE)) {

			// The title text is lowercased before comparison with the placeholder constants; an
			// empty title or one longer than 150 characters also records AA132a.
			String pcdata = ValidationTools.findInnerText(piece, pieces).toLowerCase(Locale.ENGLISH);
			if (pcdata.length() == 0 || pcdata.length() > 150) {
				// fail on empty or long titles
				piece.setProblem(ValidationProblem.AA132a);
			}
			else if (pcdata.startsWith(NEW_PAGE) || 
					ENTER_TITLE.equals(pcdata) || 
					UNTITLED_DOC.equals(pcdata) || 
					NO_TITLE.equals(pcdata) || 
					TITLE.equals(pcdata) || 
					UNTITLED_PAGE .equals(pcdata) || 
					THE_TITLE.equals(pcdata)) {
				piece.setProblem(ValidationProblem.AA132a);
			}
		}
		// This block runs for every element whose doctype set DTD40, including applet and object,
		// which the chain above deliberately left unchecked.
		if (DTD40) {
			check124(element, piece, false, null, null, labels, labelText);
			// Deprecated elements record AA112 and skip the fieldset and form checks; menu counts
			// as deprecated only outside HTML5.
			if (!(element.equals(APPLET) || element.equals(BASEFONT) || element.equals(CENTER) || element.equals(DIR) || 
					element.equals(FONT) || element.equals(ISINDEX) || element.equals(S) || 
					element.equals(STRIKE) || element.equals(U) || element.equals(LISTING) || element.equals(PLAINTEXT) || 
					element.equals(XMP) || (!isHtml5 && element.equals(MENU)))) {
				// not a deprecated element
				if (element.equals(FIELDSET)) {
					Piece legend = ValidationTools.findInnerTag(piece, pieces, LEGEND);
					if (legend == null) {
						piece.setProblem(ValidationProblem.AA123a);
					}
				}
				else if (element.equals(FORM)) {
					Piece fieldset;
					// Radio buttons and checkboxes are grouped by name, compared in lower case.
					// The first input of each name is only registered; each later one must sit
					// inside a fieldset, hidden fieldsets included, or it records AA123. With
					// three radios named "size" outside any fieldset, the second and third are
					// reported.
					List<Piece> inputs = ValidationTools.findInnerTags(piece, pieces, INPUT, false);
					List<String> radioNames = new ArrayList<>();
					List<String> checkboxNames = new ArrayList<>();
					for (Piece input : inputs) {
						String type = input.getAttrVal(TYPE);
						String name = input.getAttrVal(NAME);
						if (type != null && name != null && name.length() > 0) {
							if (RADIO.equalsIgnoreCase(type)) {
								name = name.toLowerCase();
								if (radioNames.contains(name)) {
									fieldset = getParentFieldset(input, true);
									if (fieldset == null) {
										input.setProblem(ValidationProblem.AA123);

									}
								}
								else {
									radioNames.add(name);
								}
							}
							else if (CHECKBOX.equalsIgnoreCase(type)) {
								name = name.toLowerCase();
								if (checkboxNames.contains(name)) {
									fieldset = getParentFieldset(input, true);
									if (fieldset == null) {
										input.setProblem(ValidationProblem.AA123);
									}
								}
								else {
									checkboxNames.add(name);
								}
							}
						}
					}
				}
			}
			else {
				piece.setProblemElement(ValidationProblem.AA112);
			}
			// Each deprecated presentational attribute present is reported separately, on any
			// element.
			for (String deprecatedAttr : deprecatedAttrs) {
				if (piece.hasAttribute(deprecatedAttr)) {
					piece.setProblemAttribute(ValidationProblem.AA112a, deprecatedAttr);
				}

			}
			// ondblclick and onmousemove need a mouse, so they are reported on any element.
			if (piece.hasAttribute(ONDBLCLICK)) {
				piece.setProblemAttribute(ValidationProblem.AA93, ONDBLCLICK);
			}
			if (piece.hasAttribute(ONMOUSEMOVE)) {
				piece.setProblemAttribute(ValidationProblem.AA93, ONMOUSEMOVE);
			}
		}
		// check for new window
		String target = piece.getAttrVal(TARGET);
		// target="_blank", ignoring case, is reported on any element that carries it, not only
		// links.
		if (target != null && target.equalsIgnoreCase(BLANK)) {
			piece.setProblemValue(ValidationProblem.AA101, TARGET);
		}
	}
	


	/**
	 * Form control and label checks
	 * @param element
	 * @param piece
	 * @param isLevelAA 
	 * @param formLabels 
	 * @param lastAltImg 
	 * @param labels 
	 * @param labelText 
	 */
	private void check124(String element, Piece piece, boolean isLevelAA, Map<String,List<Piece[]>> formLabels, Map<Piece, String> lastAltImg, Map<String, Piece>  labels, Map<Piece, String>  labelText) {
		// A missing type is treated as text, and the type is lowercased, so type="IMAGE" is
		// handled as image.
		if (element.equals(INPUT)) {
			String type = piece.getAttrVal(TYPE);
			if (type == null) {
				type = TEXT;
			}
			type = type.toLowerCase(Locale.ENGLISH);
			// Under WCAG 2, alt on any input other than an image input is itself a problem.
			if (wcag2 && !type.equals(IMAGE) && piece.hasAttribute(ALT)) {
				piece.setProblem(ValidationProblem.WCAG2_H36);
			}
			if (type.equals(IMAGE)) {
				String alt = piece.getAttrVal(ALT);
				String altText = alt;
				// An image input without alt records A11 under WCAG 1; under WCAG 2 an ARIA label
				// or title may stand in, and altText keeps that fallback for the later checks.
				if (alt == null || alt.length() == 0) {
					if (!wcag2) {
						piece.setProblem(ValidationProblem.A11);
					}
					else {
						altText = getAriaOrTitleText(piece);
						if (altText.length() == 0) {
							piece.setProblem(ValidationProblem.WCAG2_F65);
						}
					}
				}
				else {
					if (ValidationTools.poorText.contains(alt.toLowerCase(Locale.ENGLISH))) {
						piece.setProblemValue(wcag2 ? ValidationProblem.WCAG2_F30 : ValidationProblem.A11k, ALT);
					}
				}
				// The wcag2 test also guards the maps: the WCAG 1 callers pass null for lastAltImg
				// and formLabels and false for isLevelAA.
				if (wcag2 && altText != null && altText.length() > 0) {
					checkImageAltText(piece, altText, lastAltImg);
					checkAltText(piece, altText);	
					if (isLevelAA) {
						checkLabelUnique(piece, altText, formLabels);
					}
				}
			}
			else if (type.equals(SUBMIT) || type.equals(RESET) || type.equals(BUTTON)) {
				// Under WCAG 2 the accessible name comes from value; if that is missing, submit
				// and reset fall back to their type names, button gets nothing, and an ARIA label
				// or title overrides. An empty name records H65.
				if (wcag2) {
					String accName = piece.getAttrVal(VALUE);
					if (accName == null || accName.length() == 0) {
						accName = type.equals(SUBMIT) ? SUBMIT : type.equals(RESET) ? RESET : "";
					}
					String ariaText = getAndCheckAria(piece, accName, false);
					if (ariaText.length() > 0) {
						accName = ariaText;
					}
					if (accName.length() == 0) {
						piece.setProblem(ValidationProblem.WCAG2_H65);
					}
					else {
						if (isLevelAA) {
							checkLabelUnique(piece, accName, formLabels);
						}
					}
				}
			}

			else if (!type.equals(HIDDEN)) {
				if (wcag2) {
					// A search input counts as a search facility and removes the NO_SITE_MAP
					// problem from overallPiece.
					if (type.equals(SEARCH)) {
						overallPiece.unsetProblem(ValidationProblem.NO_SITE_MAP);
					}
					String onchange = piece.getAttrVal(ONCHANGE);
					// Only an onchange that calls .submit() is reported for inputs.
					if (onchange != null && onchange.indexOf(JS_SUBMIT) != -1) {
						piece.setProblemAttribute(ValidationProblem.WCAG2_F36, ONCHANGE);
					}
				}
				// check label position relative to the form field
				Piece parent = null;
				// If the control is wrapped in a label, labelTextBefore decides whether label text
				// comes first; otherwise a label found through the control's id is compared by
				// list position. Checkboxes and radios should have their label after them, and all
				// other types before: label text before a checkbox records H44A, label text after
				// a text field records H44B.
				String parentElement = null;
				parent = piece.getParent();
				if (parent != null) {
					parentElement = parent.getStrippedElement();
				}
				if (parentElement != null && parentElement.equals(LABEL)) {
					if (wcag2) {
						if (labelTextBefore(parent, pieces.indexOf(piece))) {
							if (type.equals(CHECKBOX) || type.equals(RADIO)) {
								piece.setProblem(ValidationProblem.WCAG2_H44A);
							}
						}
						else {
							if (!(type.equals(CHECKBOX) || type.equals(RADIO))) {
								piece.setProblem(ValidationProblem.WCAG2_H44B);
							}
						}
					}
				}
				else {
					String id = piece.getAttrVal(ID);
					if (id != null) {
						parent = labels.get(id);
						if (parent != null && wcag2) {
							if (pieces.indexOf(parent) < pieces.indexOf(piece)) {
								if (type.equals(CHECKBOX) || type.equals(RADIO)) {
									piece.setProblem(ValidationProblem.WCAG2_H44A);
								}
							}
							else {
								if (!(type.equals(CHECKBOX) || type.equals(RADIO))) {
									piece.setProblem(ValidationProblem.WCAG2_H44B);
								}
							}
						}
					}
				}
				// find the text of the associated label
				String label = parent != null ? labelText.get(parent) : null; 

				// check for no label
				if (label != null || piece.hasAttribute(DISABLED)) {
					// do nothing
				}
				else {
					// fall back to aria label, title or placeholder
					String ariaText = getAndCheckAria(piece, label, type.equals(TEXT) || type.equals(PASSWORD) || type.equals(SEARCH) || type.equals(TEL) || type.equals(EMAIL) || type.equals(URL));		
					// Reached when no label text was found and the control is enabled; only
					// text-like types (text, password, search, tel, email, url) may fall back to a
					// placeholder, and an empty result records a missing label.
					if (ariaText.length() == 0) {
						piece.setProblem(wcag2 ? ValidationProblem.WCAG2_F68 : ValidationProblem.AA124a);
					}
					else {
						if (isLevelAA) {
							checkLabelUnique(piece, ariaText, formLabels);
						}
					}
				}
			}
		}

		else if (element.equals(SELECT) || element.equals(TEXTAREA)) {
			// check label position relative to the form field
			Piece parent = null;
			// A select or textarea wrapped in a label only has the label's position checked and
			// skips the missing-label test below; otherwise a label found by id that comes after
			// the control records H44B, and a placeholder is always an allowed fallback.
			String parentElement = null;
			parent = piece.getParent();
			if (parent != null) {
				parentElement = parent.getStrippedElement();
			}
			if (parentElement != null && parentElement.equals(LABEL)) {
				if (wcag2 && !labelTextBefore(parent, pieces.indexOf(piece))) {
					piece.setProblem(ValidationProblem.WCAG2_H44B);
				}
			}
			else {
				String id = piece.getAttrVal(ID);
				if (id != null) {
					parent = labels.get(id);
					if (parent != null && wcag2) {
						if (pieces.indexOf(parent) > pieces.indexOf(piece)) {
							piece.setProblem(ValidationProblem.WCAG2_H44B);
						}
					}
				}
				// find the text of the associated label
				String label = parent != null ? labelText.get(parent) : null;
				// check for no label
				if (label != null || piece.hasAttribute(DISABLED)) {
					// do nothing
				}
				else {
					// fall back to aria label, title or placeholder
					String ariaText = getAndCheckAria(piece, label, true);		
					if (ariaText.length() == 0) {
						piece.setProblem(wcag2 ? ValidationProblem.WCAG2_F68 : ValidationProblem.AA124a);
					}
					else {
						if (isLevelAA) {
							checkLabelUnique(piece, ariaText, formLabels);
						}
					}	
				}
			}
		}
		else if (element.equals(LABEL)) {
			// Label checks count the controls the label is tied to, and its text, using the for
			// value and the pieces up to its end tag.
			String id = piece.getAttrVal(FOR);
			int controlCount = 0;
			Piece matchingControl = null;
			if (wcag2 && id != null) {
				// Under WCAG 2 the for target is resolved through the id register, with F62 as the
				// problem to record, and counts as one control. It is skipped if it also sits
				// inside the label, so <label for="a">Name <input id="a"></label> counts one
				// control, not two.
				matchingControl = ValidationTools.findMatchingItem(id, piece, FOR, element, ids, ValidationProblem.WCAG2_F62);
				if (matchingControl != null) {
					controlCount = 1;
				}
			}
			// count the form controls within the label
			if (piece.hasMatchingTag()) {
				int startIndex = pieces.indexOf(piece) + 1;
				int endIndex = pieces.indexOf(piece.getMatchingTag());
				Piece p;
				String innerElement;
				for (int i = startIndex; i < endIndex; i++) {
					p = pieces.get(i);
					if (p.isEndTag() || p == matchingControl) {
						continue;
					}
					innerElement = p.getStrippedElement();
					if (innerElement != null) {
						if (innerElement.equals(SELECT) || innerElement.equals(TEXTAREA)) {
							controlCount++;
						}
						else if (innerElement.equals(INPUT)) {
							String type = p.getAttrVal(TYPE);
							if (type == null) {
								type = TEXT;
							}
							type = type.toLowerCase(Locale.ENGLISH);
							// Inside the label, select, textarea and inputs other than submit,
							// reset, image, hidden and button count as controls.
							if (!type.equals(SUBMIT) && !type.equals(RESET) && !type.equals(IMAGE) && !type.equals(HIDDEN) && !type.equals(BUTTON)) {
								controlCount++;
							}
						}
					}
				}
				// check for no form control and no for attribute
				if (controlCount == 0 && !piece.hasAttribute( FOR)) {
					// No control and no for attribute records B; more than one control, such as a
					// label wrapping two text inputs, records D.
					piece.setProblem(wcag2 ? ValidationProblem.WCAG2_F68B : ValidationProblem.AA124b);
				}
				else if (controlCount > 1) {
					piece.setProblem(wcag2 ? ValidationProblem.WCAG2_F68D : ValidationProblem.AA124d);
				}
				// The text comes from the first pass, which stored only non-empty label texts.
				String innerText = labelText.get(piece);
				// check for no text within label
				if (innerText == null) {
					piece.setProblem(wcag2 ? ValidationProblem.WCAG2_F68C : ValidationProblem.AA124c);
				}
				else {
					if (isLevelAA) {
						checkLabelUnique(piece, innerText, formLabels);
					}
				}
			}
			// no matching tag check for id
			else if (id == null) {
				// A label without a matching end tag cannot be searched; it is only reported when
				// it also has no for attribute.
				piece.setProblem(wcag2 ? ValidationProblem.WCAG2_F68C : ValidationProblem.AA124c);
			}
		}

		else if (!wcag2 && element.equals(FIELDSET)) {

			// ensure that fieldset has a form ancestor
			boolean noParentForm = true;
			// Under WCAG 1 a fieldset needs a form ancestor at any depth.
			for (Piece parentTag = piece.getParent(); parentTag != null; parentTag = parentTag.getParent()) {
				String parentElement = parentTag.getStrippedElement();
				if (parentElement != null && parentElement.equals(FORM)) {
					noParentForm = false;
					break;
				}
			}
			if (noParentForm) {
				piece.setProblem(ValidationProblem.AA33a);
			}
		}
	}
		
	private void checkLabelUnique(Piece piece, String label, Map<String, List<Piece[]>> formLabels) {
		// Hidden fieldsets are ignored here, so controls in a hidden fieldset are grouped with
		// controls outside any fieldset.
		Piece fieldset = getParentFieldset(piece, false);
		// Labels count as duplicates only when the text matches exactly, case included, and both
		// controls share the same nearest visible fieldset or both have none; two "Name" fields in
		// different fieldsets pass. The earliest matching entry is reported with the current
		// piece, and the current piece is always appended, so a third duplicate also pairs with
		// the first.
		List<Piece[]> dupPieces  = formLabels.get(label);
		if (dupPieces != null) {
			for (Piece[] dupPieceArr : dupPieces) {
				if ((fieldset == null && dupPieceArr[1] == null)
						|| (fieldset == dupPieceArr[1])) {
					boolean noLineNumber = (piece.getLineNumber() == dupPieceArr[0].getLineNumber());
					piece.setProblem(new ValidationProblem("[WCAG21 2.4.6 (AA)] Form control labels must be unique: " + (noLineNumber ? "" : " See matching tag on line: " + dupPieceArr[0].getLineNumber()), ValidationProblem.WCAG2_DUP_LABEL));
					dupPieceArr[0].setProblem(new ValidationProblem("[WCAG21 2.4.6 (AA)] Form control labels must be unique: " + (noLineNumber ? "" : " See matching tag on line: " + piece.getLineNumber()), ValidationProblem.WCAG2_DUP_LABEL));
					break;
				}
			}
			dupPieces.add(new Piece[]{piece, fieldset});
		}
		else {
			dupPieces = new ArrayList<>();
			dupPieces.add(new Piece[]{piece, fieldset});
			formLabels.put(label, dupPieces);
		}

	}

	/**
	 * Returns true as soon as any Data piece inside the label, whatever its text, comes before the
	 * control's index; for <label>Name <input></label> that gives true.
	 */
	private boolean labelTextBefore(Piece label, int childIndex) {
		Piece p;
		int startIndex = pieces.indexOf(label) + 1;
		Piece endTag = label.getMatchingTag();
		int endIndex = pieces.indexOf(endTag);
		for (int i = startIndex; i < endIndex; i++) {
			p = pieces.get(i);
			if ((p instanceof Data) && i < childIndex) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * <p>WCAG 2 Level A checks
	 * @param piece
	 * @param element
	 * @param isLevelAA whether level AA or above is being checked
	 * @param isLevelAAA 
	 * @param formLabels 
	 * @param lastAltImg 
	 * @param labels 
	 * @param labelText 
	 * @param notPresentationAndNotHidden 
	 */
	private void checkLevelA2(Piece piece, String element, boolean isLevelAA, boolean isLevelAAA, Map<String, Piece> linkRefs, Map<String, Piece> tableNames, Map<Piece, String> lastAltImg, Map<Piece, String> lastLinkTxt, Map<String,List<Piece[]>> formLabels, boolean notPresentationAndNotHidden, Map<String, Piece>  labels, Map<Piece, String>  labelText) {
		// A title attribute that is present but empty is reported on any element.
		String text = piece.getAttrVal(TITLE);
		if (text != null && text.length() == 0) {
			piece.setProblemValue(ValidationProblem.WCAG2_H33W, TITLE);
		}
		// usemap references are only resolved for XHTML 1.1 doctypes, through the id register,
		// with F62 as the problem to record.
		if (DTD11) {
			// check usemap target exists
			String usemap = piece.getAttrVal(USEMAP);
			if (usemap != null) {
				ValidationTools.findMatchingItem(usemap, piece, USEMAP, element, ids, ValidationProblem.WCAG2_F62);
			}
		}
		String focusText = piece.getAttrVal(ONFOCUS);
		// The onfocus value is lowercased before searching, so This.Blur() is caught as well.
		if (focusText != null && focusText.toLowerCase(Locale.ENGLISH).indexOf(BLUR) != -1) {
			piece.setProblemValue(ValidationProblem.WCAG2_F55, ONFOCUS);
		}
		// Key handlers on elements that are not natively interactive need a tabindex so the
		// element can take focus.
		if (piece.hasAttribute(ONKEYUP) || piece.hasAttribute(ONKEYDOWN) || piece.hasAttribute(ONKEYPRESS)) {
			String tabindex = piece.getAttrVal(TABINDEX);
			if (tabindex == null && !interactive.contains(element)) {
				piece.setProblem(ValidationProblem.WCAG2_ONKEY);
			}
		}
		// Each mouse handler needs a keyboard partner: onmouseup needs onkeyup or onkeypress,
		// onmouseover and onmouseenter need onfocus, onmouseout and onmouseleave need onblur, and
		// onmousedown needs onkeydown or onkeypress. Any unmatched one records F54.
		if (((piece.hasAttribute(ONMOUSEUP) && (!(piece.hasAttribute(ONKEYUP) || piece.hasAttribute(ONKEYPRESS)))) || ((piece.hasAttribute(ONMOUSEOVER)|| piece.hasAttribute(ONMOUSEENTER)) && !piece.hasAttribute(ONFOCUS)) || ((piece.hasAttribute(ONMOUSEOUT)|| piece.hasAttribute(ONMOUSELEAVE)) && !piece.hasAttribute(ONBLUR))) || (piece.hasAttribute(ONMOUSEDOWN) && !(piece.hasAttribute(ONKEYDOWN) || piece.hasAttribute(ONKEYPRESS)))) {
			piece.setProblem(ValidationProblem.WCAG2_F54);
		}
		// onclick is only reported on elements outside the interactive list that have no key
		// handler at all.
		if (piece.hasAttribute(ONCLICK) && !piece.hasAttribute(ONKEYDOWN) && !piece.hasAttribute(ONKEYUP) && !piece.hasAttribute(ONKEYPRESS) && !interactive.contains(element)) {
			piece.setProblem(ValidationProblem.WCAG2_F54);
		}
		// ondblclick or onmousemove pass with any key or focus handler beside them.
		if ((piece.hasAttribute(ONDBLCLICK) || piece.hasAttribute(ONMOUSEMOVE)) && !piece.hasAttribute(ONKEYDOWN) && !piece.hasAttribute(ONKEYUP) && !piece.hasAttribute(ONKEYPRESS) && !piece.hasAttribute(ONFOCUS) && !piece.hasAttribute(ONBLUR)) {
			piece.setProblem(ValidationProblem.WCAG2_F54);
		}
		if (element.equals(IMG)) {
			// A missing alt is reported outright outside HTML5; in HTML5 checkImgExceptions
			// decides whether the image needs a name, and then an ARIA label or title may supply
			// it.
			String alt = piece.getAttrVal(ALT);
			String altText = alt;
			String src = piece.getAttrVal(SRC);
			// check for lack of alt attribute
			if (alt == null) {
				// image without alt should have an aria-label, aria-labelledby or title attribute
				if (!isHtml5) {
					piece.setProblem(ValidationProblem.WCAG2_F65);
				}
				else {
					if (ValidationTools.checkImgExceptions(piece, pieces, ValidationProblem.WCAG2_F65W)) {
						altText = getAriaOrTitleText(piece);
						if (altText.length() == 0) {
							piece.setProblem(ValidationProblem.WCAG2_F65);
						}
					}
				}
			}
			// check for empty alt
			else if (alt.length() == 0) {
				// An image with alt="" that is not presentational or hidden must sit inside a link
				// with text; the link's text comes from lastLinkTxt, when that link is the one
				// stored there, or else from its inner text. An image outside any link records
				// H67W.
				if (notPresentationAndNotHidden) {
					// check that parent is a link with text
					Piece parent = ValidationTools.getParentItem(piece, A);
					if (parent != null) {
						String linkText = lastLinkTxt.get(parent);
						if (linkText == null || linkText.length() == 0) {
							String pcdata = ValidationTools.findInnerText(parent, pieces);
							if (pcdata.length() == 0) {
								piece.setProblemAttribute(ValidationProblem.WCAG2_H67W, ALT);
							}
						}
					}
					else {
						piece.setProblemAttribute(ValidationProblem.WCAG2_H67W, ALT);
					}
				}
				// if title exists, report as a problem
				String title = piece.getAttrVal(TITLE);
				// An empty alt together with a title or ARIA label gives mixed signals and records
				// H67.
				if ((title != null && title.length() != 0) || (AriaValidation.getAriaLabel(piece, ids, pieces).length() > 0)) {
					piece.setProblem(ValidationProblem.WCAG2_H67);
				}
			}
			// check for poor alt text
			else {
				if (ValidationTools.poorText.contains(alt.toLowerCase(Locale.ENGLISH))) {
					piece.setProblemValue(ValidationProblem.WCAG2_F30, ALT);
				}
			}
			// check image does not exactly match previous image alt
			if (altText != null && altText.length() > 0) {
				// The alt text, or the ARIA or title fallback, is compared with the previous
				// image, with the src value, and with the length and symbol limits in
				// checkAltText.
				checkImageAltText(piece, altText, lastAltImg);
			
				if (src != null && altText.equalsIgnoreCase(src)) {
						piece.setProblemValue(ValidationProblem.WCAG2_F30, SRC);
				}
				checkAltText(piece, altText);
			}
			
			// require server side map to be exposed to non mouse users
			if (piece.hasAttribute(ISMAP)) {
				// A server-side image map is reported on every img that has ismap.
				piece.setProblemAttribute(ValidationProblem.WCAG2_ISMAP, ISMAP);							
			}

		}
		else if (element.equals(AREA)) {
			// check area has alt
			boolean isLink = piece.hasAttribute(HREF);
			// An area with an href needs alt, an ARIA label or a title, else F65A; one without an
			// href that has any of these records F42; an href with poor alt text records F30. An
			// area with neither an href nor any text passes.
			String alt = piece.getAttrVal(ALT);
			String altText = alt;
			if (alt == null || alt.length() == 0) {
				altText = getAriaOrTitleText(piece);
				if (altText.length() == 0) {
					if (isLink) {
						piece.setProblem(ValidationProblem.WCAG2_F65A);
					}
				}
				else {
					if (!isLink) {
						piece.setProblem(ValidationProblem.WCAG2_F42);
					}
				}
			}
			else if (isLink) {
				if (ValidationTools.poorText.contains(alt.toLowerCase(Locale.ENGLISH))) {
					piece.setProblemValue(ValidationProblem.WCAG2_F30, ALT);
				}
			}
			else {
				piece.setProblem(ValidationProblem.WCAG2_F42);
			}
			if (altText != null && altText.length() > 0) {
				checkAltText(piece, altText);
			}

		}
		else if (element.equals(APPLET)) {
			// An applet needs both alt text and alternative content inside it, so H35 can be
			// recorded twice.
			String alt = piece.getAttrVal(ALT);
			if (alt == null || alt.length() == 0) {
				piece.setProblem(ValidationProblem.WCAG2_H35);
			}
			else {
				if (ValidationTools.poorText.contains(alt.toLowerCase(Locale.ENGLISH))) {
					piece.setProblemValue(ValidationProblem.WCAG2_F30, ALT);
				}
			}
			// check for alternative content
			if (!hasInnerPiece(piece)) {
				piece.setProblem(ValidationProblem.WCAG2_H35);
			}
		}
		else if (element.equals(OBJECT)) {
			// An object counts as video when its type starts with video/ or its data path ends
			// with a video extension. Outside a video element that records three problems, plus a
			// description problem when there is no aria-describedby. Audio is only tested when the
			// object is not video, so data="clip.mp3" is audio.
			String data = piece.getAttrVal(DATA);
			boolean video = isVideoMimeType(piece);
			if (!video) {
				video = isVideoLink(data);
			}
			if (video) {
				if (ValidationTools.getParentItem(piece, VIDEO) == null ) {
					piece.setProblem(ValidationProblem.WCAG2_121_VIDEO);
					piece.setProblem(ValidationProblem.WCAG2_122I);
					if (AriaValidation.getAriaDescribedBy(piece, ids, pieces).length() == 0) {
						piece.setProblem(ValidationProblem.WCAG2_123_DESC);
					}
				}
			}
			boolean audio = false;
			if (!video) {
				audio = isAudioMimeType(piece);
				if (!audio) {
					audio = isAudioLink(data);
				}
				if (audio) {
					if (ValidationTools.getParentItem(piece, AUDIO) == null ) {
						piece.setProblem(ValidationProblem.WCAG2_121_AUDIO);
						if (AriaValidation.getAriaDescribedBy(piece, ids, pieces).length() == 0) {
							piece.setProblem(ValidationProblem.WCAG2_121_DESC);
						}
					}
				}
			}
			// Without any alternative content inside, an ARIA label or title must name the object;
			// media objects also record the missing alternative.
			if (!hasInnerPiece(piece)) {
				if (getAriaOrTitleText(piece).length() == 0) {
					piece.setProblem(ValidationProblem.WCAG2_H53);
					if (audio || video) {
						piece.setProblem(ValidationProblem.WCAG2_121_ALT);
					}
				}
			}
			// check for tabindex = -1 which would prevent keyboard only users from reaching the control
			String tabIndex = piece.getAttrVal(TABINDEX);
			// An object with a classid, or a type containing application, is reported for keyboard
			// access unless its tabindex is exactly -1.
			if (tabIndex == null || !NO_TAB.equals(tabIndex)) {
				String mimetype = piece.getAttrVal(TYPE);
				if (piece.hasAttribute( CLASSID) || (mimetype != null && mimetype.indexOf(APPLICATION) != -1)) {
					piece.setProblem(ValidationProblem.WCAG2_211_KBD);
				}
			}
		}
		else if (element.equals(A)) {
			// The href is resolved against baseUrl before media detection and the adjacent-link
			// comparison, keeping the raw value when resolution returns null.
			String href = piece.getAttrVal(HREF);
			if (href != null) {
				String href2 = FileUtils.resolveRelativeUrl(href, baseUrl, ee);
				if (href2 != null) {
					href = href2;
				}
			}
			boolean video = false;
			boolean audio = false;
			if (href != null) {
				video = isVideoMimeType(piece);
				if (!video) {
					video = isVideoLink(href);
				}
				if (video) {
					if (ValidationTools.getParentItem(piece, VIDEO) == null ) {
						piece.setProblem(ValidationProblem.WCAG2_121_VIDEO);
						piece.setProblem(ValidationProblem.WCAG2_122I);
						if (AriaValidation.getAriaDescribedBy(piece, ids, pieces).length() == 0) {
							piece.setProblem(ValidationProblem.WCAG2_123_DESC);
						}
					}
				}
				audio = false;
				if (!video) {
					audio = isAudioMimeType(piece);
					if (!audio) {
						audio = isAudioLink(href);
					}
					if (audio) {
						if (ValidationTools.getParentItem(piece, AUDIO) == null ) {
							piece.setProblem(ValidationProblem.WCAG2_121_AUDIO);
							if (AriaValidation.getAriaDescribedBy(piece, ids, pieces).length() == 0) {
								piece.setProblem(ValidationProblem.WCAG2_121_DESC);
							}
						}
					}
				}
				
			}
			
			// The first visible image inside with non-empty alt, or failing that an ARIA label,
			// supplies imgText; images with neither are passed over.
			List<Piece> imgTags = ValidationTools.findInnerTags(piece, pieces, IMG, false);
			String pcdata = ValidationTools.findInnerText(piece, pieces).toLowerCase();
			String ariaLabel = AriaValidation.getAriaLabel(piece, ids, pieces).toLowerCase();
			boolean isAriaRef = AriaValidation.isAriaLabelledBy(piece);
			int imgLineNumber = -1;
			String imgText = "";
			// find first visible image that has either alt or aria label
			boolean imgIsAriaRef = false;
			for (Piece imgTag : imgTags) {
				if (!AriaValidation.notPresentationAndNotHidden(imgTag)) {
					continue;
				}
				String alt = imgTag.getAttrVal(ALT);
				if (alt != null && alt.length() > 0) {
					imgText = alt;
					imgLineNumber = imgTag.getLineNumber();
					break;
				}
				imgText = AriaValidation.getAriaLabel(imgTag, ids, pieces);
				if (imgText.length() > 0) {
					imgIsAriaRef = AriaValidation.isAriaLabelledBy(imgTag);
					imgLineNumber = imgTag.getLineNumber();
					break;
				}
			}
			imgText = imgText.toLowerCase();
			// use aria-label first, then pcdata, then image alt/content
			String linkText = "";
			// The link's text is its ARIA label, else its inner text, else the image text;
			// isAriaRef follows the chosen source, taking the image's flag when the image text is
			// used.
			if (ariaLabel.length() > 0) {
				linkText = ariaLabel;
			}
			else if (pcdata.length() > 0) {
				linkText = pcdata;
			}
			else if (imgText.length() > 0) {
				linkText = imgText;
				isAriaRef = imgIsAriaRef;
			}
			linkText = linkText.toLowerCase();
			// A link without an href that still carries an ARIA label, image text or title records
			// F42.
			if (href == null) {
				// aria label, image text or title are misused with no href
				if (ariaLabel.length() != 0 || imgText.length() != 0 || piece.hasAttribute( TITLE)) {
					piece.setProblem(ValidationProblem.WCAG2_F42);
				}
			}
			else if (linkText.length() == 0) {
				piece.setProblem(ValidationProblem.WCAG2_H30);
				if (audio || video) {
					piece.setProblem(ValidationProblem.WCAG2_121_ALT);
				}
			}
			else {
				// A link whose whole text is a site-map or search word removes the NO_SITE_MAP
				// problem.
				if (sitemaps.contains(linkText) || searchs.contains(linkText)) {
					overallPiece.unsetProblem(ValidationProblem.NO_SITE_MAP);
				}
				// Poor link text is only reported at AAA, and not when the name comes from
				// aria-labelledby.
				if (isLevelAAA && !isAriaRef && ValidationTools.poorText.contains(linkText)) {
					piece.setProblem(ValidationProblem.WCAG2_F84);
				}
				// If the image text equals the text that names the link (its ARIA label, else its
				// inner text) and both come from the same kind of source, the image repeats the
				// link text; with inner text "home" and alt "Home", both lowercased to "home", H2A
				// is recorded.
				if (imgText.length() > 0) {
					String link = ariaLabel;
					if (link.length() == 0) {
						link = pcdata;
					}
					if (link.equals(imgText) && imgIsAriaRef == isAriaRef) {
						piece.setProblem(new ValidationProblem("[WCAG21 2.4.4/2.4.9 (A/AAA)] Unnecessary duplication of link text:" + (imgLineNumber == piece.getLineNumber() ? "" : " See matching tag on line: " + imgLineNumber), ValidationProblem.WCAG2_H2A));
					}
				}
				// check for duplicates of link text for adjacent links
				Piece lastLink = null;
				// Adjacency uses the single previous link stored in lastLinkTxt; any non-empty
				// text between that link's end tag and this link cancels the comparison, but tags
				// in between do not.
				if (lastLinkTxt.size() > 0) {
					lastLink = lastLinkTxt.keySet().iterator().next();
				}
				if (lastLink != null) {
					int currentIndex = pieces.indexOf(piece);
					// get index of last end link tag
					int lastLinkIndex = pieces.indexOf(lastLink);
					if (lastLink.hasMatchingTag()) {
						lastLinkIndex = pieces.indexOf(lastLink.getMatchingTag());
					}
					// if any text between the two links, do not report
					Piece testPiece;
					boolean foundPCData = false;
					for (int j = lastLinkIndex + 1; j < currentIndex; j++) {
						testPiece = pieces.get(j);
						if (testPiece instanceof Data && testPiece.getText().length() > 0) {
							foundPCData = true;
							break;
						}
					}
					if (!foundPCData) {
						String href2 = lastLink.getAttrVal(HREF);
						if (href2 != null) {
							String href3 = FileUtils.resolveRelativeUrl(href2, baseUrl, ee);
							if (href3 != null) {
								href2 = href3;
							}
						}
						// With the same resolved href and the same text both links get H2; the
						// same href with different text gives 244; different hrefs with the same
						// text give 244A; different hrefs and texts give nothing.
						boolean noLineNumber = (piece.getLineNumber() == lastLink.getLineNumber());
						// same href
						if (href.equals(href2)) {
							// same link text
							if (linkText.equals(lastLinkTxt.get(lastLink))) {
								noLineNumber = (piece.getLineNumber() == lastLink.getLineNumber());
								piece.setProblem(new ValidationProblem("[WCAG21 2.4.4/2.4.9 (A/AAA)] Unnecessary duplication of link text:" + (noLineNumber ? "" : " See matching tag on line: " + lastLink.getLineNumber()), ValidationProblem.WCAG2_H2));
								lastLink.setProblem(new ValidationProblem("[WCAG21 2.4.4/2.4.9 (A/AAA)] Unnecessary duplication of link text:" + (noLineNumber ? "" : " See matching tag on line: " + piece.getLineNumber()), ValidationProblem.WCAG2_H2));
							}
							else {
								piece.setProblem(new ValidationProblem("[WCAG21 2.4.4 (A)] Identical adjacent links that use different link text may be confusing:" + (noLineNumber ? "" : " See matching tag on line: " + lastLink.getLineNumber()), ValidationProblem.WCAG2_244));
								lastLink.setProblem(new ValidationProblem("[WCAG21 2.4.4 (A)] Identical adjacent links that use different link text may be confusing:" + (noLineNumber ? "" : " See matching tag on line: " + piece.getLineNumber()), ValidationProblem.WCAG2_244));
							}
						}
						else {
							if (linkText.equals(lastLinkTxt.get(lastLink))) {
								piece.setProblem(new ValidationProblem("[WCAG21 2.4.4 (A)] Different adjacent links that use the same link text may be confusing:" + (noLineNumber ? "" : " See matching tag on line: " + lastLink.getLineNumber()), ValidationProblem.WCAG2_244A));
								lastLink.setProblem(new ValidationProblem("[WCAG21 2.4.4 (A)] Different adjacent links that use the same link text may be confusing:" + (noLineNumber ? "" : " See matching tag on line: " + piece.getLineNumber()), ValidationProblem.WCAG2_244A));
							}
						}
					}
				}
				// Only links with an href and text reach this point and become the previous link;
				// links without text leave the earlier one in place.
				lastLinkTxt.clear();
				lastLinkTxt.put(piece, linkText);
			}

		}
		else if (element.equals(FORM)) {
			// A button with no type, or type submit, and an input of type submit or image count as
			// a submit control. hiddenOnly stays true when every control is disabled, readonly or
			// hidden, so a form with nothing to edit gets the warning H32_W instead of H32.
			if (notPresentationAndNotHidden) {
				// report if no submit button found within
				boolean hiddenOnly = true;
				boolean foundSubmit = false;
				List<Piece> buttons = ValidationTools.findInnerTags(piece, pieces, BUTTON, false);
				for (Piece button : buttons) {
					if (!button.hasAttribute(DISABLED)) {
						hiddenOnly = false;
					}
					String type = button.getAttrVal(TYPE);
					if (type == null || SUBMIT.equalsIgnoreCase(type)) {
						foundSubmit = true;
						break;
					}
				}
				List<Piece> inputs = ValidationTools.findInnerTags(piece, pieces, INPUT, false);
				for (Piece input : inputs) {
					String type = input.getAttrVal(TYPE);
					if (type != null && (SUBMIT.equalsIgnoreCase(type) || IMAGE.equalsIgnoreCase(type))) {
						foundSubmit = true;
						break;
					}
					if ((type != null && HIDDEN.equalsIgnoreCase(type)) || input.hasAttribute(DISABLED) || input.hasAttribute(READONLY)) {
						continue;
					}
					hiddenOnly = false;
				}
				List<Piece> tas = ValidationTools.findInnerTags(piece, pieces, TEXTAREA, false);
				for (Piece ta : tas) {
					if (!ta.hasAttribute(DISABLED) && !ta.hasAttribute(READONLY)) {
						hiddenOnly = false;
					}
				}
				List<Piece> selects = ValidationTools.findInnerTags(piece, pieces, SELECT, false);
				for (Piece select : selects) {
					if (!select.hasAttribute(DISABLED)) {
						hiddenOnly = false;
						break;
					}
				}
				if (!foundSubmit) {
					piece.setProblem(hiddenOnly ? ValidationProblem.WCAG2_H32_W : ValidationProblem.WCAG2_H32);
				}
			}
		}
		else if (element.equals(EMBED)) {
			// is there a noembed section within or after the embed section? complain if not
			if (ValidationTools.findInnerTag(piece, pieces, NOEMBED) == null) {
				// The embed passes if noembed is inside it, or if the piece right after the embed
				// (or its end tag) is a noembed tag without a hidden attribute; a text piece there
				// is also accepted, while an embed at the very end of the list is reported.
				int currentIndex = pieces.indexOf(piece);
				// get index of matching end tag
				Piece endTag = piece.getMatchingTag();
				// if one exists, use instead
				if (endTag != null) {
					currentIndex = pieces.indexOf(endTag);
				}
				// must be a next item
				if (currentIndex + 1 != pieces.size()) {
					Piece adjTag = pieces.get(currentIndex + 1);
					if (adjTag instanceof Tag) {
						String adjElement =  adjTag.getStrippedElement();
						if ((adjElement != null && !adjElement.equals(NOEMBED)) || adjTag.hasAttribute(HIDDEN)) {
							piece.setProblem(ValidationProblem.WCAG2_H46);
						}
					}
				}
				else {
					piece.setProblem(ValidationProblem.WCAG2_H46);

				}
			}
			// Media detection for embed uses src in place of object's data attribute, with the
			// same video-then-audio order.
			String data = piece.getAttrVal(SRC);
			boolean video = isVideoMimeType(piece);
			if (!video) {
				video = isVideoLink(data);
			}
			if (video) {
				if (ValidationTools.getParentItem(piece, VIDEO) == null ) {
					piece.setProblem(ValidationProblem.WCAG2_121_VIDEO);
					piece.setProblem(ValidationProblem.WCAG2_122I);
					if (AriaValidation.getAriaDescribedBy(piece, ids, pieces).length() == 0) {
						piece.setProblem(ValidationProblem.WCAG2_123_DESC);
					}
				}
			}
			boolean audio = false;
			if (!video) {
				audio = isAudioMimeType(piece);
				if (!audio) {
					audio = isAudioLink(data);
				}
				if (audio) {
					if (ValidationTools.getParentItem(piece, AUDIO) == null ) {
						piece.setProblem(ValidationProblem.WCAG2_121_AUDIO);
						if (AriaValidation.getAriaDescribedBy(piece, ids, pieces).length() == 0) {
							piece.setProblem(ValidationProblem.WCAG2_121_DESC);
						}
					}
				}
			}
			// Non-empty alt is checked for length and symbols; without it, an ARIA label or title
			// must name the embed.
			String altText = piece.getAttrVal( ALT);
			if (altText != null && altText.length() != 0) {      		
				checkAltText(piece, altText);
			}
			else {
				if (getAriaOrTitleText(piece).length() == 0) {
					piece.setProblem(ValidationProblem.WCAG2_EMBED);
					if (audio || video) {
						piece.setProblem(ValidationProblem.WCAG2_121_ALT);
					}
				}
			}
			// check for tabindex = -1 which would prevent keyboard only users from reaching the control
			String tabIndex = piece.getAttrVal( TABINDEX);
			// An embed only fails the keyboard-access check through a type containing application;
			// embed has no classid test.
			if (tabIndex == null || !NO_TAB.equals(tabIndex)) {
				String mimetype = piece.getAttrVal(TYPE);
				if (mimetype != null && mimetype.indexOf(APPLICATION) != -1) {
					piece.setProblem(ValidationProblem.WCAG2_211_KBD);
				}
			}
		}
		else if (element.equals(META)) {
			// Content starting with "0" is exempt; otherwise content with a semicolon records F40,
			// such as "10; url=next", and content without one records F41, such as "30".
			String value = piece.getAttrVal(HTTP_EQUIV);
			if ( value != null && value.equalsIgnoreCase(REFRESH)) {
				String content = piece.getAttrVal(CONTENT);
				if (content != null && content.length() > 0 && !content.startsWith(ZERO)) {
					// if semicolon exists
					if (content.contains(SEMICOLON)) {
						// check not 0 timeout
						if (!content.startsWith(ZERO)) {

							piece.setProblemValue(ValidationProblem.WCAG2_F40, CONTENT);
						}
					}
					else {
						piece.setProblemValue(ValidationProblem.WCAG2_F41, CONTENT);
					}
				}
			}
		}
		else if (element.equals(TITLE)) {
			// Same rules as the WCAG 1 title check: empty, over 150 characters, or a placeholder
			// text.
			String pcdata = ValidationTools.findInnerText(piece, pieces).toLowerCase(Locale.ENGLISH);
			if (pcdata.length() == 0 || pcdata.length() > 150) {
				piece.setProblem(ValidationProblem.WCAG2_F25A);
			}
			else if (pcdata.startsWith(NEW_PAGE) || 
					ENTER_TITLE.equals(pcdata) || 
					UNTITLED_DOC.equals(pcdata) || 
					NO_TITLE.equals(pcdata) || 
					TITLE.equals(pcdata) || 
					UNTITLED_PAGE .equals(pcdata) || 
					THE_TITLE.equals(pcdata)) {
				piece.setProblem(ValidationProblem.WCAG2_F25A);
			}
		}
		else if (element.equals(BLINK)) {
			piece.setProblemElement(ValidationProblem.WCAG2_F47);
		}
		else if (element.equals(MARQUEE)) {
			piece.setProblemElement(ValidationProblem.WCAG2_F16);
		}
		else if (!isHtml5 && (element.equals(B) || element.equals(I) || element.equals(SMALL) || element.equals(MENU))) {
			// b, i, small and menu are reported only outside HTML5; the elements in the next test
			// are reported for every doctype.
			piece.setProblemElement(ValidationProblem.WCAG2_G140);
		}
		else if (element.equals(BIG) || element.equals(STRIKE) || element.equals(TT) || element.equals(LISTING) || element.equals(PLAINTEXT) || element.equals(XMP) || element.equals(BASEFONT) || element.equals(CENTER) || element.equals(DIR) || element.equals(FONT) || element.equals(S) || element.equals(U)) {
			piece.setProblemElement(ValidationProblem.WCAG2_G140);
		}
		else if (element.equals(UL) || element.equals(OL) ) {
			// A ul or ol without any li is reported under the same code as presentational markup.
			Piece li = ValidationTools.findInnerTag(piece, pieces, LI);
			if (li == null) {
				piece.setProblemElement(ValidationProblem.WCAG2_G140);
			}
		}
		else if (element.equals(DL)) {
			// A dl needs at least one dt or dd inside it.
			Piece dt = ValidationTools.findInnerTag(piece, pieces, DT);
			Piece dd = ValidationTools.findInnerTag(piece, pieces, DD);
			if (dt == null && dd == null) {
				piece.setProblemElement(ValidationProblem.WCAG2_G140);
			}
		}
		else if (element.equals(STRONG) || element.equals(EM) || element.equals(B) || element.equals(I)) {
			// strong, em, b or i is reported when it is the whole content of a paragraph: the
			// piece just before it is a p start tag and the piece just after its end tag is the p
			// end tag, as in <p><strong>Intro</strong></p>. Any piece in between breaks the match,
			// and a start tag at index 1 is never compared with index 0.
			if (piece.hasMatchingTag()) {
				// find end tag and start tag
				int after = pieces.indexOf(piece.getMatchingTag()) + 1;
				if (after < pieces.size()) {
					Piece afterPiece = pieces.get(after);
					String afterElement = afterPiece.getStrippedElement();
					// if afterPiece is a paragraph end tag, check if start tag is paragraph
					if (afterPiece.isEndTag() && afterElement != null && P.equals(afterElement)) {
						int before = pieces.indexOf(piece) - 1;
						if (before > 0) {

							Piece beforePiece = pieces.get(before);
							String beforeElement = beforePiece.getStrippedElement();
							if (!beforePiece.isEndTag() && beforeElement != null && P.equals(beforeElement)) {
								piece.setProblemElement(ValidationProblem.WCAG2_H42);
							}
						}
					}
				}
			}
		}
		else if (element.equals(PRE) && ValidationTools.findInnerTag(piece, pieces, CODE) ==  null && ValidationTools.findInnerTag(piece, pieces, KBD) ==  null && ValidationTools.findInnerTag(piece, pieces, SAMP) ==  null ) {
			// A pre with no code, kbd or samp inside it is reported.
			piece.setProblemElement(ValidationProblem.WCAG2_PRE);
		}
		// Everything below runs only for doctypes that set DTD40, and the form label checks use
		// the AA flag and shared maps passed in from run().
		if (DTD40) {
			check124(element, piece, isLevelAA, formLabels, lastAltImg, labels, labelText);
			if (AriaValidation.notAriaHidden(piece)) {
				// aria-label="" present but empty records A6W unless the element is hidden from
				// ARIA.
				text = piece.getAttrVal(AriaValidation.ARIA_LABEL);
				if (text != null && text.length() == 0) {
					piece.setProblemValue(ValidationProblem.WCAG2_A6W, AriaValidation.ARIA_LABEL);
				}
			}
			// The lang attribute is tried first and xml:lang second; only when both are missing or
			// empty is H57W recorded.
			if (element.equals(HTML)) {
				String lang = piece.getAttrVal(LANG);
				if (lang == null || lang.length() == 0) {
					lang = piece.getAttrVal(XML_LANG);
					if (lang == null || lang.length() == 0) {
						piece.setProblem(ValidationProblem.WCAG2_H57W);
					}
				}

			}
			else if (element.equals(BUTTON)) {
				// A button's name comes from its inner text, overridden by an ARIA label or title
				// but not a placeholder; single-character text such as "X" also needs an
				// aria-label. An empty name records H65, and at AA the name must be unique among
				// form labels.
				String accName = ValidationTools.findInnerText(piece, pieces);
				int textLength = accName.length();
				// single character button text needs an aria-label
				if (textLength > 0 && textLength == 1 && AriaValidation.notAriaHidden(piece)) {
					text = piece.getAttrVal(AriaValidation.ARIA_LABEL);
					if (text == null || text.length() == 0) {
						piece.setProblem(ValidationProblem.WCAG2_ARIA14);
					}
				}
				String ariaText = getAndCheckAria(piece, accName, false);
				if (ariaText.length() > 0) {
					accName = ariaText;
				}
				if (accName.length() == 0) {
					piece.setProblem(ValidationProblem.WCAG2_H65);
				}
				else {
					if (isLevelAA) {
						checkLabelUnique(piece, accName, formLabels);
					}
				}
			}
			else if (element.equals(TABLE)) {
				// Summary and title may be blanked further down once they have served as the
				// accessible name.
				String summary = piece.getAttrVal(SUMMARY);
				String title = piece.getAttrVal(TITLE);
				boolean hasBorder = piece.hasAttribute(BORDER);
				if (hasBorder) {
					String border = piece.getAttrVal(BORDER);

					hasBorder = border != null && !border.equals(ZERO);
					
				}
				Piece caption = ValidationTools.findInnerTag(piece, pieces, CAPTION);
				String captionText = "";
				if (caption != null) {
					captionText = ValidationTools.findInnerText(caption, pieces);
				}
				// With no caption text, the figcaption of a parent figure stands in as the
				// caption.
				if (caption == null || captionText.length() == 0) {
					// figures
					Piece parent = piece.getParent();
					Piece figcaption = null;
					if (parent != null) {
						String parentElement = parent.getStrippedElement();
						if (parentElement != null && parentElement.equals(FIGURE)) {
							// there may not be a figcaption as that is not mandatory inside a figure
							figcaption = ValidationTools.findInnerTag(parent, pieces, FIGCAPTION);
							if (figcaption != null) {
								caption = figcaption;
								captionText = ValidationTools.findInnerText(caption, pieces);
							}
						}
					}
				}
				String ariaLabel = AriaValidation.getAriaLabel(piece, ids, pieces);
				String ariaDesc = AriaValidation.getAriaDescribedBy(piece, ids, pieces);
				// The first visible nested table is reported on the nested table itself.
				Piece nestedTable = findInnerSameTag(piece, pieces, TABLE);
				if (nestedTable != null) {
					nestedTable.setProblem(ValidationProblem.WCAG2_F49);
				}
				// A presentational table with a title, summary, ARIA label or description, or
				// caption records F46. Without any of these it is scanned: no data markup records
				// F49I, while data markup records F46 through isLayoutTable.
				if (AriaValidation.isPresentation(piece)) {
					if (title == null && summary == null && ariaLabel.length() <= 0 && ariaDesc.length() <= 0 && caption == null) {
						if (isLayoutTable(piece, true)) {
							piece.setProblem(ValidationProblem.WCAG2_F49I);
						}
					}
					else {
						piece.setProblem(ValidationProblem.WCAG2_F46);
					}
				}
				// data table, unless it looks like a layout table
				else if (title != null || summary != null || ariaLabel.length() != 0 || ariaDesc.length() != 0 || caption != null || !isLayoutTable(piece, false)) {

					// A table is treated as a data table when it has any naming attribute or a
					// caption, or when isLayoutTable finds data markup; otherwise the final branch
					// records F49I. A summary equal to the caption text, ignoring case, records
					// H39.
					if (summary != null && summary.length() != 0 && captionText.equalsIgnoreCase(summary)) {
						piece.setProblemValue(ValidationProblem.WCAG2_H39, SUMMARY);
					}
					// A table is complex when any th or td has scope or headers (which also counts
					// as header markup), any cell spans rows or columns, it has more than one th,
					// or it has a colgroup. The loops stop at the first scope or headers, since
					// nothing after that can change either flag.
					boolean complexTable = false;
					boolean headerMarkupFound = false;
					List<Piece> ths = ValidationTools.findInnerTags(piece, pieces, TH, false);
					for (Piece th : ths) {
						if (th.hasAttribute(SCOPE) || th.hasAttribute(HEADERS)) {
							complexTable = true;
							headerMarkupFound = true;
							break;
						}
						else if (th.hasAttribute(ROWSPAN) || th.hasAttribute(COLSPAN)) {
							complexTable = true;
						}
					}
					List<Piece> tds = ValidationTools.findInnerTags(piece, pieces, TD, false);
					for (Piece td : tds) {
						if (td.hasAttribute(SCOPE) || td.hasAttribute(HEADERS)) {
							complexTable = true;
							headerMarkupFound = true;
							break;
						}
						else if (td.hasAttribute(ROWSPAN) || td.hasAttribute(COLSPAN)) {
							complexTable = true;
						}
					}
					if (!complexTable && (ths.size() > 1 || ValidationTools.findInnerTag(piece, pieces, COLGROUP) != null)) {
						complexTable = true;
					}
					// The accessible name is the ARIA label, else the caption text, else the
					// title, else the summary; the source used is blanked so it cannot also serve
					// as the description. With caption "Sales" and a long summary, the name is
					// "Sales" and the description falls to the title, then the summary.
					boolean foundName = true;
					// accessible name: aria label, then caption, then title, then summary
					String accessibleName = ariaLabel;
					if (accessibleName.length() == 0) {
						accessibleName = captionText;
						if (accessibleName.length() == 0) {
							accessibleName = title;
							if (accessibleName == null || accessibleName.length() == 0) {
								accessibleName = summary;
								if (accessibleName == null) {
									accessibleName = "";
								}
								if (accessibleName.length() == 0) {
									piece.setProblem(new ValidationProblem("[WCAG21 1.3.1/2.4.6 (A/AA)] Unique accessible name required:", ValidationProblem.WCAG2_ACCNAME));
									foundName = false;
								}
								else {
									summary = "";
								}
							}
							else {
								title = "";
							}
						}
						else {
							captionText = "";
						}
					}
					String accessibleDesc = "";
					// A complex table needs a description: aria-describedby, else what remains of
					// caption, title and summary; when aria-describedby is empty, fewer than ten
					// characters records WCAG2_131. A complex table without scope or headers on
					// any cell also records 131A.
					if (complexTable) {
						accessibleDesc = ariaDesc;
						if (accessibleDesc.length() == 0) {
							accessibleDesc = captionText;
							if (accessibleDesc.length() == 0) {
								accessibleDesc = title;
								if (accessibleDesc == null || accessibleDesc.length() == 0) {
									accessibleDesc = summary;
									if (accessibleDesc == null) {
										accessibleDesc = "";
									}
								}
							}
							if (accessibleDesc.length() < 10) {
								piece.setProblem(ValidationProblem.WCAG2_131);
							}
						}
						
						if (!headerMarkupFound) {
							piece.setProblem(ValidationProblem.WCAG2_131A);
						}
					}
					// Names are compared lowercased across all tables so far; the current table
					// replaces the earlier one under that name, so a third duplicate pairs with
					// the second.
					if (foundName) {
						accessibleName = accessibleName.toLowerCase();
						if (tableNames.containsKey(accessibleName)) {
							Piece table2 = tableNames.get(accessibleName);
							boolean noLineNumber = (piece.getLineNumber() == table2.getLineNumber());
							piece.setProblem(new ValidationProblem("[WCAG21 1.3.1/2.4.6 (A/AA)] Unique accessible name required:" + (noLineNumber ? "" : " See matching tag on line: " + table2.getLineNumber()), ValidationProblem.WCAG2_ACCNAME));
							table2.setProblem(new ValidationProblem("[WCAG21 1.3.1/2.4.6 (A/AA)] Unique accessible name required:" + (noLineNumber ? "" : " See matching tag on line: " + piece.getLineNumber()), ValidationProblem.WCAG2_ACCNAME));
						}
						tableNames.put(accessibleName, piece);
						if (accessibleDesc.length() != 0 && accessibleName.equals(accessibleDesc.toLowerCase())) {
							piece.setProblem(ValidationProblem.WCAG2_NAME_AND_DESC);
						}
					}
				}
				else {
					piece.setProblem(ValidationProblem.WCAG2_F49I);
				}
			}
			else if (element.equals(TH) || element.equals(TD)) {
				// A non-empty scope must be row, rowgroup, col or colgroup, ignoring case.
				String scope = piece.getAttrVal(SCOPE);
				if (scope != null && scope.length() != 0 && !ROW.equalsIgnoreCase(scope) && !ROWGROUP.equalsIgnoreCase(scope) && !COL.equalsIgnoreCase(scope) && !COLGROUP.equalsIgnoreCase(scope)) {
					piece.setProblemValue(ValidationProblem.WCAG2_H63, SCOPE);
				}
				String headers = piece.getAttrVal(HEADERS);
				if (headers != null) {
					// check for id
					String item;
					// headers holds whitespace-separated ids, each resolved through the id
					// register with F62 as the problem to record.
					StringTokenizer st = new StringTokenizer(headers);
					while  (st.hasMoreTokens()) {
						item = st.nextToken();
						ValidationTools.findMatchingItem(item, piece, HEADERS, element, ids, ValidationProblem.WCAG2_F62);
					}
				}
				String axis = piece.getAttrVal(AXIS);
				// A cell with a non-empty axis also needs an id.
				if (axis != null && axis.length() > 0) {
					String id = piece.getAttrVal(ID);
					if (id == null || id.length() == 0) {
						piece.setProblem(ValidationProblem.WCAG2_F17A);
					}
				}
			}
			else if (element.equals(FRAME) || element.equals(IFRAME)) {
				// The frame's title is its ARIA label, else its title attribute; a title equal to
				// src (unless it came from aria-labelledby) or equal to a placeholder title
				// records F30.
				String title = AriaValidation.getAriaLabel(piece, ids, pieces);
				boolean isAriaRef = AriaValidation.isAriaLabelledBy(piece);
				if (title.length() == 0) {
					title = piece.getAttrVal(TITLE);
				}
				String src = piece.getAttrVal(SRC);
				if (title == null || title.length() == 0) {
					piece.setProblem(ValidationProblem.WCAG2_H64);
				}
				else if ((!isAriaRef && src != null && src.equals(title)) || TITLE.equalsIgnoreCase(title) || THE_TITLE.equalsIgnoreCase(title) || FRAME_TITLE.equalsIgnoreCase(title)) {
					piece.setProblem(ValidationProblem.WCAG2_F30);
				}
				// A src ending in .gif, .jpg or .png, ignoring case, records F20.
				if (src != null) {
					src = src.toLowerCase(Locale.ENGLISH);
					if (src.endsWith(GIF) || src.endsWith(JPG) || src.endsWith(PNG)) {
						piece.setProblemValue(ValidationProblem.WCAG2_F20, SRC);
					}
				}
			}
			else if (element.equals(FIELDSET)) {
				// A fieldset needs a legend and a form ancestor that is neither presentational nor
				// hidden; hidden form ancestors are passed over and the search continues upward.
				Piece legend = ValidationTools.findInnerTag(piece, pieces, LEGEND);
				if (legend == null) {
					piece.setProblem(ValidationProblem.WCAG2_H71AW);
				}
				// ensure that fieldset has a form ancestor
				boolean noParentForm = true;
				for (Piece parentTag = piece.getParent(); parentTag != null; parentTag = parentTag.getParent()) {
					String parentElement = parentTag.getStrippedElement();
					if (parentElement != null && parentElement.equals(FORM)) {
						if (AriaValidation.notPresentationAndNotHidden(parentTag)) {
							noParentForm = false;
							break;
						}
					}
				}
				if (noParentForm) {
					piece.setProblem(ValidationProblem.WCAG2_H71);
				}
			}
			else if (element.equals(FORM)) {
				Piece fieldset;
				// Same name-grouping rule as the WCAG 1 form check, recording H71W on the second
				// and later radios or checkboxes of a name that are outside any fieldset.
				List<Piece> inputs = ValidationTools.findInnerTags(piece, pieces, INPUT, false);
				List<String> radioNames = new ArrayList<>();
				List<String> checkboxNames = new ArrayList<>();
				for (Piece input : inputs) {
					String type = input.getAttrVal(TYPE);
					String name = input.getAttrVal(NAME);
					if (type != null && name != null && name.length() > 0) {
						if (RADIO.equalsIgnoreCase(type)) {
							name = name.toLowerCase();
							if (radioNames.contains(name)) {
								fieldset = getParentFieldset(input, true);
								if (fieldset == null) {
									input.setProblem(ValidationProblem.WCAG2_H71W);
								}
							}
							else {
								radioNames.add(name);
							}
						}
						else if (CHECKBOX.equalsIgnoreCase(type)) {
							name = name.toLowerCase();
							if (checkboxNames.contains(name)) {
								fieldset = getParentFieldset(input, true);
								if (fieldset == null) {
									input.setProblem(ValidationProblem.WCAG2_H71W);
								}
							}
							else {
								checkboxNames.add(name);
							}
						}
					}
				}
			}
			else if (element.equals(SELECT)) {
				// onchange on a select records F36 when it calls .submit() and a separate select
				// problem for any other non-empty handler.
				String onchange = piece.getAttrVal(ONCHANGE);
				if (onchange != null && onchange.length() > 0) {
					if (onchange.indexOf(JS_SUBMIT) != -1) {
						piece.setProblemAttribute(ValidationProblem.WCAG2_F36, ONCHANGE);
					}
					else {
						piece.setProblemAttribute(ValidationProblem.WCAG2_SELECT, ONCHANGE);
					}
				}		
			}
			else if (element.equals(TEXTAREA)) {
				// A textarea is only reported when onchange calls .submit().
				String onchange = piece.getAttrVal(ONCHANGE);
				if (onchange != null && onchange.indexOf(JS_SUBMIT) != -1) {
					piece.setProblemAttribute(ValidationProblem.WCAG2_F36, ONCHANGE);
				}		
			}
			else if (element.equals(AUDIO)) {
				// Audio needs inner content or an ARIA label or title, a description unless it is
				// muted, and, when it has no controls and is not muted, must not autoplay.
				if (ValidationTools.findInnerText(piece, pieces).length() == 0) {
					if (getAriaOrTitleText(piece).length() == 0) {
						piece.setProblem(ValidationProblem.WCAG2_121_ALT);
					}
				}                
				if (AriaValidation.getAriaDescribedBy(piece, ids, pieces).length() == 0 && !piece.hasAttribute(MUTED)) {
					piece.setProblem(ValidationProblem.WCAG2_121_DESC);
				}
				if (!piece.hasAttribute(CONTROLS)) {
					if (!piece.hasAttribute(MUTED)) {
						if (piece.hasAttribute(AUTOPLAY)) {
							piece.setProblem(ValidationProblem.WCAG2_F93);
						}
					}
				}
			}
			else if (element.equals(VIDEO)) {
				if (ValidationTools.findInnerText(piece, pieces).length() == 0) {
					if (getAriaOrTitleText(piece).length() == 0) {
						piece.setProblem(ValidationProblem.WCAG2_121_ALT);
					}
				}                
				// Video needs a descriptions track or aria-describedby, and a captions track
				// unless muted; track kinds are compared ignoring case. Autoplay without controls
				// always records WCAG2_MOVING, and also F93 unless muted.
				List<Piece> tracks = ValidationTools.findInnerTags(piece, pieces, TRACK, false);
				boolean noInnerTrackDesc = true;
				boolean noInnerTrackCaption = true;
				for (Piece track : tracks) {
					String kind = track.getAttrVal(KIND);
					if (kind != null) {
						if (DESCRIPTIONS.equalsIgnoreCase(kind)) {
							noInnerTrackDesc = false;
						}
						if (CAPTIONS.equalsIgnoreCase(kind)) {
							noInnerTrackCaption = false;
						}
					}
				}
				if (noInnerTrackDesc && AriaValidation.getAriaDescribedBy(piece, ids, pieces).length() == 0) {
					piece.setProblem(ValidationProblem.WCAG2_123_DESC);
				}
				if (noInnerTrackCaption && !piece.hasAttribute( MUTED)) {
					piece.setProblem(ValidationProblem.WCAG2_122W);
				}
				if (!piece.hasAttribute(CONTROLS)) {
					if (piece.hasAttribute(AUTOPLAY)) {
						if (!piece.hasAttribute(MUTED)) {
							piece.setProblem(ValidationProblem.WCAG2_F93);
						}
						piece.setProblem(ValidationProblem.WCAG2_MOVING);
					}
				}
			}

			else if (!element.equals(INPUT) && !element.equals(IMG) && ARIA_IMG.equals(AriaValidation.getAriaPseudoElement(piece, true))) {
				// Elements acting as images through ARIA need an ARIA label or title, which then
				// goes through the same duplicate and length checks as alt text.
				String altText = getAriaOrTitleText(piece);
				if (altText.length() > 0) {
					checkImageAltText(piece, altText, lastAltImg);
					checkAltText(piece, altText);
				}
				else {
					piece.setProblem(ValidationProblem.WCAG2_F65);
				}

			}
		}
	}

	
	/**
	 * Check for duplicates of alternative text for adjacent elements of the same type
	 * @param piece
	 * @param altText
	 * @param lastAltImg 
	 */
	private void checkImageAltText(Piece piece, String altText, Map<Piece, String> lastAltImg) {
		// check whether lastAltImg has entries
		Piece lastImg = null;
		// The previous entry counts only if it has the same element name and the same text
		// ignoring case, and nothing lies between them: no tag and no non-empty text. Two <img
		// alt="Logo"> side by side record G196 on both. lastAltImg is shared by img, image inputs
		// and ARIA images.
		if (lastAltImg.size() > 0) {
			lastImg = lastAltImg.keySet().iterator().next();
		}
		if (lastImg != null &&
				altText.equalsIgnoreCase(lastAltImg.get(lastImg)) &&
				piece.getStrippedElement().equals(lastImg.getStrippedElement())) {
			int currentImgIndex = pieces.indexOf(piece);
			// get index of last end tag
			int lastImgIndex = pieces.indexOf(lastImg);
			if (lastImg.hasMatchingTag()) {
				lastImgIndex = pieces.indexOf(lastImg.getMatchingTag());
			}
			// if any tags/data between the two img, do not report
			Piece testPiece;
			boolean foundPCData = false;
			for (int j = lastImgIndex + 1; j < currentImgIndex; j++) {
				testPiece = pieces.get(j);
				// if any tags or text, does not apply
				if ((testPiece instanceof Tag) || (testPiece instanceof Data && testPiece.getText().length() > 0)) {
					foundPCData = true;
					break;
				}
			}
			if (!foundPCData) {
				boolean noLineNumber = (piece.getLineNumber() == lastImg.getLineNumber());
				piece.setProblem(new ValidationProblem("[WCAG21 1.1.1 (A)] Duplication of alternative text:" + (noLineNumber ? "" : " See matching tag on line: " + lastImg.getLineNumber()), ValidationProblem.WCAG2_G196));
				lastImg.setProblem(new ValidationProblem("[WCAG21 1.1.1 (A)] Duplication of alternative text:" + (noLineNumber ? "" : " See matching tag on line: " + piece.getLineNumber()), ValidationProblem.WCAG2_G196));
			}
		}
		lastAltImg.clear();
		lastAltImg.put(piece, altText);

	}


	/**
	 * @param piece
	 * @param includeHidden whether hidden fieldsets are included
	 * @return the nearest fieldset ancestor, or null if none
	 */
	private Piece getParentFieldset(Piece piece, boolean includeHidden) {
		// includeHidden is true for radio and checkbox grouping and false for label uniqueness.
		// The loop also stops if a piece turns up as its own ancestor.
		Piece fieldset = null;
		Piece parentTag = piece.getParent();
		while (parentTag != null) {
			if (parentTag == piece) {
				break;
			}
			String parentElement = parentTag.getStrippedElement();
			if (parentElement != null && parentElement.equals(FIELDSET)) {
				if (includeHidden || !parentTag.hasAttribute(HIDDEN)) {
					fieldset = parentTag;
					break;
				}
			}
			parentTag = parentTag.getParent();
		}
		return fieldset;
	}

	/**
	 * Checks whether a table contains no data table markup.
	 * @param piece
	 * @param complain whether to report data table markup as a problem
	 * @return true if no data table markup was found
	 */
	private boolean isLayoutTable(Piece piece, boolean complain) {
		// Scans from the start tag to its end tag and stops at the first th, thead, tfoot, tbody,
		// colgroup, script, or td with scope or headers; a table without a matching end tag counts
		// as a layout table. complain records F46 on the table when data markup is found.
		boolean layoutTable = true;
		String descendant;
		Piece t;
		if (piece.hasMatchingTag()) {
			int startIndex = pieces.indexOf(piece) + 1;
			Piece endTag = piece.getMatchingTag();
			int endIndex = pieces.indexOf(endTag);
			for (int i = startIndex; i < endIndex; i++) {
				t = pieces.get(i);
				if (!(t instanceof Tag) || t.isEndTag()) {
					continue;
				}
				descendant = t.getStrippedElement();
				if (descendant != null 
						&& (TH.equals(descendant) 
								|| THEAD.equals(descendant) 
								|| TFOOT.equals(descendant) 
								|| TBODY.equals(descendant) 
								|| COLGROUP.equals(descendant) 
								|| SCRIPT.equals(descendant)
								|| (TD.equals(descendant) && (t.hasAttribute(SCOPE) || t.hasAttribute(HEADERS)))
						)) {
					if (complain) {
						piece.setProblem(ValidationProblem.WCAG2_F46);
					}
					layoutTable = false;
					break;
				}
			}
		}
		return layoutTable;
	}		
	
	private boolean isVideoLink(String href) {
		if (href != null) {
			try {
				// Only the URI path is tested, so query and fragment are ignored:
				// "media/Clip.MP4?t=10" has path "media/Clip.MP4", which lowercased ends with
				// .mp4. An href that is not a valid URI, such as one with spaces, returns false.
				URI uri = new URI(href);
				String path = uri.getPath();
				if (path != null && path.length() > 0) {
					path = path.toLowerCase(Locale.ENGLISH);
					for (String suffix : videoFormats) {
						if (path.endsWith(suffix)) {
							return true;
						}
					}
				}
			}
			catch (URISyntaxException use) { }
		}
		return false;
	}

	private boolean isAudioLink(String href) {
		if (href != null) {
			try {
				// Same test as isVideoLink against audioFormats.
				URI uri = new URI(href);
				String path = uri.getPath();
				if (path != null && path.length() > 0) {
					path = path.toLowerCase(Locale.ENGLISH);
					for (String suffix : audioFormats) {
						if (path.endsWith(suffix)) {
							return true;
						}
					}
				}
			}
			catch (URISyntaxException use) { }
		}
		return false;
	}
	private boolean isVideoMimeType(Piece piece) {
		// A type attribute whose lowercased value starts with video/ marks the piece as video,
		// whatever its href or src.
		String mimetype = piece.getAttrVal(TYPE);
		return (mimetype != null && mimetype.toLowerCase(Locale.ENGLISH).startsWith(VIDEO_MIMETYPE));
	}
	private boolean isAudioMimeType(Piece piece) {
		// A type attribute whose lowercased value starts with audio/ marks the piece as audio;
		// callers only ask this when the piece is not video.
		String mimetype = piece.getAttrVal(TYPE);		
		return (mimetype != null && mimetype.toLowerCase(Locale.ENGLISH).startsWith(AUDIO_MIMETYPE));
	}
	
	private void checkAltText(Piece piece, String altText) {
		// Symbol runs are tested before length, so long alt text made of symbols gets F72 rather
		// than a length problem; over 100 characters records H45, and 75 to 100 records the
		// warning H45W.
		if (isAsciiArt(altText)) {
			piece.setProblem(ValidationProblem.WCAG2_F72);
		}
		else if (altText.length() > 100) {
			piece.setProblem(ValidationProblem.WCAG2_H45);
		}
		else if (altText.length() > 74) {
			piece.setProblem(ValidationProblem.WCAG2_H45W);
		}
	}

	private boolean isAsciiArt(String text) {
    	// three or more consecutive symbols count as ascii art
    	char [] chars = text.toCharArray();
    	// Counts the current run of characters that are neither letter, digit nor whitespace; the
    	// third in a row returns true. "-->" and ":-)" are art, "e.g. a.b" is not, because its
    	// symbols are separated.
    	int count = 0;
    	for (char c : chars) {
    		if (Character.isLetterOrDigit(c) || Character.isWhitespace(c)) {
    			count = 0;
    		}
    		else if (++count > 2) {
    			return true;
    		}
    	}
    	return false;
	}

	/**
	 * <p>WCAG Priority 1 checks
	 * @param piece
	 * @param element
	 */
	private void checkPriority1(Piece piece, String element) {
		// check <img>, <applet> and area
		if (element.equals(IMG)) {
			// An img with no alt at all records A11; the empty, short and long alt cases below are
			// handled separately.
			String alt = piece.getAttrVal(ALT);
			String src = piece.getAttrVal(SRC);
			if (alt == null) {
				piece.setProblem(ValidationProblem.A11);
			}
			else if (alt.length() == 0) {
				// allow alt=" " only for an image inside a link that has text
				String parentElement = null;
				Piece link = piece.getParent();
				if (link != null) {
					parentElement = link.getStrippedElement();
				}
				// An empty alt passes only when the stored value is exactly one space and the
				// parent is a link with text.
				if (link == null ||
						!SPACE.equals(piece.getAttributes().get(ALT).getValue()) || 
						(parentElement == null) || 
						!(parentElement.equals(A)) || 
						ValidationTools.findInnerText(link, pieces).length() == 0) {

					piece.setProblemAttribute(ValidationProblem.A11g, ALT);
				}
			}
			// long alt text is only checked if US Section 508 (2001) is not applied
			else if (alt.length() <= 150 || us508Old) {

				// Alt of up to 150 characters, or of any length under Section 508 (2001), is
				// checked for poor text or equality with src, which records A11k, and otherwise
				// for symbol runs, which records A11m.
				if (ValidationTools.poorText.contains(alt.toLowerCase(Locale.ENGLISH)) || (src != null && alt.equalsIgnoreCase(src))) {
					piece.setProblemValue(ValidationProblem.A11k, ALT);
				}
				else if (isAsciiArt(alt)) {
		    		piece.setProblemValue(ValidationProblem.A11m, ALT);
		    		
		    	}
			}
			else {
				// long alt text needs a longdesc where available
				if (DTD40) {
					// Longer alt text needs a non-empty longdesc for DTD40 doctypes; for others
					// A11c is recorded.
					String longDesc = piece.getAttrVal(LONGDESC);
					if (longDesc == null || longDesc.length() == 0) {
						piece.setProblemValue(ValidationProblem.A11b, ALT);
					}

				}
				else {
					piece.setProblemValue(ValidationProblem.A11c, ALT);
				}

			}
			// A server-side image map is reported on every img that has ismap.
			if (piece.hasAttribute(ISMAP)) {
				piece.setProblemAttribute(ValidationProblem.A91, ISMAP);
			}

		}

		else if (element.equals(EMBED)) {
			// is there a noembed section within or after the embed section? complain if not
			if (ValidationTools.findInnerTag(piece, pieces, NOEMBED) == null) {
				// Same noembed placement rule as the WCAG 2 check, except that a hidden noembed
				// right after the embed is still accepted.
				int currentIndex = pieces.indexOf(piece);
				// get index of matching end tag
				Piece endTag = piece.getMatchingTag();
				// if one exists, use instead
				if (endTag != null) {
					currentIndex = pieces.indexOf(endTag);
				}
				if (currentIndex + 1 != pieces.size()) {
					// must be a next item
					Piece adjTag = pieces.get(currentIndex + 1);
					if (adjTag instanceof Tag) {
						String adjElement =  adjTag.getStrippedElement();
						if (adjElement != null && !adjElement.equals(NOEMBED)) {
							piece.setProblem(ValidationProblem.A11h);
						}
					}
				}
				else {
					piece.setProblem(ValidationProblem.A11h);
				}
			}
			// An embed needs non-empty alt, independently of the noembed test.
			String alt = piece.getAttrVal( ALT);
			if (alt == null || alt.length() == 0) {
				piece.setProblem(ValidationProblem.A11i);

			}
		}
		else if (element.equals(INPUT)) {
			// Only image inputs are checked here, for non-empty alt.
			String type = piece.getAttrVal( TYPE);
			if (type != null && type.equalsIgnoreCase( IMAGE)) {
				String alt = piece.getAttrVal( ALT);
				if (alt == null || alt.length() == 0) {
					piece.setProblem(ValidationProblem.A11d);
				}
			}
		}
		// report area elements where no alt exists or poor text exists
		else if (element.equals(AREA)) {
			// An area needs non-empty alt, which must not be poor text.
			String alt =  piece.getAttrVal( ALT);
			if (alt == null || alt.length() == 0) {
				piece.setProblem(ValidationProblem.A11f);
			}
			else {
				if (ValidationTools.poorText.contains(alt.toLowerCase(Locale.ENGLISH))) {
					piece.setProblemValue(ValidationProblem.A11k, ALT);
				}
			}
		}
		else if (!us508Old && element.equals(OBJECT)) {
			// An object needs visible content other than params inside it, except under Section
			// 508 (2001).
			if (!hasInnerPiece(piece)) {
				piece.setProblem(ValidationProblem.A63a);
			}
		}
		// check applet has alt and alternative content
		else if (element.equals(APPLET)) {
			// An applet needs non-empty alt that is not poor text and, except under Section 508
			// (2001), alternative content inside it.
			String alt = piece.getAttrVal( ALT);
			if (alt == null || alt.length() == 0) {
				piece.setProblem(ValidationProblem.A11e);
			}
			else {
				if (ValidationTools.poorText.contains(alt.toLowerCase(Locale.ENGLISH))) {
					piece.setProblemValue(ValidationProblem.A11k, ALT);
				}
			}
			if (!us508Old) {
				if (!hasInnerPiece(piece)) {
					piece.setProblem(ValidationProblem.A63a);
				}
			}
		}
		else if (element.equals(SCRIPT)) {
			// Only scripts whose parent is an element other than head are checked; a script
			// without a parent is skipped.
			Piece parent = piece.getParent();
			if (parent != null) {
				String parentElement = parent.getStrippedElement();
				if (parentElement != null && !parentElement.equals(HEAD)) {
					// only required outside the head

					if (!piece.hasMatchingTag() ) {
						// Without an end tag there is no point to search from, so nothing is
						// reported.
						return; 
					}
					Piece t = piece.getMatchingTag();
					// check for NOSCRIPT after the script, before the next script

					String followingElement;
					boolean foundIt = false;
					Piece p;
					// Scans forward from the end tag; a noscript before the next script, or before
					// the end of the list, satisfies the check.
					int i = pieces.indexOf(t) + 1;
					int size = pieces.size();
					for (; i < size; i++) {
						p = pieces.get(i);
						followingElement = p.getStrippedElement();
						if (followingElement == null) {
							continue;
						}
						if (followingElement.equals(NOSCRIPT)) {
							foundIt = true;
							break;
						}
						if (followingElement.equals(SCRIPT)) {
							break;
						}
					}
					if (!foundIt) {
						piece.setProblem(ValidationProblem.A63);
					}
				}
			}
		}
		else if (element.equals(FRAME)) {
			// A frame needs a non-empty title that is neither its src nor a placeholder, and
			// outside Section 508 (2001) its src must not be an image file.
			String title = piece.getAttrVal( TITLE);
			String src = piece.getAttrVal( SRC);
			if (title != null && title.length() != 0) {
				if (((src != null) && src.equals(title)) || TITLE.equalsIgnoreCase(title) || THE_TITLE.equalsIgnoreCase(title) || FRAME_TITLE.equalsIgnoreCase(title)) {
					piece.setProblem(ValidationProblem.A121a);
				}
			}
			else {
				piece.setProblem(ValidationProblem.A121);
			}
			if (!us508Old && src != null) {
				// check value of src not an image
				src = src.toLowerCase(Locale.ENGLISH);
				if (src.endsWith(GIF) || src.endsWith(JPG) || src.endsWith(PNG)) {
					piece.setProblemValue(ValidationProblem.A62, SRC);
				}
			}
		}
		else if (element.equals(IFRAME)) {
			String title = piece.getAttrVal( TITLE);
			String src = piece.getAttrVal( SRC);
			if (title != null && title.length() != 0) {
				if (((src != null) && src.equals(title)) || TITLE.equalsIgnoreCase(title) || THE_TITLE.equalsIgnoreCase(title) || FRAME_TITLE.equalsIgnoreCase(title)) {
					piece.setProblem(ValidationProblem.A121a);
				}
			}
			else {
				piece.setProblem(ValidationProblem.A121);
			}
			if (!us508Old && src != null) {
				// check value of src not an image
				src = src.toLowerCase(Locale.ENGLISH);
				if (src.endsWith(GIF) || src.endsWith(JPG) || src.endsWith(PNG)) {
					piece.setProblemValue(ValidationProblem.A62, SRC);
				}
			}
			// iframe alt content not required for XML validation
			if ((!isHtml5 || parser == null || !parser.isXml()) && ValidationTools.findInnerText(piece, pieces).length() == 0) {
				// An iframe needs inner text, except in an HTML5 document that the parser reports
				// as XML.
				piece.setProblem(ValidationProblem.A11j);
			}
		}
		else if (element.equals(FRAMESET)) {
			// A frameset's title is only compared with the placeholder titles, since it has no
			// src.
			String title = piece.getAttrVal( TITLE);
			if (title != null && title.length() != 0) {
				if (TITLE.equalsIgnoreCase(title) || THE_TITLE.equalsIgnoreCase(title) || FRAME_TITLE.equalsIgnoreCase(title)) {
					piece.setProblem(ValidationProblem.A121a);
				}
			}
			else {
				piece.setProblem(ValidationProblem.A121);
			}
		}
		// check table headers exist
		else if (element.equals(TABLE)) {
			// A data-like table needs a th or a td with scope; with more than one of either,
			// grouping markup must also be present. HTML5 treats every table as data-like, so an
			// HTML5 layout table without headers records A51.
			String summary = piece.getAttrVal( SUMMARY);
			String border = piece.getAttrVal( BORDER);
			Piece caption = ValidationTools.findInnerTag(piece, pieces, CAPTION);
			List<Piece> ths = ValidationTools.findInnerTags(piece, pieces, TH, false);
			List<Piece> tds = ValidationTools.findInnerTags(piece, pieces, TD, false);
			// check if any tds have scope attributes
			List<Piece> tdHeaders = new ArrayList<>();
			for (Piece td : tds) {
				if (td.hasAttribute(SCOPE)) {
					tdHeaders.add(td);
				}
			}

			if (isHtml5 || (summary != null && summary.length() != 0) || ths.size() > 0 || tdHeaders.size() > 0 || caption != null || (border != null && !border.equals(ZERO))) {
				if (ths.size() == 0 && tdHeaders.size() == 0) {
					piece.setProblem(ValidationProblem.A51);
				}
				else if (ths.size() > 1 || tdHeaders.size() > 1) {
					// check for appropriate markup
					boolean markupFound = false;
					// Grouping markup is any thead, tfoot, tbody or colgroup, a th with scope, or
					// a td with headers or scope; exactly one header cell needs none.
					if (ValidationTools.findInnerTag(piece, pieces, THEAD) != null 
							|| ValidationTools.findInnerTag(piece, pieces, TFOOT) != null 
							|| ValidationTools.findInnerTag(piece, pieces, TBODY) != null
							|| ValidationTools.findInnerTag(piece, pieces, COLGROUP) != null) {
						markupFound = true;
					}
					if (!markupFound) {
						for (Piece thtag : ths) {
							if (thtag.hasAttribute(SCOPE)) {
								markupFound = true;
								break;
							}
						}
					}
					if (!markupFound) {
						for (Piece td : tds) {
							if (td.hasAttribute(HEADERS) || td.hasAttribute(SCOPE)) {
								markupFound = true;
								break;
							}
						}
					}

					if (!markupFound) {
						// no group header markup
						piece.setProblem(ValidationProblem.A52);
					}
				}
			}
		}
		// check table header has text
		else if (element.equals(TH)) {
			// A th with no text records A51, the same problem as a table without headers.
			String pcdata = ValidationTools.findInnerText(piece, pieces);
			if (pcdata.length() == 0) {
				piece.setProblem(ValidationProblem.A51);
			}
		}
		// US Section 508 mode
		else if (us508Old) {
			// Under Section 508 (2001) a style element or a style attribute records US508d; this
			// branch is only reached for elements not matched by an earlier test.
			if (element.equals(STYLE) && piece.isStyle()) {
				piece.setProblem(ValidationProblem.US508d);
			}
			else if (piece.hasAttribute( STYLE)) {
				piece.setProblem(ValidationProblem.US508d);
			}
		}
	}
	

	/**
	 * Private method to return a boolean to true if a string argument
	 * looks like it is manifested as a relative list.
	 * @param list A string of relative list items to be tested.
	 * @return True if list if the list matches the relative criterion,
	 * false otherwise.
	 */
	private boolean isRelative(String list) {
		// every comma or space separated item must be a percentage
		StringTokenizer st = new StringTokenizer(list, COMMA_SPACE);
		String item;
		while (st.hasMoreTokens()) {
			item = st.nextToken();
			if (!item.endsWith(PERCENT)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Method is used to check if font size is relative rather than absolute
	 * @param size the font size attribute value
	 * @return True if font size is specified in a relative rather than an absolute manner
	 */
	private boolean isRelativeFont(String size) {
		// Only the sign decides: size="+1" and size="-2" are relative, size="3" is absolute.
		if (!size.startsWith(PLUS) && !size.startsWith(MINUS)) {
			return false;
		}
		return true;
	}
	
	/**
	 * @param piece
	 * @return whether the piece contains visible content other than params
	 */
	private boolean hasInnerPiece(Piece piece) {
		// Nested elements of the same name and hidden elements are skipped along with their
		// subtrees, and param tags are ignored; any other tag or non-empty text counts.
		// <object><param name="x"></object> has no inner piece, <object>Download</object> does.
		boolean inner = false;
		if (piece.hasMatchingTag()) {
			int startIndex = pieces.indexOf(piece) + 1;
			Piece endTag = piece.getMatchingTag();
			int endIndex = pieces.indexOf(endTag);
			Piece t;
			String innerElement;
			String thisElement = piece.getStrippedElement();
			for (int i = startIndex; i < endIndex; i++) {
				t = pieces.get(i);
				if (t instanceof Tag) {
					if (!t.isEndTag()) {
						innerElement = t.getStrippedElement();
						if (innerElement != null) {
							if (!innerElement.equals(thisElement) && !t.hasAttribute( HIDDEN)) {
								if (!innerElement.equals(PARAM)) {
									inner = true;
									break;
								}
							}
							// ignore nested and hidden element subtrees entirely
							else if (t.hasMatchingTag()) {
								i = pieces.indexOf(t.getMatchingTag());
							}
						}
					}
				}
				// if pcdata check that it is not blank/null
				else if (t.getText().length() != 0) {
					inner = true;
					break;
				}
			}
		}
		return inner;
	}
	
	/**
	 * @param piece
	 * @param pieces 
	 * @param element
	 * @return the first non-hidden descendant with the given element name, or null
	 */
	private static Piece findInnerSameTag(Piece piece, List<Piece> pieces, String element) {
		// Static, so it reads pieces through its argument; hidden subtrees are skipped, and the
		// first visible descendant with the given name is returned.
		Piece inner = null;
		if (piece.hasMatchingTag()) {
			int startIndex = pieces.indexOf(piece) + 1;
			Piece endTag = piece.getMatchingTag();
			int endIndex = pieces.indexOf(endTag);
			Piece t;
			String innerElement;
			for (int i = startIndex; i < endIndex; i++) {
				t = pieces.get(i);
				if (!(t instanceof Tag) || t.isEndTag()) {
					continue;
				}
				innerElement = t.getStrippedElement();
				if (innerElement != null) {
					if (t.hasAttribute(HIDDEN)) {
						// ignore hidden element subtrees entirely
	        			if (t.hasMatchingTag()) {
	        				i = pieces.indexOf(t.getMatchingTag());
	        			}
	        			continue;
					}			
					if (innerElement.equals(element)) {
						inner = t;
						break;
					}
				}
			}
		}
		return inner;
	}
	
	/**
	 * @param piece
	 * @param label 
	 * @param lookForPlaceholder whether the placeholder may be used as a last resort
	 * @return the aria label, title or placeholder text, or an empty string
	 */
	private String getAndCheckAria(Piece piece, String label, boolean lookForPlaceholder) {
		// An ARIA label is tried first. Under WCAG 2 it must contain the visible label: the label
		// is entity-decoded, lowercased and, if different, reduced to letters and whitespace; the
		// ARIA text must equal it or contain it next to a space. Visible "Search" with aria-label
		// "Find products" records WCAG2_253, while "search products" passes.
		String attr = "";
		String text = AriaValidation.getAriaLabel(piece, ids, pieces);
		if (text.length() > 0) {
			attr = AriaValidation.isAriaLabelledBy(piece) ? AriaValidation.ARIA_LABELLEDBY : AriaValidation.ARIA_LABEL;
			if (wcag2 && label != null && label.length() > 0) {
				String aText = text.toLowerCase();
				label = ee.decode(label, false, false)[0].toLowerCase();
				if (!aText.equals(label)) {
					StringBuilder sb = new StringBuilder();
					for (char c : label.toCharArray()) {
						if (Character.isAlphabetic(c) || Character.isWhitespace(c)) {
							sb.append(c);
						}
					}
					label = sb.toString().trim();
					if (label.length() > 0 && !aText.equals(label) && !aText.contains(label + SPACE) && !aText.contains(SPACE + label)) {
						piece.setProblemValue(ValidationProblem.WCAG2_253, attr);
					}
				}
			}
		}
		else {
			// The title is the next fallback, then the placeholder when allowed; attr becomes ""
			// for the placeholder, so the poor-text check below skips it.
			attr = TITLE;
			text = piece.getAttrVal(attr);
			if (text == null) {
				 text = "";
			}
			if (text.length() == 0 && lookForPlaceholder) {
				text = piece.getAttrVal(PLACEHOLDER);
				if (text == null) {
					 text = "";
				}
				attr = "";
			}
		}
		// Poor text in an ARIA label or title is only reported under WCAG 2.
		if (text.length() > 0 && wcag2 && attr.length() > 0 && ValidationTools.poorText.contains(text.toLowerCase(Locale.ENGLISH))) {
			piece.setProblemValue(ValidationProblem.WCAG2_F30, attr);
		}
		return text;
	}
	
	/**
	 * Returns the aria label or else the title of a piece
	 * @param piece
	 * @return the text, or an empty string
	 */
	private String getAriaOrTitleText(Piece piece) {
		// Same ARIA-then-title order as getAndCheckAria, without the placeholder fallback or the
		// label-in-name comparison.
		String attr = "";
		String text = AriaValidation.getAriaLabel(piece, ids, pieces);
		if (text.length() > 0) {
			attr = AriaValidation.isAriaLabelledBy(piece) ? AriaValidation.ARIA_LABELLEDBY : AriaValidation.ARIA_LABEL;
		}
		else {
			text = piece.getAttrVal(TITLE);
			if (text == null) {
				 text = "";
			}
			attr = TITLE;
		}
		if (text.length() > 0 && wcag2 && ValidationTools.poorText.contains(text.toLowerCase(Locale.ENGLISH))) {
			piece.setProblemValue(ValidationProblem.WCAG2_F30, attr);
		}
		return text;
	}
	
	public static String getWAI(String displayName) {
		// Returns null for a display name not in the map, including any name for A2+ and AA2+.
		return waiNameMap.get(displayName);
	}

	public static String getDisplayName(String waiName) {
		// Scans the map for the entry whose code matches; each code appears once, so the scan
		// order does not affect the result, and an unknown code gives null.
		String displayName = null;
		for (String name : waiNameMap.keySet()) {
			if (waiName.equals(waiNameMap.get(name))) {
				displayName = name;
				break;
			}
		}
		return displayName;
	}
}
