/*
 * Checks the ARIA roles and aria-* attributes on parsed SGML/HTML pieces against lookup tables
 * that the static initializer fills once. Nothing in this class modifies the tables afterwards.
 * getEffectiveElement first refines a plain tag name into a table key based on attributes and
 * ancestors, such as "img with blank alt" or "input with type=search but no list". validateRoles
 * and validateAriaAttr look that key up in the role, default-role, containment and attribute
 * tables and record any problems on the Piece itself. The public helpers read the first role,
 * aria-hidden, heading level and label or description text from a piece for the rest of the
 * validator.
 */
package com.evrirex.validations;

import com.evrirex.sgml.Attribute;
import com.evrirex.sgml.Piece;
import com.evrirex.sgml.RealAttribute;
import com.evrirex.sgml.Tag;
import com.evrirex.validations.problem.ValidationProblem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Utility methods for validation of ARIA roles and attributes.
 */
public class AriaValidation {
    /**
     * Graphics role names used as keys in ROLES and ALLOWED_ATTRIBUTES. They reuse the element
     * lists and attribute lists of the document and img roles instead of having their own.
     */
    private static final String GRAPHICS_DOCUMENT = "graphics-document";                                            
    private static final String GRAPHICS_OBJECT = "graphics-object";
    private static final String GRAPHICS_SYMBOL = "graphics-symbol";
    /**
     * Prefix that getAriaPseudoElement puts before a role to form a pseudo-element name such as
     * "aria_button". The ARIA_* role constants below and NO_INTERACTIVE are spelled in this same
     * form.
     */
    public static final String ARIA_PREFIX = "aria_";
    /**
     * Pseudo-element names of interactive roles, in the "aria_" + role form produced by
     * getAriaPseudoElement. They are matched by noInteractive through NO_INTERACTIVE.
     */
    private static final String ARIA_BUTTON = "aria_button";
    private static final String ARIA_CHECKBOX = "aria_checkbox";
    private static final String ARIA_LINK = "aria_link";
    private static final String ARIA_MENUITEM = "aria_menuitem";
    private static final String ARIA_MENUITEMCHECKBOX = "aria_menuitemcheckbox";
    private static final String ARIA_MENUITEMRADIO = "aria_menuitemradio";
    private static final String ARIA_OPTION = "aria_option";
    private static final String ARIA_RADIO = "aria_radio";
    private static final String ARIA_SEARCHBOX = "aria_searchbox";
    private static final String ARIA_SWITCH = "aria_switch";
    private static final String ARIA_TEXTBOX = "aria_textbox";
    /**
     * Built from the prefix, so it equals what getAriaPseudoElement returns for a visible piece
     * whose first role is main, provided Attribute.ROLES contains main.
     */
    public static final String ARIA_MAIN = ARIA_PREFIX + "main";
    
    /**
     * aria-* attribute names as they appear on the tag. They serve as entries of the attribute
     * tables and as names compared against attrName in validateAriaAttr.
     */
    private static final String ARIA_CHECKED = "aria-checked";
    private static final String ARIA_EXPANDED = "aria-expanded";
    private static final String ARIA_VALUEMAX = "aria-valuemax";
    private static final String ARIA_VALUEMIN = "aria-valuemin";
    private static final String ARIA_VALUENOW = "aria-valuenow";
    private static final String ARIA_ORIENTATION = "aria-orientation";
    private static final String ARIA_PRESSED = "aria-pressed";
    private static final String ARIA_READONLY = "aria-readonly";
    private static final String ARIA_REQUIRED = "aria-required";
    private static final String ARIA_SELECTED = "aria-selected";
    private static final String ARIA_SORT = "aria-sort";
    private static final String ARIA_AUTOCOMPLETE = "aria-autocomplete";
    private static final String ARIA_DESCENDANT = "aria-activedescendant";
    private static final String ARIA_LEVEL = "aria-level";
    private static final String ARIA_MULTI = "aria-multiselectable";
    private static final String ARIA_POSINSET = "aria-posinset";
    private static final String ARIA_SETSIZE = "aria-setsize";
    private static final String ARIA_VALUETEXT = "aria-valuetext";
    private static final String ARIA_MULTILINE = "aria-multiline";
    private static final String ARIA_CONTROLS = "aria-controls";
    private static final String ARIA_FLOWTO = "aria-flowto";
    private static final String ARIA_OWNS = "aria-owns";
    private static final String ARIA_DISABLED = "aria-disabled";
    private static final String ARIA_HIDDEN = "aria-hidden";
    private static final String ARIA_MODAL = "aria-modal";
    private static final String ARIA_COLINDEX = "aria-colindex";
    private static final String ARIA_COLSPAN = "aria-colspan";
    private static final String ARIA_ROWINDEX = "aria-rowindex";
    private static final String ARIA_ROWSPAN = "aria-rowspan";
    private static final String ARIA_COLCOUNT = "aria-colcount";
    private static final String ARIA_ROWCOUNT = "aria-rowcount";
    private static final String ARIA_PLACEHOLDER = "aria-placeholder";
    private static final String ARIA_ROLEDESCRIPTION = "aria-roledescription";
    private static final String ARIA_ERRORMESSAGE = "aria-errormessage";
    private static final String ARIA_DESCRIBEDBY = "aria-describedby";
    private static final String ARIA_DETAILS = "aria-details";
    /**
     * Package-visible rather than private, so other validation classes in this package can refer
     * to the label attribute names directly.
     */
    final static String ARIA_LABEL = "aria-label";
    final static String ARIA_LABELLEDBY = "aria-labelledby";
    /**
     * Effective-element keys on which neither a role nor any aria-* attribute may appear. Both
     * validateRoles and validateAriaAttr report INVALID_ARIA for them.
     */
    private static List<String> NO_ROLE_OR_ARIA = new ArrayList<String>();
    /**
     * Effective-element keys that may carry aria-* attributes but no role attribute. validateRoles
     * reports INVALID_ROLE for them before looking at any role token.
     */
    private static List<String> NO_ROLE = new ArrayList<String>();                                                           
    /**
     * Effective-element keys on which only aria-hidden is accepted. Every other aria-* attribute
     * on them is reported as INVALID_ARIA.
     */
    private static List<String> NO_ARIA = new ArrayList<String>();
    /**
     * Effective-element keys on which a presentation or none role token is rejected at once in
     * validateRole, before the ROLES lookup runs.
     */
    private static List<String> NO_PRESENTATION = new ArrayList<String>(); 
    /**
     * aria-* attributes accepted under every role. validateAriaAttribute skips the per-role lookup
     * for them.
     */
    private static List<String> GLOBAL_ARIA = new ArrayList<String>();
    /**
     * Maps a role name to the effective-element keys that may carry it. The extra ANY_ROLE key
     * lists the elements that accept every role. Several roles share one list object, so adding a
     * key to a shared list changes all of those roles.
     */
    private static Map<String, List<String>> ROLES = new HashMap<String, List<String>>();
    /**
     * Implicit role of an effective-element key. It serves three purposes: flagging a role that
     * only repeats the default, inferring an ancestor's role when it has no role attribute, and
     * choosing the role for the attribute check when the piece has none.
     */
    private static Map<String, String> DEFAULT_ROLES = new HashMap<String, String>();
    /**
     * Role name to the aria-* attributes that checkForRequiredAttrs expects on any piece declaring
     * that role.
     */
    private static Map<String, List<String>> REQUIRED_ATTRS = new HashMap<String, List<String>>();
    /**
     * Role name to the non-global aria-* attributes it permits. A role with no entry, including
     * the presentation fallback, permits only the attributes listed in GLOBAL_ARIA.
     */
    private static Map<String, List<String>> ALLOWED_ATTRIBUTES = new HashMap<String, List<String>>();
    /**
     * Role name to the roles that must appear on some ancestor, or on a piece that names it in
     * aria-owns, before validateRole accepts that role.
     */
    private static Map<String, List<String>> CONTAINED_BY_ROLES = new HashMap<String, List<String>>();
    /**
     * Pseudo-element names of interactive roles, looked up by noInteractive. Plain tag names never
     * match here, because every entry carries the "aria_" prefix.
     */
    private static List<String> NO_INTERACTIVE = new ArrayList<String>();
    private static final String ROLE = "role";
    /**
     * Sentinel key in ROLES for elements that accept any role. It is chosen so that it cannot
     * collide with a real role token taken from markup.
     */
    private static final String ANY_ROLE = "anyRole";
    private static final String HREF = "href";
    private static final String TYPE = "type";
    private static final String ALT = "alt";
    private static final String CHECKBOX = "checkbox";
    private static final String ID = "id";
    private static final String MULTIPLE = "multiple";
    private static final String SIZE = "size";
    private static final String CHECKED = "checked";
    private static final String DISABLED = "disabled";
    private static final String PLACEHOLDER = "placeholder";
    private static final String REQUIRED = "required";
    private static final String READONLY = "readonly";
    private static final String CONTENTEDITABLE = "contenteditable";
    private static final String LIST = "list";
    private static final String RADIO = "radio";
    private static final String SEARCH = "search";
    private static final String TABINDEX = "tabindex";
    private static final String CONTROLS = "controls";
    private static final String USEMAP = "usemap";
    private static final String TITLE = "title";
    /**
     * Key that getEffectiveElement assigns to li outside ol or ul, link without href, and menuitem
     * without a recognised type. Among the tables, it appears only in the presentation/none role
     * list.
     */
    private static final String DEFAULT_ELEMENT = "defaultElement";
    private static final String A = "a";
    /**
     * Descriptive keys like this one are never tag names. They exist only as outputs of
     * getEffectiveElement and as entries in the tables, so their text is compared but never
     * parsed.
     */
    private static final String A_WITHOUT_HREF = "a without href";
    private static final String ABBR = "abbr";
    private static final String AREA = "area";
    private static final String AREA_WITHOUT_HREF = "area without href";
    private static final String ARTICLE = "article";
    private static final String BR = "br";
    private static final String AUDIO = "audio";
    private static final String ASIDE = "aside";
    private static final String BODY = "body";
    private static final String BUTTON = "button";
    private static final String BUTTON_MENU = "button with type=menu";
    private static final String DATALIST = "datalist";
    private static final String DETAILS = "details";
    private static final String DIALOG = "dialog";
    private static final String DD = "dd";
    private static final String DL = "dl";
    private static final String DT = "dt";
    private static final String EMBED = "embed";
    private static final String FIELDSET = "fieldset";
    private static final String FIGCAPTION = "figcaption";
    private static final String FORM = "form";
    private static final String FORM_WITHOUT_NAME = "form without name";
    private static final String IFRAME = "iframe";
    private static final String IMG = "img";
    private static final String IMG_WITH_BLANK_ALT = "img with blank alt";
    private static final String IMG_WITH_NO_ALT = "img with no alt";
    private static final String INPUT = "input";
    private static final String INPUT_BUTTON = "input with type=button";
    private static final String INPUT_CHECKBOX = "input with type=checkbox";
    /**
     * Key for an input whose type matches none of the branches in getEffectiveElement. It is
     * listed in NO_ROLE, so any role on such an input is reported.
     */
    private static final String INPUT_WITH_OTHER_TYPE = "input with other type";
    private static final String INPUT_TEXTBOX = "input with type=email,tel,url with no list";
    private static final String INPUT_HIDDEN = "input with type=hidden";
    private static final String INPUT_IMG = "input with type=image";
    private static final String INPUT_NUMBER = "input with type=number";
    private static final String INPUT_PASSWORD = "input with type=password";
    private static final String INPUT_RADIO = "input with type=radio";
    private static final String INPUT_RANGE = "input with type=range";
    private static final String INPUT_SUBMIT = "input with type=reset or type=submit";
    private static final String INPUT_SEARCH = "input with type=search but no list";
    private static final String INPUT_TRUE_TEXTBOX = "input with type=text with no list";
    private static final String INPUT_COMBOBOX = "input with type=text,search,tel,url,email + list";
    private static final String LI = "li";
    private static final String MENU_CONTEXT = "menu with type=context";
    private static final String MENUITEM_COMMAND = "menuitem with type=command";
    private static final String MENUITEM_CHECKBOX = "menuitem with type=checkbox";
    private static final String MENUITEM_RADIO = "menuitem with type=radio";
    private static final String METER = "meter";
    private static final String NAV = "nav";
    private static final String OPTION = "option";
    private static final String OL = "ol";
    private static final String OPTGROUP = "optgroup";
    private static final String PROGRESS = "progress";
    private static final String SECTION = "section";
    private static final String SECTION_WITHOUT_NAME = "section without name";
    private static final String SELECT = "select";
    private static final String SELECT_MULTIPLE = "select with multiple or size > 1";
    private static final String SVG = "svg";
    private static final String TEXTAREA = "textarea";
    private static final String UL = "ul";
    private static final String MAIN = "main"; 
    private static final String HR = "hr";
    /**
     * Single key for all six heading tags. getEffectiveElement collapses h1 through h6 into it, so
     * each table needs only one entry for headings.
     */
    private static final String H1_6 = "h1 to h6";
    private static final String COMMAND = "command";
    private static final String RESET = "reset";
    private static final String SUBMIT = "submit";
    private static final String RANGE = "range";
    private static final String NUMBER = "number";
    private static final String HIDDEN = "hidden";
    private static final String PASSWORD = "password";
    private static final String EMAIL = "email";
    private static final String TEL = "tel";
    private static final String TEXT = "text";
    private static final String URL = "url";
    private static final String IMAGE = "image";
    private static final String H1 = "h1";
    private static final String H2 = "h2";
    private static final String H3 = "h3";
    private static final String H4 = "h4";
    private static final String H5 = "h5";
    private static final String H6 = "h6";
    private static final String OUTPUT = "output";
    private static final String SUMMARY = "summary";
    private static final String TABLE = "table";
    private static final String TBODY = "tbody";
    private static final String THEAD = "thead";
    private static final String TFOOT = "tfoot";
    private static final String TD = "td";
    private static final String FOOTER = "footer";
    private static final String FOOTER_CONTENTINFO = "footer with default contentinfo role";
    private static final String HEADER = "header";
    private static final String HEADER_BANNER = "header with default banner role";
    private static final String OBJECT = "object";
    private static final String TH = "th";
    private static final String TR = "tr";
    private static final String DFN = "dfn";
    private static final String MENU = "menu";
    private static final String FIGURE = "figure";
    private static final String FIGURE_NO_CAPTION = "figure with no caption";
    private static final String MENUITEM = "menuitem";
    private static final String LINK = "link";
    private static final String MATH = "math";
    private static final String LABEL = "label";
    private static final String VIDEO = "video";
    
    static {
        // Elements listed here pass the role membership test in validateRole for any role token,
        // even one that has no ROLES entry of its own.
        List<String> anyRoles = new ArrayList<String>();
        anyRoles.add(A_WITHOUT_HREF);
        anyRoles.add(ABBR);
        anyRoles.add("address");
        anyRoles.add("b");
        anyRoles.add("bdi");
        anyRoles.add("bdo");
        anyRoles.add("blockquote");
        anyRoles.add("canvas");
        anyRoles.add("cite");
        anyRoles.add("code");
        anyRoles.add("data");
        anyRoles.add("del");
        anyRoles.add(DFN);
        anyRoles.add("div");
        anyRoles.add("em");
        anyRoles.add(FIGURE_NO_CAPTION);
        anyRoles.add("hgroup");
        anyRoles.add("i");
        anyRoles.add("ins");
        anyRoles.add("kbd");
        anyRoles.add("mark");
        anyRoles.add(OUTPUT);
        anyRoles.add("p");
        anyRoles.add("pre");
        anyRoles.add("q");
        anyRoles.add("rp");
        anyRoles.add("rt");
        anyRoles.add("ruby");
        anyRoles.add("s");
        anyRoles.add("samp");
        anyRoles.add("small");
        anyRoles.add("span");
        anyRoles.add("strong");
        anyRoles.add("sub");
        anyRoles.add("sup");
        anyRoles.add(TABLE);
        anyRoles.add(TBODY);
        anyRoles.add(THEAD);
        anyRoles.add(TFOOT);
        anyRoles.add("time");
        anyRoles.add(TD);
        anyRoles.add(TH);
        anyRoles.add(TR);
        anyRoles.add("u");
        anyRoles.add("var");
        anyRoles.add("wbr");
        ROLES.put(ANY_ROLE, anyRoles);
        // alert
        List<String> alerts = new ArrayList<String>();
        // Many role lists name both the section key and the section-without-name key.
        // getEffectiveElement renames a section that has no aria-labelledby, aria-label or title,
        // so both keys must be listed for the role to stay allowed either way.
        alerts.add(SECTION);
        alerts.add(SECTION_WITHOUT_NAME);
        ROLES.put("alert", alerts);
        // alertdialog
        List<String> alertdialogs = new ArrayList<String>();
        alertdialogs.add(DIALOG);
        alertdialogs.add(SECTION);
        alertdialogs.add(SECTION_WITHOUT_NAME);
        ROLES.put("alertdialog", alertdialogs);
        // application
        List<String> applications = new ArrayList<String>();
        applications.add(ARTICLE);
        applications.add(AUDIO);
        applications.add(EMBED);
        applications.add(IFRAME);
        applications.add(OBJECT);
        applications.add(SECTION);
        applications.add(SECTION_WITHOUT_NAME);
        applications.add(SVG);
        applications.add(VIDEO);
        ROLES.put("application", applications);
        // article
        List<String> articles = new ArrayList<String>();
        articles.add(ARTICLE);
        ROLES.put("article", articles);
        // banner
        List<String> banners = new ArrayList<String>();
        // Only the header key that getEffectiveElement gives when no article, aside, main, nav or
        // section ancestor was found. A header inside such an ancestor keeps the plain key, which
        // is not in this list.
        banners.add(HEADER_BANNER);
        banners.add(SECTION);
        banners.add(SECTION_WITHOUT_NAME);
        ROLES.put("banner", banners);
        // button
        List<String> buttons = new ArrayList<String>();
        // Button role is allowed on these keys. A plain "a" key here means an anchor with href,
        // because an anchor without href becomes the any-role key.
        buttons.add(A);
        buttons.add(BUTTON);
        buttons.add(BUTTON_MENU);
        buttons.add(IMG);
        buttons.add(INPUT_BUTTON);
        buttons.add(INPUT_CHECKBOX);
        buttons.add(INPUT_IMG);
        buttons.add(INPUT_SUBMIT);
        buttons.add(SUMMARY);
        ROLES.put("button", buttons);
        // cell
        List<String> cells = new ArrayList<String>();
        cells.add(TD);
        ROLES.put("cell", cells);
        // checkbox
        List<String> checkboxes = new ArrayList<String>();
        checkboxes.add(A);
        checkboxes.add(BUTTON);
        checkboxes.add(IMG);
        checkboxes.add(INPUT_CHECKBOX);
        ROLES.put("checkbox", checkboxes);
        // columnheader
        List<String> columnheaders = new ArrayList<String>();
        columnheaders.add(TH);
        ROLES.put("columnheader", columnheaders);
        // combobox
        List<String> comboboxs = new ArrayList<String>();
        // A text input without a list attribute may take the combobox role. An input already
        // turned into a combobox by its list attribute is in NO_ROLE, so it is stopped in
        // validateRoles before this list is read.
        comboboxs.add(INPUT_COMBOBOX);
        comboboxs.add(INPUT_TRUE_TEXTBOX);
        comboboxs.add(SELECT);
        ROLES.put("combobox", comboboxs);
        // complementary
        List<String> complementarys = new ArrayList<String>();
        complementarys.add(ASIDE);
        complementarys.add(SECTION);
        complementarys.add(SECTION_WITHOUT_NAME);
        ROLES.put("complementary", complementarys);
        // contentinfo
        List<String> contentinfos = new ArrayList<String>();
        contentinfos.add(FOOTER_CONTENTINFO);
        contentinfos.add(SECTION);
        contentinfos.add(SECTION_WITHOUT_NAME);
        ROLES.put("contentinfo", contentinfos);
        // definition
        List<String> definitions = new ArrayList<String>();
        definitions.add(DD);
        ROLES.put("definition", definitions);
        // dialog
        List<String> dialogs = new ArrayList<String>();
        dialogs.add(DIALOG);
        dialogs.add(SECTION);
        dialogs.add(SECTION_WITHOUT_NAME);
        ROLES.put("dialog", dialogs);
        // directory
        List<String> directorys = new ArrayList<String>();
        directorys.add(MENU);
        directorys.add(OL);
        directorys.add(UL);
        ROLES.put("directory", directorys);
        // document
        List<String> documents = new ArrayList<String>();
        documents.add(ARTICLE);
        documents.add(BODY);
        documents.add(EMBED);
        documents.add(IFRAME);
        documents.add(OBJECT);
        documents.add(SECTION);
        documents.add(SECTION_WITHOUT_NAME);
        documents.add(SVG);
        ROLES.put("document", documents);
        // graphics-document gets the very same list object as document, not a copy, so an edit to
        // one list applies to both roles.
        ROLES.put(GRAPHICS_DOCUMENT, documents);
        // feed
        List<String> feeds = new ArrayList<String>();
        feeds.add(ARTICLE);
        feeds.add(ASIDE);
        feeds.add(SECTION);
        feeds.add(SECTION_WITHOUT_NAME);
        ROLES.put("feed", feeds);
        // figure
        List<String> figures = new ArrayList<String>();
        figures.add(FIGURE);
        ROLES.put("figure", figures);
        // form
        List<String> forms = new ArrayList<String>();
        forms.add(FORM);
        forms.add(FORM_WITHOUT_NAME);
        ROLES.put("form", forms);
        // group
        List<String> groups = new ArrayList<String>();
        groups.add(DETAILS);
        groups.add(DL);
        groups.add(FIGCAPTION);
        groups.add(FIELDSET);
        groups.add(FOOTER);
        groups.add(FOOTER_CONTENTINFO);
        groups.add(HEADER);
        groups.add(HEADER_BANNER);
        groups.add(MENU);
        groups.add(OL);
        groups.add(OPTGROUP);
        groups.add(UL);
        ROLES.put("group", groups);
        // heading
        List<String> headings = new ArrayList<String>();
        headings.add(H1_6);
        ROLES.put("heading", headings);
        // img
        List<String> imgs = new ArrayList<String>();
        imgs.add(EMBED);
        imgs.add(IFRAME);
        imgs.add(IMG);
        // The img-with-no-alt key is listed here, but the blank-alt key is not. An img with alt=""
        // may therefore take presentation or none, but not img.
        imgs.add(IMG_WITH_NO_ALT);
        imgs.add(OBJECT);
        imgs.add(SVG);
        ROLES.put("img", imgs);
        // Both graphics-object and graphics-symbol share the img list instance, so they accept
        // exactly the elements listed for img.
        ROLES.put(GRAPHICS_OBJECT, imgs);
        ROLES.put(GRAPHICS_SYMBOL, imgs);
        // link
        List<String> links = new ArrayList<String>();
        links.add(A);
        links.add(AREA);
        links.add(BUTTON);
        links.add(IMG);
        links.add(INPUT_BUTTON);
        links.add(INPUT_IMG);
        links.add(LINK);
        ROLES.put("link", links);
        // list
        List<String> lists = new ArrayList<String>();
        lists.add(DL);
        lists.add(MENU);
        lists.add(OL);
        lists.add(UL);
        ROLES.put("list", lists);
        // listbox
        List<String> listboxs = new ArrayList<String>();
        listboxs.add(DATALIST);
        listboxs.add(MENU);
        listboxs.add(OL);
        listboxs.add(SELECT_MULTIPLE);
        listboxs.add(UL);
        ROLES.put("listbox", listboxs);
        // listitem
        List<String> listitems = new ArrayList<String>();
        listitems.add(DT);
        listitems.add(LI);
        ROLES.put("listitem", listitems);
        // log
        List<String> logs = new ArrayList<String>();
        logs.add(SECTION);
        logs.add(SECTION_WITHOUT_NAME);
        ROLES.put("log", logs);
        // main
        List<String> mains = new ArrayList<String>();
        mains.add(ARTICLE);
        mains.add(MAIN);
        mains.add(SECTION);
        mains.add(SECTION_WITHOUT_NAME);
        ROLES.put("main", mains);
        // marquee
        List<String> marquees = new ArrayList<String>();
        marquees.add(SECTION);
        marquees.add(SECTION_WITHOUT_NAME);
        ROLES.put("marquee", marquees);
        // math
        List<String> maths = new ArrayList<String>();
        maths.add(MATH);
        ROLES.put("math", maths);
        // menu
        List<String> menus = new ArrayList<String>();
        menus.add(MENU_CONTEXT);
        menus.add(MENU);
        menus.add(OL);
        menus.add(SELECT);
        menus.add(UL);
        ROLES.put("menu", menus);
        // menubar
        List<String> menubars = new ArrayList<String>();
        menubars.add(MENU);
        menubars.add(OL);
        menubars.add(UL);
        ROLES.put("menubar", menubars);
        // menuitem
        List<String> menuitems = new ArrayList<String>();
        menuitems.add(A);
        menuitems.add(BUTTON);
        menuitems.add(BUTTON_MENU);
        menuitems.add(IMG);
        menuitems.add(INPUT_BUTTON);
        menuitems.add(INPUT_IMG);
        menuitems.add(LI);
        menuitems.add(MENUITEM_COMMAND);
        ROLES.put("menuitem", menuitems);
        // menuitemcheckbox
        List<String> menuitemcheckboxes = new ArrayList<String>();
        menuitemcheckboxes.add(A);
        menuitemcheckboxes.add(BUTTON);
        menuitemcheckboxes.add(IMG);
        menuitemcheckboxes.add(INPUT_BUTTON);
        menuitemcheckboxes.add(INPUT_CHECKBOX);
        menuitemcheckboxes.add(INPUT_IMG);
        menuitemcheckboxes.add(LI);
        menuitemcheckboxes.add(MENUITEM_CHECKBOX);
        ROLES.put("menuitemcheckbox", menuitemcheckboxes);
        // menuitemradio
        List<String> menuitemradios = new ArrayList<String>();
        menuitemradios.add(A);
        menuitemradios.add(BUTTON);
        menuitemradios.add(IMG);
        menuitemradios.add(INPUT_BUTTON);
        menuitemradios.add(INPUT_IMG);
        menuitemradios.add(INPUT_RADIO);
        menuitemradios.add(LI);
        menuitemradios.add(MENUITEM_RADIO);
        ROLES.put("menuitemradio", menuitemradios);
        // navigation
        List<String> navigations = new ArrayList<String>();
        navigations.add(NAV);
        navigations.add(SECTION);
        navigations.add(SECTION_WITHOUT_NAME);
        ROLES.put("navigation", navigations);
        // note
        List<String> notes = new ArrayList<String>();
        notes.add(ASIDE);
        notes.add(SECTION);
        notes.add(SECTION_WITHOUT_NAME);
        ROLES.put("note", notes);
        // option
        List<String> options = new ArrayList<String>();
        options.add(A);
        options.add(BUTTON);
        options.add(IMG);
        options.add(INPUT_BUTTON);
        options.add(INPUT_CHECKBOX);
        options.add(LI);
        options.add(OPTION);
        ROLES.put("option", options);
        // presentation
        List<String> presentations = new ArrayList<String>();
        // The catch-all key from getEffectiveElement, such as an li outside a list, is allowed
        // only presentation or none, through this shared list.
        presentations.add(DEFAULT_ELEMENT);
        presentations.add(ARTICLE);
        presentations.add(ASIDE);
        presentations.add(BR);
        presentations.add(DL);
        presentations.add(EMBED);
        presentations.add(FIGCAPTION);
        presentations.add(FIELDSET);
        presentations.add(FOOTER_CONTENTINFO);
        presentations.add(FOOTER);
        presentations.add(FORM);
        presentations.add(FORM_WITHOUT_NAME);
        presentations.add(H1_6);
        presentations.add(HEADER);
        presentations.add(HEADER_BANNER);
        presentations.add(HR);
        presentations.add(IFRAME);
        presentations.add(IMG_WITH_BLANK_ALT);
        presentations.add(LI);
        presentations.add(MENU);
        presentations.add(OL);
        presentations.add(SECTION);
        presentations.add(SECTION_WITHOUT_NAME);
        presentations.add(UL);
        ROLES.put("presentation", presentations);
        // none is stored with the same list instance as presentation, so the two roles always
        // accept the same elements.
        ROLES.put("none", presentations);
        // progressbar
        List<String> progressbars = new ArrayList<String>();
        progressbars.add(IMG);
        progressbars.add(PROGRESS);
        ROLES.put("progressbar", progressbars);
        // radio
        List<String> radios = new ArrayList<String>();
        radios.add(A);
        radios.add(BUTTON);
        radios.add(INPUT_BUTTON);
        radios.add(INPUT_IMG);
        radios.add(INPUT_RADIO);
        radios.add(LI);
        ROLES.put("radio", radios);
        // radiogroup
        List<String> radiogroups = new ArrayList<String>();
        radiogroups.add(FIELDSET);
        radiogroups.add(MENU);
        radiogroups.add(OL);
        radiogroups.add(UL);
        ROLES.put("radiogroup", radiogroups);
        // region
        List<String> regions = new ArrayList<String>();
        regions.add(ARTICLE);
        regions.add(ASIDE);
        regions.add(SECTION);
        regions.add(SECTION_WITHOUT_NAME);
        ROLES.put("region", regions);
        // row
        List<String> rows = new ArrayList<String>();
        rows.add(TR);
        ROLES.put("row", rows);
        // rowgroup
        List<String> rowgroups = new ArrayList<String>();
        rowgroups.add(TBODY);
        rowgroups.add(TFOOT);
        rowgroups.add(THEAD);
        ROLES.put("rowgroup", rowgroups);
        // rowheader
        List<String> rowheaders = new ArrayList<String>();
        rowheaders.add(TH);
        ROLES.put("rowheader", rowheaders);
        // search
        List<String> searchs = new ArrayList<String>();
        searchs.add(ASIDE);
        searchs.add(FORM);
        searchs.add(FORM_WITHOUT_NAME);
        searchs.add(SECTION);
        searchs.add(SECTION_WITHOUT_NAME);
        ROLES.put("search", searchs);
        // searchbox
        List<String> searchboxes = new ArrayList<String>();
        searchboxes.add(INPUT_SEARCH);
        searchboxes.add(INPUT_TRUE_TEXTBOX);
        ROLES.put("searchbox", searchboxes);
        // separator
        List<String> separators = new ArrayList<String>();
        separators.add(HR);
        separators.add(IMG);
        separators.add(LI);
        ROLES.put("separator", separators);
        // scrollbar
        List<String> scrollbars = new ArrayList<String>();
        scrollbars.add(IMG);
        ROLES.put("scrollbar", scrollbars);
        // slider
        List<String> sliders = new ArrayList<String>();
        sliders.add(IMG);
        sliders.add(INPUT_RANGE);
        ROLES.put("slider", sliders);
        // spinbutton
        List<String> spinbuttons = new ArrayList<String>();
        spinbuttons.add(INPUT_NUMBER);
        spinbuttons.add(INPUT_TRUE_TEXTBOX);
        ROLES.put("spinbutton", spinbuttons);
        // status
        List<String> statuss = new ArrayList<String>();
        statuss.add(SECTION);
        statuss.add(SECTION_WITHOUT_NAME);
        statuss.add(OUTPUT);
        ROLES.put("status", statuss);
        // switch
        List<String> switchs = new ArrayList<String>();
        switchs.add(A);
        switchs.add(BUTTON);
        switchs.add(IMG);
        switchs.add(INPUT_BUTTON);
        switchs.add(INPUT_CHECKBOX);
        switchs.add(INPUT_IMG);
        ROLES.put("switch", switchs);
        // table
        List<String> tables = new ArrayList<String>();
        tables.add(TABLE);
        ROLES.put("table", tables);
        // tab
        List<String> tabs = new ArrayList<String>();
        tabs.add(A);
        tabs.add(BUTTON);
        tabs.add(H1_6);
        tabs.add(IMG);
        tabs.add(INPUT_BUTTON);
        tabs.add(LI);
        ROLES.put("tab", tabs);
        // tablist
        List<String> tablists = new ArrayList<String>();
        tablists.add(MENU);
        tablists.add(OL);
        tablists.add(UL);
        ROLES.put("tablist", tablists);
        // tabpanel
        List<String> tabpanels = new ArrayList<String>();
        tabpanels.add(SECTION);
        tabpanels.add(SECTION_WITHOUT_NAME);
        ROLES.put("tabpanel", tabpanels);
        // term
        List<String> terms = new ArrayList<String>();
        terms.add(DFN);
        terms.add(DT);
        ROLES.put("term", terms);
        // textbox
        List<String> textboxs = new ArrayList<String>();
        textboxs.add(INPUT_TRUE_TEXTBOX);
        textboxs.add(INPUT_TEXTBOX);
        textboxs.add(TEXTAREA);
        ROLES.put("textbox", textboxs);
        // toolbar
        List<String> toolbars = new ArrayList<String>();
        toolbars.add(MENU);
        toolbars.add(OL);
        toolbars.add(UL);
        ROLES.put("toolbar", toolbars);
        // tree
        List<String> trees = new ArrayList<String>();
        trees.add(MENU);
        trees.add(OL);
        trees.add(UL);
        ROLES.put("tree", trees);
        // treeitem
        List<String> treeitems = new ArrayList<String>();
        treeitems.add(A);
        treeitems.add(IMG);
        treeitems.add(LI);
        ROLES.put("treeitem", treeitems);
        // elements where neither role nor ARIA attributes are allowed
        NO_ROLE_OR_ARIA.add("base");
        NO_ROLE_OR_ARIA.add("col");
        NO_ROLE_OR_ARIA.add("colgroup");
        NO_ROLE_OR_ARIA.add("head");
        NO_ROLE_OR_ARIA.add("html");
        NO_ROLE_OR_ARIA.add(INPUT_HIDDEN);
        NO_ROLE_OR_ARIA.add(LINK);
        NO_ROLE_OR_ARIA.add("map");
        NO_ROLE_OR_ARIA.add("meta");
        NO_ROLE_OR_ARIA.add("noscript");
        NO_ROLE_OR_ARIA.add("param");
        NO_ROLE_OR_ARIA.add("picture");
        NO_ROLE_OR_ARIA.add("script");
        NO_ROLE_OR_ARIA.add("slot");
        NO_ROLE_OR_ARIA.add("source");
        NO_ROLE_OR_ARIA.add("style");
        NO_ROLE_OR_ARIA.add("template");
        NO_ROLE_OR_ARIA.add(TITLE);
        NO_ROLE_OR_ARIA.add("track");
        // elements where role is not allowed
        NO_ROLE.add(AREA);
        NO_ROLE.add(AREA_WITHOUT_HREF);
        NO_ROLE.add(BODY);
        NO_ROLE.add("caption");
        NO_ROLE.add(DATALIST);
        NO_ROLE.add(DD);
        NO_ROLE.add(DETAILS);
        NO_ROLE.add(FIGURE);
        NO_ROLE.add(INPUT_WITH_OTHER_TYPE);
        NO_ROLE.add(INPUT_NUMBER);
        NO_ROLE.add(INPUT_PASSWORD);
        NO_ROLE.add(INPUT_RANGE);
        NO_ROLE.add(INPUT_SEARCH);
        NO_ROLE.add(INPUT_SUBMIT);
        NO_ROLE.add(INPUT_TEXTBOX);
        NO_ROLE.add(INPUT_COMBOBOX);
        NO_ROLE.add("keygen");
        NO_ROLE.add(LABEL);
        NO_ROLE.add("legend");
        NO_ROLE.add(MAIN);
        NO_ROLE.add(MATH);
        NO_ROLE.add(METER);
        NO_ROLE.add(OPTGROUP);
        NO_ROLE.add(OPTION);
        NO_ROLE.add(PROGRESS);
        NO_ROLE.add(SELECT_MULTIPLE);
        NO_ROLE.add(TEXTAREA);
        // elements where only aria-hidden is allowed
        NO_ARIA.add(IMG_WITH_BLANK_ALT);
        NO_ARIA.add(IMG_WITH_NO_ALT);
        // default roles
        DEFAULT_ROLES.put(A, "link");
        DEFAULT_ROLES.put(AREA, "link");
        DEFAULT_ROLES.put(ARTICLE, "article");
        DEFAULT_ROLES.put(ASIDE, "complementary");
        DEFAULT_ROLES.put(BODY, "document");
        DEFAULT_ROLES.put(BUTTON, "button");
        DEFAULT_ROLES.put(BUTTON_MENU, "button");
        DEFAULT_ROLES.put(DATALIST, "listbox");
        DEFAULT_ROLES.put(DD, "definition");
        DEFAULT_ROLES.put(DFN, "term");
        DEFAULT_ROLES.put(DETAILS, "group");
        DEFAULT_ROLES.put(DIALOG, "dialog");
        DEFAULT_ROLES.put(DT, "term");
        DEFAULT_ROLES.put(FIELDSET, "group");
        DEFAULT_ROLES.put(FIGURE, "figure");
        DEFAULT_ROLES.put(FOOTER_CONTENTINFO, "contentinfo");
        DEFAULT_ROLES.put(FORM, "form");
        DEFAULT_ROLES.put(H1_6, "heading");
        DEFAULT_ROLES.put(HEADER_BANNER, "banner");
        DEFAULT_ROLES.put(HR, "separator");
        DEFAULT_ROLES.put(IMG, "img");
        DEFAULT_ROLES.put(IMG_WITH_NO_ALT, "img");
        DEFAULT_ROLES.put(INPUT_BUTTON, "button");
        DEFAULT_ROLES.put(INPUT_CHECKBOX, "checkbox");
        DEFAULT_ROLES.put(INPUT_TEXTBOX, "textbox");
        DEFAULT_ROLES.put(INPUT_IMG, "button");
        DEFAULT_ROLES.put(INPUT_NUMBER, "spinbutton");
        DEFAULT_ROLES.put(INPUT_RADIO, "radio");
        DEFAULT_ROLES.put(INPUT_RANGE, "slider");
        DEFAULT_ROLES.put(INPUT_SUBMIT, "button");
        DEFAULT_ROLES.put(INPUT_SEARCH, "searchbox");
        DEFAULT_ROLES.put(INPUT_TRUE_TEXTBOX, "textbox");
        DEFAULT_ROLES.put(INPUT_COMBOBOX, "combobox");
        DEFAULT_ROLES.put(LI, "listitem");
        DEFAULT_ROLES.put(LINK, "link");
        DEFAULT_ROLES.put(MAIN, "main");
        DEFAULT_ROLES.put(MATH, "math");
        // menu maps to list, so in the containment walk a plain menu ancestor satisfies listitem,
        // whose owner list contains list. It does not satisfy menuitem, which needs menu, menubar
        // or group.
        DEFAULT_ROLES.put(MENU, "list");
        DEFAULT_ROLES.put(MENU_CONTEXT, "menu");
        DEFAULT_ROLES.put(MENUITEM_COMMAND, "menuitem");
        DEFAULT_ROLES.put(MENUITEM_CHECKBOX, "menuitemcheckbox");
        DEFAULT_ROLES.put(MENUITEM_RADIO, "menuitemradio");
        DEFAULT_ROLES.put(NAV, "navigation");
        DEFAULT_ROLES.put(OL, "list");
        DEFAULT_ROLES.put(OPTGROUP, "group");
        DEFAULT_ROLES.put(OPTION, "option");
        DEFAULT_ROLES.put(OUTPUT, "status");
        DEFAULT_ROLES.put(PROGRESS, "progressbar");
        // Only a named section defaults to region. The section-without-name key has no default, so
        // an unnamed section without a role attribute is checked as presentation in
        // validateAriaAttr.
        DEFAULT_ROLES.put(SECTION, "region");
        DEFAULT_ROLES.put(SELECT, "combobox");
        DEFAULT_ROLES.put(SELECT_MULTIPLE, "listbox");
        DEFAULT_ROLES.put(SUMMARY, "button");
        DEFAULT_ROLES.put(TABLE, "table");
        DEFAULT_ROLES.put(TBODY, "rowgroup");
        DEFAULT_ROLES.put(TEXTAREA, "textbox");
        DEFAULT_ROLES.put(TFOOT, "rowgroup");
        DEFAULT_ROLES.put(THEAD, "rowgroup");
        DEFAULT_ROLES.put(TD, "cell");
        // th defaults to columnheader. validateRole separately treats role="rowheader" on th as a
        // redundant default as well.
        DEFAULT_ROLES.put(TH, "columnheader");
        DEFAULT_ROLES.put(TR, "row"); 
        DEFAULT_ROLES.put(UL, "list");
        // roles contained by other roles
        List<String> rowRole = new ArrayList<String>();
        rowRole.add("row");
        CONTAINED_BY_ROLES.put("cell", rowRole);
        CONTAINED_BY_ROLES.put("columnheader", rowRole);
        CONTAINED_BY_ROLES.put("gridcell", rowRole);
        List<String> listRole = new ArrayList<String>();
        listRole.add("group");
        listRole.add("list");
        CONTAINED_BY_ROLES.put("listitem", listRole);
        List<String> menuRoles = new ArrayList<String>();
        menuRoles.add("menu");
        menuRoles.add("menubar");
        // Built as a copy of menuRoles plus group. menuitem and menuitemradio accept a group
        // owner, while menuitemcheckbox uses the narrower menu/menubar list.
        List<String> groupMenuRoles = new ArrayList<String>();
        groupMenuRoles.addAll(menuRoles);
        groupMenuRoles.add("group");
        CONTAINED_BY_ROLES.put("menuitem", groupMenuRoles);
        CONTAINED_BY_ROLES.put("menuitemcheckbox", menuRoles);
        CONTAINED_BY_ROLES.put("menuitemradio", groupMenuRoles);
        List<String> listboxRoles = new ArrayList<String>();
        listboxRoles.add("listbox");
        CONTAINED_BY_ROLES.put("option", listboxRoles);
        List<String> gridRole = new ArrayList<String>();
        gridRole.add("grid");
        gridRole.add("table");
        gridRole.add("treegrid");
        // row may sit directly in grid, table or treegrid, or inside rowgroup. rowgroup itself
        // uses the list without rowgroup.
        List<String> gridRoles = new ArrayList<String>();
        gridRoles.addAll(gridRole);
        gridRoles.add("rowgroup");
        CONTAINED_BY_ROLES.put("row", gridRoles);
        CONTAINED_BY_ROLES.put("rowgroup", gridRole);
        CONTAINED_BY_ROLES.put("rowheader", rowRole);
        List<String> tabListRole = new ArrayList<String>();
        tabListRole.add("tablist");
        CONTAINED_BY_ROLES.put("tab", tabListRole);
        List<String> treeRoles = new ArrayList<String>();
        treeRoles.add("group");
        treeRoles.add("tree");
        CONTAINED_BY_ROLES.put("treeitem", treeRoles);
        // global aria-* attributes
        GLOBAL_ARIA.add("aria-atomic");
        GLOBAL_ARIA.add("aria-busy");
        GLOBAL_ARIA.add(ARIA_CONTROLS);
        GLOBAL_ARIA.add("aria-current");
        GLOBAL_ARIA.add(ARIA_DESCRIBEDBY);
        GLOBAL_ARIA.add(ARIA_DETAILS);
        GLOBAL_ARIA.add(ARIA_DISABLED);
        GLOBAL_ARIA.add("aria-dropeffect");
        GLOBAL_ARIA.add(ARIA_ERRORMESSAGE);
        GLOBAL_ARIA.add(ARIA_FLOWTO);
        GLOBAL_ARIA.add("aria-grabbed");
        GLOBAL_ARIA.add("aria-haspopup");
        GLOBAL_ARIA.add(ARIA_HIDDEN);
        GLOBAL_ARIA.add("aria-invalid");
        GLOBAL_ARIA.add("aria-keyshortcuts");
        GLOBAL_ARIA.add(ARIA_LABEL);
        GLOBAL_ARIA.add(ARIA_LABELLEDBY);
        GLOBAL_ARIA.add("aria-live");
        GLOBAL_ARIA.add(ARIA_OWNS);
        GLOBAL_ARIA.add("aria-relevant");
        GLOBAL_ARIA.add(ARIA_ROLEDESCRIPTION);
        // required aria-* attributes
        List<String> checked = new ArrayList<String>();
        checked.add(ARIA_CHECKED);
        REQUIRED_ATTRS.put("checkbox", checked);
        List<String> controls = new ArrayList<String>();
        controls.add(ARIA_CONTROLS);
        controls.add(ARIA_EXPANDED);
        ALLOWED_ATTRIBUTES.put("combobox", controls);
        List<String> level = new ArrayList<String>();
        level.add(ARIA_LEVEL);
        REQUIRED_ATTRS.put("menuitemcheckbox", checked);
        REQUIRED_ATTRS.put("menuitemradio", checked);
        List<String> selected = new ArrayList<String>();
        selected.add(ARIA_SELECTED);
        REQUIRED_ATTRS.put("radio", checked);
        // Value-range attributes reused through addAll by several allowed lists: scrollbar,
        // slider, spinbutton, progressbar and separator.
        List<String> minMax = new ArrayList<String>();
        minMax.add(ARIA_VALUEMAX);
        minMax.add(ARIA_VALUEMIN);
        minMax.add(ARIA_VALUENOW);
        List<String> scrollbar = new ArrayList<String>();
        scrollbar.addAll(minMax);
        scrollbar.add(ARIA_CONTROLS);
        ALLOWED_ATTRIBUTES.put("scrollbar", scrollbar);
        ALLOWED_ATTRIBUTES.put("slider", minMax);
        ALLOWED_ATTRIBUTES.put("spinbutton", minMax);
        REQUIRED_ATTRS.put("switch", checked);
        List<String> expanded = new ArrayList<String>();
        expanded.add(ARIA_EXPANDED);
        ALLOWED_ATTRIBUTES.put("alert", expanded);
        List<String> alertdialog = new ArrayList<String>();
        alertdialog.add(ARIA_EXPANDED);
        alertdialog.add(ARIA_MODAL);
        ALLOWED_ATTRIBUTES.put("alertdialog", alertdialog);
        List<String> application = new ArrayList<String>();
        application.add(ARIA_DESCENDANT);
        ALLOWED_ATTRIBUTES.put("application", application);
        List<String> article = new ArrayList<String>();
        article.add(ARIA_EXPANDED);
        article.add(ARIA_POSINSET);
        article.add(ARIA_SETSIZE);
        ALLOWED_ATTRIBUTES.put("article", article);
        ALLOWED_ATTRIBUTES.put("banner", expanded);
        // button may also carry aria-expanded and aria-pressed, beyond the global attributes.
        List<String> button = new ArrayList<String>();
        button.add(ARIA_EXPANDED);
        button.add(ARIA_PRESSED);
        ALLOWED_ATTRIBUTES.put("button", button);
        List<String> cell = new ArrayList<String>();
        cell.add(ARIA_COLINDEX);
        cell.add(ARIA_COLSPAN);
        cell.add(ARIA_ROWINDEX);
        cell.add(ARIA_ROWSPAN);
        ALLOWED_ATTRIBUTES.put("cell", cell);
        // The checked entries are copied with addAll, so adding aria-readonly here does not alter
        // the shared required list used for REQUIRED_ATTRS.
        List<String> checkbox = new ArrayList<String>();
        checkbox.addAll(checked);
        checkbox.add(ARIA_READONLY);
        ALLOWED_ATTRIBUTES.put("checkbox", checkbox);
        // gridcell builds on the four cell position attributes. header then adds aria-sort on top
        // of that copy and is used by both columnheader and rowheader.
        List<String> gridcell = new ArrayList<String>();
        gridcell.addAll(cell);
        gridcell.add(ARIA_READONLY);
        gridcell.add(ARIA_REQUIRED);
        gridcell.add(ARIA_SELECTED);
        List<String> header = new ArrayList<String>();
        header.addAll(gridcell);
        header.add(ARIA_SORT);
        ALLOWED_ATTRIBUTES.put("columnheader", header);
        // Base list for composite widgets. It is stored as is for menu, menubar and toolbar and
        // copied into combo, listbox and radiogroup.
        List<String> select = new ArrayList<String>();
        select.add(ARIA_DESCENDANT);
        select.add(ARIA_EXPANDED);
        select.add(ARIA_ORIENTATION);
        List<String> combo = new ArrayList<String>();
        combo.addAll(select);
        combo.add(ARIA_AUTOCOMPLETE);
        combo.add(ARIA_CONTROLS);
        combo.add(ARIA_READONLY);
        combo.add(ARIA_REQUIRED);
        ALLOWED_ATTRIBUTES.put("combobox", combo);
        ALLOWED_ATTRIBUTES.put("complementary", expanded);
        ALLOWED_ATTRIBUTES.put("contentinfo", expanded);
        ALLOWED_ATTRIBUTES.put("definition", expanded);
        ALLOWED_ATTRIBUTES.put("dialog", alertdialog);
        ALLOWED_ATTRIBUTES.put("directory", expanded);
        ALLOWED_ATTRIBUTES.put("document", expanded);
        ALLOWED_ATTRIBUTES.put(GRAPHICS_DOCUMENT, expanded);
        ALLOWED_ATTRIBUTES.put("feed", expanded);
        ALLOWED_ATTRIBUTES.put("figure", expanded);
        ALLOWED_ATTRIBUTES.put("form", expanded);
        // grid permits row and column counts, selection-related attributes and aria-expanded.
        // treegrid copies this list and adds orientation and required.
        List<String> grid = new ArrayList<String>();
        grid.add(ARIA_COLCOUNT);
        grid.add(ARIA_LEVEL);
        grid.add(ARIA_MULTI);
        grid.add(ARIA_READONLY);
        grid.add(ARIA_DESCENDANT);
        grid.add(ARIA_EXPANDED);
        grid.add(ARIA_ROWCOUNT);
        ALLOWED_ATTRIBUTES.put("grid", grid);
        ALLOWED_ATTRIBUTES.put("gridcell", gridcell);
        List<String> group = new ArrayList<String>();
        group.add(ARIA_DESCENDANT);
        group.add(ARIA_EXPANDED);
        ALLOWED_ATTRIBUTES.put("group", group);
        List<String> heading = new ArrayList<String>();
        heading.add(ARIA_EXPANDED);
        heading.add(ARIA_LEVEL);
        ALLOWED_ATTRIBUTES.put("heading", heading);
        ALLOWED_ATTRIBUTES.put("img", expanded);
        ALLOWED_ATTRIBUTES.put("link", expanded);
        ALLOWED_ATTRIBUTES.put("list", expanded);
        // listbox is select plus multiselectable and required. The same instance is stored for
        // tree as well.
        List<String> listbox = new ArrayList<String>();
        listbox.addAll(select);
        listbox.add(ARIA_MULTI);
        listbox.add(ARIA_REQUIRED);
        ALLOWED_ATTRIBUTES.put("listbox", listbox);
        List<String> listitem = new ArrayList<String>();
        listitem.add(ARIA_LEVEL);
        listitem.add(ARIA_POSINSET);
        listitem.add(ARIA_SETSIZE);
        listitem.add(ARIA_EXPANDED);
        ALLOWED_ATTRIBUTES.put("listitem", listitem);
        ALLOWED_ATTRIBUTES.put("log", expanded);
        ALLOWED_ATTRIBUTES.put("main", expanded);
        ALLOWED_ATTRIBUTES.put("marquee", expanded);
        ALLOWED_ATTRIBUTES.put("math", expanded);
        ALLOWED_ATTRIBUTES.put("menu", select);
        ALLOWED_ATTRIBUTES.put("menubar", select);
        List<String> menuitem = new ArrayList<String>();
        menuitem.add(ARIA_EXPANDED);
        menuitem.add(ARIA_POSINSET);
        menuitem.add(ARIA_SETSIZE);
        ALLOWED_ATTRIBUTES.put("menuitem", menuitem);
        // Combines menuitem's attributes with the checkbox list, which holds aria-checked and
        // aria-readonly. menuitemcheckbox and menuitemradio share the resulting list.
        List<String> menuitemcb = new ArrayList<String>();
        menuitemcb.addAll(menuitem);
        menuitemcb.addAll(checkbox);
        ALLOWED_ATTRIBUTES.put("menuitemcheckbox", menuitemcb);
        ALLOWED_ATTRIBUTES.put("menuitemradio", menuitemcb);
        ALLOWED_ATTRIBUTES.put("navigation", expanded);
        ALLOWED_ATTRIBUTES.put("note", expanded);
        // radio holds checked, posinset and setsize. option copies it and adds aria-selected, and
        // that option list is what both the option and radio roles are given.
        List<String> radio = new ArrayList<String>();
        radio.add(ARIA_CHECKED);
        radio.add(ARIA_POSINSET);
        radio.add(ARIA_SETSIZE);
        List<String> option = new ArrayList<String>();
        option.addAll(radio);
        option.add(ARIA_SELECTED);
        ALLOWED_ATTRIBUTES.put("option", option);
        List<String> progress = new ArrayList<String>();
        progress.addAll(minMax);
        progress.add(ARIA_VALUETEXT);
        ALLOWED_ATTRIBUTES.put("progressbar", progress);
        ALLOWED_ATTRIBUTES.put("radio", option);
        List<String> radiogroup = new ArrayList<String>();
        radiogroup.addAll(select);
        radiogroup.add(ARIA_READONLY);
        radiogroup.add(ARIA_REQUIRED);
        ALLOWED_ATTRIBUTES.put("radiogroup", radiogroup);
        ALLOWED_ATTRIBUTES.put("region", expanded);
        // row accepts position, level, selection and expansion attributes, plus
        // aria-activedescendant.
        List<String> row = new ArrayList<String>();
        row.add(ARIA_COLINDEX);
        row.add(ARIA_LEVEL);
        row.add(ARIA_ROWINDEX);
        row.add(ARIA_SELECTED);
        row.add(ARIA_DESCENDANT);
        row.add(ARIA_EXPANDED);
        row.add(ARIA_POSINSET);
        row.add(ARIA_SETSIZE);
        ALLOWED_ATTRIBUTES.put("row", row);
        ALLOWED_ATTRIBUTES.put("rowheader", header);
        // Stored under scrollbar after the shorter list above, so lookups see this set: the three
        // value attributes, aria-controls, aria-valuetext, aria-expanded and aria-orientation.
        List<String> scroll = new ArrayList<String>();
        scroll.addAll(scrollbar);
        scroll.add(ARIA_VALUETEXT);
        scroll.add(ARIA_EXPANDED);
        scroll.add(ARIA_ORIENTATION);
        ALLOWED_ATTRIBUTES.put("scrollbar", scroll);
        List<String> search = new ArrayList<String>();
        search.add(ARIA_EXPANDED);
        ALLOWED_ATTRIBUTES.put("search", search);
        // Text-entry attributes. This list instance is shared by searchbox and textbox.
        List<String> textbox = new ArrayList<String>();
        textbox.add(ARIA_DESCENDANT);
        textbox.add(ARIA_AUTOCOMPLETE);
        textbox.add(ARIA_MULTILINE);
        textbox.add(ARIA_PLACEHOLDER);
        textbox.add(ARIA_READONLY);
        textbox.add(ARIA_REQUIRED);
        ALLOWED_ATTRIBUTES.put("searchbox", textbox);
        // Stored under separator and, after the earlier minMax entry, under slider. Lookups for
        // slider therefore also accept aria-orientation and aria-valuetext.
        List<String> valuetext = new ArrayList<String>();
        valuetext.addAll(minMax);
        valuetext.add(ARIA_ORIENTATION);
        valuetext.add(ARIA_VALUETEXT);
        ALLOWED_ATTRIBUTES.put("separator", valuetext);
        ALLOWED_ATTRIBUTES.put("slider", valuetext);
        // Replaces the earlier minMax entry for spinbutton, adding activedescendant, readonly,
        // required and valuetext.
        List<String> spinbutton = new ArrayList<String>();
        spinbutton.addAll(minMax);
        spinbutton.add(ARIA_DESCENDANT);
        spinbutton.add(ARIA_READONLY);
        spinbutton.add(ARIA_REQUIRED);
        spinbutton.add(ARIA_VALUETEXT);
        ALLOWED_ATTRIBUTES.put("spinbutton", spinbutton);
        ALLOWED_ATTRIBUTES.put("status", expanded);
        ALLOWED_ATTRIBUTES.put("switch", checkbox);
        List<String> tab = new ArrayList<String>();
        tab.add(ARIA_POSINSET);
        tab.add(ARIA_SELECTED);
        tab.add(ARIA_SETSIZE);
        tab.add(ARIA_EXPANDED);
        ALLOWED_ATTRIBUTES.put("tab", tab);
        List<String> table = new ArrayList<String>();
        table.add(ARIA_COLCOUNT);
        table.add(ARIA_ROWCOUNT);
        table.add(ARIA_EXPANDED);
        ALLOWED_ATTRIBUTES.put("table", table);
        List<String> tablist = new ArrayList<String>();
        tablist.add(ARIA_LEVEL);
        tablist.add(ARIA_MULTI);
        tablist.add(ARIA_ORIENTATION);
        tablist.add(ARIA_DESCENDANT);
        ALLOWED_ATTRIBUTES.put("tablist", tablist);
        ALLOWED_ATTRIBUTES.put("tabpanel", expanded);
        ALLOWED_ATTRIBUTES.put("term", expanded);
        ALLOWED_ATTRIBUTES.put("textbox", textbox);
        ALLOWED_ATTRIBUTES.put("timer", expanded);
        ALLOWED_ATTRIBUTES.put("toolbar", select);
        ALLOWED_ATTRIBUTES.put("tooltip", expanded);
        ALLOWED_ATTRIBUTES.put("tree", listbox);
        List<String> treegrid = new ArrayList<String>();
        treegrid.addAll(grid);
        treegrid.add(ARIA_ORIENTATION);
        treegrid.add(ARIA_REQUIRED);
        ALLOWED_ATTRIBUTES.put("treegrid", treegrid);
        // treeitem copies listitem's attributes and adds aria-checked and aria-selected.
        List<String> treeitem = new ArrayList<String>();
        treeitem.addAll(listitem);
        treeitem.add(ARIA_CHECKED);
        treeitem.add(ARIA_SELECTED);
        ALLOWED_ATTRIBUTES.put("treeitem", treeitem);
        // ARIA pseudo-elements for interactive roles
        NO_INTERACTIVE.add(ARIA_BUTTON);
        NO_INTERACTIVE.add(ARIA_CHECKBOX);
        NO_INTERACTIVE.add(ARIA_LINK);
        NO_INTERACTIVE.add(ARIA_MENUITEM);
        NO_INTERACTIVE.add(ARIA_MENUITEMCHECKBOX);
        NO_INTERACTIVE.add(ARIA_MENUITEMRADIO);
        NO_INTERACTIVE.add(ARIA_OPTION);
        NO_INTERACTIVE.add(ARIA_RADIO);
        NO_INTERACTIVE.add(ARIA_SEARCHBOX);
        NO_INTERACTIVE.add(ARIA_SWITCH);
        NO_INTERACTIVE.add(ARIA_TEXTBOX);
    }

    // get the effective element, modified to reflect the ARIA use
    // (e.g. link versus <a> without href)
    private static String getEffectiveElement(String element, Piece piece, List<Piece> pieces) {
        // Each branch only renames the incoming tag name when a condition holds; tags matching no
        // branch come back unchanged. For example, <a name="x"> without href returns "a without
        // href", which is in the any-role list, while <a href="#"> keeps "a".
        if (A.equals(element)) {
            if (!piece.hasAttribute(HREF)) {
                element = A_WITHOUT_HREF;
            }
        } else if (AREA.equals(element)) {
            if (!piece.hasAttribute(HREF)) {
                element = AREA_WITHOUT_HREF;
            }
        } else if (BUTTON.equals(element)) {
            // button keeps its element name
        } else if (FIGURE.equals(element)) {
            // element may have accessibleName if contains a figcaption
            if (null == ValidationTools.findInnerTag(piece, pieces, FIGCAPTION)) {
                // A figure without a figcaption becomes the no-caption key, which accepts any
                // role. A captioned figure keeps the figure key, which is in NO_ROLE.
                element = FIGURE_NO_CAPTION;
            }
        } else if (FORM.equals(element)) {
            // Only forms lacking aria-labelledby, aria-label and title are renamed. The renamed
            // key has no default role, while the named form defaults to form.
            if (noAccessibleName(piece)) {
                element = FORM_WITHOUT_NAME;
            }
        } else if (FOOTER.equals(element)) {
             // Any ancestor at any depth counts, found either by tag name or by explicit role.
             // Such an ancestor makes the footer keep the plain FOOTER key.
             if (!(null != ValidationTools.getParentItem(piece, ARTICLE)
                 || null != ValidationTools.getParentItem(piece, ASIDE)
                 || null != ValidationTools.getParentItem(piece, MAIN)
                 || null != ValidationTools.getParentItem(piece, NAV)
                 || null != ValidationTools.getParentItem(piece, SECTION)
                 || null != ValidationTools.getParentRole(piece, "article")
                 || null != ValidationTools.getParentRole(piece, "complementary")
                 || null != ValidationTools.getParentRole(piece, "main")
                 || null != ValidationTools.getParentRole(piece, "navigation")
                 || null != ValidationTools.getParentRole(piece, "region"))) {
                // Reached only when none of the ten ancestor checks found anything. The
                // contentinfo key has default role contentinfo and is the only footer key listed
                // for the contentinfo role.
                element = FOOTER_CONTENTINFO;
            }
        } else if (HEADER.equals(element)) {
             // Same ancestor test as for footer. A header outside every listed sectioning ancestor
             // becomes the banner key with default role banner.
             if (!(null != ValidationTools.getParentItem(piece, ARTICLE)
                 || null != ValidationTools.getParentItem(piece, ASIDE)
                 || null != ValidationTools.getParentItem(piece, MAIN)
                 || null != ValidationTools.getParentItem(piece, NAV)
                 || null != ValidationTools.getParentItem(piece, SECTION)
                 || null != ValidationTools.getParentRole(piece, "article")
                 || null != ValidationTools.getParentRole(piece, "complementary")
                 || null != ValidationTools.getParentRole(piece, "main")
                 || null != ValidationTools.getParentRole(piece, "navigation")
                 || null != ValidationTools.getParentRole(piece, "region"))) {
                element = HEADER_BANNER;
            }
        } else if (H1.equals(element) || H2.equals(element) || H3.equals(element) 
            || H4.equals(element) || H5.equals(element) || H6.equals(element)) {
            // Any heading level maps to the one shared key, so h3 and h6 are checked by identical
            // rules.
            element = H1_6;
        } else if (IMG.equals(element)) {
            // There are three outcomes. alt="" gives the blank-alt key, which allows only
            // aria-hidden. A non-empty alt keeps "img". A missing alt gives the no-alt key only if
            // no aria-labelledby, aria-label or title names the image.
            if (piece.hasAttribute(ALT)) {
                if (0 == piece.getAttrVal(ALT).length()) {
                    element = IMG_WITH_BLANK_ALT;
                }
            } else if (noAccessibleName(piece)) {
                element = IMG_WITH_NO_ALT;
            }
        } else if (INPUT.equals(element)) {
            // An input without a type attribute is treated as type=text. The comparisons below use
            // equals, so the type value must match these lowercase constants exactly; otherwise it
            // falls through to the other-type key.
            String type = TEXT;
            if (piece.hasAttribute(TYPE)) {
                type = piece.getAttrVal(TYPE);
            }
            if (BUTTON.equals(type)) {
                element = INPUT_BUTTON;
            } else if (CHECKBOX.equals(type)) {
                element = INPUT_CHECKBOX;
            } else if (EMAIL.equals(type) || TEL.equals(type) || URL.equals(type)) {
                // email, tel and url inputs with a list attribute get the combobox key. Without
                // list they share the textbox key, whose default role is textbox.
                if(piece.hasAttribute(LIST)) {
                    element = INPUT_COMBOBOX;
                } else {
                    element = INPUT_TEXTBOX;
                }
            } else if (HIDDEN.equals(type)) {
                // Hidden inputs map to a key in NO_ROLE_OR_ARIA, so any role or aria-* on them is
                // reported.
                element = INPUT_HIDDEN;
            } else if (IMAGE.equals(type)) {
                element = INPUT_IMG;
            } else if (NUMBER.equals(type)) {
                element = INPUT_NUMBER;
            } else if (PASSWORD.equals(type)) {
                element = INPUT_PASSWORD;
            } else if (RADIO.equals(type)) {
                element = INPUT_RADIO;
            } else if (RANGE.equals(type)) {
                element = INPUT_RANGE;
            } else if (SEARCH.equals(type)) {
                // search behaves like email: a list attribute gives combobox, otherwise the search
                // key, whose default role is searchbox.
                if(piece.hasAttribute(LIST)) {
                    element = INPUT_COMBOBOX;
                } else {
                    element = INPUT_SEARCH;
                }
            } else if (RESET.equals(type) || SUBMIT.equals(type)) {
                // reset and submit share one key, whose default role is button and which is listed
                // in NO_ROLE.
                element = INPUT_SUBMIT;
            } else if (TEXT.equals(type)) {
                // Plain text inputs, explicit or implied by a missing type, become combobox with a
                // list or the true-textbox key without one.
                if(piece.hasAttribute(LIST)) {
                    element = INPUT_COMBOBOX;
                } else {
                    element = INPUT_TRUE_TEXTBOX;
                }
            } else {
                // Types not handled above, such as date or file, fall here and are listed in
                // NO_ROLE.
                element = INPUT_WITH_OTHER_TYPE;
            }
        } else if (LI.equals(element)) {                  
            // An li is renamed only when neither an ol nor a ul ancestor is found. It then becomes
            // the catch-all key, which only presentation or none accept.
            if (null == ValidationTools.getParentItem(piece, OL)
                && null == ValidationTools.getParentItem(piece, UL)) {
                element = DEFAULT_ELEMENT;
            }
        } else if (LINK.equals(element)) {                  
            // A link element with href keeps "link" and is blocked in NO_ROLE_OR_ARIA. Without
            // href it becomes the catch-all key.
            if (!piece.hasAttribute(HREF)) {                  
                element = DEFAULT_ELEMENT;                    
            }                                                          
        } else if (MENUITEM.equals(element)) {
            // Only type command, checkbox or radio gives a menuitem key with a default role. Any
            // other type, or no type, becomes the catch-all key.
            if (piece.hasAttribute(TYPE)) {
                String type = piece.getAttrVal(TYPE);
                if (COMMAND.equals(type)) {
                    element = MENUITEM_COMMAND;
                } else if (CHECKBOX.equals(type)) {
                    element = MENUITEM_CHECKBOX;
                } else if (RADIO.equals(type)) {
                    element = MENUITEM_RADIO;
                } else {
                    element = DEFAULT_ELEMENT;
                }
            } else {
                element = DEFAULT_ELEMENT;
            }
        } else if (SECTION.equals(element)) {
            // Same naming rule as form: no aria-labelledby, aria-label or title gives the unnamed
            // key, which has no default role.
            if (noAccessibleName(piece)) {
                element = SECTION_WITHOUT_NAME;
            }
        } else if (SELECT.equals(element)) {                          
            // multiple alone is enough for the listbox key. Otherwise size must parse as an
            // integer above 1: size="4" gives the multiple key, while size="1" or size="abc" keeps
            // "select", whose default role is combobox.
            if (piece.hasAttribute(MULTIPLE)) {
                element = SELECT_MULTIPLE;
            } else if (piece.hasAttribute(SIZE)) {
                String size = piece.getAttrVal(SIZE);
                try {
                    int value = Integer.parseInt(size);
                    if (value > 1) {
                        element = SELECT_MULTIPLE;
                    }
                } catch (NumberFormatException ex) {
                    // do nothing
                }
            }
        } 
        
                
        return element;
    }
    
    // determine whether the element has an accessible name
    private static boolean noAccessibleName(Piece piece) {
        // Tries aria-labelledby, then aria-label, then title, treating a missing value as empty.
        // The result is true only when all three are empty; a value of only spaces, such as
        // title=" ", still counts as a name because only the length is tested.
        String name = piece.getAttrVal(ARIA_LABELLEDBY);
        if (null == name) {
            name = "";
        }
        if (0 == name.length()) {
            name = piece.getAttrVal(ARIA_LABEL);
            if (null == name) {
                name = "";
            }
            if (0 == name.length()) {
                name = piece.getAttrVal(TITLE);
                if (null == name) {
                    name = "";
                }
            }
        }
        return 0 == name.length();
    }

    // validate the role attribute against the element's possible roles
    static void validateRoles(String attrValue, String element, Piece piece, List<Piece> pieces) {
        // Pieces without an attribute map are skipped entirely, so no role problem is recorded for
        // them.
        if (null == piece.getAttributes()) {
            return;
        }
        String effectiveElement = getEffectiveElement(element, piece, pieces);
        // The element checks come first and report once on the role attribute; in both cases no
        // individual role token is examined.
        if (NO_ROLE_OR_ARIA.contains(effectiveElement)) {
            piece.setProblemAttribute(ValidationProblem.INVALID_ARIA, ROLE);
        } else if (NO_ROLE.contains(effectiveElement)) {
            piece.setProblemAttribute(ValidationProblem.INVALID_ROLE, ROLE);
        } else {
            // The role value is split on whitespace and each token is checked on its own. For
            // example, role="tab button" on an li runs validateRole twice, and an empty value
            // records nothing.
            StringTokenizer st = new StringTokenizer(attrValue);
            while (st.hasMoreTokens()) {
                validateRole(st.nextToken(), effectiveElement, piece, pieces);
            }
        }
    }
    
    private static void validateRole(String role, String effectiveElement, Piece piece, List<Piece> pieces) {
        // Rejects presentation or none at once for keys listed in NO_PRESENTATION, skipping all
        // later checks for this token.
        if (role.equals("presentation") || role.equals("none")) {
            if (NO_PRESENTATION.contains(effectiveElement)) {
                piece.setProblemValue(ValidationProblem.INVALID_ROLE, ROLE);
                return;
            }
        }
        // Any-role elements skip the per-role membership test. For others, a role without a ROLES
        // entry or one not listing the key is invalid. For example, role="button" on a div passes,
        // but role="button" on "h1 to h6" is reported and the remaining checks are skipped.
        List<String> elements = ROLES.get(ANY_ROLE);
        if (!elements.contains(effectiveElement)) {
            elements = ROLES.get(role);
            if (null == elements || !elements.contains(effectiveElement)) {
                piece.setProblemValue(ValidationProblem.INVALID_ROLE, ROLE);
                return;  // no need to add any more problems
            }
        } 
        // validate others
        String defaultRole = DEFAULT_ROLES.get(effectiveElement);
        if (null != defaultRole) {
            // A tr keeps row as a meaningful role when its table ancestor's first role is grid or
            // treegrid. For example, <table role="grid"><tr role="row"> is not flagged, but the
            // same tr in a plain table is.
            if (TR.equals(effectiveElement)) {
                Piece parent = ValidationTools.getParentItem(piece, TABLE);
                if (null != parent) {
                    String parentRole = AriaValidation.getRole(parent);
                    if ((null == parentRole 
                        || !(parentRole.equals("grid") || parentRole.equals("treegrid"))) 
                        && defaultRole.equals(role)) {
                        piece.setProblemValue(ValidationProblem.DONT_USE_DEFAULT_ROLE, ROLE);
                    }
                } else if (defaultRole.equals(role)) {
                    piece.setProblemValue(ValidationProblem.DONT_USE_DEFAULT_ROLE, ROLE);
                }
            } else if (defaultRole.equals(role)
                || TH.equals(effectiveElement) && "rowheader".equals(role)) {
                piece.setProblemValue(ValidationProblem.DONT_USE_DEFAULT_ROLE, ROLE);
            }
        }
        // check that the element is contained by its required roles
        List<String> ownerRoles = CONTAINED_BY_ROLES.get(role);
        if (null != ownerRoles) {
            boolean foundParent = false;
            // check parents
            Piece parentTag = piece.getParent();
            while (null != parentTag) {
                String parentRoles = parentTag.getAttrVal(ROLE);
                if (null == parentRoles) {
                    // An explicit role attribute replaces the default entirely. For example, <ul
                    // role="presentation"><li role="listitem"> finds no list owner through that
                    // ul.
                    String parentElement = parentTag.getStrippedElement();
                    if (null != parentElement) {
                        String parentEffectiveElement = getEffectiveElement(parentElement, parentTag, pieces);
                        parentRoles = DEFAULT_ROLES.get(parentEffectiveElement);
                    }
                }
                if (null != parentRoles) {
                    StringTokenizer st = new StringTokenizer(parentRoles);
                    while (st.hasMoreTokens()) {
                        String parentRole = st.nextToken();
                        // The break only leaves the token loop. The walk still climbs to the root,
                        // but foundParent stays true once set.
                        if (ownerRoles.contains(parentRole)) {
                            foundParent = true;
                            break;
                        }
                    }
                }
                parentTag = parentTag.getParent();
            }
            // check for any aria-owns proxies
            if (!foundParent) {
                // Without an owning ancestor, the piece can still be adopted through aria-owns.
                // This only works when it has an id that appears as a whitespace-separated token
                // in some start tag's aria-owns.
                String id = piece.getAttrVal(ID);
                if (null != id) {
                    Iterator<Piece> pieceIter = pieces.iterator();
                    while (pieceIter.hasNext()) {
                        Object next = pieceIter.next();
                        // Only real start tags are searched; end tags and virtual tags are
                        // skipped, even if they expose an aria-owns value.
                        if (next instanceof Tag && !((Tag) next).isEndTag() && !((Tag) next).isVirtual()) {
                            Tag tag = (Tag) next;
                            String ids = tag.getAttrVal(ARIA_OWNS);
                            if (null != ids) {
                                StringTokenizer st = new StringTokenizer(ids);
                                while (st.hasMoreTokens()) {
                                    String nextId = st.nextToken();
                                    if (id.equals(nextId)) {
                                        foundParent = true;
                                        break;
                                    }
                                }
                            }
                            if (foundParent) {
                                break;
                            }
                        }
                    }
                }                            
            }                                 
            if (!foundParent) {                             
                // The message embeds the role and the owner list in ArrayList's printed form, such
                // as "[group, list]" for listitem, and is recorded against the role attribute.
                piece.setProblemAttribute(new ValidationProblem(ValidationProblem.MISSING_ARIA_ROLE_TEXT1 + role + ValidationProblem.MISSING_ARIA_ROLE_TEXT2 + ownerRoles, 
                    ValidationProblem.MISSING_ARIA_ATTRIBUTE), ROLE);
            }
        }
        // check for required aria-* attributes
        checkForRequiredAttrs(role, effectiveElement, piece);
    }
    
    /**
     * Checks one aria-* attribute on a piece. It checks whether the effective element allows ARIA,
     * whether a native attribute already states the same thing, whether id references resolve
     * through the ids map, and whether the attribute is allowed for every role token of the piece.
     */
    static void validateAriaAttr(String attrName, String attrValue, String element, Piece piece, Map<String, Piece> ids, List<Piece> pieces) {
        // Pieces without an attribute map are skipped, just as in validateRoles.
        if (null == piece.getAttributes()) {
            return;
        }
        String effectiveElement = getEffectiveElement(element, piece, pieces);
        // check which elements allow ARIA
        if (NO_ROLE_OR_ARIA.contains(effectiveElement)
            || NO_ARIA.contains(effectiveElement) && !ARIA_HIDDEN.equals(attrName)) {
            // Because && binds tighter than ||, NO_ROLE_OR_ARIA keys reject every aria-*
            // attribute. NO_ARIA keys reject all except aria-hidden. For example, <img alt=""
            // aria-label="x"> lands here.
            piece.setProblemAttribute(ValidationProblem.INVALID_ARIA, attrName);
        } else {
            // check the aria attrs against the disabled, placeholder, readonly etc
            Map<String, RealAttribute> attributes = piece.getAttributes();
            // These four checks do not return, so one attribute can collect several problems. For
            // example, <input disabled aria-disabled="true"> is reported as repeating the native
            // disabled attribute.
            if (null != attributes
                && (ARIA_DISABLED.equals(attrName) && attributes.containsKey(DISABLED)
                    || ARIA_PLACEHOLDER.equals(attrName) && attributes.containsKey(PLACEHOLDER)
                    || ARIA_READONLY.equals(attrName) && attributes.containsKey(READONLY))) {
                piece.setProblemAttribute(ValidationProblem.DONT_USE_DEFAULT_ARIA, attrName);
            }
            // aria-required next to a native required attribute is reported the same way.
            if (piece.hasAttribute(REQUIRED) && ARIA_REQUIRED.equals(attrName)) {
                piece.setProblemAttribute(ValidationProblem.DONT_USE_DEFAULT_ARIA, attrName);
            }
            // aria-hidden next to the native hidden attribute is reported as redundant.
            if (piece.hasAttribute(HIDDEN) && ARIA_HIDDEN.equals(attrName)) {
                piece.setProblemAttribute(ValidationProblem.DONT_USE_DEFAULT_ARIA, attrName);
            }
            // aria-readonly is reported whenever contenteditable is present at all, whatever its
            // value.
            if (piece.hasAttribute(CONTENTEDITABLE) && ARIA_READONLY.equals(attrName)) {
                piece.setProblemAttribute(ValidationProblem.DONT_USE_DEFAULT_ARIA, attrName);
            }
            // check that any id refs are valid
            if (ARIA_LABELLEDBY.equals(attrName)
                || ARIA_DESCRIBEDBY.equals(attrName)
                || ARIA_CONTROLS.equals(attrName)
                || ARIA_FLOWTO.equals(attrName)
                || ARIA_OWNS.equals(attrName)) {
                // These attributes hold whitespace-separated id lists, so each token is looked up
                // separately in ids. For example, aria-controls="a b" triggers two lookups.
                StringTokenizer st = new StringTokenizer(attrValue);
                while (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    ValidationTools.findMatchingItem(id, piece, attrName, element, ids, ValidationProblem.ARIA_NO_MATCHING_ID);
                }                
            } else if (ARIA_DESCENDANT.equals(attrName) || ARIA_DETAILS.equals(attrName) 
                || ARIA_ERRORMESSAGE.equals(attrName)) {
                // These attributes take a single id, so the whole value is passed without
                // splitting.
                ValidationTools.findMatchingItem(attrValue, piece, attrName, element, ids, ValidationProblem.ARIA_NO_MATCHING_ID);
            }
            // check that the aria-* attr is either allowed in the element context or is a global attr
            String role = piece.getAttrVal(ROLE);
            if (role == null) {
                role = DEFAULT_ROLES.get(effectiveElement);
            }
            if (role == null) {
                role = "presentation";
            }
            // The attribute must be allowed for every role token; each failing token records its
            // own problem. A role attribute of only whitespace yields no tokens and so no check.
            StringTokenizer st = new StringTokenizer(role);
            while (st.hasMoreTokens()) {
                String nextRole = st.nextToken();
                validateAriaAttribute(attrName, nextRole, piece);
            }
        }
    }            
    
    private static void checkForRequiredAttrs(String role, String effectiveElement, Piece piece) {
        // Only the roles with entries in REQUIRED_ATTRS are checked; for any other role this
        // method records nothing.
        List<String> requiredAttrs = REQUIRED_ATTRS.get(role);
        if (null != requiredAttrs) {
            Iterator<String> reqIter = requiredAttrs.iterator();
            while (reqIter.hasNext()) {
                String attr = reqIter.next();
                // A native checked attribute satisfies aria-checked only for an input checkbox
                // with role menuitemcheckbox or switch, or an input radio with role menuitemradio.
                // <input type="checkbox" role="switch" checked> passes; role="checkbox" there
                // still needs aria-checked.
                if (!piece.hasAttribute(attr)) {
                   if (!(((INPUT_CHECKBOX.equals(effectiveElement) && ("menuitemcheckbox".equals(role) || "option".equals(role) || "switch".equals(role))
                        && ARIA_CHECKED.equals(attr) && piece.hasAttribute(CHECKED)
                        ) || (INPUT_RADIO.equals(effectiveElement) && "menuitemradio".equals(role) && ARIA_CHECKED.equals(attr) && piece.hasAttribute(CHECKED)
                        )))) {
                        piece.setProblem(new ValidationProblem(ValidationProblem.THE + attr + ValidationProblem.MISSING_ARIA_ATTRIBUTE_TEXT, 
                            ValidationProblem.MISSING_ARIA_ATTRIBUTE));
                    }
                }
            }
        }
    }

    private static void validateAriaAttribute(String attrName, String role, Piece piece) {
        // Global attributes are accepted immediately. For others, a role with no
        // ALLOWED_ATTRIBUTES entry permits nothing, so aria-sort passes under columnheader but is
        // reported under cell.
        if (!GLOBAL_ARIA.contains(attrName)) {
            List<String> allowedAttrs = ALLOWED_ATTRIBUTES.get(role);
            if (null == allowedAttrs || !allowedAttrs.contains(attrName)) {
                piece.setProblemAttribute(new ValidationProblem(ValidationProblem.THE + attrName + ValidationProblem.ATTRIBUTE_NOT_ALLOWED_TEXT, 
                    ValidationProblem.INVALID_ARIA_ATTRIBUTE), attrName);
            }
        }
    }

    // returns the first role or null if empty or missing:
    public static String getRole(Piece piece) {
        String role = null;
        String roles = piece.getAttrVal(ROLE);
        // A value of only whitespace returns null, just like a missing one. For role="  tab  list"
        // the first token, "tab", is returned.
        if (roles != null && roles.trim().length() > 0) {
            StringTokenizer st = new StringTokenizer(roles);
            if (st.hasMoreTokens()) {
                role = st.nextToken();
            }
        }
        return role;
    }

    public static String getAriaPseudoElement(Piece piece, boolean checkAria) {
        // When checkAria is true, the piece is visible to ARIA and its first role is in
        // Attribute.ROLES, the name becomes "aria_" plus that role, e.g. <div role="button"> gives
        // "aria_button". Otherwise the stripped element name is returned, and null stays null.
        String element = piece.getStrippedElement();
        if (null != element) {
            if (checkAria && AriaValidation.notAriaHidden(piece)) {
                String role = getRole(piece);
                if (null != role && Attribute.ROLES.contains(role)) {
                    element = ARIA_PREFIX + role;
                }
            }
        }
        return element;
    }        

    // test for presentation/none role
    public static boolean isPresentation(Piece piece) {
        // Only the first role token counts: role="none button" is presentation, role="button none"
        // is not.
        String role = AriaValidation.getRole(piece);
        return (null != role && ("presentation".equals(role) || "none".equals(role)));
    }

    // true if not aria-hidden and not presentation/none role
    public static boolean notPresentationAndNotHidden(Piece piece) {
        // Hidden pieces return false before the role is even read.
        if (!AriaValidation.notAriaHidden(piece)) {
            return false;
        }
        return !isPresentation(piece);
    }

    public static boolean notAriaHidden(Piece piece) {
        // Only a missing attribute or the exact value "false" counts as not hidden.
        // aria-hidden="true", "" and "FALSE" all make the piece hidden.
        String ariaHidden = piece.getAttrVal(ARIA_HIDDEN);
        return (null == ariaHidden || "false".equals(ariaHidden));
    }
    
    public static boolean noInteractive(String element) {
        // Expects the pseudo-element strings from getAriaPseudoElement, so the tag name "button"
        // returns false while "aria_button" returns true.
        return NO_INTERACTIVE.contains(element);
    }

    public static int getHeadingLevel(Piece piece) {
        // Returns 0 unless the piece is not hidden, its first role is heading and aria-level
        // parses as an int. For example, <div role="heading" aria-level="2"> gives 2, while a
        // plain h2 or aria-level=" 2" gives 0, since parseInt does not trim.
        int level = 0;
        if (AriaValidation.notAriaHidden(piece)) {
            String role = AriaValidation.getRole(piece);
            if (null != role && "heading".equals(role)) {
                String ariaLevel = piece.getAttrVal(ARIA_LEVEL);
                if (null != ariaLevel) {
                    try {
                        level = Integer.parseInt(ariaLevel);
                    } catch (NumberFormatException ex) {
                        // do nothing
                    }
                }
            }
        }
        return level;
    }

    public static boolean isAriaLabelledBy(Piece piece) {
        // True only for a visible piece whose aria-labelledby holds something other than
        // whitespace; whether the ids resolve is not checked.
        if (!AriaValidation.notAriaHidden(piece)) {
            return false;
        }
        String label = piece.getAttrVal(ARIA_LABELLEDBY);
        return null != label && label.trim().length() > 0;
    }

    public static String getAriaLabel(Piece piece, Map<String, Piece> ids, List<Piece> pieces) {
        // Hidden pieces yield the empty string rather than null.
        String label = "";
        if (!AriaValidation.notAriaHidden(piece)) {
            return label;
        }
        // aria-labelledby overrides aria-label
        String idList = piece.getAttrVal(ARIA_LABELLEDBY);
        // A non-blank aria-labelledby wins; aria-label is used only when it is missing or blank,
        // and a missing aria-label gives "".
        if (null == idList || 0 == idList.trim().length()) {
            label = piece.getAttrVal(ARIA_LABEL);
            if (null == label) {
                label = "";
            }
        } else {
            // Each id's inner text is appended after a space and the result is trimmed at the end.
            // For ids "a b" with texts "First" and "Name", the result is "First Name"; ids that
            // find no piece are skipped.
            StringTokenizer st = new StringTokenizer(idList);
            while (st.hasMoreTokens()) {
                String id = st.nextToken();
                Piece p = ValidationTools.findMatchingItem(id, piece, ARIA_LABELLEDBY, null, ids, 
                    ValidationProblem.ARIA_NO_MATCHING_ID);   
                if (null != p) {
                    label += " " + ValidationTools.findInnerText(p, pieces);
                }
            }
        }
        return label.trim();
    }
    
    public static String getAriaDescribedBy(Piece piece, Map<String, Piece> ids, List<Piece> pieces) {
        // Hidden pieces, and pieces whose aria-describedby is missing or blank, yield "".
        String desc = "";
        if (!AriaValidation.notAriaHidden(piece)) {
            return desc;
        }
        String idList = piece.getAttrVal(ARIA_DESCRIBEDBY);
        if (null != idList && idList.trim().length() > 0) {
            // The inner texts are joined with no separator before the final trim. For example,
            // texts "Foo" and "Bar" give "FooBar".
            StringTokenizer st = new StringTokenizer(idList);
            while (st.hasMoreTokens()) {
                String id = st.nextToken();
                Piece p = ValidationTools.findMatchingItem(id, piece, ARIA_DESCRIBEDBY, null, ids, 
                    ValidationProblem.ARIA_NO_MATCHING_ID);   
                if (null != p) {
                    desc += ValidationTools.findInnerText(p, pieces);
                }
            }
        }
        return desc.trim();
    }

    private static boolean isFocusable(Piece piece, String element) {
        boolean focusable = false;

        // disabled is tested first, so <button disabled tabindex="0"> is not focusable.
        if (piece.hasAttribute(DISABLED)) {
            return false;
        }
                                
        // Any tabindex value, including a negative one, makes the piece focusable here, ahead of
        // every element-specific rule.
        if (piece.hasAttribute(TABINDEX)) {
            return true;
        }              
        
        // The presence of contenteditable is enough, whatever its value.
        if (piece.hasAttribute(CONTENTEDITABLE)) {
            return true;
        } 

        // a counts only with href, and audio and video only with controls. button, details, embed,
        // iframe, label, select and textarea always count.
        if (A.equals(element)) {
            if (piece.hasAttribute(HREF)) {
                return true;
            } 
        } else if (AUDIO.equals(element)) {
            if (piece.hasAttribute(CONTROLS)) {
                return true;
            } 
        } else if (BUTTON.equals(element)) {
                return true;
        } else if (DETAILS.equals(element)) {
            return true;
        } else if (EMBED.equals(element)) {
            return true;  
        } else if (IFRAME.equals(element)) {
            return true;
        } else if (IMG.equals(element)) {
            if (piece.hasAttribute(TYPE) && !piece.getAttrVal(TYPE).equals(HIDDEN)) {
                return true;
            }
        } else if (INPUT.equals(element)) {
            if (piece.hasAttribute(USEMAP)) {
                return true;
            }
        } else if (LABEL.equals(element)) {
            return true;
        } else if (OBJECT.equals(element)) {
            if (piece.hasAttribute(USEMAP)) {
                return true;
            }
        } else if (SELECT.equals(element)) {
            return true;
        } else if (TEXTAREA.equals(element)) {
            return true;
        } else if (VIDEO.equals(element)) {
            if (piece.hasAttribute(CONTROLS)) {
                return true;
            } 
        }

        // Reached when no rule above returned true, for example by a plain div or an a without
        // href.
        return focusable;
    }
}
