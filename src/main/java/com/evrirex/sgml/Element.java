/*
 * Parses one element declaration from a DTD entry, given as the text after the element name, into
 * structures a validator can query. The constructor reads an optional '@' message token, an
 * optional '^' spec reference, optional SGML start and end tag flags, and then the content model.
 * From these it fills a rule map from child name to occurrence suffix and, for comma or & models,
 * an ordered or unordered list; parenthesised sub-choices are stored as numbered list groups. Any
 * trailing inclusion or exclusion group is then applied by includesExcludes, which edits those
 * same maps and lists, so it must run after the model is parsed. The constructor does all the
 * parsing; only the attribute is set afterwards, through setAttr.
 */
package com.evrirex.sgml;

import com.evrirex.exceptions.ValidationException;
import com.evrirex.utils.GeneralUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Used to encapsulate the details about an element from a SGML definition. This
 * includes the valid children of the element, the attributes allowed to it and
 * whether it requires start or end tags.
 */

public class Element implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Occurrence suffixes on a child name. JUST_ONE is the empty string, so a rule of "" means
     * exactly once. NOT_ALLOWED, ONE_OR_MORE and SPECIAL_INCLUDE also serve as the markers written
     * before an exclusion or inclusion group.
     */
    public static final String ONE_OR_MORE = "+";
    public static final String NOT_ALLOWED = "-";
    public static final String SPECIAL_INCLUDE = "!";
    public static final String JUST_ONE = "";
    public static final String ZERO_OR_ONE = "?";
    public static final String ZERO_OR_MORE = "*";
    /**
     * Prefix of the keys that take the place of a parenthesised group in the lists. The current
     * number of groups is appended to it, which gives LIST_GROUP0, LIST_GROUP1 and so on.
     */
    public static final String LIST_GROUP = "LIST_GROUP";
    public static final String EMPTY = "empty";
    public static final String PCDATA = "#pcdata";
    private static final String COLON = " : ";
    private static final String DASH = "-";
    /**
     * SGML flag meaning the tag may be omitted; the other flag value is the dash, meaning the tag
     * is required.
     */
    private static final String OH = "o";
    private static final char OPEN_BRACKET = '(';
    private static final char CLOSE_BRACKET = ')';
    private static final String COMMA = ",";
    private static final String PIPE = "|";
    private static final String SPACE = " ";
    private static final String SPC_PIPE = " |";
    private static final String AMP = "& ";
    /**
     * StringTokenizer treats each character as its own delimiter, so names are split on space,
     * pipe and closing bracket.
     */
    private static final String PATTERNS = " |)";
    private static final String ELEMENT = "Element: ";
    /**
     * Used by includesExcludes so that space, both brackets and pipe all split tokens. This leaves
     * the marker as the first token and the names after it.
     */
    private static final String PATTERNS_2 = " (|)";
    private static final String UNKNOWN_RULE = "Unknown rule in element ";
    /**
     * A '^' reference starting with this text is used as it stands instead of being joined to the
     * spec passed in.
     */
    private static final String HTTP = "http";
    /**
     * Stays true unless the definition carries SGML tag flags, so an XML style declaration such as
     * "(a,b)" keeps it.
     */
    private boolean xml = true;

    /*
     * A holder of the name of the element.
     */
    private String name;

    /**
     * Without flags both tags count as required. noEndTag is set only when the content is "empty"
     * under SGML flags, meaning the element takes no end tag.
     */
    private boolean startTag = true;
    private boolean endTag = true;
    private boolean noEndTag = false;

    /**
     * The whole '@' token, including the '@', or null when the definition has none.
     */
    private String messageRef;
    private String specRef = "";
    private String specDesc = "";
    /**
     * Child name to occurrence suffix, with "" for exactly once. Names inside groups are keyed
     * here too, so a name that appears in two places keeps only the last rule written for it.
     */
    private Map<String, String> rules = new HashMap<String, String>();
    /**
     * Children of a comma sequence in declared order. A parenthesised group appears as its
     * LIST_GROUP key, and its members are kept in listGroups.
     */
    private List<String> orderedList = new ArrayList<String>();
    /**
     * Children of an & model, in any order, built the same way. includesExcludes adds inclusions
     * here only when this list is already non-empty.
     */
    private List<String> unorderedList = new ArrayList<String>();
    private List<String> includes = new ArrayList<String>();
    private List<String> specialIncludes = new ArrayList<String>();
    private List<String> excludes = new ArrayList<String>();
    /**
     * Set when a name in a flat top-level choice, or a name after a leading group, carries its own
     * suffix.
     */
    private boolean orList = false;
    private Attribute attr;
    /**
     * LIST_GROUP key to the member names of that group, in declared order.
     */
    private Map<String, List<String>> listGroups = new HashMap<String, List<String>>();
    /**
     * LIST_GROUP key to whether any member of that group carried its own suffix.
     */
    private Map<String, Boolean> orLists = new HashMap<String, Boolean>();
    private boolean emptyElement;

    /**
     * Parses an element definition.
     * */
    public Element(String name, String value, String spec, String desc) throws ValidationException {
        this.name = name;
        specDesc = desc;
        // Tokens are read in this order: optional '@' message, optional '^' reference, optional
        // two tag flags, then the content model. Each nextToken call expects the token to exist; a
        // definition that ends early throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(value);
        String tagValue = st.nextToken();
        if (tagValue.charAt(0) == '@') {
            messageRef = tagValue;
            tagValue = st.nextToken();
        }
        // Example: with spec "docs/", the token "^el.html" gives specRef "docs/el.html". With spec
        // "docs/index" the reference is dropped and the spec alone is used.
        if (tagValue.charAt(0) == '^') {
            String ref = tagValue.substring(1);
            if (ref.startsWith(HTTP)) {
                specRef = ref;
            }
            else {
                if (spec.endsWith("/")) {
                    specRef = spec + ref;
                }
                else {
                    specRef = spec;
                }
            }
            tagValue = st.nextToken();
        }
        // Without a '^' token, or when the reference resolved to an empty string, the spec passed
        // in becomes the reference.
        if (specRef.length() == 0) {
            specRef = spec;
        }

        String content = "";
        // For "- o (a|b)", the first flag makes the start tag required and the next token leaves
        // the end tag optional, so startTag is true and endTag false; the content token follows.
        if (NOT_ALLOWED.equals(tagValue) || OH.equals(tagValue)) {
            xml = false;
            startTag = NOT_ALLOWED.equals(tagValue);
            endTag = NOT_ALLOWED.equals(st.nextToken());
            content = st.nextToken();
            if (EMPTY.equals(content)) {
                noEndTag = true;
            }
        }
        else {
            content = tagValue;
        }
        // Only the first content token is checked here. A token that does not start with '(', such
        // as "#pcdata", is a single child that must occur exactly once.
        if (content.equals(EMPTY)) {
            emptyElement = true;
        }
        else if (content.charAt(0) != OPEN_BRACKET) {
            rules.put(content, JUST_ONE);
        }
        else {
            // The first whitespace token may hold only part of the model, such as "(a," taken from
            // "(a, b+)". Parsing therefore continues on the raw value from just after its '(',
            // which leaves "a, b+)".
            int index = value.indexOf(content) + 1;
            value = value.substring(index);
            // group runs to the first ')', which may close a nested group rather than the whole
            // model.
            index = value.indexOf(CLOSE_BRACKET);
            String group = value.substring(0, index);
            String rule = JUST_ONE;
            int i = index;
            // Takes the first non-space character after that ')' as the group's occurrence rule,
            // or JUST_ONE past the end. For "a|b)*" the rule is "*".
            do {
                i++;
                rule = i < value.length() ? "" + value.charAt(i) : JUST_ONE;
            } while (SPACE.equals(rule));
            // A '-' after the bracket starts an exclusion group, and "+(" starts an inclusion
            // group; neither is an occurrence suffix, so both fall back to exactly once.
            if (NOT_ALLOWED.equals(rule)) {
                rule = JUST_ONE;
            }
            if (ONE_OR_MORE.equals(rule) && i + 1 < value.length()
                    && value.charAt(i + 1) == OPEN_BRACKET) {
                rule = JUST_ONE;
            }

            // simple stays true only for a flat choice such as "(a|b)*". Every name in such a
            // choice receives the shared rule below.
            boolean simple = true;
            // A comma anywhere makes the model a sequence, with one item per comma token. A bare
            // name goes into rules with its own suffix or "". A token starting with '(' becomes a
            // numbered group whose unsuffixed members take the suffix written after the group's
            // ')'.
            if (value.indexOf(COMMA) != -1) {
                simple = false;
                boolean endOfList = false;
                st = new StringTokenizer(value, COMMA);
                do {
                    if (st.hasMoreTokens()) {
                        content = st.nextToken().trim();
                        // The outer ')' normally ends the loop. A group item clears endOfList
                        // again, because its own bracket can also end the token, so after a group
                        // item the loop stops only when the tokens run out.
                        if (content.endsWith(")")) {
                            content = content.substring(0, content.length() - 1)
                                    .trim();
                            endOfList = true;
                        }
                        String item = content;
                        // Example: the item "(c|d)?" gives group "c|d" and extraRule "?". rules
                        // then maps c and d to "?", and orderedList receives "LIST_GROUP0" if this
                        // is the first group.
                        if (content.charAt(0) == OPEN_BRACKET) {
                            endOfList = false;
                            index = content.indexOf(CLOSE_BRACKET);
                            if (index == -1) {
                                index = content.length();
                            }
                            group = content.substring(1, index);
                            String extraRule = "";
                            if (index + 1 < content.length()) {
                                extraRule = extraRule + content.charAt(index + 1);
                            }
                            // Space and pipe both split members, so "c | d+" yields c and d; d
                            // keeps its own "+" and marks the group as true in orLists.
                            StringTokenizer st2 = new StringTokenizer(group,
                                    SPC_PIPE);
                            List<String> listGroup = new ArrayList<String>();
                            boolean orListItem = false;
                            while (st2.hasMoreTokens()) {
                                content = st2.nextToken();
                                if (content.endsWith(ONE_OR_MORE)
                                        || content.endsWith(ZERO_OR_ONE)
                                        || content.endsWith(ZERO_OR_MORE)) {
                                    String newRule = content.charAt(content
                                            .length() - 1) + "";
                                    content = content.substring(0,
                                            content.length() - 1);
                                    rules.put(content, newRule);
                                    orListItem = true;
                                }
                                else {
                                    rules.put(content, extraRule);
                                }
                                listGroup.add(content);
                            }
                            // The number is the group count before this put, so keys stay unique
                            // and sequential.
                            item = LIST_GROUP + listGroups.size();
                            listGroups.put(item, listGroup);
                            orLists.put(item, orListItem);
                        }
                        else if (content.endsWith(ONE_OR_MORE)
                                || content.endsWith(ZERO_OR_ONE)
                                || content.endsWith(ZERO_OR_MORE)) {
                            String extraRule = content.charAt(content.length() - 1) + "";
                            content = content.substring(0, content.length() - 1);
                            rules.put(content, extraRule);
                            item = content;
                        }
                        else {
                            rules.put(content, JUST_ONE);
                        }
                        orderedList.add(item);
                    }
                    else {
                        break;
                    }
                } while (!endOfList);
            }
            else if (value.indexOf('&') != -1) {
                simple = false;
                boolean endOfList = false;
                st = new StringTokenizer(value, AMP);
                do {
                    if (st.hasMoreTokens()) {
                        content = st.nextToken().trim();
                        if (content.endsWith(")")) {
                            content = content.substring(0,
                                    content.length() - 1);
                            endOfList = true;
                        }
                        String item = content;
                        if (content.length() > 0
                                && content.charAt(0) == OPEN_BRACKET) {
                            endOfList = false;
                            index = content.indexOf(CLOSE_BRACKET);
                            if (index == -1) {
                                index = content.length();
                            }
                            group = content.substring(1, index);
                            String extraRule = "";
                            if (index + 1 < content.length()) {
                                extraRule = extraRule + content.charAt(index + 1);
                            }
                            StringTokenizer st2 = new StringTokenizer(group,
                                    SPC_PIPE);
                            List<String> listGroup = new ArrayList<String>();
                            boolean orListItem = false;
                            while (st2.hasMoreTokens()) {
                                content = st2.nextToken();
                                if (content.endsWith(ONE_OR_MORE)
                                        || content.endsWith(ZERO_OR_ONE)
                                        || content.endsWith(ZERO_OR_MORE)) {
                                    String newRule = content.charAt(content.length() - 1) + "";
                                    content = content.substring(0, content.length() - 1);
                                    rules.put(content, newRule);
                                    orListItem = true;
                                }
                                else {
                                    rules.put(content, extraRule);
                                }
                                listGroup.add(content);
                            }
                            item = LIST_GROUP + listGroups.size();
                            listGroups.put(item, listGroup);
                            orLists.put(item, orListItem);
                        }
                        else if (content.endsWith(ONE_OR_MORE)
                                || content.endsWith(ZERO_OR_ONE)
                                || content.endsWith(ZERO_OR_MORE)) {
                            String extraRule = content.charAt(content.length() - 1) + "";
                            content = content.substring(0, content.length() - 1);
                            rules.put(content, extraRule);
                            item = content;
                        }
                        else {
                            rules.put(content, JUST_ONE);
                        }
                        unorderedList.add(item);
                    }
                    else {
                        break;
                    }
                } while (!endOfList);
            }
            else if (value.charAt(0) == OPEN_BRACKET) {
                simple = false;
                // Example: "((a|b)|c)" leaves value "(a|b)|c)" with rule "|". The inner brackets
                // are cut out to give "a|b|c)", so the model becomes one flat choice of a, b and c
                // with the suffix after the final ')'.
                if (PIPE.equals(rule)) {
                    simple = true;
                    value = value.substring(1, index) + value.substring(index + 1);
                    index = value.indexOf(CLOSE_BRACKET);
                    group = value.substring(0, index);
                    rule = JUST_ONE;
                    if (index + 1 < value.length()) {
                        rule = rule + value.charAt(index + 1);
                    }
                }
                else {
                    // Otherwise a leading group, e.g. "(a|b)*" in "((a|b)* c)", becomes a list
                    // group whose unsuffixed members take the group's rule. Only listGroups and
                    // orLists hold its key; neither list does.
                    index = value.indexOf(CLOSE_BRACKET);
                    group = value.substring(1, index);
                    st = new StringTokenizer(group, PIPE);
                    List<String> listGroup = new ArrayList<String>();
                    boolean orListItem = false;
                    while (st.hasMoreTokens()) {
                        content = st.nextToken().trim();
                        if (content.endsWith(ONE_OR_MORE)
                                || content.endsWith(ZERO_OR_ONE)
                                || content.endsWith(ZERO_OR_MORE)) {
                            String extraRule = (content.charAt(content.length() - 1) + "");
                            content = content.substring(0,
                                    content.length() - 1);
                            rules.put(content, extraRule);
                            orListItem = true;
                        }
                        else {
                            rules.put(content, rule);
                        }
                        listGroup.add(content);
                    }
                    String item = LIST_GROUP + listGroups.size();
                    listGroups.put(item, listGroup);
                    orLists.put(item, orListItem);
                    // Skips the ')' and the one character after it, which is taken as the group's
                    // suffix. The remaining names also receive the group's rule unless they carry
                    // their own suffix, and a name with its own suffix sets orList.
                    value = value.substring(index + 2);
                    st = new StringTokenizer(value, PATTERNS);
                    while (st.hasMoreTokens()) {
                        content = st.nextToken().trim();
                        if (content.endsWith(ONE_OR_MORE)
                                || content.endsWith(ZERO_OR_ONE)
                                || content.endsWith(ZERO_OR_MORE)) {
                            String extraRule = (content.charAt(content.length() - 1) + "");
                            content = content.substring(0, content.length() - 1);
                            rules.put(content, extraRule);
                            orList = true;
                        }
                        else {
                            rules.put(content, rule);
                        }
                    }
                }
            }
            // For "(a|b+)*", a maps to "*" and b to "+", and orList becomes true.
            if (simple) {
                st = new StringTokenizer(group, PIPE);
                while (st.hasMoreTokens()) {
                    content = st.nextToken().trim();
                    if (content.endsWith(ONE_OR_MORE)
                            || content.endsWith(ZERO_OR_ONE)
                            || content.endsWith(ZERO_OR_MORE)) {
                        String extraRule = (content.charAt(content.length() - 1) + "");
                        content = content.substring(0, content.length() - 1);
                        rules.put(content, extraRule);
                        orList = true;
                    }
                    else {
                        rules.put(content, rule);
                    }
                }
            }
            // content is the last name handled above, so the search for an inclusion or exclusion
            // group starts after it. Two characters before the '(' are included so that a marker
            // written as "+(" or "+ (" is captured; trim removes the extra space.
            index = value.indexOf(content);
            index = value.indexOf(OPEN_BRACKET, index);
            if (index != -1) {
                int endIndex = value.indexOf(CLOSE_BRACKET, index);
                if (endIndex != -1) {
                    group = value.substring(index - 2, endIndex + 1).trim();
                }
                else {
                    group = value.substring(index - 2).trim();
                }
                // Example: "-(c)" removes c and records it in excludes. A second group after the
                // returned name is handled the same way, so at most two such groups, as in "-(a)
                // +(b)", are applied; a null return stops the search.
                content = includesExcludes(group);
                if (content != null) {
                    index = value.indexOf(content, index);
                    index = value.indexOf(OPEN_BRACKET, index);
                    if (index != -1) {
                        endIndex = value.indexOf(CLOSE_BRACKET, index);
                        group = "";
                        if (endIndex != -1) {
                            group = value.substring(index - 2, endIndex + 1).trim();
                        }
                        else {
                            group = value.substring(index - 2).trim();
                        }
                        content = includesExcludes(group);
                    }
                }
            }
        }
        GeneralUtils.LOGGER.info(ELEMENT + getName() + COLON
                + mustHaveStartTag() + COLON + mustHaveEndTag() + COLON
                + mustntHaveEndTag() + COLON + rules + COLON + orderedList
                + COLON + unorderedList + COLON + includes + COLON
                + specialIncludes + COLON + excludes);
    }

    /**
     * Applies one group such as "+(x|y)", "!(x)" or "-(x)" and returns its last name, or null when
     * the group holds only its marker. For '+' or '!', rules maps each name to "*", unorderedList
     * gains the name only if an & model exists, and includes or specialIncludes records it. For
     * '-', each name is deleted from rules, unorderedList and every list group and recorded in
     * excludes, while orderedList keeps it. Any other marker throws ValidationException naming the
     * element.
     */
    private String includesExcludes(String group) throws ValidationException {
        // Apply any inclusions and exclusions, and record them.
        StringTokenizer st = new StringTokenizer(group, PATTERNS_2);
        String extraRule = st.nextToken();
        String content = null;
        while (st.hasMoreTokens()) {
            content = st.nextToken();
            if (extraRule.equals(ONE_OR_MORE)) {
                rules.put(content, ZERO_OR_MORE);
                if (unorderedList.size() > 0) {
                    unorderedList.add(content);
                }
                includes.add(content);
            }
            else if (extraRule.equals(SPECIAL_INCLUDE)) {
                rules.put(content, ZERO_OR_MORE);
                if (unorderedList.size() > 0) {
                    unorderedList.add(content);
                }
                specialIncludes.add(content);
            }
            else if (extraRule.equals(NOT_ALLOWED)) {
                rules.remove(content);
                if (unorderedList.size() > 0) {
                    unorderedList.remove(content);
                }
                for (String name : listGroups.keySet()) {
                    List<String> listGroup = listGroups.get(name);
                    if (listGroup.contains(content)) {
                        listGroup.remove(content);
                    }
                }
                excludes.add(content);
            }
            else {
                throw new ValidationException(UNKNOWN_RULE + name + COLON
                        + extraRule);
            }
        }
        return content;
    }

    /**
     * Returns the element name.
     * 
     * @return java.lang.String
     */
    public final String getName() {
        return name;
    }

   
    /**
     * @return the endTag
     */
    public final boolean mustHaveEndTag() {
        return endTag;
    }

    /**
     * @return the noEndTag
     */
    public final boolean mustntHaveEndTag() {
        return noEndTag;
    }

    /**
     * @return the startTag
     */
    public final boolean mustHaveStartTag() {
        return startTag;
    }

    /**
     * Sets the attr.
     * 
     * @param attr the attr to set
     */
    public void setAttr(Attribute attr) {
        this.attr = attr;
    }

    /**
     * @return a copy of the ordered list
     */
    public List<String> getOrderedList() {
        // Returns a copy, so callers cannot change the parsed order. getRules, getListGroups and
        // the include and exclude getters return the live collections instead.
        return new ArrayList<String>(orderedList);
    }

    /**
     * @param item
     * @return the rule for a particular item in the element
     */
    public String getRule(String item) {
        // Null and unknown items both give null. A known item gives "" for exactly once, or its
        // suffix character.
        if (item == null) {
            return null;
        }
        return rules.get(item);
    }

    /**
     * @return a copy of the unordered list
     */
    public List<String> getUnorderedList() {
        return new ArrayList<String>(unorderedList);
    }

    /**
     * Returns whether the element was defined without SGML tag omission flags.
     */
    public boolean isXml() {
        return xml;
    }

    /**
     * Returns the attr.
     * 
     * @return the attr
     */
    public Attribute getAttr() {
        return attr;
    }

    /**
     * Returns the rules.
     * 
     * @return the rules
     */
    public Map<String, String> getRules() {
        // This is the live map, so changes made by a caller affect later getRule calls.
        return rules;
    }

    /**
     * Returns the listGroups.
     * 
     * @param candidate
     * 
     * @return the list
     */
    public List<String> getListGroup(String candidate) {
        // Keys are the LIST_GROUP names found in the ordered or unordered lists, or created for a
        // leading group; any other key gives null.
        return listGroups.get(candidate);
    }

    /**
     * Returns the listGroups.
     * 
     * @return the listGroups
     */
    public Map<String, List<String>> getListGroups() {
        return listGroups;
    }

    /**
     * Returns whether any simple child carries its own occurrence rule.
     */
    public boolean isOrList() {
        return orList;
    }

    /**
     * Returns whether the given list group has an item with its own occurrence rule.
     */
    public boolean isOrList(String candidate) {
        // candidate must be a key this element created. For any other key, get returns null and
        // unboxing throws NullPointerException.
        return orLists.get(candidate).booleanValue();
    }

    /**
     * Returns the includes.
     * 
     * @return the includes
     */
    public List<String> getIncludes() {
        return includes;
    }

    /**
     * Returns the specialIncludes.
     * 
     * @return the specialIncludes
     */
    public List<String> getSpecialIncludes() {
        return specialIncludes;
    }

    /**
     * Returns the excludes.
     * 
     * @return the excludes
     */
    public List<String> getExcludes() {
        return excludes;
    }

    /**
     * Returns the empty flag.
     * 
     * @return the emptyElement
     */
    public boolean isEmptyElement() {
        // True for an "empty" content model, in which case rules and all the lists stay empty.
        return emptyElement;
    }

    /**
     * Returns the message.
     * 
     * @return the message
     */
    public String getMessageRef() {
        return messageRef;
    }

    /**
     * Returns the specRef.
     * 
     * @return the specRef
     */
    public String getSpecRef() {
        // Not empty after construction unless the spec passed in was itself empty.
        return specRef;
    }

  
    /**
     * Returns the spec description.
     * 
     * @return the specDesc
     */
    public String getSpecDesc() {
        // The desc argument as passed, without any parsing.
        return specDesc;
    }
}
