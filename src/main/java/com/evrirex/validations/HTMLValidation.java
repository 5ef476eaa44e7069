package com.evrirex.validations;

import com.evrirex.exceptions.ValidationException;
import com.evrirex.parser.DTDParser;
import com.evrirex.sgml.Attribute;
import com.evrirex.sgml.CData;
import com.evrirex.sgml.Element;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.sgml.Piece;
import com.evrirex.sgml.RealAttribute;
import com.evrirex.sgml.SupportedDTDs;
import com.evrirex.sgml.Tag;
import com.evrirex.sgml.TagValidator;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.HelpPages;
import com.evrirex.utils.TVReader;
import com.evrirex.validations.problem.ValidationProblem;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * This class runs the HTML validation tests
 */
public class HTMLValidation
{
    /**
     * True until a piece with non-empty text has been processed; checkElement reads it to report a
     * missing doctype on the first content and a doctype that comes too late, and validate sets it
     * back to true when an XML declaration turns up after content.
     */
    private boolean firstTag;
    /**
     * Set when the constructor receives any charset, when the XML declaration has an acceptable
     * encoding, or when a meta content value carries a charset; after the loop, an HTTP-stream
     * document with this still false gets MISSING_CHARSET on its first tag.
     */
    private boolean charsetFound;
    /**
     * Chooses WRONG_DOCTYPE_ERROR when true and WRONG_DOCTYPE_WARNING when false, whenever the
     * doctype does not carry the expected identifier.
     */
    private boolean bestfit;
    /**
     * Taken from the parser and handed to Attribute.checkValue and Attribute.validAbsUrl for value
     * checks.
     */
    private EntityEncoder encoder;
    /**
     * XHTML mode: names must keep their exact case, every attribute needs a quoted value, html
     * needs xmlns, and processing instructions are handled in validate instead of being checked as
     * elements.
     */
    private boolean isXml;
    /**
     * Expected doctype identifier; DOCTYPE token values are compared with it ignoring case, and it
     * is searched for "XHTML 1.1", "XHTML Basic 1.1", "XHTML+RDFa" and "HTML 4.0" to switch on
     * doctype-specific rules.
     */
    private String docType;
    /**
     * Element definitions from the parser keyed by name; ARIA pseudo-element names and
     * Element.PCDATA are also looked up here, and a name absent from the map makes the piece an
     * unknown element.
     */
    Map<String, Element> elements;
    /**
     * Set once a meta http-equiv="content-script-type" with a content attribute is checked; it
     * only silences DEFAULT_SCRIPTING_LANGUAGE for event attributes checked after that meta, not
     * for earlier ones.
     */
    private boolean scriptMetaTag;
    /**
     * The same for content-style-type, silencing DEFAULT_STYLE_LANGUAGE on style attributes
     * checked after the meta.
     */
    private boolean styleMetaTag;
    /**
     * Supplies the Content-Type header, whether the source is an HTTP stream, and whether script
     * and style language headers were sent.
     */
    private TVReader reader;
    /**
     * First piece with non-empty text; after the loop header-level problems are recorded on it.
     */
    private Piece theFirstTag;
    /**
     * Charset named by the HTTP header, or null; validateEncoding reports any declared charset
     * that differs from it.
     */
    private Charset httpCharset;
    /**
     * Charset from the byte order mark, or null; validateEncoding compares against it only when
     * the HTTP charset is absent or agrees.
     */
    private Charset bomCharset;
    /**
     * Handed to ValidationTools.uniqueIdCheck at the start of validate and then read by the
     * findMatchingItem calls that resolve for, headers, list, menu, form and similar references.
     */
    private Map<String, Piece> ids;
    /**
     * Companion map for name attributes; HTML5 usemap references and pre-HTML5 form references are
     * resolved against it.
     */
    private Map<String, Piece> names;
    /**
     * From SupportedDTDs.isHTML5; most rules in specificElementTests and the obsolete-attribute
     * checks run only when it is true.
     */
    private boolean isHtml5;
    /**
     * Counts meta elements that declare a charset, by a charset attribute or by an http-equiv
     * content-type whose content contains "charset"; every one after the first gets
     * ONLY_ONE_CHARSET, and the count is not reset by validate.
     */
    private int charsetCount;
    /**
     * Only main elements or ARIA main roles without a hidden attribute are counted, and every one
     * after the first is flagged; validate does not reset it.
     */
    private int mainCount = 0; // Count of the number of <main> elements
    /**
     * Allowed meta name values, lower-cased by readMetaNames so they match the lower-cased name
     * attribute in specificElementTests.
     */
    private List<String> metaNames;
    /**
     * Passed to AriaValidation.getAriaPseudoElement, which yields the name used for content-model
     * checks.
     */
    private boolean checkAria;
    /**
     * Links, metas and scripts seen directly inside head, kept for checkForDuplicateTags; a
     * duplicate is never added, so each set keeps first occurrences.
     */
    private Set<Piece> links = new HashSet<>();
    private Set<Piece> metas = new HashSet<>();
    private Set<Piece> scripts = new HashSet<>();
    /**
     * When true, a script directly under html before any head is skipped entirely by checkElement.
     */
    private boolean isDom;
    /**
     * Stays true until a head start tag is checked; used with isDom to let scripts sit before
     * head.
     */
    private boolean preHead = true;

    /**
     * File name that readMetaNames looks up both under the installation help folder and in the
     * data folder.
     */
    public static final String META_NAMES_FILE = "metanames";

    /**
     * Event handler attributes that, before HTML5, need a default scripting language from a header
     * or a content-script-type meta.
     */
    private final static List<String> intrinsicEvents = new ArrayList<>();
    /**
     * Elements on which checkIdAndName requires equal id and name values when both are present.
     */
    private final static List<String> nameTags = new ArrayList<>();

    static
    {
        nameTags.add("a");
        nameTags.add("applet");
        nameTags.add("form");
        nameTags.add("frame");
        nameTags.add("iframe");
        nameTags.add("img");
        nameTags.add("map");

        // Matched exactly against attribute names in commonAttributeChecks.
        intrinsicEvents.add("onclick");
        intrinsicEvents.add("ondblclick");
        intrinsicEvents.add("onmousedown");
        intrinsicEvents.add("onmouseup");
        intrinsicEvents.add("onmouseover");
        intrinsicEvents.add("onmousemove");
        intrinsicEvents.add("onmouseout");
        intrinsicEvents.add("onkeypress");
        intrinsicEvents.add("onkeydown");
        intrinsicEvents.add("onkeyup");
        intrinsicEvents.add("onfocus");
        intrinsicEvents.add("onblur");
        intrinsicEvents.add("onsubmit");
        intrinsicEvents.add("onreset");
        intrinsicEvents.add("onselect");
        intrinsicEvents.add("onchange");
        intrinsicEvents.add("onload");
        intrinsicEvents.add("onunload");
    }

    private static final String CONTENT = "content";
    private static final String SCRIPT_TYPE = "content-script-type";
    private static final String STYLE_TYPE = "content-style-type";
    private static final String META = "meta";
    /**
     * Compared with each piece's stripped name; in XML mode the name as written must also be
     * exactly "!DOCTYPE" in upper case.
     */
    private static final String DOCTYPE = "!doctype";
    private static final String HTTP_EQUIV = "http-equiv";
    private static final String HTML = "html";
    private static final String SHAPE = "shape";
    private static final String COORDS = "coords";
    private static final String BORDER = "border";
    private static final String LONGDESC = "longdesc";
    private static final String FOR = "for";
    private static final String BUTTON = "button";
    private static final String RESET = "reset";
    private static final String OBJECT = "object";
    private static final String CANVAS = "canvas";
    private static final String INPUT = "input";
    private static final String TYPE = "type";
    private static final String HIDDEN = "hidden";
    /**
     * When the doctype contains this, a border attribute without a value is accepted in SGML mode.
     */
    private static final String HTML_40 = "HTML 4.0";
    private static final String XMLNS = "xmlns";
    private static final String ID = "id";
    private static final String A = "a";
    private static final String NAME = "name";
    private static final String STYLE = "style";
    private static final String CONTENT_TYPE = "content-type";
    private static final String QUESTION_MARK = "?";
    /**
     * In XML mode pieces whose name starts with this are skipped by validate.
     */
    private static final String AT = "@";
    private static final String XHTML_11 = "XHTML 1.1";
    private static final String BASIC_11 = "XHTML Basic 1.1";
    private static final String RDF = "XHTML+RDFa";
    /**
     * "?xml", the name of an XML declaration; in XML mode other names starting with "?" are
     * handled as processing instructions.
     */
    private static final String XML = QUESTION_MARK + "xml";
    private static final String VERSION = "version";
    private static final String ENCODING = "encoding";
    private static final String STANDALONE = "standalone";
    private static final String PUBLIC = "public";
    private static final String SYSTEM = "system";
    private static final String USEMAP = "usemap";
    private static final String MAP = "map";
    private static final String HEADERS = "headers";
    private static final String FORM = "form";
    private static final String TABLE = "table";
    private static final String LANG = "lang";
    private static final String XML_LANG = "xml:lang";
    private static final String AREA = "area";
    private static final String LINK = "link";
    private static final String ITEMPROP = "itemprop";
    private static final String HEAD = "head";
    private static final String NOSCRIPT = "noscript";
    private static final String SCOPED = "scoped";
    private static final String DEL = "del";
    private static final String INS = "ins";
    private static final String AUDIO = "audio";
    private static final String IMG = "img";
    private static final String MENU = "menu";
    private static final String VIDEO = "video";
    private static final String CONTROLS = "controls";
    private static final String TOOLBAR = "toolbar";
    private static final String OL = "ol";
    private static final String LI = "li";
    private static final String VALUE = "value";
    private static final String TBODY = "tbody";
    private static final String TR = "tr";
    private static final String COL = "col";
    private static final String COLGROUP = "colgroup";
    private static final String SPAN = "span";
    private static final String THEAD = "thead";
    private static final String TFOOT = "tfoot";
    private static final String DATALIST = "datalist";
    private static final String OPTION = "option";
    private static final String LABEL = "label";
    private static final String OUTPUT = "output";
    private static final String ITEMREF = "itemref";
    private static final String REFID = "refid";
    private static final String LIST = "list";
    private static final String ITEMTYPE = "itemtype";
    private static final String ITEMSCOPE = "itemscope";
    private static final String MAIN = "main";
    private static final String CONTEXTMENU = "contextmenu";
    private static final String POPUP = "popup";
    private static final String CONTEXT = "context";
    private static final String MENUITEM = "menuitem";
    private static final String HR = "hr";
    private static final String ICON = "icon";
    private static final String DISABLED = "disabled";
    private static final String TEMPLATE = "template";
    private static final String TEXTAREA = "textarea";
    private static final String SELECT = "select";
    private static final String PROGRESS = "progress";
    private static final String METER = "meter";
    private static final String KEYGEN = "keygen";
    private static final String HEADER = "header";
    private static final String FOOTER = "footer";
    private static final String ARIA_NONE = "aria-none";
    private static final String ARIA_PRESENTATION = "aria-presentation";
    private static final String EMBED = "embed";
    private static final String IFRAME = "iframe";
    private static final String TRACK = "track";
    private static final String SLOT = "slot";
    private static final String DL = "dl";
    private static final String DT = "dt";
    private static final String DD = "dd";
    private static final String DIV = "div";
    private static final String SVG = "svg";
    
    /**
     * Filled from BLOCK_ELEMENTS by the static block and passed to markChildren for del and ins in
     * pre-HTML5 documents.
     */
    private static final List<String> BLOCK = new ArrayList<>();
    
    private static final String BLOCK_ELEMENTS = "p | h1 | h2 | h3 | h4 | h5 | h6 | ul | ol | dir | menu | pre | dl | div | center | noscript | noframes | blockquote | form | isindex | hr | table | fieldset | address";
    
    /**
     * Filled from INLINE_PARENT_ELEMENTS; a del or ins whose parent is listed here has its
     * children run through markChildren before HTML5.
     */
    private static final List<String> INLINE_PARENTS = new ArrayList<>();
    
    /* Inline elements whose children are checked against the block elements */
    private static final String INLINE_PARENT_ELEMENTS = "tt | i | b | u | s | strike | big | small | em | strong | dfn | code | samp | kbd | var | cite | abbr | acronym | sub | sup | span | bdo | font | address | a | p | h1 | h2 | h3 | h4 | h5 | h6 | pre | q | dt | label | legend | caption ";
    
    /**
     * Allowed children of a transparent element, such as a, del, ins, map or an ARIA none or
     * presentation role, when that element's parent is a phrasing parent; each child is matched by
     * its ARIA pseudo-element name.
     */
    private static final List<String> PHRASING = new ArrayList<>();

    // Also includes aria_presentation and aria_none
    private static final String PHRASING_ELEMENTS = "a | abbr | area | audio | b | bdi | bdo | br | button | canvas | cite | code | data | datalist | del | dfn | em | embed | i | iframe | img | input | ins | kbd | label | link | map | mark | math | meta | meter | noscript | object | output | picture | progress | q | ruby | s | samp | script | select | slot | small | span | strong | sub | sup | svg | template | textarea | time | u | var | video | wbr | #pcdata | aria_definition | aria_term | aria_none | aria_presentation | aria_button | aria_checkbox | aria_combobox | aria_grid | aria_gridcell | aria_listbox | aria_menu | aria_menubar | aria_menuitem | aria_menuitemcheckbox | aria_menuitemradio | aria_option | aria_radio | aria_searchbox | aria_separator | aria_slider | aria_spinbutton | aria_switch | aria_tab | aria_textbox | aria_treeitem";
    
    /**
     * Parents whose transparent children may hold only phrasing content; matched against the
     * parent's ARIA pseudo-element name.
     */
    private static final List<String> PHRASING_PARENTS = new ArrayList<>();
    
    private static final String PHRASING_PARENT_ELEMENTS = "h1 | h2 | h3 | h4 | h5 | h6 | p | pre | figcaption | q | cite | em | strong | small | mark | dfn | abbr | time | progress | meter | code | var | samp | kbd | sub | sup | span | i | b | bdo | ruby | dt | rt | rp | th | legend | label | button | datalist | output | summary | aria_definition | aria_term";
    
    /**
     * When walking up from a header or footer, reaching one of these ends the search, so a footer
     * in an article inside a header is accepted.
     */
    private static final String SECTIONING_ELEMENTS = "article | aside | nav | section";
    
    private static final List<String> SECTIONING_CONTENT = new ArrayList<>();
    
    private static final String ACCEPT = "accept";
    private static final String ALT = "alt";
    private static final String AUTOCAPITALIZE = "autocapitalize";
    private static final String AUTOCOMPLETE = "autocomplete";
    private static final String CAPTURE = "capture";
    private static final String CHECKED = "checked";
    private static final String DIRNAME = "dirname";
    private static final String FORMACTION = "formaction";
    private static final String FORMENCTYPE = "formenctype";
    private static final String FORMMETHOD = "formmethod";
    private static final String FORMNOVALIDATE = "formnovalidate";
    private static final String FORMTARGET = "formtarget";
    private static final String HEIGHT = "height";
    private static final String MAX = "max";
    private static final String MAXLENGTH = "maxlength";
    private static final String MIN = "min";
    private static final String MINLENGTH = "minlength";
    private static final String MULTIPLE = "multiple";
    private static final String PATTERN = "pattern";
    private static final String PLACEHOLDER = "placeholder";
    private static final String READONLY = "readonly";
    private static final String REQUIRED = "required";
    private static final String SIZE = "size";
    private static final String SRC = "src";
    private static final String SRCSET = "srcset";
    private static final String SIZES = "sizes";
    private static final String STEP = "step";
    private static final String WIDTH = "width";
    private static final String IMAGE = "image";
    private static final String FILE = "file";

    /**
     * In HTML5 a hidden input named "_charset_" may not be given a value attribute.
     */
    private static final String CHARSET_MIDDLE = "_charset_";
    private static final String URL = "url";
    private static final String NUMBER = "number";
    private static final String CHARSET = "charset";
    private static final String CONTENT_LANG = "content-language";

    private static final String DOWNLOAD = "download";
    private static final String SOURCE = "source";
    private static final String PICTURE = "picture";
    private static final String COMMAND = "command";
    private static final String RADIOGROUP = "radiogroup";
    private static final String RADIO = "radio";
    private static final String CHECKBOX = "checkbox";

    private static final String DATA = "data";
    private static final String SUMMARY = "summary";
    private static final String LANGUAGE = "language";
    private static final String SCRIPT = "script";
    private static final String TARGET = "target";
    private static final String REL = "rel";
    private static final String REV = "rev";
    private static final String HREFLANG = "hreflang";
    private static final String MEDIA = "media";
    private static final String HREF = "href";
    private static final String REFERRERPOLICY = "referrerpolicy";
    private static final String PROPERTY = "property";
    private static final String RESOURCE = "resource";
    private static final String ROLE = "role";
    private static final String ARIA = "aria-";
    private static final String TEXT_JAVASCRIPT = "text/javascript";
    private static final String DEFAULT = "default";

    private static final String TEXT = "text";
    private static final String ONE_ZERO = "1.0";
    private static final String YES = "yes";
    private static final String NO = "no";

    /**
     * HTML-encoded angle brackets used to name elements in messages, so LT + IMG + GT gives
     * "&lt;img&gt;".
     */
    private static final String LT = "&lt;";
    private static final String GT = "&gt;";
    private static final String OR = "' or '";

    /**
     * An xsi:schemaLocation attribute on html is exempt from the XML case check and from the
     * unknown-attribute check.
     */
    private static final String SCHEMA_LOCATION = "xsi:schemaLocation";
    private static final String XSI = "xmlns:xsi";
    private static final String XMLSCHEMA = "http://www.w3.org/2001/XMLSchema-instance";
    /**
     * Message text and expected values for the html element's xmlns:xsi and version attributes in
     * XHTML 1.1, XHTML Basic 1.1 and XHTML+RDFa documents; for example XHTML11 is "-//W3C//DTD
     * XHTML 1.1//EN".
     */
    private static final String IT_MUST_BE_XML_SCHEMA = "It must be \"" + XMLSCHEMA + "\":";
    private static final String XHTML11 = "-//W3C//DTD " + XHTML_11 + "//EN";
    private static final String IT_MUST_BE_XHTML11 = "It must be \"" + XHTML11 + "\":";
    private static final String XHTML_BASIC11 = "-//W3C//DTD " + BASIC_11 + "//EN";
    private static final String IT_MUST_BE_BASIC11 = "It must be \"" + XHTML_BASIC11 + "\":";

    /**
     * Both "XHTML+RDFa 1.0" and "XHTML+RDFa 1.1" are accepted as the version in an RDFa doctype.
     */
    private static final String RDFA1 = RDF + " 1.0";
    private static final String RDFA11 = RDF + " 1.1";
    private static final String IT_MUST_BE_RDFA = "It must be \"" + RDFA1 + "\" or \"" + RDFA11 + "\":";
    /**
     * "CHARSET", the key handed to FileUtils.getCharset when a charset is read from a content-type
     * value.
     */
    private static final String CAP_CHARSET = CHARSET.toUpperCase(Locale.ENGLISH);

    /**
     * Form-submission attributes not allowed on a button whose type is reset or button.
     */
    private static final String[] FORM_ATTRS = { FORMACTION, FORMENCTYPE, FORMMETHOD, FORMNOVALIDATE, FORMTARGET };

    private static final String SEARCH = "search";
    private static final String TEL = "tel";
    private static final String PASSWORD = "password";
    private static final String DATE = "date";
    private static final String MONTH = "month";
    private static final String EMAIL = "email";

    /**
     * Maps an input type to the attributes not allowed with it; checkInputTypes looks up the type
     * string exactly, so types absent from the map, or written in another case, are not checked.
     */
    private static Map<String, String[]> INPUT_TYPES = new HashMap<>();
    static
    {
        // Build the element lists from their '|' separated definitions
        StringTokenizer st = new StringTokenizer(PHRASING_ELEMENTS, "|");
        // Each list string is split on "|" and trimmed, so "p | h1" gives "p" and "h1", and the
        // trailing space after "caption" is dropped.
        while (st.hasMoreTokens())
            PHRASING.add(st.nextToken().trim());
        st = new StringTokenizer(PHRASING_PARENT_ELEMENTS, "|");
        while (st.hasMoreTokens())
            PHRASING_PARENTS.add(st.nextToken().trim());
        st = new StringTokenizer(BLOCK_ELEMENTS, "|");
        while (st.hasMoreTokens())
            BLOCK.add(st.nextToken().trim());
        st = new StringTokenizer(INLINE_PARENT_ELEMENTS, "|");
        while (st.hasMoreTokens())
            INLINE_PARENTS.add(st.nextToken().trim());
        st = new StringTokenizer(SECTIONING_ELEMENTS, "|");
        while (st.hasMoreTokens())
            SECTIONING_CONTENT.add(st.nextToken().trim());

        // Hidden shares the reset and button list except that autocomplete stays allowed on
        // hidden.
        String[] notAllowed1 = { ACCEPT, ALT, AUTOCAPITALIZE, CAPTURE, CHECKED, DIRNAME, FORMACTION, FORMENCTYPE,
                FORMMETHOD, FORMNOVALIDATE, FORMTARGET, HEIGHT, LIST, MAX, MAXLENGTH, MIN, MINLENGTH,
                MULTIPLE, PATTERN, PLACEHOLDER, READONLY, REQUIRED, SIZE, SRC, STEP, WIDTH };
        INPUT_TYPES.put(HIDDEN, notAllowed1);
        String[] notAllowed = { ACCEPT, ALT, AUTOCAPITALIZE, AUTOCOMPLETE, CAPTURE, CHECKED, DIRNAME, FORMACTION, FORMENCTYPE, FORMMETHOD,
        		FORMNOVALIDATE, FORMTARGET, HEIGHT, LIST, MAX, MAXLENGTH, MIN, MINLENGTH, MULTIPLE, PATTERN,
                PLACEHOLDER, READONLY, REQUIRED, SIZE, SRC, STEP, WIDTH };
        INPUT_TYPES.put(RESET, notAllowed);
        INPUT_TYPES.put(BUTTON, notAllowed);
        // Text and search allow dirname, list, maxlength, minlength, pattern, placeholder,
        // readonly, required and size; url and tel below differ only by also forbidding dirname.
        String[] notAllowed2 = { ACCEPT, ALT, CAPTURE, CHECKED, FORMACTION, FORMENCTYPE, FORMMETHOD, FORMNOVALIDATE, FORMTARGET,
                HEIGHT, MAX, MIN, MULTIPLE, SRC, STEP, WIDTH };
        INPUT_TYPES.put(TEXT, notAllowed2);
        INPUT_TYPES.put(SEARCH, notAllowed2);
        String[] notAllowed2a = { ACCEPT, ALT, CAPTURE, CHECKED, DIRNAME, FORMACTION, FORMENCTYPE, FORMMETHOD, FORMNOVALIDATE, FORMTARGET,
                HEIGHT, MAX, MIN, MULTIPLE, SRC, STEP, WIDTH };
        INPUT_TYPES.put(URL, notAllowed2a);
        INPUT_TYPES.put(TEL, notAllowed2a);
        // Email is the url and tel list without multiple, so multiple stays allowed on email.
        String[] notAllowed3 = { ACCEPT, ALT, CAPTURE, CHECKED, DIRNAME, FORMACTION, FORMENCTYPE, FORMMETHOD, FORMNOVALIDATE, FORMTARGET,
                HEIGHT, MAX, MIN, SRC, STEP, WIDTH };
        INPUT_TYPES.put(EMAIL, notAllowed3);
        // Password forbids list as well as multiple, unlike email.
        String[] notAllowed4 = { ACCEPT, ALT, CAPTURE, CHECKED, DIRNAME, FORMACTION, FORMENCTYPE, FORMMETHOD,
                FORMNOVALIDATE, FORMTARGET, HEIGHT, LIST, MAX, MIN, MULTIPLE, SRC, STEP, WIDTH };
        INPUT_TYPES.put(PASSWORD, notAllowed4);
        // The date and time types allow list, max, min, step, readonly, required and autocomplete,
        // and forbid the length attributes, pattern and placeholder.
        String[] notAllowed5 = { ACCEPT, ALT, AUTOCAPITALIZE, CAPTURE, CHECKED, DIRNAME, FORMACTION, FORMENCTYPE,
                FORMMETHOD, FORMNOVALIDATE, FORMTARGET, HEIGHT, MAXLENGTH, MINLENGTH, MULTIPLE, PATTERN, PLACEHOLDER,
                SIZE, SRC, WIDTH };
        INPUT_TYPES.put("datetime", notAllowed5);
        INPUT_TYPES.put(DATE, notAllowed5);
        INPUT_TYPES.put(MONTH, notAllowed5);
        INPUT_TYPES.put("week", notAllowed5);
        INPUT_TYPES.put("time", notAllowed5);
        INPUT_TYPES.put("datetime-local", notAllowed5);
        // Number uses the date and time list without placeholder, so placeholder is allowed on
        // number.
        String[] notAllowed5a = { ACCEPT, ALT, AUTOCAPITALIZE, CAPTURE, CHECKED, DIRNAME, FORMACTION, FORMENCTYPE,
                FORMMETHOD, FORMNOVALIDATE, FORMTARGET, HEIGHT, MAXLENGTH, MINLENGTH, MULTIPLE, PATTERN,
                SIZE, SRC, WIDTH };
        INPUT_TYPES.put(NUMBER, notAllowed5a);
        // Range also forbids readonly and required while keeping max, min, step, list and
        // multiple.
        String[] notAllowed6 = { ACCEPT, ALT, AUTOCAPITALIZE, CAPTURE, CHECKED, DIRNAME, FORMACTION, FORMENCTYPE,
                FORMMETHOD, FORMNOVALIDATE, FORMTARGET, HEIGHT, MAXLENGTH, MINLENGTH, PATTERN, PLACEHOLDER, READONLY,
                REQUIRED, SIZE, SRC, WIDTH };
        INPUT_TYPES.put("range", notAllowed6);
        // Color forbids the value-constraint attributes, leaving list and autocomplete among these
        // names.
        String[] notAllowed7 = { ACCEPT, ALT, AUTOCAPITALIZE, CAPTURE, CHECKED, DIRNAME, FORMACTION, FORMENCTYPE,
                FORMMETHOD, FORMNOVALIDATE, FORMTARGET, HEIGHT, MAX, MAXLENGTH, MIN, MINLENGTH, MULTIPLE,
                PATTERN, PLACEHOLDER, READONLY, REQUIRED, SIZE, SRC, STEP, WIDTH };
        INPUT_TYPES.put("color", notAllowed7);
        // Checkbox and radio keep checked and required allowed.
        String[] notAllowed8 = { ACCEPT, ALT, AUTOCAPITALIZE, AUTOCOMPLETE, CAPTURE, DIRNAME, FORMACTION, FORMENCTYPE,
                FORMMETHOD, FORMNOVALIDATE, FORMTARGET, HEIGHT, LIST, MAX, MAXLENGTH, MIN, MINLENGTH, MULTIPLE,
                PATTERN, PLACEHOLDER, READONLY, SIZE, SRC, STEP, WIDTH };
        INPUT_TYPES.put(CHECKBOX, notAllowed8);
        INPUT_TYPES.put(RADIO, notAllowed8);
        // File keeps accept, capture, multiple and required allowed.
        String[] notAllowed9 = { ALT, AUTOCAPITALIZE, AUTOCOMPLETE, CHECKED, DIRNAME, FORMACTION, FORMENCTYPE, FORMMETHOD,
        		FORMNOVALIDATE, FORMTARGET, HEIGHT, LIST, MAX, MAXLENGTH, MIN, MINLENGTH, PATTERN, PLACEHOLDER, READONLY, SIZE, SRC, STEP, WIDTH };
        INPUT_TYPES.put(FILE, notAllowed9);
        // Submit and image are the only types whose lists leave the five form-submission
        // attributes allowed.
        String[] notAllowed10 = { ACCEPT, ALT, AUTOCAPITALIZE, AUTOCOMPLETE, CAPTURE, CHECKED, DIRNAME, HEIGHT, LIST, MAX,
                MAXLENGTH, MIN, MINLENGTH, MULTIPLE, PATTERN, PLACEHOLDER, READONLY, REQUIRED, SIZE, SRC, STEP, WIDTH };
        INPUT_TYPES.put("submit", notAllowed10);
        // Image keeps alt, src, width, height and the form-submission attributes allowed.
        String[] notAllowed11 = { ACCEPT, AUTOCAPITALIZE, AUTOCOMPLETE, CAPTURE, CHECKED, DIRNAME, LIST, MAX,
                MAXLENGTH, MIN, MINLENGTH, MULTIPLE, PATTERN, PLACEHOLDER, READONLY, REQUIRED, SIZE, STEP };
        INPUT_TYPES.put(IMAGE, notAllowed11);
    }

    /**
     * Copies the parser's encoder, XML flag and element map; otherCharset only presets
     * charsetFound, so a charset known from any outside source prevents MISSING_CHARSET. Meta
     * names are read once here, lower-cased.
     */
    public HTMLValidation(DTDParser parser, String docType, boolean bestfit, TVReader reader, Charset httpCharset,
    	Charset bomCharset, Charset otherCharset, boolean checkAria, boolean isDom)
    {
        this.bestfit = bestfit;
        this.reader = reader;
        encoder = parser.getEncoder();
        isXml = parser.isXml();
        elements = parser.getElements();
        this.docType = docType;
        isHtml5 = SupportedDTDs.isHTML5(docType);
        this.httpCharset = httpCharset;
        this.bomCharset = bomCharset;
        // Any one of the three charsets counts as a declaration, whether or not the document
        // declares one itself.
        if (httpCharset != null || bomCharset != null || otherCharset != null)
            charsetFound = true;
        this.checkAria = checkAria;
        this.isDom = isDom;
        metaNames = readMetaNames(false, true);
    }

    /**
     * Run the validation tests
     * @param pieces a <code>List</code> of <code>Piece</code> objects to validate
     * @throws ValidationException 
     */
    public void validate(List<Piece> pieces) throws ValidationException
    {
        // Both maps start empty on each call and are filled by uniqueIdCheck before the loop, so
        // the reference checks made during the loop read what it put there.
        ids = new HashMap<>();
        names = new HashMap<>();
        ValidationTools.uniqueIdCheck(pieces, ids, names, true, "Anchor 'name' and 'id' attributes must be unique in the same document:", ValidationProblem.NON_UNIQUE_ID);
        // theFirstTag is cleared with firstTag because the final header checks run only when a
        // first content piece was found in this pass.
        firstTag = true;
        theFirstTag = null;
        boolean xmlDecFound = false;

        for (Iterator<Piece> it = pieces.iterator(); it.hasNext();)
        {
            Piece piece = it.next();
            // Malformed pieces, pieces without an element name, and pieces that cannot record HTML
            // validation problems are skipped and leave first-tag tracking unchanged.
            if (piece.isMalformed() || piece.getStrippedElement() == null || !piece.canRecordType(ValidationProblem.HTML_VALIDATION))
                continue;
            if (isXml)
            {
                // CData pieces and names starting with "@" are left alone in XML mode.
                if (piece instanceof CData || piece.getElement(false).startsWith(AT))
                    continue;
                // Processing instructions never reach checkElement, so they never end the
                // first-tag phase.
                if (piece.getElement(false).startsWith(QUESTION_MARK))
                {
                    boolean xmlDeclaration = false;
                    if (piece.getElement(false).equals(XML))
                    {
                        xmlDeclaration = true;
                        validateDeclaration(piece);
                    }
                    // Before any content, a processing instruction that precedes the declaration
                    // is flagged XML_DEC_NOT_FIRST, while the declaration sets xmlDecFound; for
                    // example "<?xml-stylesheet?>" then "<?xml version="1.0"?>" flags only the
                    // first.
                    if (firstTag)
                    {
                        if (!xmlDeclaration && !xmlDecFound)  // Found something before xml declaration
                            piece.setProblem(ValidationProblem.XML_DEC_NOT_FIRST);
                        else
                            xmlDecFound = true;
                        continue;
                    }

                    // xml declaration not allowed now
                    if (xmlDeclaration)
                    {
                        // After content has started, a second declaration is a duplicate, and a
                        // first one is out of place; firstTag is then set back to true so the next
                        // content piece is again checked for a missing doctype and becomes
                        // theFirstTag.
                        if (xmlDecFound)
                            piece.setProblem(ValidationProblem.XML_DEC_DUPLICATE);
                        else
                        {
                            piece.setProblem(ValidationProblem.XML_DEC_NOT_FIRST);
                            firstTag = true;
                        }
                        xmlDecFound = true;
                    }
                    continue;
                }
            }

            // checkElement runs before first-tag tracking is updated, so it still sees firstTag
            // true for the first content piece.
            checkElement(piece, pieces);

            // Still on first tag?
            if (firstTag)
            {
                // Pieces with null or empty text do not end the first-tag phase; the next piece is
                // tried.
                if (piece.getText() == null || piece.getText().length() == 0)
                    continue;
                theFirstTag = piece;
                firstTag = false;
            }
        }

        // Final checks using the first tag on the page
        if (theFirstTag != null)
        {
        	// The Content-Type header is checked with httpHeader true, so problems land on the
        	// first tag itself rather than on a content attribute.
        	if (reader.getContentTypeHeader() != null)
        		checkContentType(theFirstTag, reader.getContentTypeHeader(), true);
            // Only documents read over HTTP are flagged, and only after every piece has had its
            // chance to declare a charset.
            if (!charsetFound && reader.isHttpStream())
                theFirstTag.setProblem(ValidationProblem.MISSING_CHARSET);
        }
    }

    /*
     * validate the xml declaration
     */
    private void validateDeclaration(Piece piece)
    {
        Map<String, RealAttribute> attributes = piece.getAttributes();
        // A declaration with no attributes at all lacks the mandatory version.
        if (attributes == null) // The version attribute must be present
            piece.setProblem(ValidationProblem.MISSING_XML_VERSION);
        else // Run through the attributes looking for known ones
        {
            boolean foundVersion = false;
            // Names are matched exactly; anything other than version, encoding, standalone or the
            // "?" that ends the declaration is reported as unknown.
            for (String attrName : attributes.keySet())
            {
                if (attrName.equals(VERSION))
                {
                    foundVersion = true;
                    String version = piece.getAttrVal(VERSION);
                    // Only the exact string "1.0" is accepted, so "1.1" and a missing value both
                    // give BAD_XML_VERSION.
                    if (version == null || !version.equals(ONE_ZERO)) // Only '1.0' is allowed as a *valid* version
                        piece.setProblemValue(ValidationProblem.BAD_XML_VERSION, VERSION);
                }
                else if (attrName.equals(ENCODING))
                {
                	// This is a fairly weak check of the encoding name. For example a colon is not allowed
                	String value = piece.getAttrVal(ENCODING);
                	// Any result from Attribute.validID other than -1 counts as a bad name, as in
                	// checkAttributes, and a colon is rejected separately; an accepted name such
                	// as "UTF-8" sets charsetFound and is compared with the HTTP and BOM charsets.
                	if (value == null || Attribute.validID(value, false) != -1 || value.indexOf(':') != -1) // colon not allowed
                		piece.setProblemValue(ValidationProblem.BAD_XML_ENCODING, ENCODING);
                	else
                	{
                		charsetFound = true;
                		validateEncoding(value, piece, ENCODING);                		                		
                	}
                }
                else if (attrName.equals(STANDALONE))
                {
                	String value = piece.getAttrVal(STANDALONE);
                	// standalone must be exactly "yes" or "no", case included.
                	if (value == null || (!value.equals(YES) && !value.equals(NO))) // Must be 'yes' or 'no'
                		piece.setProblemValue(ValidationProblem.BAD_XML_STANDALONE, STANDALONE);
                }
                else if (!attrName.equals(QUESTION_MARK)) // Ignore the ending ?'s
                	piece.setProblemAttribute(ValidationProblem.UNKNOWN_XML_ATTRIBUTE, attrName);
            }
            // Also covers a declaration that has only encoding or standalone.
            if (!foundVersion)
                piece.setProblem(ValidationProblem.MISSING_XML_VERSION);
        }
    }

    /*
     * Validate one tag or piece of pcdata - this is *not* a recursive method
     */
    private void checkElement(Piece piece, List<Piece> pieces) throws ValidationException
    {
        // The name from getElement(isXml) is used for the existence test, and the stripped name
        // for the definition lookup after it.
        String element = piece.getElement(isXml);
        Piece parentTag = piece.getParent();

        // Outside SVG, a name absent from the element map, or one that begins with the ARIA
        // prefix, is reported as NO_SUCH_ELEMENT linked to the PCDATA spec entry, and no further
        // checks run on it.
        if (!piece.isInSvg() && (!elements.containsKey(element) || element.startsWith(AriaValidation.ARIA_PREFIX)))
        {
            piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.NO_SUCH_ELEMENT, getSpecRef(Element.PCDATA), getSpecDesc(Element.PCDATA)));
            return;
        }
        element = piece.getStrippedElement();
        Element e = elements.get(element);

        // Do the singleton test
        if (piece instanceof Tag && !piece.isInSvg() && piece.isSingleton())
        {
            // In XML and HTML5, "/>" is only accepted on start tags of elements defined as empty;
            // in older HTML any self-closed tag is BAD_SINGLETON, marked on the last character of
            // its text, so text of length 5 is marked from 4 to 5.
            if (isXml || isHtml5)
            {
                if (!piece.isEndTag() && !e.isEmptyElement())
                    piece.setProblem(ValidationProblem.NON_EMPTY_SINGLETON);

            }
            else
            {
                if (piece.getText() == null)
                    piece.setProblem(ValidationProblem.BAD_SINGLETON);
                else
                {
                    int len = piece.getText().length();
                    piece.setProblem(ValidationProblem.BAD_SINGLETON, len - 1, len);
                }
            }
        }

        // DocType
        if (DOCTYPE.equals(element))
        {
            // A doctype nested inside another element is flagged, but the remaining doctype checks
            // still run.
            if (parentTag != null)  // DOCTYPE must be at top level
                piece.setProblemElement(ValidationProblem.TOP_LEVEL_ELEMENT);
            // A doctype that follows the first content piece is flagged; theFirstTag is read only
            // once firstTag is false.
            if (!firstTag && (theFirstTag instanceof Tag ||
                    theFirstTag.getText() != null && theFirstTag.getText().length() != 0))
            {
                piece.setProblemElement(ValidationProblem.NOT_FIRST_TAG);
            }

            if (isXml)
            {
                // getOrigElement gives the name as written, so "<!doctype" is flagged in XML and
                // passes in HTML.
                String testElement = piece.getOrigElement(isXml);
                if (!testElement.equals(DOCTYPE.toUpperCase(Locale.ENGLISH)))
                    piece.setProblemElement(ValidationProblem.XML_DOCTYPE_MIXED_CASE);
            }

            // Look for the public ID and a system ID URL
            Map<String, RealAttribute> attributes = piece.getAttributes();
            // The doctype's tokens arrive as attributes: a value equal to docType ignoring case
            // marks the public identifier as found, and any other http URL value marks a system
            // identifier.
            boolean foundType = false;
            boolean foundID = false;
            if (attributes != null)
            {
                for (RealAttribute attr : attributes.values())
                {
                    String val = attr.getValue();
                    // Bare keywords such as html or PUBLIC have no value and are skipped.
                    if (val.equals(Tag.NO_VAL))
                        continue;
                    if (val.equalsIgnoreCase(docType))
                        foundType = true;
                    else if (FileUtils.isHttpUrl(val))
                        foundID = true;
                }
            }

            // HTML5 needs the html keyword; if the expected identifier is present a SYSTEM keyword
            // must be too, and a doctype with more than one token but no such identifier is a
            // wrong doctype, so "<!DOCTYPE html>" with its single token passes.
            if (isHtml5)
            {
                if (!piece.hasAttribute(HTML))
                    piece.setProblem(ValidationProblem.MISSING_ROOT_ELEMENT);
                else
                {
                    String elemName = piece.getOrigAttrName(HTML, false);
                    if (elemName != null && isXml && !elemName.equals(HTML))
                        piece.setProblemAttribute(ValidationProblem.ROOT_MIXED_CASE, HTML);
                }

                // Some sort of doctype was found
                if (foundType)
                {
                    String elemName = piece.getOrigAttrName(HTML, false);
                    if (elemName != null && isXml && !elemName.equals(HTML))
                        piece.setProblemAttribute(ValidationProblem.ROOT_MIXED_CASE, HTML);
                    // The SYSTEM keyword must accompany the identifier, and in XML it must be
                    // written in upper case.
                    if (!piece.hasAttribute(SYSTEM))
                        piece.setProblem(ValidationProblem.MISSING_SYSTEM_KEYWORD);
                    else
                    {
                        String key = piece.getOrigAttrName(SYSTEM, false);
                        if (key != null && isXml && !key.equals(SYSTEM.toUpperCase(Locale.ENGLISH)))
                            piece.setProblemAttribute(ValidationProblem.SYSTEM_MIXED_CASE, SYSTEM);
                    }
                } else if (attributes != null && attributes.size() > 1)
                {
                    // Error or warning is chosen by bestfit, as in the pre-HTML5 branch.
                    if (bestfit)
                        piece.setProblem(ValidationProblem.WRONG_DOCTYPE_ERROR);
                    else
                        piece.setProblem(ValidationProblem.WRONG_DOCTYPE_WARNING);
                }
            }
            else if (!foundType)
            {
                // Before HTML5 the expected identifier must appear; without it the doctype is
                // reported as wrong, with the severity chosen by bestfit.
                if (bestfit)
                    piece.setProblem(ValidationProblem.WRONG_DOCTYPE_ERROR);
                else
                    piece.setProblem(ValidationProblem.WRONG_DOCTYPE_WARNING);
            }
            else // The expected doctype was found in a non HTML5 document
            {
                // With the identifier found, XHTML also needs a system URL; the html keyword and
                // PUBLIC keyword are both required, and in XML they must be written "html" and
                // "PUBLIC" exactly.
                if (isXml && !foundID)
                    piece.setProblem(ValidationProblem.MISSING_SYSTEM_ID);

                if (!piece.hasAttribute(HTML))
                    piece.setProblem(ValidationProblem.MISSING_ROOT_ELEMENT);
                else
                {
                    String elemName = piece.getOrigAttrName(HTML, false);
                    if (elemName != null && isXml && !elemName.equals(HTML))
                        piece.setProblemAttribute(ValidationProblem.ROOT_MIXED_CASE, HTML);
                }

                if (!piece.hasAttribute(PUBLIC))
                    piece.setProblem(ValidationProblem.MISSING_PUBLIC_KEYWORD);
                else
                {
                    String key = piece.getOrigAttrName(PUBLIC, false);
                    if (key != null && isXml && !key.equals(PUBLIC.toUpperCase(Locale.ENGLISH)))
                        piece.setProblemAttribute(ValidationProblem.PUBLIC_MIXED_CASE, PUBLIC);
                }
            }
        } else // Not DOCTYPE
        {
            // Check for a missing DOCTYPE
            if (firstTag && (piece instanceof Tag ||
                    piece.getText() != null && piece.getText().length() != 0))
            {
                // The first content piece that is not a doctype means the doctype is missing; only
                // one piece is flagged because validate clears firstTag right after it.
                piece.setProblem(ValidationProblem.MISSING_DOCTYPE);
            }

            // Check Case for XHTML
            if ((isXml || piece.isInSvg()) && piece instanceof Tag)
            {
            	// In XHTML and in SVG islands the name as written must equal the lookup name, so
            	// mixed-case tags are flagged.
            	if (!piece.getElement(isXml).equals(piece.getOrigElement(isXml)))
                    piece.setProblemElement(ValidationProblem.WRONG_CASE_ELEMENT);
            }

            // Skip most of this processing if we are in SVG island
            if (piece.isInSvg())
                return;

            // End tags: check the end tag rules and finalise the matching start tag's validator
            if (piece.isEndTag())
            {
                // End tags are flagged when their element forbids an end tag; then the start tag's
                // validator is finalised to report required children that never appeared.
                if (e.mustntHaveEndTag())
                    piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.NO_END_TAG_ALLOWED, e.getSpecRef(), e.getSpecDesc()));
                if (piece.hasMatchingTag())
                {
                    TagValidator validator = piece.getMatchingTag().getValidator();
                    if (validator != null)
                    {
                        // finalise returns the missing element names or null, and the result is
                        // reported on the end tag; the return below means attributes on end tags
                        // are never checked.
                        String missingElement = validator.finalise();
                        piece.removeValidator();
                        if (missingElement != null)
                            piece.setProblem(ValidationProblem.getProblemWithLink("One or more of the following tags are missing from within the enclosing tag: " + missingElement, ValidationProblem.MISSING_ELEMENT, e.getSpecRef(), e.getSpecDesc()));
                    }
                }
                return;
            } else
            {
                // A start tag whose element needs an end tag is flagged when the parser matched
                // none and the tag is not self-closed.
                if (e.mustHaveEndTag() && !piece.hasMatchingTag() && !piece.isSingleton())
                    piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.MISSING_END_TAG, e.getSpecRef(), e.getSpecDesc()));
            }

            // The ARIA pseudo-element name, which depends on checkAria, picks both the definition
            // for this piece's own validator and the name the parent's validator checks; children
            // later in the list are checked against the validator made here.
            String ariaElement = AriaValidation.getAriaPseudoElement(piece, checkAria);
            piece.makeValidator(elements.get(ariaElement));

            // If it's the top level element, it has to be <html></html>
            if (parentTag == null)
            {
                // At the top level only html is allowed; other tags and non-empty text are
                // flagged, with the XML or older wording chosen by isXml.
                if (!HTML.equals(element) && (piece instanceof Tag ||
                        (piece.getText() != null && piece.getText().length() != 0)))
                {
                    if (isXml)
                        piece.setProblemElement(ValidationProblem.NOT_TOP_LEVEL_ELEMENT);
                    else
                        piece.setProblemElement(ValidationProblem.NOT_TOP_LEVEL_ELEMENT_OLD);
                }
            }
            else  // Has a parent, so it can't be the top level element
            {
                String parentElement = parentTag.getStrippedElement();
                // html nested under another element is flagged.
                if (HTML.equals(element))
                    piece.setProblemElement(ValidationProblem.TOP_LEVEL_ELEMENT);
                else
                {
                    // In DOM input a script directly under html before head returns here, skipping
                    // content-model, specific and attribute checks.
                    if (isDom && SCRIPT.equals(element) && parentElement != null && HTML.equals(parentElement) && preHead)
                        return;
                    // From the first head on, such scripts are checked normally.
                    if (HEAD.equals(element))
                        preHead = false;
                }

                /*
                 * Run through the child validators in the parent to see what's allowed
                 */
                ValidationProblem message = null;
                // The parent's validator runs ordered items, then unordered items, then list
                // membership; each result passes through checkInclusions, which may clear it, and
                // the first one left standing is recorded. Ancestor exclusions are tested only
                // when all three pass, and nothing runs when the parent has no validator.
                TagValidator validator = parentTag.getValidator();
                if (validator != null)
                {
                    // Check immediate children
                    message = validator.checkOrderedItems(ariaElement);
                    message = checkInclusions(message, ariaElement, parentTag);
                    if (message != null)
                        piece.setProblemElement(message);
                    else
                    {
                        // Check all other children
                        message = validator.checkUnorderedItems(ariaElement);
                        message = checkInclusions(message, ariaElement, parentTag);
                        if (message != null)
                            piece.setProblemElement(message);
                        else
                        {
                            message = validator.inList(ariaElement);
                            message = checkInclusions(message, ariaElement, parentTag);
                            if (message != null)
                                piece.setProblemElement(message);
                            else
                            {   /*
                                * Check the exclusions - can't exclude something that's a parent
                                * or an ancestor's child
                                */
                                message = checkExclusions(ariaElement, parentTag);
                                // A non-null result means some ancestor excludes this element.
                                if (message != null)
                                    piece.setProblemElement(message);
                            }
                        }
                    }
                }

                // Do any specific validations on this element
                if (parentElement != null)
                    specificElementTests(element, ariaElement, piece, parentTag, parentElement, pieces);
            }

            // Check for the presence of the attributes
            if (piece instanceof Tag)
            {
                // Text pieces skip attribute checks; tags are checked against their element's
                // attribute definitions, which may be null when the element defines none.
                element = piece.getStrippedElement();
                e = elements.get(element);
                checkAttributes(piece, pieces, e.getAttr());
            }

            // Look for meta http-equiv="content-script-type" or "content-style-type" tags
            if (META.equals(element))
            {
                // Only a meta with both http-equiv and content counts, compared ignoring case; it
                // affects attributes checked after this point.
                String httpHeader = piece.getAttrVal(HTTP_EQUIV);
                if (httpHeader != null && piece.hasAttribute(CONTENT))
                {
                    // Both flags can be set by separate metas; once set they stay set for the
                    // instance.
                    if (SCRIPT_TYPE.equalsIgnoreCase(httpHeader))
                        scriptMetaTag = true;
                    if (STYLE_TYPE.equalsIgnoreCase(httpHeader))
                        styleMetaTag = true;
                }
            }
        }  // Not DOCTYPE
    }  // Code path for validating one element

    /**
     * Returns an empty string rather than null for an unknown element, as getSpecDesc does for the
     * description.
     */
    private String getSpecRef(String element)
    {
        Element e = elements.get(element);
    	return e != null ? e.getSpecRef() : "";
    }

    private String getSpecDesc(String element)
    {
        Element e = elements.get(element);
    	return e != null ? e.getSpecDesc() : "";
    }

    /*
     * Do any specific validations on this element
     */
    private void specificElementTests(String element, String ariaElement, Piece piece, Piece parentTag, String parentElement, List<Piece> pieces)
    {
        // parentAriaElement is the parent's ARIA pseudo-element name and drives the
        // phrasing-parent and interactive-parent rules. In HTML5 the per-element rules form one
        // else-if chain, so an element meets only the first rule that matches it; the
        // interactive-parent rule and the head duplicate check further down run in addition.
        String parentAriaElement = AriaValidation.getAriaPseudoElement(parentTag, checkAria);
        String specRef = getSpecRef(element);
        String specDesc = getSpecDesc(element);

        // HTML5
        if (isHtml5)
        {
            // Inside a noscript with a head ancestor only link, style and meta are allowed; any
            // other element there is flagged and skips its own rule below.
            if (NOSCRIPT.equals(parentElement) && ValidationTools.getParentItem(parentTag, HEAD) != null && !LINK.equals(element) && !STYLE.equals(element) && !META.equals(element))
                piece.setProblemElement(ValidationProblem.incorrectElement(new String[] { LINK, STYLE, META }, getSpecRef(NOSCRIPT), getSpecDesc(NOSCRIPT)));
            else if (MAIN.equals(element) || AriaValidation.ARIA_MAIN.equals(ariaElement))
            {
                // Only one visible main element is allowed
                if (!piece.hasAttribute(HIDDEN) && ++mainCount > 1)
                    piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
            } else if (HEADER.equals(element) || FOOTER.equals(element))
            {
                // Now need to track up the stack of containers to see if we have
                // a illegal header/footer within a legal one
                do {
                    // Walks up from the parent: every header or footer ancestor met before a
                    // sectioning element flags this piece, and article, aside, nav or section ends
                    // the walk; a footer in a header is flagged, while a footer in an article in a
                    // header is not.
                    if (HEADER.equals(parentElement) || FOOTER.equals(parentElement)) {
                        // This nesting not allowed
                        piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
                    }
                    else if (SECTIONING_CONTENT.contains(parentElement))
                            break; // Safe to nest
                    // The walk stops at the root or at an ancestor without an element name.
                    parentTag = parentTag.getParent();
                    if (parentTag != null)
                        parentElement = parentTag.getStrippedElement();
                } while (parentTag != null && parentElement != null);
            }
            else if (PICTURE.equals(element)) {
                // onlyOneAllowed flags every direct img child when there are two or more, and a
                // picture with no direct img, or with no end tag, is reported as missing one.
                if (!onlyOneAllowed(IMG, piece, pieces, specRef, specDesc))
                    piece.setProblem(ValidationProblem.getProblemWithLink("One or more of the following tags are missing from within the enclosing tag: " + LT + IMG + GT, ValidationProblem.MISSING_ELEMENT, specRef, specDesc));
            }
            else if (SOURCE.equals(element))
            {
            	// Under picture a source needs srcset and must not have src; elsewhere the parent
            	// itself must not carry src, and the source needs src and may not use srcset,
            	// sizes or media. An itemprop source always needs src.
            	if (PICTURE.equals(parentElement))
            	{
            		if (!piece.hasAttribute(SRCSET))
            			piece.setProblem(ValidationProblem.getProblemWithLink("The '" + SRCSET + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
            		if (piece.hasAttribute(SRC))
            			piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + SRC + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), SRC);
            	}
            	else
            	{
            		if (parentTag.hasAttribute(SRC))
            			piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, getSpecRef(parentElement), getSpecDesc(parentElement)));
            		else
            		{
            			if (!piece.hasAttribute(SRC))
                			piece.setProblem(ValidationProblem.getProblemWithLink("The '" + SRC + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
                		if (piece.hasAttribute(SRCSET))
                			piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + SRCSET + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), SRCSET);
                		if (piece.hasAttribute(SIZES))
                			piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + SIZES + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), SIZES);
                		if (piece.hasAttribute(MEDIA))
                			piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + MEDIA + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), MEDIA);
            		}
            	}
            	if (piece.hasAttribute(ITEMPROP) && !piece.hasAttribute(SRC))
    				piece.setProblem(ValidationProblem.getProblemWithLink("The '" + SRC + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
            }
            else if (BUTTON.equals(element) && piece.hasAttribute(MENU))
            {
                // A button with a menu attribute must have type exactly "menu".
                String type = piece.getAttrVal(TYPE);
                if (type == null || !MENU.equals(type))
                    piece.setProblemValue(new ValidationProblem("The '" + TYPE + "' attribute does not have a valid value: ", ValidationProblem.INVALID_ATTR_VALUE), TYPE);
            }
            else if (MENUITEM.equals(element) && !piece.hasAttribute(TYPE))
            {
                // Reached only for a menuitem without type; radiogroup and checked then cannot be
                // used.
                if (piece.hasAttribute(RADIOGROUP))
                	piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + RADIOGROUP + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), RADIOGROUP);
                if (piece.hasAttribute(CHECKED))
                	piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + CHECKED + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), CHECKED);
            }
            else if (AREA.equals(element))
            {
                // An area needs a map or template ancestor; coords is required when shape is
                // present and not "default", so a missing shape never requires it; alt is required
                // when href is present, and itemprop without href reports href missing.
                if (ValidationTools.getParentItem(piece, MAP) == null && ValidationTools.getParentItem(piece, TEMPLATE) == null)
                    piece.setProblemElement(ValidationProblem.INCORRECT_ELEMENT2);
                String shape = piece.getAttrVal(SHAPE);
                if (shape != null && !DEFAULT.equals(shape) && !piece.hasAttribute(COORDS))
                	piece.setProblem(ValidationProblem.getProblemWithLink("The '" + COORDS + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
            	if (piece.hasAttribute(HREF))
            	{
                	if (!piece.hasAttribute(ALT))
                		piece.setProblem(ValidationProblem.getProblemWithLink("The '" + ALT + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
            	}
            	else if (piece.hasAttribute(ITEMPROP))
            		piece.setProblem(ValidationProblem.getProblemWithLink("The '" + HREF + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
            }
            else if (LINK.equals(element))
            {
                // Outside head, noscript and template a link needs itemprop or property; a link in
                // a noscript without a head ancestor is flagged; href or resource is required; rel
                // is required unless property or itemprop is present, and itemprop together with
                // rel is flagged.
                if (!(piece.hasAttribute(ITEMPROP) || piece.hasAttribute(PROPERTY))
                        && !HEAD.equals(parentElement) && !NOSCRIPT.equals(parentElement) && !TEMPLATE.equals(parentElement))
                {
                    piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
                }
                if (NOSCRIPT.equals(parentElement) && ValidationTools.getParentItem(parentTag, HEAD) == null)
                    piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
                if (!piece.hasAttribute(RESOURCE) && !piece.hasAttribute(HREF))
                	piece.setProblem(ValidationProblem.getProblemWithLink("The '" + HREF + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
                if (!piece.hasAttribute(PROPERTY) && !piece.hasAttribute(REL) && !piece.hasAttribute(ITEMPROP))
                	piece.setProblem(ValidationProblem.getProblemWithLink("The '" + REL + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
                else if (piece.hasAttribute(ITEMPROP) && piece.hasAttribute(REL))
                    piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + REL + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), REL);
            }
            else if (META.equals(element))
            {
                boolean name = piece.hasAttribute(NAME);
                boolean equiv = piece.hasAttribute(HTTP_EQUIV);
                boolean charset = piece.hasAttribute(CHARSET);
                boolean property = piece.hasAttribute(PROPERTY);
                boolean itemprop = piece.hasAttribute(ITEMPROP);
                // Exactly one of name, http-equiv, charset or itemprop, or property alone, must be
                // present: none of the five is flagged, and so is any pair of the first four;
                // property may go with any of them, so name with property passes while name with
                // charset fails.
                if (!name && !equiv && !charset && !itemprop && !property ||
                        name && equiv || name && charset || name && itemprop || equiv && charset || equiv && itemprop || charset && itemprop)
                {
                    piece.setProblemElement(ValidationProblem.META_EXACTLY_ONE);
                }
                String content = piece.getAttrVal(CONTENT);
                if (charset)
                {
                    // In XHTML the first charset meta must name UTF-8 ignoring case, and later
                    // ones are flagged as extra instead; every one is still passed to
                    // validateEncoding.
                    if (++charsetCount > 1)
                        piece.setProblemAttribute(ValidationProblem.ONLY_ONE_CHARSET, CHARSET);
                    else if (isXml && !StandardCharsets.UTF_8.name().equalsIgnoreCase(piece.getAttrVal(CHARSET)))
                        piece.setProblemValue(ValidationProblem.UTF8_ONLY, CHARSET);
                    validateEncoding(piece.getAttrVal(CHARSET), piece, CHARSET);
                }
                else if (equiv && CONTENT_TYPE.equalsIgnoreCase(piece.getAttrVal(HTTP_EQUIV))
                        && content != null && content.indexOf(CHARSET) != -1)
                {
                    // A content-type meta whose content contains the lower-case word "charset"
                    // also counts toward charsetCount, and in XML declaring the charset this way
                    // is flagged.
                    if (++charsetCount > 1)
                        piece.setProblemValue(ValidationProblem.ONLY_ONE_CHARSET, CONTENT);

                    if (isXml)
                    	piece.setProblemAttribute(ValidationProblem.CHARSET_NOT_ALLOWED, CONTENT);
                }
                // content must be non-empty when name, http-equiv, itemprop or property is
                // present, and is flagged on a meta with none of them, such as a charset meta.
                if (name || equiv || itemprop ||property)
                {
                	if (content == null || content.length() == 0)
                		piece.setProblemElement(ValidationProblem.BLANK_CONTENT);
                }
                else if (content != null)
                       piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + CONTENT + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), CONTENT);

                if (name)
                {
                    // The name value is lower-cased before lookup, so "Description" matches
                    // "description".
                    if (!metaNames.contains(piece.getAttrVal(NAME).toLowerCase(Locale.ENGLISH)))
                        piece.setProblemValue(ValidationProblem.INVALID_META_NAME, NAME);
                }
                // The comparison is case-sensitive, so only an http-equiv written exactly
                // "content-language" is flagged.
                if (equiv && CONTENT_LANG.equals(piece.getAttrVal(HTTP_EQUIV)))
                	piece.setProblemValue(ValidationProblem.CONTENT_LANG, HTTP_EQUIV);
                // The same placement rules as for link.
                if (!(itemprop || property) &&
                		!HEAD.equals(parentElement) && !NOSCRIPT.equals(parentElement) && !TEMPLATE.equals(parentElement))
                {
                    piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
                }
                if (NOSCRIPT.equals(parentElement) && ValidationTools.getParentItem(parentTag, HEAD) == null)
                    piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
            }
            else if (STYLE.equals(element))
            {
                // A style without scoped must sit in head or noscript, and one in a noscript needs
                // a head ancestor.
                if (!piece.hasAttribute(SCOPED) && !HEAD.equals(parentElement) && !NOSCRIPT.equals(parentElement))
                    piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
                if (NOSCRIPT.equals(parentElement) && ValidationTools.getParentItem(parentTag, HEAD) == null)
                    piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
            }
            else if (A.equals(element) || DEL.equals(element) || INS.equals(element) || MAP.equals(element) ||
                    CANVAS.equals(element) || AUDIO.equals(element) || VIDEO.equals(element) ||
                    SLOT.equals(element) || NOSCRIPT.equals(element) || OBJECT.equals(element) ||
                    ARIA_NONE.equals(ariaElement) || ARIA_PRESENTATION.equals(ariaElement)
                    )
            {
                // When a transparent element sits in a phrasing parent, each of its direct
                // children must be phrasing content; the itemprop checks for audio, video and a
                // run only when it does not.
                if (PHRASING_PARENTS.contains(parentAriaElement))
                    markChildren(piece, pieces, PHRASING, ValidationProblem.PHRASE);
                else
                {
                    if (AUDIO.equals(element) || VIDEO.equals(element))
                    {
                        if (piece.hasAttribute(ITEMPROP) && !piece.hasAttribute(SRC))
                            piece.setProblem(ValidationProblem.getProblemWithLink("The '" + SRC + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
                    }
                    else if (A.equals(element))
                    {
                        if (piece.hasAttribute(ITEMPROP) && !piece.hasAttribute(HREF))
                            piece.setProblem(ValidationProblem.getProblemWithLink("The '" + HREF + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
                    }
                }
                // Runs for object either way: without data, itemprop reports data missing,
                // otherwise a missing type reports that type or data is needed.
                if (OBJECT.equals(element) && !piece.hasAttribute(DATA))
                {
                    if (piece.hasAttribute(ITEMPROP))
                        piece.setProblem(ValidationProblem.getProblemWithLink("The '" + DATA + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
                    else if (!piece.hasAttribute(TYPE))
                        piece.setProblem(ValidationProblem.getProblemWithLink("The '" + TYPE + "' or '" + DATA + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
                }
            }
            else if (LI.equals(element) && piece.hasAttribute(VALUE) && !OL.equals(parentElement))
            {
            	// This branch precedes the menu rule, so an li with value outside ol never gets
            	// the menu checks.
            	piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + VALUE + "' attribute is not allowed here:", ValidationProblem.NO_SUCH_ATTRIBUTE, specRef, specDesc), VALUE);
            }
            else if (MENU.equals(parentElement))
            {
                // For menu children: an li makes every direct child of the menu be li, script or
                // template, and a popup or context menu holding li has its type flagged; other
                // children of popup or context menus must be menuitem, hr, menu, script or
                // template; a menuitem in any other menu is flagged.
                String type = parentTag.getAttrVal(TYPE);
                if (LI.equals(element))
                {
                    disallowAllSiblings(parentTag, pieces, new String[] { LI, SCRIPT, TEMPLATE } );
                    if (type != null && (POPUP.equals(type) || CONTEXT.equals(type)))
                    {
                        parentTag.setProblemValue(new ValidationProblem("The '" + TYPE + "' attribute does not have a valid value: ", ValidationProblem.INVALID_ATTR_VALUE), TYPE);
                    }
                }
                else if (type != null && (POPUP.equals(type) || CONTEXT.equals(type)))
                {
                    if (!MENUITEM.equals(element) && !HR.equals(element) && !MENU.equals(element)
                            && !SCRIPT.equals(element) && !TEMPLATE.equals(element))
                        piece.setProblemElement(ValidationProblem.incorrectElement(new String[] { MENUITEM, HR, MENU, SCRIPT, TEMPLATE }, getSpecRef(MENU), getSpecDesc(MENU)));
                }
                else if (MENUITEM.equals(element))
                    piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
            }

            else if (MENUITEM.equals(element))
            {
                // Reached by a menuitem that has type and whose parent is not a menu, since
                // earlier branches take the rest; without command, type, label, icon, disabled,
                // checked and radiogroup are each flagged.
                if (!piece.hasAttribute(COMMAND))
                {   
                	if (piece.hasAttribute(TYPE))
                		piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + TYPE + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), TYPE);		
                	if (piece.hasAttribute(LABEL))
                		piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + LABEL + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), LABEL);			
                	if (piece.hasAttribute(ICON))
                		piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + ICON + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), ICON);
                	if (piece.hasAttribute(DISABLED))
                		piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + DISABLED + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), DISABLED);
                	if (piece.hasAttribute(CHECKED))
                		piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + CHECKED + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), CHECKED);
                	if (piece.hasAttribute(RADIOGROUP))
                		piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + RADIOGROUP + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), RADIOGROUP);
                }
            }

            else if (OPTION.equals(element))
            {
                // An option in a datalist makes every direct child of that datalist that is not an
                // option be flagged.
                if (DATALIST.equals(parentElement))
                    disallowAllSiblings(parentTag, pieces, OPTION);
            }
            else if (TABLE.equals(element))
            {
                // Flags every direct tfoot when a table has more than one; the return value is not
                // needed here.
                onlyOneAllowed(TFOOT, piece, pieces, specRef, specDesc);
            }
            else if (TBODY.equals(element) && TABLE.equals(parentElement) && parentTagHasChild(piece, parentTag, pieces, TR))
            {
                // A tbody directly in a table is flagged when the table also has a direct tr
                // child; parentTagHasChild skips the tbody itself.
                piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, getSpecRef(parentElement), getSpecDesc(parentElement)));
            }
            else if (COL.equals(element) && parentTag.hasAttribute(SPAN))
            {
                // Any col whose parent carries span is flagged, whatever that parent is.
                piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
            }
            else if (TEMPLATE.equals(element) && COLGROUP.equals(parentElement) && parentTag.hasAttribute(SPAN))
            {
                // Likewise for a template directly in a colgroup with span.
                piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
            }
            else if (LABEL.equals(element))
            {
                // Counts labelable controls: a for target found in ids counts one, then each start
                // tag between the label's start and end tags, at any depth, adds one if it is
                // button, select, textarea, meter, output, progress, keygen or a non-hidden input,
                // skipping the for target. A label for="a" around input id="a" plus a text input
                // gives two and TOO_MANY_CONTROLS.
                String id = piece.getAttrVal(FOR);
                int controlCount = 0;
                Piece matchingControl = null;
                if (id != null)
                {
                    matchingControl = ValidationTools.findMatchingItem(id, piece, FOR, element, ids, ValidationProblem.NO_MATCHING_CONTROL);
                    if (matchingControl != null)
                        controlCount = 1;
                }
                if (piece.hasMatchingTag())
                {
                    int startIndex = pieces.indexOf(piece) + 1;
                    int endIndex = pieces.indexOf(piece.getMatchingTag());
                    for (int i = startIndex; i < endIndex; i++)
                    {
                        Piece t = pieces.get(i);
                        if (t.isEndTag() || t == matchingControl)
                            continue;
                        String innerElement = t.getStrippedElement();
                        if (innerElement == null)
                            continue;
                        if (innerElement.equals(BUTTON) || innerElement.equals(SELECT) ||
                                innerElement.equals(TEXTAREA) || innerElement.equals(METER) ||
                                innerElement.equals(OUTPUT) || innerElement.equals(PROGRESS) ||
                                innerElement.equals(KEYGEN))
                            controlCount++;
                        else if (innerElement.equals(INPUT))
                        {
                            // Hidden inputs are skipped ignoring case, so type="HIDDEN" is not
                            // counted.
                            String type = t.getAttrVal(TYPE);
                            if (type != null && HIDDEN.equalsIgnoreCase(type))
                                continue;
                            controlCount++;
                        }
                    }
                    if (controlCount > 1)
                        piece.setProblem(ValidationProblem.TOO_MANY_CONTROLS);
                }
            }
            else if (IMG.equals(element) && piece.getAttrVal(ALT) == null && ValidationTools.checkImgExceptions(piece, pieces, null))
            {
                // An img without alt is flagged only when checkImgExceptions returns true;
                // otherwise, and whenever alt is present, the img falls through to the itemprop
                // rule below.
                piece.setProblem(ValidationProblem.getProblemWithLink("The '" + ALT + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
            }
            else if (EMBED.equals(element) || IFRAME.equals(element) || IMG.equals(element) || TRACK.equals(element))
            {
                // itemprop on embed, iframe, img or track requires src.
                if (piece.hasAttribute(ITEMPROP) && !piece.hasAttribute(SRC))
                    piece.setProblem(ValidationProblem.getProblemWithLink("The '" + SRC + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
            }
            else if (DL.equals(element))
            {
                // The return value only matters for a div inside dl.
                checkDlRules(piece, pieces);
            }
            else if (DIV.equals(element) && DL.equals(parentElement))
            {
                // A div grouping inside a dl with no direct dt is reported on the div's end tag.
                if (!checkDlRules(piece, pieces))
                    piece.getMatchingTag().setProblem(ValidationProblem.getProblemWithLink("One or more of the following tags are missing from within the enclosing tag: " + LT + DT + GT, ValidationProblem.MISSING_ELEMENT, specRef, specDesc));
            }
            else if (DT.equals(element) || DD.equals(element))
            {
            	// dt and dd inside a div are accepted only when that div's parent is dl; other
            	// parents are not checked here.
            	if (DIV.equals(parentElement)) {
            		// Inside a div it's only allowed if the grandparent is a dl
            		Piece grandParentTag = parentTag.getParent();
            		if (grandParentTag != null) {
            			String grandParent = grandParentTag.getStrippedElement();
            			if (grandParent == null || !DL.equals(grandParent))
            				piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
            		}
            		else 	// illegal if it has no grandparent!
            			piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
            	}
            }

            // Some interactive content is not allowed within interactive parents
            if (A.equals(parentElement) || BUTTON.equals(parentElement) || AriaValidation.noInteractive(parentAriaElement))
            {
                // Inside a, button, or a parent whose ARIA name AriaValidation.noInteractive
                // accepts, these are flagged: audio or video with controls, img or object with
                // usemap, any input not typed exactly "hidden", and menu with type toolbar.
                if ((AUDIO.equals(element) || VIDEO.equals(element)) && piece.hasAttribute(CONTROLS))
                    piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, getSpecRef(parentElement), getSpecDesc(parentElement)));
                else if ((IMG.equals(element) || OBJECT.equals(element)) && piece.hasAttribute(USEMAP))
                    piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, getSpecRef(parentElement), getSpecDesc(parentElement)));
                else
                {
                    String type = piece.getAttrVal(TYPE);
                    if (INPUT.equals(element) && (type == null || !HIDDEN.equals(type)))
                        piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, getSpecRef(parentElement), getSpecDesc(parentElement)));
                    else if (MENU.equals(element) && type != null && TOOLBAR.equals(type))
                        piece.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, getSpecRef(parentElement), getSpecDesc(parentElement)));
                }
            }
        }
        else  // Not HTML5
        {
            // Before HTML5 a table with a direct thead or tfoot and a direct tr but no direct
            // tbody gets the missing tbody on its end tag; the table is passed as both tag and
            // parent, so no child is skipped.
            if (TABLE.equals(element))
            {
            	if ((parentTagHasChild(piece, piece, pieces, THEAD) || parentTagHasChild(piece, piece, pieces, TFOOT)) &&   
            			parentTagHasChild(piece, piece, pieces, TR) && !parentTagHasChild(piece, piece, pieces, TBODY))
            		piece.getMatchingTag().setProblem(ValidationProblem.getProblemWithLink("One or more of the following tags are missing from within the enclosing tag: " + LT + TBODY + GT, ValidationProblem.MISSING_ELEMENT, specRef, specDesc));
            }
            else
            {
                // del and ins inside an inline parent have their direct children run through
                // markChildren against BLOCK with no message reference, so any flag uses the
                // generic incorrect-element message.
                if ((DEL.equals(element) || INS.equals(element)) && INLINE_PARENTS.contains(parentElement))
                    markChildren(piece, pieces, BLOCK, null);
            }

        }

        // Runs for every doctype: scripts with src are compared by src only, links and metas by
        // their full attribute sets.
        if (HEAD.equals(parentElement))
        {
        	if (SCRIPT.equals(element) && piece.getAttrVal(SRC) != null)
        		checkForDuplicateTags(piece, scripts, true);
        	else if (LINK.equals(element))
                checkForDuplicateTags(piece, links, false);
        	else if (META.equals(element))
                checkForDuplicateTags(piece, metas, false);
        }

    }

    /**
     * Compare all previous tags of a particular class with the current tag and see if there are any duplicates
     * @param piece      the current tag
     * @param tagList    a <code>Set</code> of tags to compare it against
     * @param isScript   <code>true</code> if we're comparing <code>script</code> tags (in which case we only check the <code>src</code> attribute)
     */
    private void checkForDuplicateTags(Piece piece, Set<Piece> tagList, boolean isScript)
    {
        // Only the first earlier tag that matches is taken; the piece joins the set only when
        // nothing matches, so the set keeps first occurrences.
        Piece duplicate = null;
    	Map<String, RealAttribute> attrs = piece.getAttributes();
    	String srcAttr = isScript ? piece.getAttrVal(SRC) : null;
    	for (Piece tag : tagList)
    	{
    		if (isScript)
	    	{
    			// For scripts only src matters, compared exactly, so "a.js" and "A.js" differ.
    			if (!srcAttr.equals(tag.getAttrVal(SRC)))
    				continue;
    			duplicate = tag;
    			break;
	    	}
    		else
    		{
    	    	Map<String, RealAttribute> existingAttrs = tag.getAttributes();
    	    	// Tags whose attribute maps differ in size, or where only one has attributes,
    	    	// cannot match; two tags with no attributes at all are duplicates.
    	    	if (attrs == null || existingAttrs == null || attrs.size() != existingAttrs.size())
    	    	{
	    			if (attrs != null || existingAttrs != null)
    	    			continue;
    	    		duplicate = tag; // Both have no attributes
    	    		break;
    	    	}
	    		// Every attribute of the new piece must exist in the earlier one with the same
	    		// trimmed value; order does not matter, so name="a" content="x" matches content="x
	    		// " name="a".
	    		boolean unique = false;
	        	for (String attrName : attrs.keySet())
		    	{
		    		RealAttribute existingAttr = existingAttrs.get(attrName);
		    		if (existingAttr == null || !existingAttr.getValue().trim().equals(attrs.get(attrName).getValue().trim()))
		    		{
		    			unique = true;
		    			break;
		    		}
		    	}
	        	if (unique)
	        		continue;
	        	duplicate = tag;
	        	break; // duplicate found - no need to compare further
    		}
    	}
    	if (duplicate != null)
    	{
    		// Both tags get DUPLICATE_TAG, each naming the other's line unless both sit on the
    		// same line.
    		boolean noLineNumber = piece.getLineNumber() == duplicate.getLineNumber();
    		piece.setProblem(new ValidationProblem("Duplicate tag found:" + (noLineNumber ? "" : " See matching tag on line: " + duplicate.getLineNumber()), ValidationProblem.DUPLICATE_TAG));
   			duplicate.setProblem(new ValidationProblem("Duplicate tag found:" + (noLineNumber ? "" : " See matching tag on line: " + piece.getLineNumber()), ValidationProblem.DUPLICATE_TAG));
    	}
    	else 
    		tagList.add(piece);
    }

	/**
	 * Check the order and type of the immediate children of a dl (or a div within a dl)
	 * @param piece   reference to the parent tag
	 * @param pieces  a <code>List</code> containing all tags and textBlocks in the document
	 * @return <code>true</code> if at least one dt was found, or the tag has no matching end tag
	 */
    private boolean checkDlRules(Piece piece, List<Piece> pieces)
    {
        // Without an end tag the children cannot be bounded, so nothing is checked and true is
        // returned.
        if (piece.hasMatchingTag())
        {
            // Children lie between the start tag and its matching end tag in pieces; only those
            // whose parent is this tag are examined.
            int startIndex = pieces.indexOf(piece) + 1;
            int endIndex = pieces.indexOf(piece.getMatchingTag());
            // A div child sets noDtDdAllowed, so later dt, dd, script or template are flagged; dt,
            // dd, script or template set noDivAllowed, so a later div is flagged; dtFound means
            // the last group ended in dt, ddAfterDt that a dd has followed it. Any other child
            // element is flagged.
            boolean noDtDdAllowed = false;
            boolean noDivAllowed = false;
            boolean dtFound = false;
            boolean atLeastOneDtFound = false;
            boolean ddAfterDt = false;
            String specRef = getSpecRef(DL);
            String specDesc = getSpecDesc(DL);

            for (int i = startIndex; i < endIndex; i++)
            {
                Piece t = pieces.get(i);
                if (t.isEndTag() || t.getParent() != piece)
                // Only process immediate children of the parent tag
                    continue;
                String childElement = t.getStrippedElement();
                if (childElement == null)
                    continue;

                // Level 1 - DT, DD, Div, Script, Template
                if (DIV.equals(childElement))
                {
                    if (noDivAllowed)
                        t.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
                    else noDtDdAllowed = true;
                }
                else if (SCRIPT.equals(childElement) || TEMPLATE.equals(childElement))
                {
                    if (noDtDdAllowed)
                        t.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
                    else noDivAllowed = true;
                }

                // Level 2 - having matched DT and DD...
                else if (DD.equals(childElement))
                {
                    // A dd is accepted right after a dt or after a dd that followed a dt; a
                    // leading dd is flagged, while dt dd dd passes.
                    if (noDtDdAllowed)
                        t.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
                    else
                    {
                        if (dtFound || ddAfterDt)
                        {
                            ddAfterDt = true;
                            dtFound = false;
                        }
                        else
                            t.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
                        noDivAllowed = true;
                    }
                }
                else if (DT.equals(childElement))
                {
                    atLeastOneDtFound = true;
                    if (noDtDdAllowed)
                        t.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
                    else
                    {
                        // Two dt in a row flag the second, so dt dt dd flags one dt.
                        if (dtFound)
                            t.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
                        noDivAllowed = true;
                        dtFound = true;
                        ddAfterDt = false;
                    }
                } else
                    t.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, specRef, specDesc));
            }
            // Ending in a dt with no dd after it reports the missing dd on the end tag.
            if (dtFound && !ddAfterDt)  // Ends in DT without a matching DD
                piece.getMatchingTag().setProblem(ValidationProblem.getProblemWithLink("One or more of the following tags are missing from within the enclosing tag: " + LT + DD + GT, ValidationProblem.MISSING_ELEMENT, specRef, specDesc));
            // True if any direct dt appeared, wherever it stood.
            return atLeastOneDtFound;
        }
        // Have to assume the markup is fixed...
        else return true;
    }

    /**
     * For a parent tag which contains the given name, find the element name of each descendant, and make sure only
     * one is present
     * @param element  the element name to check for
     * @param piece    reference to the parent tag
     * @param pieces   a <code>List</code> containing all tags and textBlocks in the document
     * @return <code>true</code> if there are child of the type expected
     */
    private boolean onlyOneAllowed(String element, Piece piece, List<Piece> pieces, String specRef, String specDesc)
    {
        // Only direct children between the start and end tags are collected; without an end tag
        // the list stays empty and false is returned.
        List<Piece> descendants = new ArrayList<>();
        if (piece.hasMatchingTag())
        {
            int startIndex = pieces.indexOf(piece) + 1;
            int endIndex = pieces.indexOf(piece.getMatchingTag());
            for (int i = startIndex; i < endIndex; i++)
            {
                Piece t = pieces.get(i);
                if (t.isEndTag() || t.getParent() != piece)
                // Only process immediate children of the parent tag
                    continue;
                String e = t.getStrippedElement();
                if (e == null)
                    continue;
                if (element.equals(e))
                {
                    descendants.add(t);
                }
            }
            // If there is more than one, mark them all
            if (descendants.size() > 1)
            {
                // Every match is flagged, not only the extra ones, when there are two or more.
                for (Piece t : descendants)
                {
                    t.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.ONLY_ONE_ALLOWED, specRef, specDesc));
                }
            }
        }
        return descendants.size() != 0;
    }

    /**
     * For a parent tag, find the element name of each descendant and make sure each one only contains the stated name
     * @param parentTag   reference to the parent tag
     * @param pieces        a <code>List</code> containing all tags and textBlocks in the document
     * @param childElement  the child element that is allowed
     */
    private void disallowAllSiblings(Piece parentTag, List<Piece> pieces, String childElement)
    {
        // A parent without an element name or without an end tag is left unchecked.
        String tagElement = parentTag.getStrippedElement();
        if (tagElement == null)
            return;
        if (parentTag.hasMatchingTag())
        {
            int startIndex = pieces.indexOf(parentTag) + 1;
            int endIndex = pieces.indexOf(parentTag.getMatchingTag());
            String specRef = getSpecRef(tagElement);
            String specDesc = getSpecDesc(tagElement);
            for (int i = startIndex; i < endIndex; i++)
            {
                Piece t = pieces.get(i);
                if (t.isEndTag() || t.getParent() != parentTag)
                // Only process immediate children of the parent tag
                    continue;
                String element = t.getStrippedElement();
                // Any direct child whose name is missing or differs from childElement is flagged,
                // with a message naming the allowed element and linking to the parent's spec.
                if (element == null || !element.equals(childElement))
                    t.setProblemElement(ValidationProblem.incorrectElement(new String[] { childElement }, specRef, specDesc));
            }
        }
    }

    /**
     * For a parent tag, make sure each immediate child is one of the stated elements
     * @param parentTag   reference to the parent tag
     * @param pieces        a <code>List</code> containing all tags and textBlocks in the document
     * @param childElements  the allowed child elements
     */
    private void disallowAllSiblings(Piece parentTag, List<Piece> pieces, String[] childElements)
    {
        // Same scan as the single-name version, but a child passes when its name equals any entry
        // of childElements.
        String tagElement = parentTag.getStrippedElement();
        if (tagElement == null)
            return;
        if (parentTag.hasMatchingTag())
        {
            int startIndex = pieces.indexOf(parentTag) + 1;
            int endIndex = pieces.indexOf(parentTag.getMatchingTag());
            String specRef = getSpecRef(tagElement);
            String specDesc = getSpecDesc(tagElement);

            for (int i = startIndex; i < endIndex; i++)
            {
                Piece t = pieces.get(i);
                if (t.isEndTag() || t.getParent() != parentTag)
                // Only process immediate children of the parent tag
                    continue;
                String element = t.getStrippedElement();
                // A direct child without an element name is always flagged here.
                if (element == null)
                    t.setProblemElement(ValidationProblem.incorrectElement(childElements, specRef, specDesc));
                else
                {
                    boolean foundOne = false;
                    for (String childElement : childElements)
                        if (element.equals(childElement))
                            foundOne = true;
                    if (!foundOne)
                        t.setProblemElement(ValidationProblem.incorrectElement(childElements, specRef, specDesc));
                }
            }
        }
    }

    /**
     * See if the parent tag has a child of a particular type
     * @param tag          reference to the current tag (which may be the child)
     * @param parentTag    reference to the parent tag
     * @param tags         tags and textBlocks
     * @param childElement the element name to match
     * @return <code>true</code> if the tag is present
     */
    private boolean parentTagHasChild(Piece tag, Piece parentTag, List<Piece> tags, String childElement)
    {
        String tagElement = parentTag.getStrippedElement();
        if (tagElement == null)
            return false;
        if (parentTag.hasMatchingTag())
        {
            int startIndex = tags.indexOf(parentTag) + 1;
            int endIndex = tags.indexOf(parentTag.getMatchingTag());
            for (int i = startIndex; i < endIndex; i++)
            {
                Piece t = tags.get(i);
                // Skips end tags, the given tag itself and anything deeper than a direct child;
                // returns true at the first direct child with the name.
                if (t.isEndTag() || t == tag || t.getParent() != parentTag)
                // Only process immediate children of the parent tag
                    continue;
                String element = t.getStrippedElement();
                if (element != null)
                {
                    if (element.equals(childElement))
                        return true;
                }
            }
        }
        // Also false when the parent has no element name or no end tag.
        return false;
    }

    /**
     * For a parent tag which contains the given name, find the element name of each descendant, and make sure it is found
     * in theList
     * @param piece     reference to the parent tag
     * @param pieces    a <code>List</code> containing all tags and textBlocks in the document
     * @param theList   the <code>List</code> to verify each entry against
     * @param messageRef   a message format that contains the list of allowed values
     */
    private void markChildren(Piece piece, List<Piece> pieces, List<String> theList, String messageRef)
    {
        // A piece without a name or end tag is left unchecked.
        String element = piece.getStrippedElement();
        if (element == null)
            return;
        if (piece.hasMatchingTag())
        {
            int startIndex = pieces.indexOf(piece) + 1;
            int endIndex = pieces.indexOf(piece.getMatchingTag());
            for (int i = startIndex; i < endIndex; i++)
            {
                Piece t = pieces.get(i);
                if (t.isEndTag() || t.getParent() != piece)
                // Only process immediate children of the parent tag
                    continue;
                // Children are judged by their ARIA pseudo-element name, so a child with a role is
                // accepted or rejected by that name rather than its tag; a null name is not
                // flagged.
                element = AriaValidation.getAriaPseudoElement(t, checkAria);
                if (element != null && !theList.contains(element))
                {
                    // Without messageRef the generic incorrect-element problem is used; with one,
                    // the message lists the allowed elements through ValidationProblem.getMessage.
                    // Both link to the child's spec.
                    if (messageRef == null)
                        t.setProblemElement(ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, getSpecRef(element), getSpecDesc(element)));
                    else
                        t.setProblemElement(ValidationProblem.getProblemWithLink("This tag or content is not allowed here. One of the following was expected: " + ValidationProblem.getMessage(messageRef, null), ValidationProblem.INCORRECT_ELEMENT, getSpecRef(element), getSpecDesc(element)));
                }
            }
        }
    }


    /*
     * Check if a tag is allowed in its immediate parent (for exclusions, the
     * context is that of the ancestors)
     */
    private ValidationProblem checkExclusions(String element, Piece parentPiece)
    {
        // Starting at the immediate parent and walking to the root, the first validator that
        // excludes the element yields the problem, so an exclusion declared several levels up
        // still applies.
        ValidationProblem message = null;
        do
        {
            TagValidator validator = parentPiece.getValidator();
            if (validator != null)
            {
                if (validator.excludes(element))
                {
                    message = ValidationProblem.getProblemWithLink(ValidationProblem.INCORRECT_ELEMENT2, getSpecRef(element), getSpecDesc(element));
                    return message;  // The exclusion counts as a failure
                }
            }
            parentPiece = parentPiece.getParent();
        } while (parentPiece != null);  // For every ancestor

        return message;
    }

    /*
     * Handle the inclusions of elements
     */
    private ValidationProblem checkInclusions(ValidationProblem message, String element, Piece piece)
    {
        // Only a problem whose short message is null can be overridden; any other result, and
        // null, is returned unchanged.
        if (message != null && message.getShortMessage() == null)  // It's only internal messages that can be overridden
        {
            // Being included by an ancestor overrides this
            // But being excluded by an ancestor overrides an include
            boolean excluded = false;
            // An exclusion on any ancestor, the parent included, wins over any inclusion.
            Piece parentPiece = piece;
            do {
                TagValidator validator = parentPiece.getValidator();
                if (validator != null)
                {
                    if (validator.excludes(element))
                    {
                        excluded = true;
                        break;  // The exclusion counts as a failure
                    }
                }
                parentPiece = parentPiece.getParent();
            } while (parentPiece != null);  // For every ancestor
            boolean included = false;
            parentPiece = piece;
            TagValidator parentValidator = piece.getValidator();
            // Otherwise the parent's special includes are tried first, then ordinary includes on
            // the parent and each ancestor; any hit clears the problem.
            if (!excluded)
                if (parentValidator != null && parentValidator.specialIncludes(element))
                {
                    included = true;
                }
                else
                {
                    do {
                        TagValidator validator = parentPiece.getValidator();
                        if (validator != null)
                        {
                            if (validator.includes(element))
                            {
                                included = true;
                                break;
                            }
                        }
                        parentPiece = parentPiece.getParent();
                    } while (parentPiece != null);  // For every ancestor
                }
            // An element included nowhere gets the parent's allowedTags problem in place of the
            // original, or none when the parent has no validator.
            if (!included)
            {
                if (parentValidator != null)
                    message = parentValidator.allowedTags();
                else message = null;  // Element was never allowed at top level
            } else message = null;
        }
        return message;
    }

    /**
     * Run through a list of attributes and perform validities on each one
     * @param piece    the tag containing the attributes
     * @param pieces     all tags and plain text in the document
     * @param attr     the list of valid attribute names for the element
     */
    private void checkAttributes(Piece piece, List<Piece> pieces, Attribute attr)
    {
        // Checks run in order: required attributes, then per attribute the name case and
        // existence, then value checks by XML or SGML rules, then required attributes again and
        // the default input type.
        Map<String, RealAttribute> attributes = piece.getAttributes();
        String element = piece.getStrippedElement();
        String specRef = getSpecRef(element);
        String specDesc = getSpecDesc(element);
        // A tag without attributes only needs its required list checked; the xmlns and quote
        // checks at the end still run.
        if (attributes == null)  // Make sure that there are no required attributes
        {
            if (attr == null)
                return;
            Iterator<String> iter = attr.getRequiredIterator();
            while (iter.hasNext())
            {
                String attrName = iter.next();
                piece.setProblem(ValidationProblem.getProblemWithLink("The '" + attrName + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
            }
        }
        else
        {
            // Without attribute definitions every named attribute is an error; empty names and
            // names starting with Tag.NO_NAME are skipped.
            if (attr == null)
            { // Any attribute found is a fault
                for (String attrName : attributes.keySet())
                {
                    if (attrName == null || attrName.equals("") || attrName.startsWith(Tag.NO_NAME))
                        continue;
                    piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + attrName + "' attribute is not allowed here:", ValidationProblem.NO_SUCH_ATTRIBUTE, specRef, specDesc), attrName);
                }
            }
            else for (String attrName : attributes.keySet())
            {
                if (attrName.length() == 0) // Skip attributes with an empty name
                    continue;
                RealAttribute realAttr = attributes.get(attrName);
                String attrValue = realAttr.getValue();
                String context = null;
                // Some values depend on other attributes: coords is checked against the shape
                // value, and autocomplete against a context from ValidationTools.
                if (COORDS.equals(attrName))
                    context = piece.getAttrVal(SHAPE);
                else if (AUTOCOMPLETE.equals(attrName))
                	context = ValidationTools.getAutoCompleteContext(piece, element);

                // There's a name that's not case consistent
                String origName = piece.getOrigAttrName(attrName, true);
                // In XML the name as written must equal the lookup name; xsi:schemaLocation on
                // html is exempt.
                if (isXml && origName != null && !attrName.startsWith(Tag.NO_NAME) && !attrName.equals(origName)
                        && !(HTML.equals(element) && origName.equals(SCHEMA_LOCATION)))
                    piece.setProblemAttribute(ValidationProblem.WRONG_CASE_ATTRIBUTE, attrName);

                origName = piece.getOrigAttrName(attrName, false);
                // In HTML only a difference beyond letter case counts, and the attribute is then
                // reported under the name as written.
                if (!isXml && origName != null && !attrName.startsWith(Tag.NO_NAME) && !attrName.equalsIgnoreCase(origName))
                    piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + origName  + "' attribute is not allowed here:", ValidationProblem.NO_SUCH_ATTRIBUTE, specRef, specDesc), attrName);

                // HTML5 - check the characters used in data-* and embed attribute names
                if (isHtml5 && attr.isEmbedOrDataAttribute(attrName)
                		&& !attrName.startsWith("xmlns:")  // Ignore xmlns namespaces
                		&& !(SVG.equals(element) && "xml:space".startsWith(attrName))
                		)
                {
                	// For HTML5 data and embed names, a name with a colon is reported at the
                	// position after the colon, and one without is checked by Attribute.validID,
                	// which gives -1 when acceptable; "data-a:b" has its colon at 6 and is
                	// reported at 7. xmlns: names and xml:space on svg are exempt.
                	int index = attrName.indexOf(':') + 1;
                	if (index == 0)
                		index = Attribute.validID(attrName, isXml);  // Name rules have to apply here
                	if (index != -1)
                        piece.setProblemAttribute(new ValidationProblem("The '" + attrName + "' attribute name has an invalid character at position: " + index, ValidationProblem.INVALID_ATTR_NAME), attrName);
                }

                // An attribute the element does not define is flagged and its value is not
                // checked.
                if (!attr.exists(attrName) && !attrName.startsWith(Tag.NO_NAME) && !(isXml && HTML.equals(element) && origName.equals(SCHEMA_LOCATION)))
                {
                    piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + attrName + "' attribute is not allowed here:", ValidationProblem.NO_SUCH_ATTRIBUTE, specRef, specDesc), attrName);
                    continue;
                }
                // XML - each attribute needs a value in all cases
                if (isXml)
                {
                    // In XML every attribute needs a value; on html in XHTML 1.1, Basic 1.1 or
                    // RDFa documents xmlns:xsi and version must hold fixed strings, and all other
                    // attributes go to commonAttributeChecks.
                    if (attrValue.equals(Tag.NO_VAL))
                        piece.setProblemAttribute(new ValidationProblem("The '" + attrName + "' attribute's value is missing:", ValidationProblem.MISSING_ATTR_VALUE),  attrName);
                    else if (HTML.equals(element) && (docType.indexOf(XHTML_11) != -1 ||
                            docType.indexOf(BASIC_11) != -1 ||
                            docType.indexOf(RDF) != -1))
                    {
                        if (attrName.equals(XSI))
                        {
                            if (!attrValue.equals(XMLSCHEMA))
                                piece.setProblemValue(new ValidationProblem("The '" + attrName + "' attribute does not have a valid value: " + IT_MUST_BE_XML_SCHEMA, ValidationProblem.INVALID_ATTR_VALUE), attrName);
                        }
                        else if (attrName.equals(VERSION))
                        {
                            if (docType.indexOf(XHTML_11) != -1 && !attrValue.equals(XHTML11))
                                piece.setProblemValue(new ValidationProblem("The '" + attrName + "' attribute does not have a valid value: " + IT_MUST_BE_XHTML11, ValidationProblem.INVALID_ATTR_VALUE), attrName);
                            else if (docType.indexOf(BASIC_11) != -1 && !attrValue.equals(XHTML_BASIC11))
                                piece.setProblemValue(new ValidationProblem("The '" + attrName + "' attribute does not have a valid value: " + IT_MUST_BE_BASIC11, ValidationProblem.INVALID_ATTR_VALUE), attrName);
                            // The RDFa test runs after the 1.1 and Basic tests, not in place of
                            // them.
                            if (docType.indexOf(RDF) != -1)
                            {
                                if (!attrValue.equals(RDFA1) && !attrValue.equals(RDFA11))
                                    piece.setProblemValue(new ValidationProblem("The '" + attrName + "' attribute does not have a valid value: " + IT_MUST_BE_RDFA, ValidationProblem.INVALID_ATTR_VALUE), attrName);
                            }
                        } else commonAttributeChecks(attrName, attrValue, element, piece, pieces, attr, context);
                    } else commonAttributeChecks(attrName, attrValue, element, piece, pieces, attr, context);
                } // XML

                else  // SGML
                {
                	// In HTML a value on a boolean attribute before HTML5 gets an XML_ATTRIBUTE
                	// warning and skips the common checks; any other value goes through them.
                	if (!attrValue.equals(Tag.NO_VAL))
                    {
                        if (attr.isBoolean(attrName) && !isHtml5)
                            piece.setProblemValue(new ValidationProblem("The '" + attrName + "' attribute has a boolean value, and this may be ignored or cause errors in older browsers/robots:", ValidationProblem.XML_ATTRIBUTE), attrName);
                        else
                            commonAttributeChecks(attrName, attrValue, element, piece, pieces, attr, context);
                    } else // No value was given
                    {
                        // A valueless attribute is accepted when boolean, data or embed, border in
                        // an HTML 4.0 doctype, or allowed empty in HTML5; otherwise its value is
                        // reported invalid.
                        if (!(   attr.isBoolean(attrName) ||
                        		attr.isEmbedOrDataAttribute(attrName) ||
                                (BORDER.equals(attrName) && docType.indexOf(HTML_40) != -1) ||
                                (isHtml5 && attr.allowsEmpty(attrName))
                                ))
                        {
                            piece.setProblemValue(new ValidationProblem("The '" + attrName + "' attribute does not have a valid value: ", ValidationProblem.INVALID_ATTR_VALUE), attrName);
                        }
                    }
                } // SGML
            }

            // Missing attributes
            Iterator<String> iter = attr.getRequiredIterator();
            // Required attributes are matched by lookup name.
            while (iter.hasNext())
            {
                String attrName = iter.next();
                if (!attributes.containsKey(attrName))
                	piece.setProblem(ValidationProblem.getProblemWithLink("The '" + attrName + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
            }
            // An HTML5 input without type is checked against the text list, so a checked attribute
            // on it is flagged.
            if (isHtml5 && INPUT.equals(element) && !attributes.containsKey(TYPE))
            {
            	checkInputTypes(TEXT, attributes, piece, specRef, specDesc);
            }
        }
        // These two checks run whether or not the tag had attributes.
        if (isXml && HTML.equals(element) && !piece.hasAttribute(XMLNS))
            piece.setProblem(ValidationProblem.getProblemWithLink("The '" + XMLNS + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));

        if (isXml && !piece.isValuesInQuotes())
            piece.setProblem(ValidationProblem.MISSING_QUOTES);

    } // checkAttributes

    /**
     * Do all of the common checks on the attributes
     * @param attrName    the name of the attribute
     * @param attrValue   its value
     * @param element     the element name
     * @param piece       the tag
     * @param pieces        all tags and textBlocks
     * @param attr        the list of attributes
     */
    private void commonAttributeChecks(String attrName, String attrValue, String element, Piece piece, List<Piece>pieces, Attribute attr, String context)
    {
    	String specRef = getSpecRef(element);
        String specDesc = getSpecDesc(element);

    	// The value is trimmed before any check, so " 10 " is checked as "10".
    	attrValue = attrValue.trim();
        // checkValue returns null for an acceptable value or the reason text; the checks below run
        // only for acceptable values, and only the first matching branch runs for each attribute.
        String resultVal = attr.checkValue(attrName, attrValue, isXml, isHtml5, encoder, context);
        if (resultVal != null)
            piece.setProblemValue(new ValidationProblem("The '" + attrName + "' attribute does not have a valid value: " + resultVal, ValidationProblem.INVALID_ATTR_VALUE), attrName);
        else if (CONTENT.equals(attrName))
        {
            // A content attribute on a content-type meta is checked as a media type and for its
            // charset.
            String httpEquiv = piece.getAttrVal(HTTP_EQUIV);
            if (httpEquiv != null && CONTENT_TYPE.equalsIgnoreCase(httpEquiv))
                checkContentType(piece, attrValue, false);
        }
        else if (ID.equals(attrName))
            checkIdAndName(attrValue, piece, element);
        else if (XML_LANG.equals(attrName))
        {
            String lang = piece.getAttrVal(LANG);
            if (lang != null)
            {
                // lang and xml:lang must agree ignoring case, so "en" and "EN" pass; xml:lang
                // without lang is flagged only in HTML5 documents that are not XML.
                if (!lang.equalsIgnoreCase(attrValue))
                    piece.setProblemValue(ValidationProblem.DIFFERENT_LANGS, XML_LANG);
            }
            else
            {
                if (isHtml5 && !isXml)
                    piece.setProblemValue(ValidationProblem.MISSING_LANG, XML_LANG);
            }
        }
        else if (intrinsicEvents.contains(attrName))
        {
            // Before HTML5 an event attribute needs a default scripting language from a header or
            // an earlier content-script-type meta.
            if (!reader.isScriptLanguageHeader() && !scriptMetaTag && !isHtml5)
                piece.setProblemAttribute(ValidationProblem.DEFAULT_SCRIPTING_LANGUAGE, attrName);
        }
        else if (STYLE.equals(attrName))
        {
            if (!reader.isStyleLanguageHeader() && !styleMetaTag && !isHtml5)
                piece.setProblemAttribute(ValidationProblem.DEFAULT_STYLE_LANGUAGE, attrName);
        }
        else if (FOR.equals(attrName) && OUTPUT.equals(element))
        {
            // output for holds a space-separated id list, and each token is resolved separately,
            // as for headers below.
            StringTokenizer st = new StringTokenizer(attrValue);
            while (st.hasMoreTokens())
            {
                ValidationTools.findMatchingItem(st.nextToken(), piece, FOR, element, ids, ValidationProblem.NO_MATCHING_ID);
            }
        }
        else if (REFID.equals(attrName) && ITEMREF.equals(element))
            ValidationTools.findMatchingItem(attrValue, piece, REFID, element, ids, ValidationProblem.NO_MATCHING_REFID);
        else if (LIST.equals(attrName) && INPUT.equals(element))
            ValidationTools.findMatchingItem(attrValue, piece, LIST, element, ids, ValidationProblem.NO_MATCHING_DATALIST);
        else if (USEMAP.equals(attrName) && (docType.indexOf(XHTML_11) != -1 || docType.indexOf(RDF) != -1))
        {
        	// This id-based usemap lookup applies to XHTML 1.1 and RDFa doctypes; otherwise, in
        	// HTML5, a later branch strips a leading "#" and searches names, skipping a value of
        	// just "#".
        	ValidationTools.findMatchingItem(attrValue, piece, USEMAP, element, ids, ValidationProblem.NO_MATCHING_MAP);
        }
        else if (CONTEXTMENU.equals(attrName))
        {
            ValidationTools.findMatchingItem(attrValue, piece, CONTEXTMENU, element, ids, ValidationProblem.NO_MATCHING_MENU);
        }
        else if (MENU.equals(attrName))
        {
            ValidationTools.findMatchingItem(attrValue, piece, MENU, element, ids, ValidationProblem.NO_MATCHING_MENU2);
        }
        else if (HEADERS.equals(attrName))
        {
            StringTokenizer st = new StringTokenizer(attrValue);
            while (st.hasMoreTokens())
            {
                ValidationTools.findMatchingItem(st.nextToken(), piece, HEADERS, element, ids, ValidationProblem.NO_MATCHING_CELL);
            }
        }
        else if (FORM.equals(attrName))
        {
            // HTML5 resolves form by id, older doctypes by name.
            if (isHtml5)
                ValidationTools.findMatchingItem(attrValue, piece, FORM, element, ids, ValidationProblem.NO_MATCHING_FORM);
            else
                ValidationTools.findMatchingItem(attrValue, piece, FORM, element, names, ValidationProblem.NO_MATCHING_FORM);
        }
        else if (ROLE.equals(attrName))
        {
            // ARIA
            AriaValidation.validateRoles(attrValue, element, piece, pieces);
        }
        else if (attrName.startsWith(ARIA))
        {
            // ARIA
            AriaValidation.validateAriaAttr(attrName, attrValue, element, piece, ids, pieces);
        }
        else if (isHtml5)
        {
            // The remaining HTML5 checks cover obsolete attributes and ones that depend on others;
            // for example target, download, rel, rev, type, hreflang or referrerpolicy on an a
            // without href, and the area set plus alt without href, are not allowed.
            Map<String, RealAttribute> attrs = piece.getAttributes();
            if (BORDER.equals(attrName) && IMG.equals(element))
                piece.setProblemAttribute(ValidationProblem.IMG_BORDER, BORDER);
            else if (LONGDESC.equals(attrName) && IMG.equals(element))
                piece.setProblemAttribute(new ValidationProblem("This attribute is obsolete: " + LONGDESC, ValidationProblem.OBSOLETE_ATTR), LONGDESC);
            else if ("generator-unable-to-provide-required-alt".equals(attrName) && IMG.equals(element) && attrs.containsKey(ALT))
                piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + attrName + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), attrName);
            else if (NAME.equals(attrName) && A.equals(element))
                piece.setProblemAttribute(ValidationProblem.A_NAME, NAME);
            // These attributes need an href on an 'a' element
            else if ((TARGET.equals(attrName) || DOWNLOAD.equals(attrName) || REL.equals(attrName) || REV.equals(attrName) || TYPE.equals(attrName) || HREFLANG.equals(attrName) || REFERRERPOLICY.equals(attrName)) && A.equals(element) && !attrs.containsKey(HREF))
                piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + attrName + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), attrName);
            // These attributes need an href on an 'area' element
            else if ((TARGET.equals(attrName) || DOWNLOAD.equals(attrName) || REL.equals(attrName) || HREFLANG.equals(attrName) || TYPE.equals(attrName) || REFERRERPOLICY.equals(attrName) || ALT.equals(attrName)) && AREA.equals(element) && !attrs.containsKey(HREF))
                piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + attrName + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), attrName);
            else if (SUMMARY.equals(attrName) && TABLE.equals(element))
                piece.setProblemAttribute(ValidationProblem.TABLE_SUMMARY, SUMMARY);
            else if (BORDER.equals(attrName) && TABLE.equals(element))
                piece.setProblemAttribute(new ValidationProblem("This attribute is obsolete: " + BORDER, ValidationProblem.OBSOLETE_ATTR), BORDER);

            else if (LANGUAGE.equals(attrName) && SCRIPT.equals(element))
            {
                // In HTML5 language on script is always flagged, and a type other than exactly
                // "text/javascript" is flagged with it.
                piece.setProblemAttribute(ValidationProblem.SCRIPT_LANGUAGE, LANGUAGE);
                if (attrs.containsKey(TYPE))
                {
                    String type = piece.getAttrVal(TYPE);
                    if (type == null || !TEXT_JAVASCRIPT.equals(type))
                        piece.setProblemAttribute(ValidationProblem.SCRIPT_TYPE, TYPE);
                }
            }
            else if (CHARSET.equals(attrName) && SCRIPT.equals(element))
                piece.setProblemAttribute(new ValidationProblem("This attribute is obsolete: " + CHARSET, ValidationProblem.OBSOLETE_ATTR), CHARSET);

            else if (TYPE.equals(attrName) && STYLE.equals(element))
                piece.setProblemAttribute(new ValidationProblem("This attribute is obsolete: " + TYPE, ValidationProblem.OBSOLETE_ATTR), TYPE);

            else if (TYPE.equals(attrName) && AREA.equals(element))
                piece.setProblemAttribute(new ValidationProblem("This attribute is obsolete: " + TYPE, ValidationProblem.OBSOLETE_ATTR), TYPE);
            else if (USEMAP.equals(attrName) && attrValue.length() > 1 && attrValue.charAt(0) == '#')
                ValidationTools.findMatchingItem(attrValue.substring(1), piece, USEMAP, element, names, ValidationProblem.NO_MATCHING_MAP);
            // Microdata
            else if (ITEMTYPE.equals(attrName) && !attrs.containsKey(ITEMSCOPE))
            	piece.setProblem(ValidationProblem.getProblemWithLink("The '" + ITEMSCOPE + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));

            else if (TYPE.equals(attrName))
            {
                if (A.equals(element) && !attrs.containsKey(HREF))
                    piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + TYPE + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), TYPE);
                else if (MENUITEM.equals(element))
                {
                    // On menuitem, radiogroup needs type radio, and checked needs radio or
                    // checkbox.
                    if (!RADIO.equals(attrValue) && attrs.containsKey(RADIOGROUP))
                    	piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + RADIOGROUP + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), RADIOGROUP);
                    if (!RADIO.equals(attrValue) && !CHECKBOX.equals(attrValue) && attrs.containsKey(CHECKED))
                    	piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + CHECKED + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), CHECKED);
                }
                else if (BUTTON.equals(element))
                {
                    // On button, reset and button types may not carry form-submission overrides,
                    // and type menu needs a menu attribute.
                    if (RESET.equals(attrValue) || BUTTON.equals(attrValue))
                    {
                        for (String formAttr: FORM_ATTRS)
                        {
                            if (attrs.containsKey(formAttr))
                                piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + formAttr + "' attribute is not allowed in this context:", ValidationProblem.ATTRIBUTE_NOT_ALLOWED, specRef, specDesc), formAttr);
                        }
                    }
                    else if (MENU.equals(attrValue))
                    {
                        if (!attrs.containsKey(MENU))
                            piece.setProblem(ValidationProblem.getProblemWithLink("The '" + MENU + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
                    }
                }

                else if (INPUT.equals(element))
                {
                	// The type value is looked up exactly in INPUT_TYPES, then the value, alt,
                	// button value and capture rules follow.
                	checkInputTypes(attrValue, attrs, piece, specRef, specDesc);
                    // HTML5 VALUE ATTRIBUTE
                    if (attrs.containsKey(VALUE))
                    {
                        // A hidden input named _charset_ may not set value; url inputs need an
                        // absolute URL value and number inputs a float.
                        if (HIDDEN.equals(attrValue) && attrs.containsKey(NAME) && CHARSET_MIDDLE.equals(piece.getAttrVal(NAME)))
                        	piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + VALUE + "' attribute is not allowed for this input '" + TYPE + "':", ValidationProblem.SIBLING_NOT_ALLOWED, specRef, specDesc), VALUE);
                        else if (URL.equals(attrValue))
                        {
                            resultVal = Attribute.validAbsUrl(piece.getAttrVal(VALUE), encoder);
                            if (resultVal != null)
                            	piece.setProblemValue(new ValidationProblem("The '" + VALUE + "' attribute does not have a valid value: " + resultVal, ValidationProblem.INVALID_ATTR_VALUE), VALUE);
                        }
                        else if (NUMBER.equals(attrValue))
                        {
                            resultVal = Attribute.validFloat(piece.getAttrVal(VALUE));
                            if (resultVal != null)
                            	piece.setProblemValue(new ValidationProblem("The '" + VALUE + "' attribute does not have a valid value: " + resultVal, ValidationProblem.INVALID_ATTR_VALUE), VALUE);
                        }
                    }

                    // HTML5 ALT ATTRIBUTE
                    if (IMAGE.equals(attrValue))
                    {
                        // An image input needs alt, and an alt of only whitespace is flagged as
                        // empty.
                        if (!attrs.containsKey(ALT))
                        {
                        	piece.setProblem(ValidationProblem.getProblemWithLink("The '" + ALT + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
                        }
                        else if (piece.getAttrVal(ALT).trim().length() == 0)
                            piece.setProblemAttribute(ValidationProblem.EMPTY_ALT, ALT);
                    }

                    // HTML5 BUTTON REQUIRES VALUE ATTRIBUTE
                    if (BUTTON.equals(attrValue))
                    {
                        // A button input must have value.
                        if (!attrs.containsKey(VALUE))
                        {
                        	piece.setProblem(ValidationProblem.getProblemWithLink("The '" + VALUE + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
                        }
                    }
                    
                    if (FILE.equals(attrValue) && attrs.containsKey(CAPTURE))
                    {
                    	// capture on a file input requires accept.
                    	if (!attrs.containsKey(ACCEPT))
                    	{
                        	piece.setProblem(ValidationProblem.getProblemWithLink("The '" + ACCEPT + "' attribute for this tag is missing:", ValidationProblem.MISSING_ATTRIBUTE, specRef, specDesc));
                    	}
                    		
                    }
                }

            }


        }
    }

    /**
     * Flags each present attribute that INPUT_TYPES forbids for the given type; a type absent from
     * the map flags nothing.
     */
    private void checkInputTypes(String attrValue, Map<String, RealAttribute> attrs, Piece piece, String specRef, String specDesc) {
        if (INPUT_TYPES.containsKey(attrValue))
        {
            String[] notAllowed = INPUT_TYPES.get(attrValue);
            for(String sibling: notAllowed)
                if (attrs.containsKey(sibling))
                    piece.setProblemAttribute(ValidationProblem.getProblemWithLink("The '" + sibling + "' attribute is not allowed for this input '" + TYPE + "':", ValidationProblem.SIBLING_NOT_ALLOWED, specRef, specDesc), sibling);
        }
	}

	/*
     * Check that the id and name attributes match on elements that can have both
     */
    private void checkIdAndName(String idValue, Piece piece, String element)
    {
        // Only nameTags elements are checked, and the comparison is exact, so id="Top" with
        // name="top" flags both attributes.
        if (nameTags.contains(element))
        {
            String name = piece.getAttrVal(NAME);
            if (name != null && !name.equals(idValue))
            {
            	piece.setProblemValue(ValidationProblem.DIFFERENT_ID_AND_NAME, ID);
            	piece.setProblemValue(ValidationProblem.DIFFERENT_ID_AND_NAME, NAME);
            }
        }
    }

    /**
     * Check the content attribute of a meta http-equiv
     * @param piece       the meta element
     * @param type        the attribute value
     * @param httpHeader  <code>true</code> if it is from the http header, not an attribute
     */
    private void checkContentType(Piece piece, String type, boolean httpHeader)
    {
        // A null value is ignored; the rest is trimmed and lower-cased, so "Text/HTML;
        // charset=UTF-8" is tested as "text/html; charset=utf-8".
        if (type == null)
            return;
        type = type.trim().toLowerCase(Locale.ENGLISH);
        if (isXml)
        {
        	// XHTML accepts the XHTML, HTML and XML media types from FileUtils, and text/html is
        	// flagged as poor for XHTML 1.1, Basic 1.1 or RDFa; header problems go on the tag,
        	// attribute problems on content.
        	if (!(type.startsWith(FileUtils.XML_XHTML) || type.startsWith(FileUtils.TEXT_HTML) ||
                    type.startsWith(FileUtils.TEXT_XML) || type.startsWith(FileUtils.APP_XML)))
        	{
        		if (httpHeader)
        			piece.setProblem(ValidationProblem.BAD_XML_CONTENT_TYPE_HEADER);
        		else
        			piece.setProblemValue(ValidationProblem.BAD_XML_CONTENT_TYPE, CONTENT);
        	}
            else if (type.startsWith(FileUtils.TEXT_HTML) &&
                    (docType.indexOf(XHTML_11) != -1 || docType.indexOf(BASIC_11) != -1 || docType.indexOf(RDF) != -1))
            {
        		if (httpHeader)
        			piece.setProblem(ValidationProblem.POOR_XML_CONTENT_TYPE_HEADER);
        		else
        			piece.setProblemValue(ValidationProblem.POOR_XML_CONTENT_TYPE, CONTENT);
            }
        }
        else if (!type.startsWith(FileUtils.TEXT_HTML))
    	{
    		// Every other document needs text/html.
    		if (httpHeader)
    			piece.setProblem(ValidationProblem.BAD_HTML_CONTENT_TYPE_HEADER);
    		else
    			piece.setProblemValue(ValidationProblem.BAD_HTML_CONTENT_TYPE, CONTENT);
    	}
        // Only a meta's content value is searched for a charset; one found sets charsetFound and
        // is validated, while an HTML5 content value without one is flagged.
        if (!httpHeader)
        {
            String typeCharset = FileUtils.getCharset(type, CAP_CHARSET);
            if (typeCharset != null)
            {
                charsetFound = true;
                validateEncoding(typeCharset, piece, CONTENT);
            }
            else if (isHtml5)
                piece.setProblemValue(ValidationProblem.MISSING_META_CHARSET, CONTENT);
        }

    }

    private void validateEncoding(String charset, Piece piece, String attrName)
    {
        Charset cs = null;
        try
        {
        	cs = Charset.forName(charset);
        }
        catch (IllegalArgumentException e)
        {
        	// An illegal, unsupported or missing name is reported and cs stays null, so no mismatch check follows.
        	piece.setProblemValue(ValidationProblem.BAD_CHARSET, attrName);        	
        }
        if (cs != null)
        {
        	// Charset.equals compares canonical names, so "utf8" and "UTF-8" agree; an HTTP
        	// mismatch is reported in preference to a BOM mismatch, so at most one is recorded.
        	if (httpCharset != null && !httpCharset.equals(cs))
        		piece.setProblemValue(new ValidationProblem("The '" + CONTENT_TYPE + "' HTTP header specifies a character set of " + httpCharset.name() + ", which is different to the value given here:", ValidationProblem.CHARSET_MISMATCH), attrName);
        	else if (bomCharset != null && !bomCharset.equals(cs))
        		piece.setProblemValue(new ValidationProblem("The BOM specifies character set of " + bomCharset.name() + ", which is different to the value given here:", ValidationProblem.CHARSET_MISMATCH_BOM), attrName);
        }
    }


	/**
     * Read the meta names file into a list
     * @return  a reference to a <code>List</code> containing the valid meta names
     * @param getDefault     to get the default file
     * @param toLower        set to all lower case
     */
	public static List<String> readMetaNames(boolean getDefault, boolean toLower)
	{
		// Replace the user's copy if the installed version of this file is newer
		Path original = FileUtils.getInstallationFolder().resolve(HelpPages.HELP).resolve(META_NAMES_FILE);
		// The data-folder copy is replaced only when it exists and is older than the installed
		// file; a missing copy is not created here.
		Path current = FileUtils.getDataFolder().resolve(META_NAMES_FILE);
		try {
			if (Files.exists(current) && Files.getLastModifiedTime(current).toMillis() < Files.getLastModifiedTime(original).toMillis())
				Files.copy(original, current, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// Copy failures are logged and reading goes on with whichever file is present.
			GeneralUtils.LOGGER.log(Level.SEVERE, "Copy metanames failed", e);
		}
		List<String> metaNames = new ArrayList<>();
        BufferedReader br = null;
        try
        {
            // getDefault reads the installed file; otherwise the data-folder copy is read, falling
            // back to the installed file when it cannot be opened.
            br = FileUtils.getUTF8Reader((getDefault) ? original : current);
        }
        catch (Exception e1)
        {
           if (!getDefault)
           {
        	   try
	            {
	                br = FileUtils.getUTF8Reader(original);
	            }
	            catch (Exception e3)
	            {
	            	// If both fail, br stays null and the built-in list is used.
	            	GeneralUtils.LOGGER.log(Level.FINE, "Failed to read original Meta Names file", e3);
	            }
            }
        }

        if (br != null)
        {
            try
            {
                String name = null;
                // Lines are trimmed, blank lines skipped and names lower-cased when toLower is
                // set; a read error keeps the names read so far.
                while ((name = br.readLine()) != null)
                {
                	name = name.trim();
                	if (name.length() > 0) // Ignore blank lines
                    	metaNames.add((toLower) ? name.toLowerCase(Locale.ENGLISH) : name);
                }
            }
            catch (IOException e) {
            	// do nothing
			}
            finally
            {
                // The reader is closed even after a read error.
                try
                {
                    br.close();
                }
                catch (IOException e) {
                	// do nothing
    			}
            }
        }

        // Fall back to a built-in list of meta names
        if (metaNames.size() == 0)
        {
        	// Used only when no names were read, including from a file of blank lines.
        	metaNames.add("application-name");
        	metaNames.add("author");
        	metaNames.add("description");
        	metaNames.add("generator");
        	metaNames.add("keywords");
        	metaNames.add("referrer");
        }

        // A new mutable list is built on each call.
        return metaNames;
    }
}
