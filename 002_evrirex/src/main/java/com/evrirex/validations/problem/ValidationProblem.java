package com.evrirex.validations.problem;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes a validation problem and holds the constants, message texts and shared problem
 * instances used to describe validation results.
 */
public class ValidationProblem {
    private String shortMessage;

    private CoreProblem coreProblem;

    // validation levels
    public static final char ERROR     = 'E';
    public static final char PROBABLE  = 'P';
    public static final char WARNING   = 'W';
    public static final char INFO      = 'I';

    /**
     * Holds each of the four levels exactly once, in the order ERROR, PROBABLE, WARNING, INFO.
     */
    public static final char[] VALIDATION_LEVELS = {ERROR, PROBABLE, WARNING, INFO};

    public static final String PHRASE = "@phrase";
    private static final String PHRASE_ITSELF = "@phraseitself";
    private static final String FLOW_ITSELF = "@flowitself";

    private static Map<String, String> messages = new HashMap<>();
    // used for mismatched tags, etc.
    public static final String SEE = " See matching tag on line: ";
    /**
     * Both texts start with a space so they can be appended to a finished sentence. SEE takes a
     * single line number and SEES takes a list.
     */
    public static final String SEES = " See matching tag(s) on line(s): ";

    /**
     * Starts with a comma so it continues the preceding sentence, and ends with a colon ahead of
     * the value given here.
     */
    public static final String WHICH_IS_DIFFERENT = ", which is different to the value given here:";

    /**
     * Opens a quoted name. The texts that start with "'" close the quote, so THE + "alt" +
     * MISSING_ATTR_VALUE_TEXT reads "The 'alt' attribute's value is missing:".
     */
    public static final String THE = "The '";

    // used internally for error level
    private static final String W = "W";
    private static final String E = "E";
    private static final String E0 = "E0";

    /**
     * Message texts are HTML, so literal angle brackets must be added as these entities, or a
     * browser would read them as markup.
     */
    private static final String LT = "&lt;";
    private static final String GT = "&gt;";
    /**
     * The three link pieces wrap a URL and its label: LINK_PREFIX + "a.html" + LINK_MIDDLE + "A" +
     * LINK_SUFFIX gives " See <a href="a.html">A</a>.". The leading space lets the link follow a
     * finished sentence directly.
     */
    private static final String LINK_PREFIX = " See <a href=\"";
    private static final String LINK_MIDDLE = "\">";
    private static final String LINK_SUFFIX = "</a>.";

    public static final int LINK_PIECE_LIMIT = 8000;
    public static final int MAX_PIECE_LIMIT = 15000;

    public static final CoreProblem HTML_VALIDATION;
    public static final CoreProblem WAI_VALIDATION;
    public static final CoreProblem LINK_VALIDATION;
    public static final CoreProblem CSS_VALIDATION;

    public static final ValidationProblem BINARY_FILE;
    public static final ValidationProblem MAX_TAGS;

    public static final ValidationProblem BROKEN_LINKS;
    public static final ValidationProblem NO_TAGS;

    /**
     * Tag-matching outcomes. The six values 0 to 5 are distinct, so a single int identifies one
     * outcome.
     */
    public static final int WELL_FORMED = 0;
    public static final int MALFORMED = 1;
    public static final int MISSING_END = 2;
    public static final int MISSING_START = 3;
    public static final int EXTRA_START = 4;
    public static final int EXTRA_END = 5;

    private static final String SEE_CHARSET = "See <a href=\"https://www.w3.org/TR/html4/charset.html#h-5.3.2\">character entity references</a>.";
    public static final ValidationProblem MISSING_END_ERROR;
    public static final ValidationProblem MISSING_START_ERROR;
    public static final ValidationProblem EXTRA_START_ERROR;
    public static final ValidationProblem EXTRA_END_ERROR;
    public static final ValidationProblem MISMATCHED_QUOTES;
    /**
     * The plain form ends with a colon and needs no name. The _TEXT form follows THE and a name.
     */
    public static final String MISSING_ATTR_PLAIN = "The attribute's value is missing:";
    public static final String MISSING_ATTR_VALUE_TEXT = "' attribute's value is missing:";
    public static final CoreProblem MISSING_ATTR_VALUE;
    /**
     * The text is HTML, so '&amp;' displays as '&' and '&amp;amp;' displays as '&amp;'. With
     * "href" between the two pieces it reads "Found '&amp;' within 'href'. You should use
     * '&amp;amp;' instead:".
     */
    public static final String NOT_ENTITY_ATTR_0 = "Found '&amp;' within '";
    public static final String NOT_ENTITY_ATTR_1 = "'. You should use '&amp;amp;' instead:";
    public static final CoreProblem NOT_ENTITY_ATTR;

    /**
     * The reference name goes straight after the escaped ampersand, and BAD_ENTITY_1 then closes
     * that quote and opens another for the name that follows.
     */
    public static final String BAD_ENTITY_0 = "Found invalid character reference '&amp;";
    public static final String BAD_ENTITY_1 = "' within '";
    public static final CoreProblem BAD_ENTITY;

    public static final CoreProblem BAD_ENTITY5;
    public static final String INVALID_ATTR_CHARS_0 = "Invalid characters found in";
    /**
     * Starts with a space and ends with "character: ", so the character position is appended last.
     */
    public static final String INVALID_ATTR_CHARS_1 = " attribute's value starting at character: ";
    public static final CoreProblem INVALID_ATTR_CHARS;

    private static final String SEE_DOCTYPE = "See <a href=\"https://www.product.example/support/doctypes.html\">Recognised Doctypes</a>.";
    public static final ValidationProblem UNRECOGNISED_DTD;
    public static final ValidationProblem INCOMPLETE_ENTITY;
    private static final CoreProblem E012;
    public static final ValidationProblem INVALID_ENTITY;
    public static final ValidationProblem INVALID_ENTITY5;
    public static final ValidationProblem BADLY_DEFINED_SINGLETON;
    public static final ValidationProblem INCOMPLETE_HTML_ENTITY;
    public static final ValidationProblem BAD_HEX_REPRESENTATION;
    /**
     * Follows THE and an attribute name, e.g. "The 'id' attribute is duplicated:".
     */
    public static final String DUPLICATE_ATTR_TEXT = "' attribute is duplicated:";
    public static final CoreProblem DUPLICATE_ATTR;

    public static final ValidationProblem BAD_COMMENT_ERROR;
    public static final ValidationProblem BAD_CDATA;
    public static final ValidationProblem BAD_HTML5_COMMENT;
    public static final ValidationProblem BAD_HTML5_COMMENT_ISSUE;
    public static final ValidationProblem EXTRA_WHITESPACE;
    public static final ValidationProblem BAD_HTML4_COMMENT;
    public static final ValidationProblem MISSING_TAG;
    public static final ValidationProblem EMPTY_TAG;
    public static final ValidationProblem END_WITH_ATTRIBUTES;
    public static final ValidationProblem MISSING_ATTR_NAME;
    public static final ValidationProblem ENDTAG_AND_SINGLETON;
    public static final String BAD_CHARACTER_TEXT = "Found character that is not allowed in the character set: ";
    public static final CoreProblem BAD_CHARACTER;
    public static final ValidationProblem CONDITIONAL_COMMENT;

    /**
     * The two literals are joined into one constant when the class loads. It ends with "specifies
     * " so the character set named by the header can be appended directly.
     */
    public static final String BOM_MISMATCH_TEXT = "The BOM specifies a character set of UTF16, but the " +
                                "'content-type' HTTP header specifies ";
    public static final CoreProblem BOM_MISMATCH;

    public static final String SPELL_MESSAGE = "Spelling mistakes: ";
    public static final CoreProblem SPELL_CHECK;
    public static final ValidationProblem SPELLING;

    public static final String LINK_MESSAGE = "Problem with link: ";
    public static final ValidationProblem NOT_HTML;
    public static final String CONNECTION_FAILURE_TEXT = "Connection failure: ";
    public static final CoreProblem CONNECTION_FAILURE;
    public static final int BAD_URI_NUM = 42;
    /**
     * Each URI problem comes in two texts. The first ends with an opening quote for the attribute
     * name, and the "2" form ends with a colon instead.
     */
    public static final String BAD_URI = "Invalid URI found in attribute '";
    public static final String BAD_URI2 = "Invalid URI found in link:";
    public static final int BAD_REDIRECTED_URI_NUM = 43;
    /**
     * Same pairing as BAD_URI and BAD_URI2, but for a link reached through a redirect.
     */
    public static final String BAD_REDIRECTED_URI = "Invalid URI found in redirected link in attribute '";
    public static final String BAD_REDIRECTED_URI2 = "Invalid URI found in redirected link:";
    public static final String FILE_NOT_FOUND_TEXT = "File not found: ";
    public static final LinkError FILE_NOT_FOUND;
    public static final ValidationProblem FILE_NOT_READABLE;
    public static final ValidationProblem NOT_FILE;
    public static final ValidationProblem TOO_MANY_REDIRECTS;
    public static final ValidationProblem UNSUPPORTED_PROTOCOL;
    public static final ValidationProblem BAD_ANCHOR;
    public static final ValidationProblem BAD_REDIRECT_ANCHOR;
    public static final ValidationProblem REDIRECTS_TO_ITSELF;
    public static final ValidationProblem MIXED_CONTENT_WARNING;
    public static final ValidationProblem MIXED_CONTENT_ERROR;

    private static final String DEFAULT_LINK_MESSAGE = "Check your web server logs to determine the cause.";
    private static final Map<Integer, String> linkMessages;
    private static Map<String, ValidationProblem> linkWarningCache;
    private static Map<String, ValidationProblem> linkErrorCache;

    public static final ValidationProblem NO_SUCH_ELEMENT;
    public static final ValidationProblem TOP_LEVEL_ELEMENT;
    public static final ValidationProblem NOT_FIRST_TAG;
    public static final ValidationProblem NO_END_TAG_ALLOWED;
    public static final ValidationProblem MISSING_END_TAG;
    public static final ValidationProblem NOT_TOP_LEVEL_ELEMENT_OLD;
    public static final ValidationProblem NOT_TOP_LEVEL_ELEMENT;
    public static final ValidationProblem MISSING_DOCTYPE;

    public static final String INCORRECT_ELEMENT_TEXT = "This tag or content is not allowed here. One of the following was expected: ";
    public static final CoreProblem INCORRECT_ELEMENT;

    public static final String MISSING_ELEMENT_TEXT = "One or more of the following tags are missing from within the enclosing tag: ";
    public static final CoreProblem MISSING_ELEMENT;

    public static final ValidationProblem ONLY_ONE_ALLOWED;
    public static final ValidationProblem INCORRECT_ELEMENT2;
    public static final ValidationProblem WRONG_DOCTYPE_ERROR;

    /**
     * Follows THE and an attribute name, e.g. "The 'href' attribute is not allowed here:".
     */
    public static final String NO_SUCH_ATTRIBUTE_TEXT = "' attribute is not allowed here:";
    public static final CoreProblem NO_SUCH_ATTRIBUTE;

    public static final String MISSING_ATTRIBUTE_TEXT = "' attribute for this tag is missing:";
    public static final CoreProblem MISSING_ATTRIBUTE;

    public static final String INVALID_ATTR_VALUE_TEXT = "' attribute does not have a valid value: ";
    public static final CoreProblem INVALID_ATTR_VALUE;
    public static final ValidationProblem MISSING_QUOTES;
    private static final String MEDIA_TYPES = "See <a href=\"https://www.w3.org/TR/2009/NOTE-xhtml-media-types-20090116/#media-types\">Media Types</a>.";
    public static final ValidationProblem BAD_XML_CONTENT_TYPE;
    public static final ValidationProblem BAD_HTML_CONTENT_TYPE;
    public static final ValidationProblem WRONG_CASE_ELEMENT;
    public static final ValidationProblem WRONG_CASE_ATTRIBUTE;
    public static final ValidationProblem BAD_SINGLETON;
    public static final ValidationProblem DIFFERENT_ID_AND_NAME;
    public static final String NON_UNIQUE_ID_TEXT = "Anchor 'name' and 'id' attributes must be unique in the same document:";
    public static final CoreProblem NON_UNIQUE_ID;

    public static final ValidationProblem BAD_XML_CONTENT_TYPE_HEADER;
    public static final ValidationProblem BAD_HTML_CONTENT_TYPE_HEADER;
    public static final ValidationProblem XML_DEC_NOT_FIRST;
    public static final ValidationProblem XML_DEC_DUPLICATE;
    public static final ValidationProblem MISSING_XML_VERSION;
    public static final ValidationProblem BAD_XML_VERSION;
    public static final ValidationProblem BAD_XML_ENCODING;
    public static final ValidationProblem BAD_XML_STANDALONE;
    public static final ValidationProblem UNKNOWN_XML_ATTRIBUTE;
    public static final ValidationProblem MISSING_ROOT_ELEMENT;
    public static final ValidationProblem MISSING_PUBLIC_KEYWORD;
    public static final ValidationProblem XML_DOCTYPE_MIXED_CASE;
    public static final ValidationProblem PUBLIC_MIXED_CASE;
    public static final ValidationProblem ROOT_MIXED_CASE;
    public static final ValidationProblem BAD_CHARSET;
    public static final ValidationProblem TOO_MANY_CONTROLS;
    public static final ValidationProblem DEFAULT_SCRIPTING_LANGUAGE;
    public static final ValidationProblem DEFAULT_STYLE_LANGUAGE;
    public static final ValidationProblem NO_MATCHING_CONTROL;
    public static final ValidationProblem NO_MATCHING_CELL;
    public static final ValidationProblem NO_MATCHING_MAP;
    public static final ValidationProblem MISSING_SYSTEM_KEYWORD;
    public static final ValidationProblem SYSTEM_MIXED_CASE;

    /**
     * Used between a quoted name and a position, e.g. THE + "x" + this text + "3" reads "The 'x'
     * attribute name has an invalid character at position: 3".
     */
    public static final String INVALID_ATTR_NAME_TEXT = "' attribute name has an invalid character at position: ";
    public static final CoreProblem INVALID_ATTR_NAME;

    public static final ValidationProblem DIFFERENT_LANGS;
    public static final ValidationProblem MISSING_LANG;
    public static final ValidationProblem NO_MATCHING_ID;
    public static final ValidationProblem NO_MATCHING_DATALIST;
    public static final ValidationProblem NO_MATCHING_MENU;
    public static final ValidationProblem NO_MATCHING_FORM;
    public static final ValidationProblem NO_MATCHING_REFID;
    /**
     * Follows THE and an attribute name, e.g. "The 'max' attribute is not allowed for this input
     * 'type':".
     */
    public static final String SIBLING_NOT_ALLOWED_TEXT = "' attribute is not allowed for this input 'type':";
    public static final CoreProblem SIBLING_NOT_ALLOWED;
    public static final ValidationProblem META_EXACTLY_ONE;
    public static final ValidationProblem ONLY_ONE_CHARSET;
    public static final ValidationProblem UTF8_ONLY;
    public static final ValidationProblem BLANK_CONTENT;
    public static final String ATTRIBUTE_NOT_ALLOWED_TEXT = "' attribute is not allowed in this context:";
    public static final CoreProblem ATTRIBUTE_NOT_ALLOWED;
    public static final ValidationProblem SCRIPT_TYPE;
    public static final ValidationProblem MISSING_META_CHARSET;
    public static final ValidationProblem CONTENT_LANG;
    public static final ValidationProblem TABLE_SUMMARY;
    public static final ValidationProblem NON_EMPTY_SINGLETON;
    public static final ValidationProblem NO_MATCHING_MENU2;
    public static final ValidationProblem INVALID_ARIA;
    public static final ValidationProblem INVALID_ROLE;
    public static final String MISSING_ARIA_ATTRIBUTE_TEXT = "' attribute for this ARIA role is missing:";
    public static final CoreProblem MISSING_ARIA_ATTRIBUTE;
    public static final CoreProblem INVALID_ARIA_ATTRIBUTE;
    /**
     * The role name goes between the two pieces and the allowed owner roles go after the second,
     * e.g. "Elements with the 'tab' role must be owned by an element with one of these roles:
     * tablist".
     */
    public static final String MISSING_ARIA_ROLE_TEXT1 = "Elements with the '";
    public static final String MISSING_ARIA_ROLE_TEXT2 = "' role must be owned by an element with one of these roles: ";
    public static final CoreProblem MISSING_ARIA_ROLE;
    public static final ValidationProblem ARIA_NO_MATCHING_ID;
    public static final ValidationProblem EMPTY_ALT;
    /**
     * Follows THE and an attribute name whose value is boolean.
     */
    public static final String XML_ATTRIBUTE_TEXT = "' attribute has a boolean value, and this may be ignored or cause errors in older browsers/robots:";
    public static final CoreProblem XML_ATTRIBUTE;
    public static final ValidationProblem WRONG_DOCTYPE_WARNING;
    public static final ValidationProblem MISSING_SYSTEM_ID;
    public static final String DUPLICATE_TAG_TEXT = "Duplicate tag found:";
    public static final CoreProblem DUPLICATE_TAG;
    public static final ValidationProblem POOR_XML_CONTENT_TYPE;
    public static final ValidationProblem POOR_XML_CONTENT_TYPE_HEADER;
    /**
     * Ends with a space so the character set name can follow directly.
     */
    public static final String MISMATCH_TEXT = "The 'content-type' HTTP header specifies a character set of ";
    public static final CoreProblem CHARSET_MISMATCH;
    /**
     * Ends with a space so the character set name can follow directly.
     */
    public static final String BOM_TEXT = "The BOM specifies character set of ";
    public static final CoreProblem CHARSET_MISMATCH_BOM;

    public static final ValidationProblem MISSING_CHARSET;

    public static final ValidationProblem IMG_BORDER;
    public static final ValidationProblem A_NAME;
    public static final ValidationProblem SCRIPT_LANGUAGE;
    public static final ValidationProblem CHARSET_NOT_ALLOWED;
    public static final String OBSOLETE_ATTR_TEXT = "This attribute is obsolete: ";
    public static final CoreProblem OBSOLETE_ATTR;

    public static final ValidationProblem INVALID_META_NAME;

    public static final ValidationProblem DONT_USE_DEFAULT_ROLE;
}
