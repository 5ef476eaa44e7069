/*
 * Checks the role attribute and aria-* attributes of parsed HTML tags against static lookup
 * tables, and records each violation on the Piece through its setProblem methods rather than
 * returning a result. A static initializer fills the tables once when the class loads. Each entry
 * point first reduces a tag name plus its attributes to an "effective element" key with
 * getEffectiveElement, and that key is what the tables are indexed by. validateRoles splits the
 * role value into tokens and checks each with validateRole, which also walks the ancestor chain
 * and, failing that, scans every piece for an aria-owns reference. validateAria resolves the
 * explicit or default role and checks one named attribute against each of its role tokens.
 */
package com.evrirex.validations;

import com.evrirex.sgml.Piece;
import com.evrirex.sgml.RealAttribute;
import com.evrirex.sgml.Tag;
import com.evrirex.validations.problem.ValidationProblem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class AriaValidation {

	/*
	 * roles
	 */
	
	private static final String ALERT = "alert";
	/**
	 * Role names serve both as map keys and as the values compared with whitespace-separated
	 * tokens of the role attribute, using String.equals, so they must stay spelled exactly as in
	 * markup.
	 */
	private static final String ALERTDIALOG = "alertdialog";
	private static final String APPLICATION = "application";
	private static final String BANNER = "banner";
	private static final String COLUMNHEADER = "columnheader";
	private static final String COMBOBOX = "combobox";
	private static final String COMPLEMENTARY = "complementary";
	private static final String CONTENTINFO = "contentinfo";
	private static final String DEFINITION = "definition";
	private static final String DIRECTORY = "directory";
	private static final String DOCUMENT = "document";
	private static final String GRID = "grid";
	private static final String GRIDCELL = "gridcell";
	private static final String GROUP = "group";
	private static final String HEADING = "heading";
	private static final String LINK = "link";
	private static final String LIST = "list";
	private static final String LISTBOX = "listbox";
	private static final String LISTITEM = "listitem";
	private static final String LOG = "log";
	private static final String MARQUEE = "marquee";
	private static final String MATH = "math";
	private static final String MENU = "menu";
	private static final String MENUBAR = "menubar";
	private static final String MENUBARS = "menubars";
	private static final String MENUITEM = "menuitem";
	private static final String MENUITEMCHECKBOX = "menuitemcheckbox";
	private static final String MENUITEMRADIO = "menuitemradio";
	private static final String NAVIGATION = "navigation";
	private static final String NOTE = "note";
	private static final String PRESENTATION = "presentation";
	private static final String PROGRESSBAR = "progressbar";
	private static final String RADIO = "radio";
	private static final String RADIOGROUP = "radiogroup";
	private static final String REGION = "region";
	private static final String ROW = "row";
	private static final String ROWGROUP = "rowgroup";
	private static final String ROWHEADER = "rowheader";
	private static final String SCROLLBAR = "scrollbar";
	private static final String SEARCH = "search";
	private static final String SEPARATOR = "separator";
	private static final String SLIDER = "slider";
	private static final String SPINBUTTON = "spinbutton";
	private static final String STATUS = "status";
	private static final String TAB = "tab";
	private static final String TABLIST = "tablist";
	private static final String TABPANEL = "tabpanel";
	private static final String TEXTBOX = "textbox";
	private static final String TIMER = "timer";
	private static final String TOOLBAR = "toolbar";
	private static final String TOOLTIP = "tooltip";
	private static final String TREE = "tree";
	private static final String TREEGRID = "treegrid";
	private static final String TREEITEM = "treeitem";
	
	/*
	 * attributes
	 */

	private static final String ARIA_CHECKED = "aria-checked";
	/**
	 * These names are looked up with containsKey on the map from Piece.getAttributes(), so their
	 * spelling must match that map's keys exactly.
	 */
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
	private static final String ARIA_TEXT = "aria-text";
	private static final String ARIA_VALUETEXT = "aria-valuetext";
	private static final String ARIA_MULTILINE = "aria-multiline";
	
	/**
	 * Listed in GLOBAL_ARIA, so aria-controls passes on any role, and it is also one of the
	 * attributes a scrollbar must have.
	 */
	@SuppressWarnings("unused")
	private static final String ARIA_CONTROLS = "aria-controls";
	/**
	 * Read from every start tag in validateRole when an owned role finds no suitable ancestor, and
	 * also listed in GLOBAL_ARIA.
	 */
	@SuppressWarnings("unused")
	private static final String ARIA_OWNS = "aria-owns";
	
	/**
	 * Effective elements that may carry no role and no aria-* attribute; both entry points flag
	 * the attribute and stop without any per-role checks.
	 */
	private static List<String> NO_ARIA = new ArrayList<String>();
	/**
	 * Effective elements on which role="presentation" is reported as an invalid role; on any other
	 * element presentation is accepted with no further checks.
	 */
	private static List<String> NO_PRESENTATION = new ArrayList<String>();
	/**
	 * Attribute names accepted whatever the role; validateAriaAttribute skips the per-role lookup
	 * for these.
	 */
	private static List<String> GLOBAL_ARIA = new ArrayList<String>();
	/**
	 * Maps a role to the effective elements allowed to carry it; the ANY_ROLE key lists elements
	 * that may take any role, and validateRole expects that key to be present.
	 */
	private static Map<String, List<String>> ROLES = new HashMap<String, List<String>>();
	/**
	 * Maps an effective element to its implicit role; used by validateAria when the tag has no
	 * role attribute, and by validateRole for ancestors without one.
	 */
	private static Map<String, String> DEFAULT_ROLES = new HashMap<String, String>();
	/**
	 * Role tokens that are always rejected, before any element or attribute check.
	 */
	private static List<String> INVALID_ROLES = new ArrayList<String>();
	/**
	 * Maps a role to attributes that must be present; several roles share one list instance, so
	 * changing a list changes every role that holds it.
	 */
	private static Map<String, List<String>> REQUIRED_ATTRS = new HashMap<String, List<String>>();
	/**
	 * Maps a role to the non-global aria-* attributes it allows; many roles share the same list
	 * instances, so an edit to one list affects all of them.
	 */
	private static Map<String, List<String>> ALLOWED_ATTRIBUTES = new HashMap<String, List<String>>();
	/**
	 * Maps a role to roles that an ancestor must have, unless the element is named in some tag's
	 * aria-owns instead.
	 */
	private static Map<String, List<String>> CONTAINED_BY_ROLES = new HashMap<String, List<String>>();

	private static final String ROLE = "role";
	/**
	 * Key in ROLES for the any-role element list.
	 */
	private static final String ANY_ROLE = "anyRole";
	private static final String HREF = "href";
	private static final String TYPE = "type";
	private static final String OPEN = "open";
	private static final String ALT = "alt";
	private static final String CHECKBOX = "checkbox";
	@SuppressWarnings("unused")
	private static final String ID = "id";
	/**
	 * Returned by getEffectiveElement for a or area without href, a dialog with open, and an img
	 * without alt; it appears in no table, so such elements have no default role, are not in
	 * NO_ARIA, and every role except presentation fails the element check.
	 */
	private static final String DEFAULT_ELEMENT = "defaultElement";
	
	/*
	 * Elements and pseudo elements
	 */

	private static final String A = "a";
	private static final String AREA = "area";
	private static final String ARTICLE = "article";
	private static final String ASIDE = "aside";
	private static final String BODY = "body";
	private static final String BUTTON = "button";
	private static final String DATALIST = "datalist";
	private static final String DETAILS = "details";
	private static final String DIALOG = "dialog";
	private static final String DL = "dl";
	@SuppressWarnings("unused")
	private static final String EMBED = "embed";
	private static final String FORM = "form";
	@SuppressWarnings("unused")
	private static final String IFRAME = "iframe";
	private static final String IMG = "img";
	private static final String IMG_WITH_ALT = "img with alt";
	private static final String IMG_WITH_BLANK_ALT = "img with blank alt";
	private static final String INPUT = "input";
	private static final String INPUT_BUTTON = "input with type=button or type=image";
	private static final String INPUT_CHECKBOX = "input with type=checkbox";
	private static final String INPUT_WITH_OTHER_TYPE = "input with other type";
	private static final String INPUT_TEXTBOX = "input with type=email,search,tel,text,url but no list, or type=password";
	private static final String INPUT_COMBOBOX = "input with type=email,search,tel,text,url + list";
	private static final String INPUT_HIDDEN = "input with type=hidden";
	private static final String INPUT_NUMBER = "input with type=number";
	private static final String INPUT_RADIO = "input with type=radio";
	private static final String INPUT_RANGE = "input with type=range";
	private static final String INPUT_SUBMIT = "input with type=reset or type=submit";
	private static final String LINK_WITHOUT_HREF = "link without href";
	private static final String LI = "li";
	private static final String MENU_TOOLBAR = "menu with type=toolbar";
	private static final String MENUITEM_COMMAND = "menuitem with type=command";
	private static final String MENUITEM_CHECKBOX = "menuitem with type=checkbox";
	private static final String MENUITEM_RADIO = "menuitem with type=radio";
	private static final String METER = "meter";
	private static final String NAV = "nav";
	private static final String OPTION = "option";
	private static final String OL = "ol";
	private static final String PROGRESS = "progress";
	private static final String SECTION = "section";
	private static final String SELECT = "select";
	private static final String SVG = "svg";
	private static final String TEXTAREA = "textarea";
	private static final String UL = "ul";
	private static final String MAIN = "main";
	private static final String HR = "hr";
	/**
	 * All six heading levels collapse onto this single key, so the tables list headings once.
	 */
	private static final String H1_6 = "h1 to h6";
	
	/**
	 * These are compared with the type attribute value in getEffectiveElement; String.equals is
	 * case-sensitive.
	 */
	@SuppressWarnings("unused")
	private static final String COMMAND = "command";
	@SuppressWarnings("unused")
	private static final String RESET = "reset";
	@SuppressWarnings("unused")
	private static final String SUBMIT = "submit";
	@SuppressWarnings("unused")
	private static final String RANGE = "range";
	@SuppressWarnings("unused")
	private static final String NUMBER = "number";
	@SuppressWarnings("unused")
	private static final String HIDDEN = "hidden";
	@SuppressWarnings("unused")
	private static final String PASSWORD = "password";
	@SuppressWarnings("unused")
	private static final String EMAIL = "email";
	@SuppressWarnings("unused")
	private static final String TEL = "tel";
	@SuppressWarnings("unused")
	private static final String TEXT = "text";
	@SuppressWarnings("unused")
	private static final String URL = "url";
	@SuppressWarnings("unused")
	private static final String IMAGE = "image";
	
	/**
	 * Matched individually in getEffectiveElement and then replaced by H1_6.
	 */
	private static final String H1 = "h1";
	private static final String H2 = "h2";
	private static final String H3 = "h3";
	private static final String H4 = "h4";
	private static final String H5 = "h5";
	private static final String H6 = "h6";
	
	static {
		
		// Elements in this list pass the element check for any role, because validateRole consults
		// it before the role's own list.
		List<String> anyRoles = new ArrayList<String>();
		anyRoles.add("abbr");
		anyRoles.add("b");
		anyRoles.add("bdi");
		anyRoles.add("bdo");
		anyRoles.add("blockquote");
		anyRoles.add("br");
		anyRoles.add("cite");
		anyRoles.add("code");
		anyRoles.add("del");
		anyRoles.add("dfn");
		anyRoles.add("div");
		anyRoles.add("em");
		anyRoles.add("figure");
		anyRoles.add("i");
		// The img-with-alt key is used here because getEffectiveElement never leaves "img"
		// unchanged, so a plain "img" entry could never match.
		anyRoles.add(IMG_WITH_ALT);
		anyRoles.add("ins");
		anyRoles.add("kbd");
		anyRoles.add("mark");
		anyRoles.add("output");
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
		anyRoles.add("time");
		anyRoles.add("td");
		anyRoles.add("th");
		anyRoles.add("tr");
		anyRoles.add("u");
		anyRoles.add("var");
		anyRoles.add("wbr");
		// validateRole calls contains on this list without a null check, so this entry must exist.
		ROLES.put(ANY_ROLE, anyRoles);
		
		List<String> alerts = new ArrayList<String>();
		alerts.add("dialog");
		alerts.add("section");
		ROLES.put(ALERT, alerts);

		List<String> alertdialogs = new ArrayList<String>();
		alertdialogs.add("dialog");
		alertdialogs.add("section");
		ROLES.put(ALERTDIALOG, alertdialogs);

		List<String> applications = new ArrayList<String>();
		applications.add("article");
		applications.add("audio");
		applications.add("dialog");
		applications.add("embed");
		applications.add("iframe");
		applications.add("role");
		applications.add("section");
		applications.add("svg");
		applications.add("video");
		ROLES.put(APPLICATION, applications);

		List<String> articles = new ArrayList<String>();
		articles.add("article");
		// Element-name constants such as ARTICLE, BUTTON, FORM, DIALOG, MAIN and OPTION double as
		// role keys where the role and element names coincide.
		ROLES.put(ARTICLE, articles);

		List<String> banners = new ArrayList<String>();
		banners.add("header");
		ROLES.put(BANNER, banners);

		List<String> buttons = new ArrayList<String>();
		buttons.add("a");
		buttons.add("button");
		// Covers input with type button or image; reset and submit map to the separate
		// INPUT_SUBMIT key.
		buttons.add(INPUT_BUTTON);
		buttons.add(INPUT_SUBMIT);
		buttons.add("summary");
		ROLES.put(BUTTON, buttons);

		List<String> checkboxes = new ArrayList<String>();
		checkboxes.add("a");
		checkboxes.add(INPUT_CHECKBOX);
		// CHECKBOX names both a role and an input type value.
		ROLES.put(CHECKBOX, checkboxes);

		List<String> columnheaders = new ArrayList<String>();
		// An empty list means only elements from the any-role list can take this role; for example
		// th is in that list, so th with role="columnheader" passes the element check.
		ROLES.put(COLUMNHEADER, columnheaders);

		List<String> comboboxs = new ArrayList<String>();
		// Only an input of a text-like type with a list attribute maps to this key; without list
		// it becomes INPUT_TEXTBOX instead.
		comboboxs.add(INPUT_COMBOBOX);
		ROLES.put(COMBOBOX, comboboxs);

		List<String> complementarys = new ArrayList<String>();
		complementarys.add(ASIDE);
		ROLES.put(COMPLEMENTARY, complementarys);

		List<String> contentinfos = new ArrayList<String>();
		contentinfos.add("address");
		contentinfos.add("dialog");
		contentinfos.add("footer");
		contentinfos.add("section");
		ROLES.put(CONTENTINFO, contentinfos);
		
		List<String> dialogs = new ArrayList<String>();
		dialogs.add("dialog");
		dialogs.add("section");
		ROLES.put(DIALOG, dialogs);
		
		List<String> directorys = new ArrayList<String>();
		directorys.add("menu");
		directorys.add("ol");
		directorys.add("ul");
		ROLES.put(DIRECTORY, directorys);

		List<String> documents = new ArrayList<String>();
		documents.add("article");
		documents.add("body");
		documents.add("dialog");
		documents.add("embed");
		documents.add("iframe");
		documents.add("role");
		documents.add("section");
		documents.add("svg");
		ROLES.put(DOCUMENT, documents);
		
		List<String> forms = new ArrayList<String>();
		forms.add("form");
		ROLES.put(FORM, forms);

		List<String> grids = new ArrayList<String>();
		grids.add("table");
		ROLES.put(GRID, grids);
		
		List<String> groups = new ArrayList<String>();
		groups.add(DETAILS);
		groups.add(UL);
		groups.add(OL);
		ROLES.put(GROUP, groups);
		
		List<String> headings = new ArrayList<String>();
		// One key stands for h1 to h6, so role="heading" passes on any heading level.
		headings.add(H1_6);
		ROLES.put(HEADING, headings);
		
		List<String> imgs = new ArrayList<String>();
		imgs.add("embed");
		imgs.add("iframe");
		imgs.add("role");
		imgs.add("svg");
		// The role key is the literal "img", distinct from the IMG_WITH_ALT element key.
		ROLES.put("img", imgs);
		
		List<String> links = new ArrayList<String>();
		links.add(A);
		links.add(AREA);
		links.add(BUTTON);
		links.add(INPUT_BUTTON);
		ROLES.put(LINK, links);
		
		List<String> lists = new ArrayList<String>();
		lists.add("dl");
		lists.add("menu");
		lists.add(OL);
		lists.add(UL);
		ROLES.put(LIST, lists);
		
		List<String> listboxs = new ArrayList<String>();
		listboxs.add("datalist");
		listboxs.add("menu");
		listboxs.add(OL);
		listboxs.add("select");
		listboxs.add(UL);
		ROLES.put(LISTBOX, listboxs);
		
		List<String> listitems = new ArrayList<String>();
		listitems.add(LI);
		ROLES.put(LISTITEM, listitems);
		
		List<String> logs = new ArrayList<String>();
		logs.add("dialog");
		logs.add("section");
		ROLES.put(LOG, logs);
		
		List<String> mains = new ArrayList<String>();
		mains.add("article");
		mains.add("dialog");
		mains.add(MAIN);
		mains.add("section");
		ROLES.put(MAIN, mains);
		
		List<String> marquees = new ArrayList<String>();
		marquees.add("dialog");
		marquees.add("section");
		ROLES.put(MARQUEE, marquees);
		
		List<String> menus = new ArrayList<String>();
		menus.add(MENU);
		menus.add(OL);
		menus.add(UL);
		ROLES.put(MENU, menus);
		
		List<String> menubars = new ArrayList<String>();
		menubars.add(MENU);
		menubars.add(OL);
		menubars.add(UL);
		ROLES.put(MENUBAR, menubars);
		
		List<String> menuitems = new ArrayList<String>();
		menuitems.add(A);
		menuitems.add(BUTTON);
		menuitems.add(INPUT_BUTTON);
		menuitems.add(LI);
		menuitems.add(MENUITEM_COMMAND);
		ROLES.put(MENUITEM, menuitems);
		
		List<String> menuitemcheckboxs = new ArrayList<String>();
		menuitemcheckboxs.add(A);
		menuitemcheckboxs.add(BUTTON);
		menuitemcheckboxs.add(INPUT_BUTTON);
		menuitemcheckboxs.add(INPUT_CHECKBOX);
		menuitemcheckboxs.add(LI);
		menuitemcheckboxs.add(MENUITEM_CHECKBOX);
		ROLES.put(MENUITEMCHECKBOX, menuitemcheckboxs);
		
		List<String> menuitemradios = new ArrayList<String>();
		menuitemradios.add(A);
		menuitemradios.add(BUTTON);
		menuitemradios.add(INPUT_BUTTON);
		menuitemradios.add(INPUT_RADIO);
		menuitemradios.add(LI);
		menuitemradios.add(MENUITEM_RADIO);
		ROLES.put(MENUITEMRADIO, menuitemradios);
		
		List<String> navigations = new ArrayList<String>();
		navigations.add(NAV);
		ROLES.put(NAVIGATION, navigations);
		
		List<String> notes = new ArrayList<String>();
		notes.add(ASIDE);
		ROLES.put(NOTE, notes);
		
		List<String> options = new ArrayList<String>();
		options.add(LI);
		options.add(OPTION);
		// OPTION is both the element name and the role key.
		ROLES.put(OPTION, options);

		List<String> progressbars = new ArrayList<String>();
		progressbars.add(METER);
		progressbars.add(PROGRESS);
		ROLES.put(PROGRESSBAR, progressbars);

		List<String> radios = new ArrayList<String>();
		radios.add(BUTTON);
		radios.add(INPUT_BUTTON);
		radios.add(INPUT_RADIO);
		ROLES.put(RADIO, radios);
		
		List<String> regions = new ArrayList<String>();
		regions.add(DIALOG);
		regions.add(SECTION);
		ROLES.put(REGION, regions);
		
		List<String> searchs = new ArrayList<String>();
		searchs.add(ASIDE);
		searchs.add(DIALOG);
		searchs.add(SECTION);
		ROLES.put(SEARCH, searchs);
		
		List<String> separators = new ArrayList<String>();
		separators.add(HR);
		ROLES.put(SEPARATOR, separators);
		
		List<String> sliders = new ArrayList<String>();
		sliders.add(INPUT_RANGE);
		ROLES.put(SLIDER, sliders);
		
		List<String> spinbuttons = new ArrayList<String>();
		spinbuttons.add(INPUT_NUMBER);
		ROLES.put(SPINBUTTON, spinbuttons);

		List<String> statuss = new ArrayList<String>();
		statuss.add(DIALOG);
		statuss.add(SECTION);
		ROLES.put(STATUS, statuss);
		
		// The heading key appears here, so any of h1 to h6 may carry role="tab".
		List<String> tabs = new ArrayList<String>();
		tabs.add(A);
		tabs.add(H1_6);
		tabs.add(LI);
		ROLES.put(TAB, tabs);
		
		List<String> tablists = new ArrayList<String>();
		tablists.add(MENU);
		tablists.add(OL);
		tablists.add(UL);
		ROLES.put(TABLIST, tablists);
		
		List<String> textboxs = new ArrayList<String>();
		textboxs.add(INPUT_TEXTBOX);
		ROLES.put(TEXTBOX, textboxs);
		
		List<String> toolbars = new ArrayList<String>();
		toolbars.add(MENU_TOOLBAR);
		toolbars.add(OL);
		toolbars.add(UL);
		ROLES.put(TOOLBAR, toolbars);
		
		List<String> trees = new ArrayList<String>();
		trees.add(MENU);
		trees.add(OL);
		trees.add(UL);
		ROLES.put(TREE, trees);
		
		List<String> treeitems = new ArrayList<String>();
		treeitems.add(A);
		treeitems.add(LI);
		ROLES.put(TREEITEM, treeitems);
		
		// Keys here are effective elements, so img with alt="" and input type=hidden are caught
		// while other img and input tags are not.
		NO_ARIA.add("base");
		NO_ARIA.add("col");
		NO_ARIA.add("colgroup");
		NO_ARIA.add("head");
		NO_ARIA.add("html");
		NO_ARIA.add(IMG_WITH_BLANK_ALT);
		NO_ARIA.add(INPUT_HIDDEN);
		NO_ARIA.add(LINK_WITHOUT_HREF);
		NO_ARIA.add("map");
		NO_ARIA.add("meta");
		NO_ARIA.add("noscript");
		NO_ARIA.add("param");
		NO_ARIA.add("picture");
		NO_ARIA.add("script");
		NO_ARIA.add("source");
		NO_ARIA.add("style");
		NO_ARIA.add("template");
		NO_ARIA.add("title");
		NO_ARIA.add("track");
		
		// Plain INPUT is the effective element only for an input with no type attribute, since
		// getEffectiveElement leaves such a tag unchanged; A and AREA count only with href, as
		// without it they become DEFAULT_ELEMENT.
		NO_PRESENTATION.add(A);
		NO_PRESENTATION.add(AREA);
		NO_PRESENTATION.add(BUTTON);
		NO_PRESENTATION.add(DIALOG);
		NO_PRESENTATION.add(INPUT);
		NO_PRESENTATION.add(INPUT_WITH_OTHER_TYPE);
		NO_PRESENTATION.add(INPUT_BUTTON);
		NO_PRESENTATION.add(INPUT_CHECKBOX);
		NO_PRESENTATION.add(INPUT_TEXTBOX);
		NO_PRESENTATION.add(INPUT_NUMBER);
		NO_PRESENTATION.add(INPUT_COMBOBOX);
		NO_PRESENTATION.add(INPUT_RADIO);
		NO_PRESENTATION.add(INPUT_RANGE);
		NO_PRESENTATION.add(INPUT_SUBMIT);
		NO_PRESENTATION.add(MENU_TOOLBAR);
		NO_PRESENTATION.add(MENUITEM_CHECKBOX);
		NO_PRESENTATION.add(MENUITEM_COMMAND);
		NO_PRESENTATION.add(MENUITEM_RADIO);
		NO_PRESENTATION.add(OPTION);
		NO_PRESENTATION.add(SELECT);
		NO_PRESENTATION.add(TEXTAREA);
		
		// Keys are effective elements, so the "a" and "area" entries are reached only when href is
		// present; an element with no entry falls back to PRESENTATION in validateAria.
		DEFAULT_ROLES.put("a", LINK);
		DEFAULT_ROLES.put("area", LINK);
		DEFAULT_ROLES.put(ARTICLE, ARTICLE);
		DEFAULT_ROLES.put(ASIDE, COMPLEMENTARY);
		DEFAULT_ROLES.put(BODY, DOCUMENT);
		DEFAULT_ROLES.put(BUTTON, BUTTON);
		DEFAULT_ROLES.put(DATALIST, LISTBOX);
		DEFAULT_ROLES.put(DETAILS, GROUP);
		DEFAULT_ROLES.put(DIALOG, DIALOG);
		DEFAULT_ROLES.put("dl", LIST);
		DEFAULT_ROLES.put(FORM, FORM);
		DEFAULT_ROLES.put(H1_6, HEADING);
		DEFAULT_ROLES.put(HR, SEPARATOR);
		DEFAULT_ROLES.put(IMG_WITH_ALT, IMG);
		DEFAULT_ROLES.put(INPUT_BUTTON, BUTTON);
		DEFAULT_ROLES.put(INPUT_TEXTBOX, TEXTBOX);
		DEFAULT_ROLES.put(INPUT_NUMBER, SPINBUTTON);
		DEFAULT_ROLES.put(INPUT_COMBOBOX, COMBOBOX);
		DEFAULT_ROLES.put(INPUT_RADIO, RADIO);
		DEFAULT_ROLES.put(INPUT_RANGE, SLIDER);
		DEFAULT_ROLES.put(INPUT_SUBMIT, BUTTON);
		DEFAULT_ROLES.put(LI, LISTITEM);
		DEFAULT_ROLES.put(LINK, LINK);
		DEFAULT_ROLES.put(MAIN, MAIN);
		DEFAULT_ROLES.put(MENU_TOOLBAR, TOOLBAR);
		DEFAULT_ROLES.put(MENUITEM_CHECKBOX, MENUITEMCHECKBOX);
		DEFAULT_ROLES.put(MENUITEM_COMMAND, MENUITEM);
		DEFAULT_ROLES.put(MENUITEM_RADIO, MENUITEMRADIO);
		DEFAULT_ROLES.put(METER, PROGRESSBAR);
		DEFAULT_ROLES.put(NAV, NAVIGATION);
		DEFAULT_ROLES.put(OL, LIST);
		DEFAULT_ROLES.put(OPTION, OPTION);
		DEFAULT_ROLES.put("output", STATUS);
		DEFAULT_ROLES.put(PROGRESS, PROGRESSBAR);
		DEFAULT_ROLES.put(SECTION, REGION);
		DEFAULT_ROLES.put(SELECT, LISTBOX);
		DEFAULT_ROLES.put(TEXTAREA, TEXTBOX);
		// Table section elements default to rowgroup, which matters when a row looks for a grid,
		// rowgroup or treegrid ancestor.
		DEFAULT_ROLES.put("tbody", ROWGROUP);
		DEFAULT_ROLES.put("thead", ROWGROUP);
		DEFAULT_ROLES.put("tfoot", ROWGROUP);
		DEFAULT_ROLES.put(UL, LIST);
			
		// Abstract role names, rejected as role tokens wherever they appear.
		INVALID_ROLES.add("command");
		INVALID_ROLES.add("composite");
		INVALID_ROLES.add(INPUT);
		INVALID_ROLES.add("landmark");
		INVALID_ROLES.add("range");
		INVALID_ROLES.add("roletype");
		INVALID_ROLES.add(SECTION);
		INVALID_ROLES.add("sectionhead");
		INVALID_ROLES.add("select");
		INVALID_ROLES.add("structure");
		INVALID_ROLES.add("widget");
		INVALID_ROLES.add("window");
		
		// One list is shared by columnheader, gridcell and rowheader, which all need a row
		// ancestor.
		List<String> rowRole = new ArrayList<String>();
		rowRole.add(ROW);
		CONTAINED_BY_ROLES.put(COLUMNHEADER, rowRole);
		CONTAINED_BY_ROLES.put(GRIDCELL, rowRole);
		
		List<String> listRole = new ArrayList<String>();
		listRole.add(LIST);
		CONTAINED_BY_ROLES.put(LISTITEM, listRole);
		
		List<String> menuRoles = new ArrayList<String>();
		menuRoles.add(MENU);
		menuRoles.add(MENUBAR);
		CONTAINED_BY_ROLES.put(MENUITEM, menuRoles);
		CONTAINED_BY_ROLES.put(MENUITEMCHECKBOX, menuRoles);
		CONTAINED_BY_ROLES.put(MENUITEMRADIO, menuRoles);
		
		// An option may sit under any of these roles, for example a select ancestor whose default
		// role is listbox.
		List<String> listboxRoles = new ArrayList<String>();
		listboxRoles.add(LISTBOX);
		listboxRoles.add(COMBOBOX);
		listboxRoles.add(MENU);
		listboxRoles.add(RADIOGROUP);
		listboxRoles.add(TREE);
		CONTAINED_BY_ROLES.put(OPTION, listboxRoles);
		
		// A row needs a grid, rowgroup or treegrid ancestor; tbody, thead and tfoot supply
		// rowgroup through DEFAULT_ROLES.
		List<String> gridRoles = new ArrayList<String>();
		gridRoles.add(GRID);
		gridRoles.add(ROWGROUP);
		gridRoles.add(TREEGRID);
		CONTAINED_BY_ROLES.put(ROW, gridRoles);
		
		List<String> gridRole = new ArrayList<String>();
		gridRole.add(GRID);
		CONTAINED_BY_ROLES.put(ROWGROUP, gridRole);
		
		CONTAINED_BY_ROLES.put(ROWHEADER, rowRole);
		
		List<String> tabListRole = new ArrayList<String>();
		tabListRole.add(TABLIST);
		CONTAINED_BY_ROLES.put(TAB, tabListRole);
		
		// A treeitem may sit under a tree or a group, so nested groups inside a tree also satisfy
		// it.
		List<String> treeRoles = new ArrayList<String>();
		treeRoles.add(GROUP);
		treeRoles.add(TREE);
		CONTAINED_BY_ROLES.put(TREEITEM, treeRoles);
		
		// These pass validateAriaAttribute on every role, including the PRESENTATION fallback,
		// which has no allowed list of its own.
		GLOBAL_ARIA.add("aria-atomic");
		GLOBAL_ARIA.add("aria-busy");
		GLOBAL_ARIA.add(ARIA_CONTROLS);
		GLOBAL_ARIA.add("aria-describedat");
		GLOBAL_ARIA.add("aria-describedby");
		GLOBAL_ARIA.add("aria-disabled");
		GLOBAL_ARIA.add("aria-dropeffect");
		GLOBAL_ARIA.add("aria-flowto");
		GLOBAL_ARIA.add("aria-grabbed");
		GLOBAL_ARIA.add("aria-haspopup");
		GLOBAL_ARIA.add("aria-hidden");
		GLOBAL_ARIA.add("aria-invalid");
		GLOBAL_ARIA.add("aria-label");
		GLOBAL_ARIA.add("aria-labelledby");
		GLOBAL_ARIA.add("aria-live");
		GLOBAL_ARIA.add(ARIA_OWNS);
		GLOBAL_ARIA.add("aria-relevant");

		// Also used as the required list for menuitemcheckbox, menuitemradio and radio, and as the
		// allowed list for checkbox and menuitemcheckbox.
		List<String> checked = new ArrayList<String>();
		checked.add(ARIA_CHECKED);
		REQUIRED_ATTRS.put(CHECKBOX, checked);
		
		List<String> expanded = new ArrayList<String>();
		expanded.add(ARIA_EXPANDED);
		REQUIRED_ATTRS.put(COMBOBOX, expanded);
		REQUIRED_ATTRS.put(MENUITEMCHECKBOX, checked);
		REQUIRED_ATTRS.put(MENUITEMRADIO, checked);
		REQUIRED_ATTRS.put(RADIO, checked);
		
		// Slider and spinbutton require all three value attributes; each missing one produces its
		// own problem, so a slider with only aria-valuenow gets two problems.
		List<String> minMax = new ArrayList<String>();
		minMax.add(ARIA_VALUEMAX);
		minMax.add(ARIA_VALUEMIN);
		minMax.add(ARIA_VALUENOW);
		
		// Scrollbar requires controls and orientation on top of the three value attributes, five
		// in all.
		List<String> scrollbar = new ArrayList<String>();
		scrollbar.add(ARIA_CONTROLS);
		scrollbar.add(ARIA_ORIENTATION);
		scrollbar.addAll(minMax);
		REQUIRED_ATTRS.put(SCROLLBAR, scrollbar);
		
		REQUIRED_ATTRS.put(SLIDER, minMax);
		REQUIRED_ATTRS.put(SPINBUTTON, minMax);
		
		/*
		 * Allowed attributes
		 */
		
		ALLOWED_ATTRIBUTES.put(ALERT, expanded);
		// Each role given the expanded list allows aria-expanded besides the global attributes;
		// for example role="banner" with aria-pressed is flagged, while aria-expanded passes.
		ALLOWED_ATTRIBUTES.put(ALERTDIALOG, expanded);
		ALLOWED_ATTRIBUTES.put(APPLICATION, expanded);
		ALLOWED_ATTRIBUTES.put(ARTICLE, expanded);
		ALLOWED_ATTRIBUTES.put(BANNER, expanded);
		
		List<String> button = new ArrayList<String>();
		button.add(ARIA_EXPANDED);
		button.add(ARIA_PRESSED);
		ALLOWED_ATTRIBUTES.put(BUTTON, button);
		
		ALLOWED_ATTRIBUTES.put(CHECKBOX, checked);
		
		List<String> cell = new ArrayList<String>();
		cell.add(ARIA_READONLY);
		cell.add(ARIA_REQUIRED);
		cell.add(ARIA_SELECTED);
		cell.add(ARIA_EXPANDED);
		
		// Column and row headers allow aria-sort plus every cell attribute; gridcell gets the cell
		// list alone.
		List<String> header = new ArrayList<String>();
		header.add(ARIA_SORT);
		header.addAll(cell);
		ALLOWED_ATTRIBUTES.put(COLUMNHEADER, header);
		
		List<String> combo = new ArrayList<String>();
		combo.add(ARIA_AUTOCOMPLETE);
		combo.add(ARIA_REQUIRED);
		combo.add(ARIA_DESCENDANT);
		combo.add(ARIA_EXPANDED);
		ALLOWED_ATTRIBUTES.put(COMBOBOX, combo);

		ALLOWED_ATTRIBUTES.put(COMPLEMENTARY, expanded);
		ALLOWED_ATTRIBUTES.put(CONTENTINFO, expanded);
		ALLOWED_ATTRIBUTES.put(DEFINITION, expanded);
		ALLOWED_ATTRIBUTES.put(DIALOG, expanded);
		ALLOWED_ATTRIBUTES.put(DIRECTORY, expanded);
		ALLOWED_ATTRIBUTES.put(DOCUMENT, expanded);
		ALLOWED_ATTRIBUTES.put(FORM, expanded);
		
		List<String> grid = new ArrayList<String>();
		grid.add(ARIA_LEVEL);
		grid.add(ARIA_MULTI);
		grid.add(ARIA_READONLY);
		grid.add(ARIA_DESCENDANT);
		grid.add(ARIA_EXPANDED);
		ALLOWED_ATTRIBUTES.put(GRID, grid);
		
		ALLOWED_ATTRIBUTES.put(GRIDCELL, cell);
		
		List<String> group = new ArrayList<String>();
		group.add(ARIA_DESCENDANT);
		group.add(ARIA_EXPANDED);
		ALLOWED_ATTRIBUTES.put(GROUP, group);
		
		List<String> heading = new ArrayList<String>();
		heading.add(ARIA_LEVEL);
		heading.add(ARIA_EXPANDED);
		ALLOWED_ATTRIBUTES.put(HEADING, heading);
		
		ALLOWED_ATTRIBUTES.put("img", expanded);
		ALLOWED_ATTRIBUTES.put(LINK, expanded);
		ALLOWED_ATTRIBUTES.put(LIST, expanded);
		
		List<String> list = new ArrayList<String>();
		list.add(ARIA_MULTI);
		list.add(ARIA_REQUIRED);
		list.add(ARIA_EXPANDED);
		list.add(ARIA_DESCENDANT);
		ALLOWED_ATTRIBUTES.put(LISTBOX, list);
		
		List<String> item = new ArrayList<String>();
		item.add(ARIA_LEVEL);
		item.add(ARIA_POSINSET);
		item.add(ARIA_SETSIZE);
		item.add(ARIA_EXPANDED);
		ALLOWED_ATTRIBUTES.put(LISTITEM, item);
		
		ALLOWED_ATTRIBUTES.put(LOG, expanded);
		ALLOWED_ATTRIBUTES.put(MAIN, expanded);
		ALLOWED_ATTRIBUTES.put(MARQUEE, expanded);
		ALLOWED_ATTRIBUTES.put(MATH, expanded);
		ALLOWED_ATTRIBUTES.put(MENU, group);
		ALLOWED_ATTRIBUTES.put(MENUBAR, group);
		ALLOWED_ATTRIBUTES.put(MENUITEMCHECKBOX, checked);
		
		List<String> radio = new ArrayList<String>();
		radio.add(ARIA_CHECKED);
		radio.add(ARIA_POSINSET);
		radio.add(ARIA_SETSIZE);
		radio.add(ARIA_SELECTED);
		ALLOWED_ATTRIBUTES.put(MENUITEMRADIO, radio);
		
		ALLOWED_ATTRIBUTES.put(NAVIGATION, expanded);
		ALLOWED_ATTRIBUTES.put(NOTE, expanded);
		ALLOWED_ATTRIBUTES.put(OPTION, radio);
		
		// Progressbar allows the three value attributes and aria-text, but none of them is
		// required.
		List<String> progress = new ArrayList<String>();
		progress.addAll(minMax);
		progress.add(ARIA_TEXT);
		ALLOWED_ATTRIBUTES.put(PROGRESSBAR, progress);
		
		ALLOWED_ATTRIBUTES.put(RADIO, radio);
		
		List<String> radiogroup = new ArrayList<String>();
		radiogroup.add(ARIA_REQUIRED);
		radiogroup.add(ARIA_DESCENDANT);
		radiogroup.add(ARIA_EXPANDED);
		ALLOWED_ATTRIBUTES.put(RADIOGROUP, radiogroup);
		
		ALLOWED_ATTRIBUTES.put(REGION, expanded);
		
		List<String> row = new ArrayList<String>();
		row.add(ARIA_LEVEL);
		row.add(ARIA_SELECTED);
		row.add(ARIA_DESCENDANT);
		row.add(ARIA_EXPANDED);
		ALLOWED_ATTRIBUTES.put(ROW, row);
		ALLOWED_ATTRIBUTES.put(ROWGROUP, group);
		
		ALLOWED_ATTRIBUTES.put(ROWHEADER, header);
		
		// Scrollbar allows its five required attributes plus aria-expanded.
		List<String> scroll = new ArrayList<String>();
		scroll.addAll(scrollbar);
		scroll.add(ARIA_EXPANDED);
		ALLOWED_ATTRIBUTES.put(SCROLLBAR, scroll);
		
		List<String> search = new ArrayList<String>();
		search.add(ARIA_ORIENTATION);
		search.add(ARIA_EXPANDED);
		ALLOWED_ATTRIBUTES.put(SEARCH, search);
		
		List<String> valuetext = new ArrayList<String>();
		valuetext.add(ARIA_VALUETEXT);
		ALLOWED_ATTRIBUTES.put(SEPARATOR, valuetext);
		
		List<String> slider = new ArrayList<String>();
		slider.add(ARIA_ORIENTATION);
		slider.add(ARIA_VALUETEXT);
		slider.addAll(minMax);
		ALLOWED_ATTRIBUTES.put(SLIDER, slider);
		
		List<String> spinbutton = new ArrayList<String>();
		spinbutton.add(ARIA_REQUIRED);
		spinbutton.add(ARIA_VALUETEXT);
		spinbutton.addAll(minMax);
		ALLOWED_ATTRIBUTES.put(SPINBUTTON, spinbutton);
		
		ALLOWED_ATTRIBUTES.put(STATUS, expanded);
		
		List<String> tab = new ArrayList<String>();
		tab.add(ARIA_SELECTED);
		tab.add(ARIA_EXPANDED);
		ALLOWED_ATTRIBUTES.put(TAB, tab);
		
		List<String> tablist = new ArrayList<String>();
		tablist.add(ARIA_LEVEL);
		tablist.add(ARIA_DESCENDANT);
		tablist.add(ARIA_EXPANDED);
		ALLOWED_ATTRIBUTES.put(TABLIST, tablist);
		
		ALLOWED_ATTRIBUTES.put(TABPANEL, expanded);
		
		List<String> textbox = new ArrayList<String>();
		textbox.add(ARIA_DESCENDANT);
		textbox.add(ARIA_AUTOCOMPLETE);
		textbox.add(ARIA_MULTILINE);
		textbox.add(ARIA_READONLY);
		textbox.add(ARIA_REQUIRED);
		ALLOWED_ATTRIBUTES.put(TEXTBOX, textbox);
		
		ALLOWED_ATTRIBUTES.put(TIMER, expanded);
		ALLOWED_ATTRIBUTES.put(TOOLBAR, group);
		ALLOWED_ATTRIBUTES.put(TOOLTIP, expanded);
		ALLOWED_ATTRIBUTES.put(TREE, list);
		
		// Treegrid allows everything grid does plus aria-required.
		List<String> treegrid = new ArrayList<String>();
		treegrid.add(ARIA_REQUIRED);
		treegrid.addAll(grid);
		ALLOWED_ATTRIBUTES.put(TREEGRID, treegrid);
		
		// Treeitem allows checked and selected plus everything listitem allows.
		List<String> treeitem = new ArrayList<String>();
		treeitem.add(ARIA_CHECKED);
		treeitem.add(ARIA_SELECTED);
		treeitem.addAll(item);
		ALLOWED_ATTRIBUTES.put(TREEITEM, treeitem);
	}
	
	/**
	 * Turns a tag name into the key used by every table, reading attribute presence from attrs and
	 * values through piece.getAttr; for example h3 becomes "h1 to h6", input type=text with list
	 * becomes the combobox key, img alt="" becomes the blank-alt key, and any name not handled
	 * here is returned unchanged.
	 */
	private static String getEffectiveElement(String element, Piece piece, Map<String, RealAttribute> attrs) {
		
		if (A.equals(element)) {
			if (!attrs.containsKey(HREF)) {
				element = DEFAULT_ELEMENT;
			}
		} else if (AREA.equals(element)) {
			if (!attrs.containsKey(HREF)) {
				element = DEFAULT_ELEMENT;
			}
		} else if (DIALOG.equals(element)) {
			if (attrs.containsKey(OPEN)) {
				element = DEFAULT_ELEMENT;
			}
		} else if (LINK.equals(element)) {
			if (!attrs.containsKey(HREF)) {
				element = LINK_WITHOUT_HREF;
			}
		} else if (H1.equals(element) || H2.equals(element) || H3.equals(element) || H4.equals(element) || H5.equals(element) || H6.equals(element)) {
			element = H1_6;
		} else if (IMG.equals(element)) {
			if (attrs.containsKey(ALT)) {
				// An empty alt selects the blank-alt key, which is in NO_ARIA, so any role or
				// aria-* attribute on that img is flagged.
				if (piece.getAttr(ALT).length() == 0) {
					element = IMG_WITH_BLANK_ALT;
				} else {
					element = IMG_WITH_ALT;
				}
			} else {
				// An img with no alt at all gets DEFAULT_ELEMENT, not the blank-alt key, so it is
				// not in NO_ARIA.
				element = DEFAULT_ELEMENT;
			}
		} else if (INPUT.equals(element)) {
			// An input without a type attribute keeps the plain "input" key, which is in
			// NO_PRESENTATION and INVALID_ROLES but has no default role.
			if (attrs.containsKey(TYPE)) {
				String type = piece.getAttr(TYPE);
				if ("button".equals(type) || IMAGE.equals(type)) {
					element = INPUT_BUTTON;
				} else if (CHECKBOX.equals(type)) {
					element = INPUT_CHECKBOX;
				} else if (EMAIL.equals(type) || "search".equals(type) || TEL.equals(type) || TEXT.equals(type) || URL.equals(type)) {
					// Only the presence of list is tested, not its value.
					if (attrs.containsKey("list")) {
						element = INPUT_COMBOBOX;
					} else {
						element = INPUT_TEXTBOX;
					}
				} else if (PASSWORD.equals(type)) {
					element = INPUT_TEXTBOX;
				} else if (HIDDEN.equals(type)) {
					element = INPUT_HIDDEN;
				} else if (NUMBER.equals(type)) {
					element = INPUT_NUMBER;
				} else if (RADIO.equals(type)) {
					element = INPUT_RADIO;
				} else if (RANGE.equals(type)) {
					element = INPUT_RANGE;
				} else if (RESET.equals(type) || SUBMIT.equals(type)) {
					element = INPUT_SUBMIT;
				} else {
					// Any other type value, such as file or color, lands here; this key appears
					// only in NO_PRESENTATION.
					element = INPUT_WITH_OTHER_TYPE;
				}
			}
		} else if (MENU.equals(element)) {
			// Only type="toolbar" changes a menu's key; any other or missing type leaves plain
			// "menu".
			if (attrs.containsKey(TYPE)) {
				String type = piece.getAttr(TYPE);
				if (TOOLBAR.equals(type)) {
					element = MENU_TOOLBAR;
				}
			}
		} else if (MENUITEM.equals(element)) {
			// A menuitem with any other type, or none, keeps the plain "menuitem" key.
			if (attrs.containsKey(TYPE)) {
				String type = piece.getAttr(TYPE);
				if (COMMAND.equals(type)) {
					element = MENUITEM_COMMAND;
				} else if (CHECKBOX.equals(type)) {
					element = MENUITEM_CHECKBOX;
				} else if (RADIO.equals(type)) {
					element = MENUITEM_RADIO;
				}
			}
		}
		
		return element;
	}

	/**
	 * Entry point for a role attribute: attrValue is its raw value and element the tag name. A tag
	 * without an attribute map yields no problems, and a NO_ARIA element gets one INVALID_ARIA
	 * problem on role with no token checks. A blank value produces no tokens, so nothing is
	 * checked; role="menuitem button" is checked once per token.
	 */
	static void validateRoles(String attrValue, String element, Piece piece, List<Piece> pieces) {
		
		Map<String, RealAttribute> attrs = piece.getAttributes();
		if (attrs == null) {
			return;
		}
		
		String effectiveElement = getEffectiveElement(element, piece, attrs);
		if (NO_ARIA.contains(effectiveElement)) {
			piece.setProblemAttribute(ValidationProblem.INVALID_ARIA, ROLE);
			return;
		}
		
		StringTokenizer st = new StringTokenizer(attrValue);
		while (st.hasMoreTokens()) {
			validateRole(st.nextToken(), effectiveElement, piece, attrs, pieces);
		}
	}
	
	/**
	 * Checks one role token in order: presentation, then the invalid list, then required
	 * attributes, then the element check, then ownership. Required attributes are checked before
	 * the element check, so a role that is wrong for the element can also produce
	 * missing-attribute problems.
	 */
	private static void validateRole(String role, String element, Piece piece, Map<String, RealAttribute> attrs, List<Piece> pieces) {

		if (PRESENTATION.equals(role)) {
			// Presentation on an element outside NO_PRESENTATION is accepted with no
			// required-attribute or ownership checks.
			if (NO_PRESENTATION.contains(element)) {
				piece.setProblemValue(ValidationProblem.INVALID_ROLE, ROLE);
				return;
			}
		} else if (INVALID_ROLES.contains(role)) {
			piece.setProblemValue(ValidationProblem.INVALID_ROLE, ROLE);
			return;
		} else {
			
			checkForRequiredAttrs(role, piece, attrs);
			
			// The any-role list is tried first; only elements not in it need the role's own list,
			// and a role with no entry in ROLES fails here.
			List<String> elements = ROLES.get(ANY_ROLE);
			if (!elements.contains(element)) {
				elements = ROLES.get(role);
				if (elements == null || !elements.contains(element)) {
					piece.setProblemValue(ValidationProblem.INVALID_ROLE, ROLE);
					return;
				}
			}
			
			// the role must be owned by an ancestor with a suitable role, or referenced via aria-owns
			List<String> ownerRoles = CONTAINED_BY_ROLES.get(role);
			// Only roles with an entry in CONTAINED_BY_ROLES get the ancestor check; all other
			// roles finish after the element check.
			if (ownerRoles != null) {
				boolean foundParent = false;
				Piece parentTag = piece.getParent();
				while (parentTag != null) {
					
					// An explicit role on the ancestor wins; otherwise its default role is derived
					// from its effective element. An empty map is passed when the ancestor has no
					// attributes, because getEffectiveElement calls containsKey on it.
					Map<String, RealAttribute> parentAttrs = parentTag.getAttributes();
					String parentRoles = null;
					if (parentAttrs != null) {
						parentRoles = parentTag.getAttr(ROLE);
					}
					if (parentRoles == null) {
						String parentElement = parentTag.getStrippedElement();
						if (parentElement != null) {
							String effectiveElement = getEffectiveElement(parentElement, parentTag, parentAttrs != null ? parentAttrs : new HashMap<String, RealAttribute>());
							parentRoles = DEFAULT_ROLES.get(effectiveElement);
						}
					}
					
					// Any ancestor counts, not just the nearest one. For example, li
					// role="menuitem" inside a plain ul inside a div with role="menu" passes,
					// because ul gives "list", which is not an owner role, and the walk goes on to
					// the div. The break leaves only the token loop; the walk goes on to the root,
					// which no longer changes the result.
					if (parentRoles != null) {
						StringTokenizer st = new StringTokenizer(parentRoles);
						while (st.hasMoreTokens()) {
							if (ownerRoles.contains(st.nextToken())) {
								foundParent = true;
								break;
							}
						}
					}
					parentTag = parentTag.getParent();
				}
				// The aria-owns fallback is tried only when no ancestor matched and the element
				// has an id; it scans every non-virtual start Tag in pieces for that id among its
				// aria-owns tokens.
				if (!foundParent) {
					String id = piece.getAttr(ID);
					if (id != null) {
						for (Piece tag : pieces) {
							if (tag instanceof Tag && !tag.isEndTag() && !tag.isVirtual()) {
								String ids = tag.getAttr(ARIA_OWNS);
								if (ids != null) {
									StringTokenizer st = new StringTokenizer(ids);
									while (st.hasMoreTokens()) {
										if (id.equals(st.nextToken())) {
											foundParent = true;
											break;
										}
									}
									
									// Stops the scan at the first tag whose aria-owns names this
									// id.
									if (foundParent) {
										break;
									}
								}
							}
						}
					}
				}
				
				// The owner list is put into the text through its toString, for example "...one of
				// these roles: [menu, menubar]" for menuitem.
				if (!foundParent) {
					piece.setProblemAttribute(new ValidationProblem("Elements with the '" + role + "' role must be owned by an element with one of these roles: " + ownerRoles , ValidationProblem.MISSING_ARIA_ATTRIBUTE), ROLE);
				}
			}
		}
	}

	/**
	 * Entry point for one aria-* attribute on a tag. It resolves the role from the role attribute
	 * or, when that is absent, from DEFAULT_ROLES by effective element, and then checks attrName
	 * against every role token. NO_ARIA elements are flagged once and skipped.
	 */
	static void validateAria(String attrName, String element, Piece piece) {
		
		Map<String, RealAttribute> attrs = piece.getAttributes();
		if (attrs == null) {
			return;
		}
		
		String effectiveElement = getEffectiveElement(element, piece, attrs);
		if (NO_ARIA.contains(effectiveElement)) {
			piece.setProblemAttribute(ValidationProblem.INVALID_ARIA, attrName);
			return;
		}
		
		String role = piece.getAttr(ROLE);
		if (role == null) {
			role = DEFAULT_ROLES.get(effectiveElement);
			// Required attributes are checked here only for implicit roles, since explicit ones
			// are checked in validateRole; this runs on every call, once per aria-* attribute
			// validated on the tag.
			checkForRequiredAttrs(role, piece, attrs);
		}
		// With neither an explicit nor a default role, PRESENTATION is used; it has no allowed
		// list, so only global attributes pass, and div with aria-checked is flagged.
		if (role == null) {
			role = PRESENTATION;
		}
		
		// The attribute must be allowed for every token; with role="button link", aria-pressed
		// passes for button but is flagged for link.
		StringTokenizer st = new StringTokenizer(role);
		while (st.hasMoreTokens()) {
			validateAriaAttribute(attrName, st.nextToken(), piece);
		}
	}

	/**
	 * A role with no entry, including a null role, requires nothing, since HashMap.get returns
	 * null for both. Each missing attribute is recorded as a separate problem on the piece rather
	 * than on one attribute.
	 */
	private static void checkForRequiredAttrs(String role, Piece piece, Map<String, RealAttribute> attrs) {
		List<String> requiredAttrs = REQUIRED_ATTRS.get(role);
		if (requiredAttrs != null) {
			for (String attr : requiredAttrs) {
				if (!attrs.containsKey(attr)) {
					piece.setProblem(new ValidationProblem("The '" + attr + "' attribute for this ARIA role is missing:", ValidationProblem.MISSING_ARIA_ATTRIBUTE));
				}
			}
		}
	}

	/**
	 * Global attributes pass at once; otherwise the attribute must be in the role's allowed list,
	 * and a role with no list rejects every non-global attribute.
	 */
	private static void validateAriaAttribute(String attrName, String role, Piece piece) {
		
		if (!GLOBAL_ARIA.contains(attrName)) {
			List<String> allowedAttrs = ALLOWED_ATTRIBUTES.get(role);
			if (allowedAttrs == null || !allowedAttrs.contains(attrName)) {
				piece.setProblemAttribute(new ValidationProblem("The '" + attrName + "'" + " attribute is not allowed in this context:", ValidationProblem.INVALID_ARIA_ATTRIBUTE), attrName);
			}
		}
	}
}
