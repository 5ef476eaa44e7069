package com.evrirex.sgml;

import com.evrirex.utils.GeneralUtils;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * The attribute rules of one ATTLIST declaration, built from its body as DTDParser leaves it:
 * lower-cased and entity-expanded, e.g. "title cdata #implied dir (ltr|rtl) #implied". Each rule
 * is a name, a declared value (a keyword such as cdata, number, id, idref(s), name(s), nmtoken(s),
 * nutoken(s), float, absurl, or a group of allowed values, where an empty member allows an empty
 * value) and a default (#required, #implied, #fixed 'value' or a value). A name ending in '*'
 * covers every attribute starting with the rest, so "data-*" covers the data attributes and "*"
 * any attribute (as on embed).
 */
public class Attribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The ARIA roles. Each one needs an "aria_" element in the DTD.
     */
    public static final Set<String> ROLES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
        "alert", "alertdialog", "application", "article", "banner", "button", "cell", "checkbox",
        "columnheader", "combobox", "complementary", "contentinfo", "definition", "dialog", "directory",
        "document", "feed", "figure", "form", "grid", "gridcell", "group", "heading", "img", "link", "list",
        "listbox", "listitem", "log", "main", "marquee", "math", "menu", "menubar", "menuitem",
        "menuitemcheckbox", "menuitemradio", "navigation", "none", "note", "option", "presentation",
        "progressbar", "radio", "radiogroup", "region", "row", "rowgroup", "rowheader", "scrollbar", "search",
        "searchbox", "separator", "slider", "spinbutton", "status", "switch", "tab", "table", "tablist",
        "tabpanel", "term", "textbox", "timer", "toolbar", "tooltip", "tree", "treegrid", "treeitem")));

    private static final Pattern FLOAT = Pattern.compile("-?(\\d+(\\.\\d+)?|\\.\\d+)([eE][+-]?\\d+)?");
    private static final String REQUIRED = "#required";
    private static final String FIXED = "#fixed";
    private static final String NOTATION = "notation";
    private static final String WILDCARD = "*";
    private static final String COORDS = "coords";
    private static final String AUTOCOMPLETE = "autocomplete";
    private static final Set<String> LANGS = new HashSet<String>(Arrays.asList("lang", "xml:lang", "hreflang", "srclang"));
    private static final Set<String> TOKEN_TYPES = new HashSet<String>(Arrays.asList(
        "id", "idref", "name", "number", "nmtoken", "nutoken", "entity"));
    private static final Map<String, String> LIST_TYPES = new HashMap<String, String>();
    private static final String NAME_RULE = "it must start with a letter, followed by letters, digits, '-', '_', ':' or '.'";

    // Autofill field names by control group, and the autocomplete contexts each group suits
    private static final Map<String, String> FIELD_GROUPS = new HashMap<String, String>();
    private static final Map<String, String> GROUP_CONTEXTS = new HashMap<String, String>();
    private static final Set<String> CONTACT_FIELDS = new HashSet<String>(Arrays.asList(
        "tel", "tel-country-code", "tel-national", "tel-area-code", "tel-local", "tel-local-prefix",
        "tel-local-suffix", "tel-extension", "email", "impp"));
    private static final Set<String> CONTACT_TYPES = new HashSet<String>(Arrays.asList(
        "home", "work", "mobile", "fax", "pager"));
    static {
        String[] types = {"idref", "name", "number", "nmtoken", "nutoken"};
        for (String type : types) {
            LIST_TYPES.put(type + "s", type);
        }
        LIST_TYPES.put("entities", "entity");
        String[][] groups = {
            {"text", "name honorific-prefix given-name additional-name family-name honorific-suffix nickname "
                + "organization-title organization address-line1 address-line2 address-line3 address-level4 "
                + "address-level3 address-level2 address-level1 country country-name postal-code cc-name "
                + "cc-given-name cc-additional-name cc-family-name cc-number cc-csc cc-type transaction-currency "
                + "language sex tel-country-code tel-national tel-area-code tel-local tel-local-prefix "
                + "tel-local-suffix tel-extension", "textOrSearch"},
            {"multiline", "street-address", ""},
            {"password", "new-password current-password one-time-code", "textOrSearch password"},
            {"username", "username", "textOrSearch email"},
            {"url", "url photo impp", "textOrSearch url"},
            {"email", "email", "textOrSearch email"},
            {"tel", "tel", "textOrSearch tel"},
            {"numeric", "cc-exp-month cc-exp-year transaction-amount bday-day bday-month bday-year",
                "textOrSearch numeric"},
            {"month", "cc-exp", "textOrSearch month"},
            {"date", "bday", "textOrSearch date"}};
        for (String[] group : groups) {
            for (String field : group[1].split(" ")) {
                FIELD_GROUPS.put(field, group[0]);
            }
            GROUP_CONTEXTS.put(group[0], "hidden selectOrTextArea " + group[2]);
        }
    }

    /**
     * One declared attribute: its declared value and its fixed value, if any.
     */
    private static class Rule implements Serializable {
        private static final long serialVersionUID = 1L;
        private String type;
        private List<String> values;
        private String fixed;
    }

    private Map<String, Rule> rules = new HashMap<String, Rule>();
    private Map<String, Rule> wildcards = new HashMap<String, Rule>();
    private List<String> required = new ArrayList<String>();

    public Attribute(String body) {
        List<String> tokens = tokenise(body);
        int i = 0;
        while (i + 2 < tokens.size()) {
            String name = tokens.get(i++);
            Rule rule = new Rule();
            rule.type = tokens.get(i++);
            if (NOTATION.equals(rule.type) && i < tokens.size()) {
                rule.type = tokens.get(i++);
            }
            if (rule.type.charAt(0) == '(') {
                rule.values = new ArrayList<String>();
                for (String value : rule.type.substring(1, rule.type.length() - 1).split("\\|", -1)) {
                    rule.values.add(unquote(value.trim()));
                }
            }
            if (i >= tokens.size()) {
                break;
            }
            String defaultValue = tokens.get(i++);
            if (REQUIRED.equals(defaultValue)) {
                required.add(name);
            }
            else if (FIXED.equals(defaultValue) && i < tokens.size()) {
                rule.fixed = unquote(tokens.get(i++));
            }
            if (name.endsWith(WILDCARD)) {
                wildcards.put(name.substring(0, name.length() - 1), rule);
            }
            else {
                rules.put(name, rule);
            }
        }
    }

    /**
     * Splits the body into names, keywords, groups and quoted or bare values.
     */
    private static List<String> tokenise(String body) {
        List<String> tokens = new ArrayList<String>();
        int i = 0;
        int len = body.length();
        while (i < len) {
            char c = body.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int end;
            if (c == '(') {
                end = body.indexOf(')', i);
            }
            else if (c == '"' || c == '\'') {
                end = body.indexOf(c, i + 1);
            }
            else {
                end = i;
                while (end + 1 < len && !Character.isWhitespace(body.charAt(end + 1)) && body.charAt(end + 1) != '(') {
                    end++;
                }
            }
            if (end == -1) {
                end = len - 1;
            }
            tokens.add(body.substring(i, end + 1));
            i = end + 1;
        }
        return tokens;
    }

    private static String unquote(String value) {
        if (value.length() >= 2 && (value.charAt(0) == '"' || value.charAt(0) == '\'')
                && value.charAt(value.length() - 1) == value.charAt(0)) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    private Rule getRule(String name) {
        Rule rule = rules.get(name);
        if (rule == null) {
            for (String prefix : wildcards.keySet()) {
                if (name.startsWith(prefix) && name.length() > prefix.length()) {
                    return wildcards.get(prefix);
                }
            }
        }
        return rule;
    }

    /**
     * @return the names of the #required attributes
     */
    public Iterator<String> getRequiredIterator() {
        return required.iterator();
    }

    public boolean exists(String name) {
        return getRule(name) != null;
    }

    /**
     * A boolean attribute is declared with its own name as the only allowed value, e.g.
     * "checked (checked)".
     */
    public boolean isBoolean(String name) {
        Rule rule = rules.get(name);
        return rule != null && rule.values != null && rule.values.size() == 1 && name.equals(rule.values.get(0));
    }

    /**
     * @return whether an empty value is valid for the attribute in HTML5
     */
    public boolean allowsEmpty(String name) {
        return exists(name) && checkValue(name, "", false, true, null, null) == null;
    }

    /**
     * @return whether the attribute is allowed only through a wildcard, such as "data-*"
     */
    public boolean isEmbedOrDataAttribute(String name) {
        return !rules.containsKey(name) && getRule(name) != null;
    }

    /**
     * Checks a value against the declared rule for the attribute.
     * @param name    the attribute name
     * @param value   the trimmed value
     * @param isXml   whether the document is XML
     * @param isHtml5 whether the document is HTML5
     * @param ee      the encoder for entities in URLs
     * @param context the shape for coords, or the autocomplete context of the control
     * @return null when the value is valid, otherwise the reason it is not
     */
    public String checkValue(String name, String value, boolean isXml, boolean isHtml5, EntityEncoder ee,
                             String context) {
        Rule rule = getRule(name);
        if (rule == null) {
            return null;
        }
        if (value == null) {
            value = "";
        }
        if (rule.fixed != null && !value.equalsIgnoreCase(rule.fixed)) {
            return "it must be '" + rule.fixed + "'";
        }
        if (COORDS.equals(name)) {
            return checkCoords(value, context, isHtml5);
        }
        if (AUTOCOMPLETE.equals(name) && context != null && context.length() > 0) {
            return checkAutofill(value, context);
        }
        if (LANGS.contains(name)) {
            // HTML5 allows an empty lang, meaning the language is unknown
            boolean allowEmpty = isHtml5 && ("lang".equals(name) || "xml:lang".equals(name));
            return validLangCode(value, allowEmpty) ? null : "it must be a language code, such as 'en' or 'en-gb'";
        }
        if (rule.values != null) {
            if (isHtml5 && value.length() == 0 && isBoolean(name)) {
                return null;
            }
            for (String allowed : rule.values) {
                if (isXml ? allowed.equals(value) : allowed.equalsIgnoreCase(value)) {
                    return null;
                }
            }
            return "it must be one of: " + String.join(", ", rule.values);
        }
        String type = rule.type;
        boolean list = LIST_TYPES.containsKey(type);
        if (list) {
            type = LIST_TYPES.get(type);
        }
        if (!TOKEN_TYPES.contains(type)) {
            if ("float".equals(type)) {
                return validFloat(value);
            }
            if ("absurl".equals(type)) {
                return validAbsUrl(value, ee);
            }
            return null;
        }
        StringTokenizer st = new StringTokenizer(value);
        if (!st.hasMoreTokens()) {
            return "it must not be empty";
        }
        if (!list && st.countTokens() > 1) {
            return "it must be a single value without spaces";
        }
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if ("number".equals(type)) {
                // An HTML5 integer may be negative
                for (int i = isHtml5 && token.length() > 1 && token.charAt(0) == '-' ? 1 : 0; i < token.length(); i++) {
                    if (!GeneralUtils.isLatinDigit(token.charAt(i))) {
                        return "it must be a whole number";
                    }
                }
            }
            else if ("nmtoken".equals(type) || "nutoken".equals(type)) {
                // Any name character may start a name token, while a number token starts with a digit
                int index = validID("a" + token, isXml);
                if (index != -1 || ("nutoken".equals(type) && !GeneralUtils.isLatinDigit(token.charAt(0)))) {
                    return "it must be made of letters, digits, '-', '_', ':' or '.'"
                        + ("nutoken".equals(type) ? ", starting with a digit" : "");
                }
            }
            else if (!isHtml5 || "name".equals(type) || "entity".equals(type)) {
                // HTML5 ids and references may hold any character but a space
                int index = validID(token, isXml);
                if (index != -1) {
                    return NAME_RULE + " (invalid character at position " + index + ")";
                }
            }
        }
        return null;
    }

    /**
     * Coordinates are comma-separated numbers (lengths or percentages before HTML5): four for a
     * rectangle, three for a circle and an even number of at least six for a polygon.
     */
    private static String checkCoords(String value, String shape, boolean isHtml5) {
        shape = shape == null ? "rect" : shape.trim().toLowerCase(Locale.ENGLISH);
        String[] coords = value.split(",", -1);
        for (String coord : coords) {
            coord = coord.trim();
            if (!isHtml5 && coord.endsWith("%")) {
                coord = coord.substring(0, coord.length() - 1);
            }
            if (validFloat(coord) != null) {
                return "it must be a list of numbers separated by commas";
            }
        }
        int count = coords.length;
        if (("rect".equals(shape) || "rectangle".equals(shape)) && count != 4) {
            return "a rectangle needs 4 numbers: left, top, right, bottom";
        }
        if (("circle".equals(shape) || "circ".equals(shape)) && count != 3) {
            return "a circle needs 3 numbers: centre x, centre y, radius";
        }
        if (("poly".equals(shape) || "polygon".equals(shape)) && (count < 6 || count % 2 != 0)) {
            return "a polygon needs an even number of at least 6 numbers, as x, y pairs";
        }
        return null;
    }

    /**
     * An autocomplete value is "on", "off" (neither on a hidden input) or autofill tokens: an
     * optional "section-" token, an optional "shipping" or "billing", an optional home, work,
     * mobile, fax or pager before a contact field, and then a field name that suits the control.
     */
    private static String checkAutofill(String value, String context) {
        List<String> tokens = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(value.toLowerCase(Locale.ENGLISH));
        while (st.hasMoreTokens()) {
            tokens.add(st.nextToken());
        }
        if (tokens.size() == 1 && ("on".equals(tokens.get(0)) || "off".equals(tokens.get(0)))) {
            return "hidden".equals(context) ? "'" + tokens.get(0) + "' is not allowed on a hidden input" : null;
        }
        if (tokens.isEmpty()) {
            return "it must be 'on', 'off' or a field name such as 'email'";
        }
        String field = tokens.remove(tokens.size() - 1);
        String group = FIELD_GROUPS.get(field);
        if (group == null) {
            return "'" + field + "' is not a known field name";
        }
        if (!Arrays.asList(GROUP_CONTEXTS.get(group).split(" ")).contains(context)) {
            return "'" + field + "' does not suit this type of control";
        }
        int i = 0;
        if (i < tokens.size() && tokens.get(i).startsWith("section-")) {
            i++;
        }
        if (i < tokens.size() && ("shipping".equals(tokens.get(i)) || "billing".equals(tokens.get(i)))) {
            i++;
        }
        if (i < tokens.size() && CONTACT_TYPES.contains(tokens.get(i)) && CONTACT_FIELDS.contains(field)) {
            i++;
        }
        if (i < tokens.size()) {
            return "'" + tokens.get(i) + "' is not allowed here";
        }
        return null;
    }

    /**
     * Checks a name against the SGML name rules (a letter, then letters, digits, '-', '_', ':' or
     * '.'), or the XML ones (which also allow '_' or ':' first and any Unicode letter or digit).
     * @return -1 when valid, otherwise the position (from 1) of the first bad character
     */
    public static int validID(String id, boolean isXml) {
        if (id.length() == 0) {
            return 1;
        }
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            boolean letter = isXml ? Character.isLetter(c) || c == '_' || c == ':' : GeneralUtils.isLatinLetter(c);
            boolean ok = letter;
            if (i > 0 && !ok) {
                int type = Character.getType(c);
                ok = c == '-' || c == '_' || c == ':' || c == '.'
                    || (isXml ? Character.isDigit(c) || c == '\u00b7' || type == Character.NON_SPACING_MARK
                        || type == Character.COMBINING_SPACING_MARK || type == Character.ENCLOSING_MARK
                        : GeneralUtils.isLatinDigit(c));
            }
            if (!ok) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * A language code is a primary tag of 2 to 8 letters (or 'i' or 'x' followed by subtags), then
     * any subtags of 1 to 8 letters or digits, separated by '-'.
     * @param allowEmpty whether an empty code is valid
     */
    public static boolean validLangCode(String code, boolean allowEmpty) {
        if (code == null) {
            return false;
        }
        if (code.length() == 0) {
            return allowEmpty;
        }
        String[] tags = code.split("-", -1);
        for (int i = 0; i < tags.length; i++) {
            String tag = tags[i];
            if (tag.length() == 0 || tag.length() > 8) {
                return false;
            }
            for (int j = 0; j < tag.length(); j++) {
                char c = tag.charAt(j);
                if (!GeneralUtils.isLatinLetter(c) && (i == 0 || !GeneralUtils.isLatinDigit(c))) {
                    return false;
                }
            }
        }
        String primary = tags[0].toLowerCase(Locale.ENGLISH);
        return tags[0].length() > 1 || (tags.length > 1 && ("i".equals(primary) || "x".equals(primary)));
    }

    /**
     * @return null when the value (after decoding entities) is an absolute URL, otherwise the reason
     */
    public static String validAbsUrl(String url, EntityEncoder ee) {
        if (url == null || url.trim().length() == 0) {
            return "it must be an absolute URL";
        }
        if (ee != null) {
            url = ee.decode(url, false, false)[0];
        }
        try {
            if (!new URI(url.trim()).isAbsolute()) {
                return "it must be an absolute URL, starting with a scheme such as 'https:'";
            }
        }
        catch (URISyntaxException e) {
            return "it is not a valid URL: " + e.getReason();
        }
        return null;
    }

    /**
     * @return null when the value is a valid floating-point number, such as "-1.5e3", otherwise the
     *         reason
     */
    public static String validFloat(String value) {
        if (value == null || !FLOAT.matcher(value).matches()) {
            return "it must be a number, such as '1', '-2.5' or '1e3'";
        }
        return null;
    }
}
