/*
 * Pairs a short message with a CoreProblem, which holds the problem code and a longer HTML
 * explanation. The class also holds the shared problem instances, message fragments and lookup
 * tables that validators use. Class initialization runs the field initializers and static blocks
 * from top to bottom, so each map and each shared CoreProblem (E012, E831, E874) exists before
 * anything that refers to it. newLinkWarning and newLinkError build link problems on demand from
 * linkMessages and cache them by number and message. getMessage and the two incorrectElement
 * factories turn content-model keywords or element lists into E609 problems, and
 * getProblemWithLink extends a CoreProblem with an HTML link to the specification.
 */
package com.evrirex.validations.problem;

import com.evrirex.sgml.Element;
import com.evrirex.validations.problem.wai.WaiA2Error;
import com.evrirex.validations.problem.wai.WaiA2Info;
import com.evrirex.validations.problem.wai.WaiA2PError;
import com.evrirex.validations.problem.wai.WaiA2Warning;
import com.evrirex.validations.problem.wai.WaiA508Error;
import com.evrirex.validations.problem.wai.WaiA508PError;
import com.evrirex.validations.problem.wai.WaiA508Warning;
import com.evrirex.validations.problem.wai.WaiAA2Error;
import com.evrirex.validations.problem.wai.WaiAA2Info;
import com.evrirex.validations.problem.wai.WaiAA2PError;
import com.evrirex.validations.problem.wai.WaiAA2Warning;
import com.evrirex.validations.problem.wai.WaiAA508Error;
import com.evrirex.validations.problem.wai.WaiAAA2Error;
import com.evrirex.validations.problem.wai.WaiAAA2Info;
import com.evrirex.validations.problem.wai.WaiAAA2PError;
import com.evrirex.validations.problem.wai.WaiAAA2Warning;
import com.evrirex.validations.problem.wai.WaiAAA508Warning;
import com.evrirex.validations.problem.wai.WaiAAAError;
import com.evrirex.validations.problem.wai.WaiAAAPError;
import com.evrirex.validations.problem.wai.WaiAAAWarning;
import com.evrirex.validations.problem.wai.WaiAAError;
import com.evrirex.validations.problem.wai.WaiAAInfo;
import com.evrirex.validations.problem.wai.WaiAAPError;
import com.evrirex.validations.problem.wai.WaiAAWarning;
import com.evrirex.validations.problem.wai.WaiAError;
import com.evrirex.validations.problem.wai.WaiAPError;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes a validation problem and holds the constants, message texts and shared problem
 * instances used to describe validation results.
 */
public class ValidationProblem {
    /**
     * Assigned only in the constructor, and the class has no setter, so a shared constant keeps
     * the text it was built with. Like every text here it is HTML, with &lt; and &gt; standing for
     * literal angle brackets.
     */
    private String shortMessage;

    /**
     * Holds the code (such as E600 or W001) and the long explanation. Several ValidationProblems
     * may point at one CoreProblem; AA124 to AA124d all point at E831.
     */
    private CoreProblem coreProblem;

    // validation levels
    public static final char ERROR     = 'E';
    /**
     * The same letter that begins codes such as P040 and P802.
     */
    public static final char PROBABLE  = 'P';
    /**
     * The same letter that begins codes such as W001, and the prefix that newLinkWarning adds to
     * link numbers.
     */
    public static final char WARNING   = 'W';
    /**
     * The same letter that begins the notice codes I800 to I910 near the end of the last static
     * block.
     */
    public static final char INFO      = 'I';

    /**
     * Holds the four level letters in the order E, P, W, I, and any loop over the array visits
     * them in that order.
     */
    public static final char[] VALIDATION_LEVELS = {ERROR, PROBABLE, WARNING, INFO};

    /**
     * Key of the plain phrasing-content description in messages. Unlike PHRASE_ITSELF it is
     * public, and getMessage never appends an element name to its text.
     */
    public static final String PHRASE = "@phrase";
    /**
     * Key whose text ends in 'except '. When an element is passed, getMessage appends it as
     * &lt;name&gt;, so element 'a' gives "A phrasing content element except &lt;a&gt;".
     */
    private static final String PHRASE_ITSELF = "@phraseitself";
    /**
     * The flow counterpart of PHRASE_ITSELF: with element 'main', getMessage returns "A flow
     * content element except &lt;main&gt;". With a null element the text stops at the dangling
     * 'except '.
     */
    private static final String FLOW_ITSELF = "@flowitself";

    // The longer message and the message number (messageRef)
    private static Map<String, String> messages = new HashMap<>();
    // used for mismatched tags, etc.
    public static final String SEE = " See matching tag on line: ";
    /**
     * Plural form of SEE for more than one matching tag. Both begin with a space so they can
     * follow a sentence directly, and both end with a space ready for the line number or numbers.
     */
    public static final String SEES = " See matching tag(s) on line(s): ";

    /**
     * Begins with a comma and ends with a colon, so it reads as the continuation of a clause that
     * has just quoted another value.
     */
    public static final String WHICH_IS_DIFFERENT = ", which is different to the value given here:";

    /**
     * Opens a quoted name, and the fragments that begin with an apostrophe close it. For example,
     * THE + "href" + NO_SUCH_ATTRIBUTE_TEXT gives "The 'href' attribute is not allowed here:".
     */
    public static final String THE = "The '";

    // used internally for error level
    private static final String W = "W";
    /**
     * Prefix that newLinkError uses for numbers of 100 and above, so 404 becomes "E404".
     */
    private static final String E = "E";
    /**
     * Prefix that newLinkError uses below 100, so 42 becomes "E042" and sits alongside three-digit
     * link codes such as E044 and E049.
     */
    private static final String E0 = "E0";

    /**
     * Escaped opening bracket. The messages are HTML, so element names are wrapped as &lt;name&gt;
     * to display with literal brackets instead of being read as a tag.
     */
    private static final String LT = "&lt;";
    /**
     * Closing partner of LT. getMessage and incorrectElement use the two together around each
     * element name.
     */
    private static final String GT = "&gt;";
    /**
     * With LINK_MIDDLE and LINK_SUFFIX, forms a sentence " See " holding an HTML anchor, whose
     * target is the definition link and whose visible text is the description. The leading space
     * lets getProblemWithLink append the result straight after an existing explanation.
     */
    private static final String LINK_PREFIX = " See <a href=\"";
    /**
     * Closes the href quote and the opening anchor tag; the visible link text follows it directly.
     */
    private static final String LINK_MIDDLE = "\">";
    /**
     * Closes the anchor and ends the sentence with a full stop, so nothing more has to be added.
     */
    private static final String LINK_SUFFIX = "</a>.";

    /**
     * Matches the 8000 written into the BROKEN_LINKS explanation. That text is a literal, so
     * changing this value alone leaves the message quoting the old limit.
     */
    public static final int LINK_PIECE_LIMIT = 8000;
    /**
     * Matches the 15000 in the MAX_TAGS explanation, which is also a literal and has to be edited
     * together with this value.
     */
    public static final int MAX_PIECE_LIMIT = 15000;

    /**
     * Values 0 to 5 name the outcome of checking a tag's form; each is distinct and they run
     * without gaps.
     */
    public static final int WELL_FORMED = 0;
    public static final int MALFORMED = 1;
    /**
     * Has the same name stem as MISSING_END_ERROR (E001), and the next three follow the same
     * pattern with E002, E003 and E004. Nothing in this class maps the numbers to those problems.
     */
    public static final int MISSING_END = 2;
    public static final int MISSING_START = 3;
    public static final int EXTRA_START = 4;
    public static final int EXTRA_END = 5;

    private static final String SEE_CHARSET = "See <a href=\"https://www.w3.org/TR/html4/charset.html#h-5.3.2\">character entity references</a>.";
    /**
     * Wording for use when no attribute name is available; MISSING_ATTR_VALUE_TEXT is the form
     * that follows THE and a name. Both describe the same condition as the E006 core problem
     * MISSING_ATTR_VALUE, which has no short message.
     */
    public static final String MISSING_ATTR_PLAIN = "The attribute's value is missing:";
    /**
     * Begins with an apostrophe to close the quote opened by THE, so THE + "src" + this gives "The
     * 'src' attribute's value is missing:".
     */
    public static final String MISSING_ATTR_VALUE_TEXT = "' attribute's value is missing:";
    /**
     * The text is HTML, so '&amp;' displays as '&' and '&amp;amp;' displays as '&amp;'. With
     * "href" between the two pieces it reads "Found '&amp;' within 'href'. You should use
     * '&amp;amp;' instead:".
     */
    public static final String NOT_ENTITY_ATTR_0 = "Found '&amp;' within '";
    /**
     * Begins with an apostrophe, so the attribute name placed after NOT_ENTITY_ATTR_0 ends up
     * quoted. The E007 core problem NOT_ENTITY_ATTR holds the longer explanation.
     */
    public static final String NOT_ENTITY_ATTR_1 = "'. You should use '&amp;amp;' instead:";

    /**
     * Ends straight after the escaped ampersand, so the reference name follows with no space: with
     * 'foo' the text reads "Found invalid character reference '&amp;foo".
     */
    public static final String BAD_ENTITY_0 = "Found invalid character reference '&amp;";
    /**
     * Closes the reference's quote and opens one for the attribute. BAD_ENTITY_0 + "foo" + this +
     * "title" gives "...'&amp;foo' within 'title", and the caller must add the final quote.
     */
    public static final String BAD_ENTITY_1 = "' within '";

    /**
     * Has no trailing space, so whatever goes between this and INVALID_ATTR_CHARS_1 must bring its
     * own leading space or the words run together.
     */
    public static final String INVALID_ATTR_CHARS_0 = "Invalid characters found in";
    /**
     * Begins and ends with a space, ready for the character position, as in " attribute's value
     * starting at character: 7".
     */
    public static final String INVALID_ATTR_CHARS_1 = " attribute's value starting at character: ";

    private static final String SEE_DOCTYPE = "See <a href=\"https://www.product.example/support/doctypes.html\">Recognised Doctypes</a>.";
    /**
     * Follows THE and the name to give "The 'id' attribute is duplicated:". The E016 core problem
     * DUPLICATE_ATTR explains it.
     */
    public static final String DUPLICATE_ATTR_TEXT = "' attribute is duplicated:";

    /**
     * Ends with a space so the offending character can follow. The E027 core problem BAD_CHARACTER
     * warns that the character shown may not be the original.
     */
    public static final String BAD_CHARACTER_TEXT = "Found character that is not allowed in the character set: ";

    /**
     * Ends mid-sentence after 'specifies ' so the header's character set can be appended. E029
     * BOM_MISMATCH is the related core problem.
     */
    public static final String BOM_MISMATCH_TEXT = "The BOM specifies a character set of UTF16, but the " +
                                "'content-type' HTTP header specifies ";

    /**
     * Short message of SPELLING; its trailing space leaves room for the misspelt words.
     */
    public static final String SPELL_MESSAGE = "Spelling mistakes: ";

    /**
     * Ends with a space, ready for details of the link problem.
     */
    public static final String LINK_MESSAGE = "Problem with link: ";
    /**
     * Ends with a space for the failure details. The P041 core problem CONNECTION_FAILURE carries
     * the explanation.
     */
    public static final String CONNECTION_FAILURE_TEXT = "Connection failure: ";
    /**
     * Key into linkMessages for invalid URIs. newLinkError(42, m) gives code "E042" and
     * newLinkWarning(42, m) gives "W42", and both use the text stored under 42.
     */
    public static final int BAD_URI_NUM = 42;
    /**
     * Opens a quote for the attribute name, which the caller must close. BAD_URI2 is the form for
     * a link with no attribute to name.
     */
    public static final String BAD_URI = "Invalid URI found in attribute '";
    /**
     * Ends with a colon and no space, like the other colon-terminated short messages.
     */
    public static final String BAD_URI2 = "Invalid URI found in link:";
    /**
     * Key for the redirect variant. Like BAD_URI_NUM it stays below 100, so newLinkError pads the
     * two to E042 and E043.
     */
    public static final int BAD_REDIRECTED_URI_NUM = 43;
    /**
     * Attribute form of the redirect message; it opens a quote for the attribute name just as
     * BAD_URI does.
     */
    public static final String BAD_REDIRECTED_URI = "Invalid URI found in redirected link in attribute '";
    /**
     * Plain form for a redirected link with no attribute name.
     */
    public static final String BAD_REDIRECTED_URI2 = "Invalid URI found in redirected link:";
    /**
     * Ends with a space, ready for the file path; FILE_NOT_FOUND (E044) carries the explanation.
     */
    public static final String FILE_NOT_FOUND_TEXT = "File not found: ";

    /**
     * Fallback long text in both newLinkWarning and newLinkError when linkMessages has no entry
     * for the number, for example 502 or 307.
     */
    private static final String DEFAULT_LINK_MESSAGE = "Check your web server logs to determine the cause.";

    /**
     * Prefix that both incorrectElement factories put before the content description or element
     * list. It ends with a space so the description follows directly.
     */
    public static final String INCORRECT_ELEMENT_TEXT = "This tag or content is not allowed here. One of the following was expected: ";

    /**
     * Ends with a space for the list of missing tags. MISSING_ELEMENT (E610) is the matching core
     * problem.
     */
    public static final String MISSING_ELEMENT_TEXT = "One or more of the following tags are missing from within the enclosing tag: ";

    /**
     * Follows THE and the attribute name; NO_SUCH_ATTRIBUTE (E620) carries the explanation.
     */
    public static final String NO_SUCH_ATTRIBUTE_TEXT = "' attribute is not allowed here:";

    /**
     * Same THE + name pattern, matched by name to MISSING_ATTRIBUTE (E621).
     */
    public static final String MISSING_ATTRIBUTE_TEXT = "' attribute for this tag is missing:";

    /**
     * Ends with ': ' so a value or a list of valid values can follow; INVALID_ATTR_VALUE (E622)
     * explains it.
     */
    public static final String INVALID_ATTR_VALUE_TEXT = "' attribute does not have a valid value: ";
    private static final String MEDIA_TYPES = "See <a href=\"https://www.w3.org/TR/2009/NOTE-xhtml-media-types-20090116/#media-types\">Media Types</a>.";
    /**
     * Blank final, assigned in the small static block after BAD_HTML_CONTENT_TYPE. The compiler
     * requires exactly one assignment to it in a static initializer.
     */
    public static final ValidationProblem WRONG_CASE_ELEMENT;
    /**
     * Assigned in the same static block as WRONG_CASE_ELEMENT, with code E627.
     */
    public static final ValidationProblem WRONG_CASE_ATTRIBUTE;
    /**
     * Assigned at the start of the large static block after BAD_SINGLETON, with code E630.
     */
    public static final ValidationProblem DIFFERENT_ID_AND_NAME;
    /**
     * A complete sentence, so unlike the fragments that begin with an apostrophe it needs no THE
     * prefix. NON_UNIQUE_ID (E631) explains it.
     */
    public static final String NON_UNIQUE_ID_TEXT = "Anchor 'name' and 'id' attributes must be unique in the same document:";
    /**
     * Bare core problem with no short message. Wrapping it in a ValidationProblem, through the
     * constructor or getProblemWithLink, supplies one.
     */
    public static final CoreProblem NON_UNIQUE_ID;

    /**
     * This and the blank finals down to NO_SITE_MAP are each assigned once in the static blocks
     * below. The assignment order lets later entries reuse shared core problems such as E831 and
     * E874.
     */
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
     * Follows THE and the attribute name, and ends with 'position: ' for the index of the bad
     * character.
     */
    public static final String INVALID_ATTR_NAME_TEXT = "' attribute name has an invalid character at position: ";
    /**
     * Bare core problem E656 with no short message of its own; INVALID_ATTR_NAME_TEXT gives the
     * wording.
     */
    public static final CoreProblem INVALID_ATTR_NAME;

    public static final ValidationProblem DIFFERENT_LANGS;
    public static final ValidationProblem MISSING_LANG;
    public static final ValidationProblem NO_MATCHING_ID;
    public static final ValidationProblem NO_MATCHING_DATALIST;
    public static final ValidationProblem NO_MATCHING_MENU;
    public static final ValidationProblem NO_MATCHING_FORM;
    public static final ValidationProblem NO_MATCHING_REFID;
    /**
     * Follows THE and the attribute name; the sentence refers to the input's 'type' attribute.
     */
    public static final String SIBLING_NOT_ALLOWED_TEXT = "' attribute is not allowed for this input 'type':";
    /**
     * Bare core problem E664; its text says each 'type' allows only a limited set of other
     * attributes.
     */
    public static final CoreProblem SIBLING_NOT_ALLOWED;
    public static final ValidationProblem META_EXACTLY_ONE;
    public static final ValidationProblem ONLY_ONE_CHARSET;
    public static final ValidationProblem UTF8_ONLY;
    public static final ValidationProblem BLANK_CONTENT;
    /**
     * THE + a name + this reads "The 'x' attribute is not allowed in this context:".
     */
    public static final String ATTRIBUTE_NOT_ALLOWED_TEXT = "' attribute is not allowed in this context:";
    /**
     * Bare core problem E669; the short message has to come from ATTRIBUTE_NOT_ALLOWED_TEXT or
     * from another text the caller supplies.
     */
    public static final CoreProblem ATTRIBUTE_NOT_ALLOWED;
    public static final ValidationProblem SCRIPT_TYPE;
    public static final ValidationProblem MISSING_META_CHARSET;
    public static final ValidationProblem CONTENT_LANG;
    public static final ValidationProblem TABLE_SUMMARY;
    public static final ValidationProblem NON_EMPTY_SINGLETON;
    public static final ValidationProblem NO_MATCHING_MENU2;
    public static final ValidationProblem INVALID_ARIA;
    public static final ValidationProblem INVALID_ROLE;
    /**
     * THE + a name + this gives a sentence naming an attribute that is missing for an ARIA role.
     */
    public static final String MISSING_ARIA_ATTRIBUTE_TEXT = "' attribute for this ARIA role is missing:";
    /**
     * Bare core problem E683.
     */
    public static final CoreProblem MISSING_ARIA_ATTRIBUTE;
    /**
     * Bare core problem E684. Unlike its neighbours it has no matching text constant, so all of
     * its short message comes from the caller.
     */
    public static final CoreProblem INVALID_ARIA_ATTRIBUTE;
    /**
     * First half of a two-part message. TEXT1 + "tab" + TEXT2 + a role list reads "Elements with
     * the 'tab' role must be owned by an element with one of these roles: ...".
     */
    public static final String MISSING_ARIA_ROLE_TEXT1 = "Elements with the '";
    /**
     * Second half. It begins with an apostrophe to close the role name and ends with a space
     * before the list.
     */
    public static final String MISSING_ARIA_ROLE_TEXT2 = "' role must be owned by an element with one of these roles: ";
    /**
     * Bare core problem E685, matching the two role texts above.
     */
    public static final CoreProblem MISSING_ARIA_ROLE;
    public static final ValidationProblem ARIA_NO_MATCHING_ID;
    public static final ValidationProblem EMPTY_ALT;
    /**
     * Follows THE and the attribute name; XML_ATTRIBUTE (W600) explains the warning.
     */
    public static final String XML_ATTRIBUTE_TEXT = "' attribute has a boolean value, and this may be ignored or cause errors in older browsers/robots:";
    /**
     * Bare core problem W600, the first HTML warning assigned in the static block.
     */
    public static final CoreProblem XML_ATTRIBUTE;
    public static final ValidationProblem WRONG_DOCTYPE_WARNING;
    public static final ValidationProblem MISSING_SYSTEM_ID;
    /**
     * A complete sentence ending with a colon; DUPLICATE_TAG (W605) explains it.
     */
    public static final String DUPLICATE_TAG_TEXT = "Duplicate tag found:";
    /**
     * Bare core problem W605.
     */
    public static final CoreProblem DUPLICATE_TAG;
    public static final ValidationProblem POOR_XML_CONTENT_TYPE;
    public static final ValidationProblem POOR_XML_CONTENT_TYPE_HEADER;
    /**
     * Ends after 'character set of ' for the header's value. CHARSET_MISMATCH (W609) explains that
     * the header wins.
     */
    public static final String MISMATCH_TEXT = "The 'content-type' HTTP header specifies a character set of ";
    /**
     * Bare core problem W609.
     */
    public static final CoreProblem CHARSET_MISMATCH;
    /**
     * Ends after 'character set of ' for the BOM's value. CHARSET_MISMATCH_BOM (W610) explains
     * that the BOM wins.
     */
    public static final String BOM_TEXT = "The BOM specifies character set of ";
    /**
     * Bare core problem W610.
     */
    public static final CoreProblem CHARSET_MISMATCH_BOM;

    /**
     * Assigned with code W611 among the HTML warnings.
     */
    public static final ValidationProblem MISSING_CHARSET;

    public static final ValidationProblem IMG_BORDER;
    public static final ValidationProblem A_NAME;
    public static final ValidationProblem SCRIPT_LANGUAGE;
    public static final ValidationProblem CHARSET_NOT_ALLOWED;
    /**
     * Ends with a space so the attribute name follows directly; OBSOLETE_ATTR (W618) explains it.
     */
    public static final String OBSOLETE_ATTR_TEXT = "This attribute is obsolete: ";
    /**
     * Bare core problem W618.
     */
    public static final CoreProblem OBSOLETE_ATTR;

    public static final ValidationProblem INVALID_META_NAME;

    public static final ValidationProblem DONT_USE_DEFAULT_ROLE;

    public static final ValidationProblem DONT_USE_DEFAULT_ARIA;
    /**
     * This and the CSS entries down to EXPERIMENTAL are assigned in the static block, with codes
     * from E700 to E779 plus W776 and W777.
     */
    public static final ValidationProblem BAD_CSS_COMMENT_ERROR;
    public static final ValidationProblem MISSING_CSS_QUOTE;
    public static final ValidationProblem MISSING_BLOCK_END;
    public static final ValidationProblem MISMATCHED_PAIR;
    public static final ValidationProblem MISSING_RULE;
    public static final ValidationProblem MISSING_BLOCK;
    public static final ValidationProblem MISSING_SELECTOR;
    public static final ValidationProblem BLOCK_NOT_LAST;
    public static final ValidationProblem NO_PROPERTY;
    public static final ValidationProblem INCOMPLETE_DECLARATION;
    public static final ValidationProblem MISSING_SEMI;
    public static final ValidationProblem BAD_IDENT;
    public static final ValidationProblem UNKNOWN_AT_RULE;
    public static final ValidationProblem CS_NOT_ALLOWED_HERE;
    public static final ValidationProblem CS_MUST_BE_FIRST;
    public static final ValidationProblem CS_BAD_CHARSET;
    public static final ValidationProblem CS_MAL_CHARSET;
    public static final ValidationProblem IMP_MUST_BE_FIRST;
    public static final ValidationProblem INVALID_AT_RULE;
    public static final ValidationProblem INVALID_URI;
    public static final ValidationProblem NOT_ALLOWED_HERE;
    public static final ValidationProblem INVALID_PAGE_SELECTOR;
    public static final ValidationProblem MISSING_FONT_FAMILY;
    public static final ValidationProblem INVALID_FONT_FAMILY;
    public static final ValidationProblem MISSING_FEATURE_VALUE_LIST;
    public static final ValidationProblem INVALID_FEATURE_VALUE_LIST;
    public static final ValidationProblem MISSING_FONT_DESCRIPTOR;
    public static final ValidationProblem NAMESPACE_MUST_BE_FIRST;
    /**
     * Bare CSS core problem E736; a short message has to be supplied when it is wrapped.
     */
    public static final CoreProblem UNKNOWN_NAMESPACE;
    public static final ValidationProblem MISSING_SYSTEM_DESCRIPTOR;
    public static final ValidationProblem INVALID_STYLE_NAME;
    public static final ValidationProblem MISSING_PALETTE_NAME;
    public static final ValidationProblem MISSING_FONT_FAMILY_DESCRIPTOR;
    public static final ValidationProblem PSEUDO_ELEMENT;
    public static final ValidationProblem UNKNOWN_PSEUDO;
    public static final ValidationProblem MISSING_MEDIA;
    /**
     * Bare core problem E758 for a media type not allowed at the chosen CSS level.
     */
    public static final CoreProblem INVALID_MEDIA;
    public static final ValidationProblem MEDIA_QUERY_PARSING_ERROR;
    /**
     * Bare core problem E760.
     */
    public static final CoreProblem UNKNOWN_MEDIA_FEATURE;
    /**
     * Bare core problem E761; its text says a list of valid rules is shown with it.
     */
    public static final CoreProblem BAD_MEDIA_VALUE;
    public static final ValidationProblem KEYFRAME_DUPLICATE;
    public static final ValidationProblem NOT_VALID_PERCENT;
    /**
     * Bare core problem E776. VENDOR_PREFIXED reuses the number 776 with a W prefix.
     */
    public static final CoreProblem UNKNOWN_PROPERTY;
    /**
     * Bare core problem E777. EXPERIMENTAL reuses 777 as W777.
     */
    public static final CoreProblem BAD_VALUE;
    public static final ValidationProblem IMPORTANT_NOT_ALLOWED;
    /**
     * Bare warning W776.
     */
    public static final CoreProblem VENDOR_PREFIXED;
    /**
     * Bare warning W777.
     */
    public static final CoreProblem EXPERIMENTAL;
    /**
     * This and the names down to WCAG2_F49I are accessibility problems assigned in the static
     * block, with codes in the 800 and 900 ranges.
     */
    public static final ValidationProblem A11;
    public static final ValidationProblem A63a;
    public static final ValidationProblem A11b;
    public static final ValidationProblem A11c;
    public static final ValidationProblem A62;
    public static final ValidationProblem A121;
    public static final ValidationProblem A11d;
    public static final ValidationProblem A11e;
    public static final ValidationProblem A11f;
    public static final ValidationProblem A51;
    public static final ValidationProblem A52;
    public static final ValidationProblem A11i;
    public static final ValidationProblem A11j;
    public static final ValidationProblem A11k;
    public static final ValidationProblem A11m;
    public static final ValidationProblem A121a;
    public static final ValidationProblem AA32;
    public static final ValidationProblem AA33;
    public static final ValidationProblem AA34;
    public static final ValidationProblem AA35;
    public static final ValidationProblem AA36;
    public static final ValidationProblem AA65;
    public static final ValidationProblem AA72;
    public static final ValidationProblem AA73;
    public static final ValidationProblem AA74;
    public static final ValidationProblem AA93;
    public static final ValidationProblem AA101;
    /**
     * Shared core problem: AA124 to AA124d all wrap this one instance, so they report the same
     * code and text behind different short messages.
     */
    public static final CoreProblem E831;
    public static final ValidationProblem AA124;
    public static final ValidationProblem AA124a;
    public static final ValidationProblem AA124b;
    public static final ValidationProblem AA124c;
    public static final ValidationProblem AA124d;
    public static final ValidationProblem AA131a;
    public static final ValidationProblem AA131b;
    /**
     * Bare core problem E835 with no short message.
     */
    public static final CoreProblem AA131c;
    /**
     * Bare core problem E836, the companion of E835.
     */
    public static final CoreProblem AA131d;
    public static final ValidationProblem AA132;
    public static final ValidationProblem AA112;
    public static final ValidationProblem AA112a;
    public static final ValidationProblem AA33a;
    public static final ValidationProblem AA75;
    public static final ValidationProblem AA132a;
    public static final ValidationProblem AA35b;
    /**
     * Bare core problem P850 about colour contrast.
     */
    public static final CoreProblem AAA22;
    public static final ValidationProblem AAA43;
    public static final ValidationProblem AAA42;
    public static final ValidationProblem AAA55;
    public static final ValidationProblem AAA55a;
    public static final ValidationProblem AAA56;
    public static final ValidationProblem AAA136;
    public static final ValidationProblem A63;
    public static final ValidationProblem A91;
    public static final ValidationProblem A11g;
    public static final ValidationProblem US508d;
    public static final ValidationProblem A11h;
    public static final ValidationProblem AA35a;
    public static final ValidationProblem AA123;
    public static final ValidationProblem AA123a;
    public static final ValidationProblem AAA136a;
    public static final ValidationProblem AAA136b;
    public static final ValidationProblem AAA136c;
    public static final ValidationProblem AAA95;
    public static final ValidationProblem WCAG1_CONTRAST_ALPHA;
    public static final ValidationProblem WCAG2_F65;
    public static final ValidationProblem WCAG2_F65A;
    public static final ValidationProblem WCAG2_F30;
    public static final ValidationProblem WCAG2_H67;
    public static final ValidationProblem WCAG2_H35;
    public static final ValidationProblem WCAG2_H53;
    public static final ValidationProblem WCAG2_H65;
    /**
     * Bare core problem E867.
     */
    public static final CoreProblem WCAG2_H2;
    /**
     * Bare core problem E868.
     */
    public static final CoreProblem WCAG2_H2A;
    public static final ValidationProblem WCAG2_F25;
    public static final ValidationProblem WCAG2_F25A;
    public static final ValidationProblem WCAG2_H30;
    public static final ValidationProblem WCAG2_H32;
    public static final ValidationProblem WCAG2_H39;
    /**
     * Shared core problem behind both WCAG2_H44A and WCAG2_H44B.
     */
    public static final CoreProblem E874;
    public static final ValidationProblem WCAG2_H44A;
    public static final ValidationProblem WCAG2_H44B;
    public static final ValidationProblem WCAG2_F72;
    public static final ValidationProblem WCAG2_F36;
    public static final ValidationProblem WCAG2_NAME_AND_DESC;
    public static final ValidationProblem WCAG2_H63;
    public static final ValidationProblem WCAG2_H64;
    /**
     * Bare core problem E879.
     */
    public static final CoreProblem WCAG2_ACCNAME;
    public static final ValidationProblem WCAG2_131A;
    public static final ValidationProblem WCAG2_H71;
    public static final ValidationProblem WCAG2_F93;
    public static final ValidationProblem WCAG2_MOVING;
    public static final ValidationProblem WCAG2_F41;
    public static final ValidationProblem WCAG2_F43;
    public static final ValidationProblem WCAG2_F47;
    public static final ValidationProblem WCAG2_F68;
    public static final ValidationProblem WCAG2_F68B;
    public static final ValidationProblem WCAG2_F68C;
    public static final ValidationProblem WCAG2_F68D;
    public static final ValidationProblem WCAG2_H36;
    public static final ValidationProblem WCAG2_F55;
    public static final ValidationProblem WCAG2_H45;
    public static final ValidationProblem WCAG2_F46;
    public static final ValidationProblem WCAG2_ARIA14;
    public static final ValidationProblem WCAG2_F16;
    public static final ValidationProblem WCAG2_ISMAP;
    public static final ValidationProblem WCAG2_G140;
    public static final ValidationProblem WCAG2_F20;
    /**
     * Bare core problem E894.
     */
    public static final CoreProblem WCAG2_F77;
    public static final ValidationProblem WCAG2_F62;
    /**
     * Bare core problem E896; WCAG2_F17A is a separate ValidationProblem with its own code, E897.
     */
    public static final CoreProblem WCAG2_F17;
    public static final ValidationProblem WCAG2_F17A;
    public static final ValidationProblem WCAG2_246;
    public static final ValidationProblem WCAG2_F49;
    public static final ValidationProblem WCAG2_F42;
    public static final ValidationProblem WCAG2_F40;
    public static final ValidationProblem WCAG2_ONKEY;
    public static final ValidationProblem WCAG2_EMBED;
    public static final ValidationProblem WCAG2_F58;
    public static final ValidationProblem WCAG2_CSS_F4;
    public static final ValidationProblem WCAG2_253;
    public static final ValidationProblem WCAG2_CSS_F87;
    public static final ValidationProblem WCAG2_144;
    /**
     * Bare core problem P911, the first of four contrast problems (P911, P912, P923, P924).
     */
    public static final CoreProblem WCAG2_G18a;
    public static final CoreProblem WCAG2_G18b;
    /**
     * Bare core problem E913.
     */
    public static final CoreProblem WCAG2_DUP_LABEL;
    public static final ValidationProblem WCAG2_CSS_F78;
    /**
     * Bare core problem E915.
     */
    public static final CoreProblem WCAG2_F107;
    public static final ValidationProblem WCAG2_F88;
    public static final ValidationProblem WCAG2_F84;
    public static final CoreProblem WCAG2_G18c;
    public static final CoreProblem WCAG2_G18d;
    public static final ValidationProblem WCAG2_H67W;
    public static final ValidationProblem WCAG2_H33W;
    public static final ValidationProblem WCAG2_F65W;
    public static final ValidationProblem WCAG2_H71W;
    public static final ValidationProblem WCAG2_H57W;
    public static final ValidationProblem WCAG2_H71AW;
    public static final ValidationProblem WCAG2_H45W;
    /**
     * Bare warning W867.
     */
    public static final CoreProblem WCAG2_244;
    /**
     * Bare warning W868.
     */
    public static final CoreProblem WCAG2_244A;
    public static final ValidationProblem WCAG2_H69;
    public static final ValidationProblem WCAG2_241a;
    public static final ValidationProblem WCAG2_241b;
    public static final ValidationProblem WCAG2_241c;
    public static final ValidationProblem WCAG2_SELECT;
    public static final ValidationProblem WCAG2_CONTRAST_ALPHA;
    public static final ValidationProblem WCAG2_H46;
    public static final ValidationProblem WCAG2_A6W;
    public static final ValidationProblem WCAG2_H97;
    public static final ValidationProblem WCAG2_121_ALT;
    public static final ValidationProblem WCAG2_121_VIDEO;
    public static final ValidationProblem WCAG2_121_AUDIO;
    public static final ValidationProblem WCAG2_122W;
    public static final ValidationProblem WCAG2_123_DESC;
    public static final ValidationProblem WCAG2_F54;
    public static final ValidationProblem WCAG2_H42;
    public static final ValidationProblem WCAG2_PRE;
    public static final ValidationProblem WCAG2_131;
    /**
     * Bare warning W894.
     */
    public static final CoreProblem WCAG2_G196;
    public static final ValidationProblem WCAG2_H32_W;
    public static final ValidationProblem WCAG2_G131;
    public static final ValidationProblem WCAG2_H28;
    public static final ValidationProblem WCAG1_NO_HTML;
    public static final ValidationProblem WCAG2_NO_HTML;
    public static final ValidationProblem WCAG2_NO_SPELL_CHECK;
    public static final ValidationProblem WCAG2_211_KBD;
    public static final ValidationProblem WCAG2_121_DESC;
    public static final ValidationProblem WCAG2_122I;
    public static final ValidationProblem WCAG2_F44;
    public static final ValidationProblem WCAG2_F49I;
    public static final ValidationProblem NO_SITE_MAP;

    // Descriptions of the content model keywords
    static {
        // Keys are content-model keywords. For every key except the two *_ITSELF ones, getMessage
        // returns the text unchanged whatever element is passed.
        messages.put("@flow", "A flow content element");
        // Exclusions are written inline with escaped brackets, so the element names display
        // literally.
        messages.put("@flowmain", "A flow content element except &lt;main&gt;");
        // Displays a semicolon after the closing bracket of dl: the first ';' ends the &gt; entity
        // and the second is punctuation.
        messages.put("@flowdiv", "A flow content element, or if child of &lt;dl&gt;; &lt;dt&gt; or &lt;dd&gt;");
        messages.put("@flowfooter", "A flow content element except &lt;header&gt;, &lt;footer&gt; or &lt;main&gt;");
        // The two literals are joined at compile time into a single map value.
        messages.put("@flowaddr", "A flow content element except heading content, sectioning content, &lt;main&gt;,"
                + " &lt;header&gt;, &lt;footer&gt; or &lt;address&gt;");
        messages.put("@flowmenu", "A flow content element except &lt;li&gt; or &lt;menuitem&gt;");
        // Stored under FLOW_ITSELF. The trailing space after 'except' is there for the
        // &lt;name&gt; that getMessage appends.
        messages.put(FLOW_ITSELF, "A flow content element except ");
        // Allows &lt;style&gt; and excludes &lt;noscript&gt;, unlike the plain '@flow' text.
        messages.put("@flownsp", "A flow content element or &lt;style&gt;, but not &lt;noscript&gt;");
        // The interactive-content exclusion; '@phraseint' is its phrasing counterpart.
        messages.put("@flowint", "A flow content element except for interactive content");
        messages.put("@flowobj", "A flow content element or &lt;param&gt;");
        // Names two allowed additions and two exclusions in one value.
        messages.put("@flowav", "A flow content element or &lt;source&gt; or &lt;track&gt;, but not &lt;audio&gt; or &lt;video&gt;");
        messages.put("@flowcap", "A flow content element except &lt;table&gt;");
        messages.put("@flowleg", "A flow content element or &lt;legend&gt;");
        messages.put("@flowsum", "A flow content element or &lt;summary&gt;");
        // Another two-part literal that forms a single value.
        messages.put("@flowhead", "A flow content element except heading content, sectioning content, "
                + "sectioning roots, &lt;header&gt; or &lt;footer&gt;");
        // Adds a placement rule, a single caption at the start or end, to the flow description.
        messages.put("@flowfig", "A flow content element or a single &lt;figcaption&gt; at the start or end");
        // Stored under the public PHRASE key.
        messages.put(PHRASE, "A phrasing content element");
        // Stored under PHRASE_ITSELF. Like the flow variant it ends with 'except ' for the
        // appended element.
        messages.put(PHRASE_ITSELF, "A phrasing content element except ");
        // The ruby keyword lists four extra elements, while '@phrasertc' below lists just one.
        messages.put("@phraseruby", "A phrasing content element or &lt;rb&gt;, &lt;rt&gt;, &lt;rtc&gt; or &lt;rp&gt;");
        messages.put("@phrasertc", "A phrasing content element or &lt;rt&gt;");
        // Describes two content categories in one value, phrasing or heading.
        messages.put("@phraseleg", "A phrasing or heading content element");
        messages.put("@phraseint", "A phrasing content element except for interactive content");
        // Last keyword; the map has no other entries in this class.
        messages.put("@phraseopt", "A phrasing content element or &lt;option&gt;");
    }

    /**
     * All four of these CoreProblems use the code string "EXXX"; each has its own class and names
     * a different class attribute in its text.
     */
    public static final CoreProblem HTML_VALIDATION = new HtmlError("EXXX",
            "This is a dummy used with the '-tv-ignore-html' class attribute");

    /**
     * The only one of the four built with three arguments; its third is an empty string.
     */
    public static final CoreProblem WAI_VALIDATION = new AccessibilityError("EXXX",
            "This is a dummy used with the '-tv-ignore-access' class attribute", "");

    /**
     * Link counterpart of the other "EXXX" core problems.
     */
    public static final CoreProblem LINK_VALIDATION = new LinkError("EXXX",
            "This is a dummy used with the '-tv-ignore-links' class attribute");

    /**
     * CSS counterpart of the other "EXXX" core problems.
     */
    public static final CoreProblem CSS_VALIDATION = new CssError("EXXX",
            "This is a dummy used with the '-tv-ignore-css' class attribute");

    /**
     * BINARY_FILE, MAX_TAGS, BROKEN_LINKS and NO_TAGS all use code E000, each with its own
     * ParsingError. Their short messages say the page was skipped rather than pointing at a line.
     */
    public static final ValidationProblem BINARY_FILE = new ValidationProblem(
            "This page was not checked as it appeared to contain a binary file:",
            new ParsingError("E000",
                    "One or more characters were discovered which appear to mean that the file is a binary file and not a web page."));

    /**
     * The 15000 in this text mirrors MAX_PIECE_LIMIT but is typed in as a literal.
     */
    public static final ValidationProblem MAX_TAGS = new ValidationProblem(
            "This page was not checked as it contains too many tags:",
            new ParsingError("E000",
                    "Due to the online service being subjected to DoS attacks in the past we've had to limit pages to"
                    + " no more than 15000 tags. This restriction does not apply to our applications."));

    /**
     * The 8000 mirrors LINK_PIECE_LIMIT. Unlike the other E000 problems, this one says that only
     * the link check was skipped.
     */
    public static final ValidationProblem BROKEN_LINKS = new ValidationProblem(
            "Broken links were not checked for on this page as it contains too many links:",
            new ParsingError("E000",
                    "Due to the online service being subjected to DoS attacks in the past we've had to limit pages to"
                    + " no more than 8000 links. This restriction does not apply to our applications."));

    /**
     * Last of the E000 group; its text also covers a CSS page checked without a CSS level.
     */
    public static final ValidationProblem NO_TAGS = new ValidationProblem(
            "Page didn't contain anything to validate:",
            new ParsingError("E000",
                    "The page appears to be empty or doesn't contain any HTML tags. If this is a CSS page then you may have forgotten to select the CSS Level."));

    /**
     * E001, the first of four problems (E001 to E004) about stray or missing angle brackets.
     */
    public static final ValidationProblem MISSING_END_ERROR = new ValidationProblem(
            "There is either a &gt; missing or you may have used &lt; instead of &amp;lt; in the content:",
            new ParsingError("E001",
                    "A &gt; character was expected but was not found. Sometimes this error appears when you have"
                    + " mismatched quotes, but more often it is caused by using a &lt; character"
                    + " in the text. The &lt; character should only be used to start"
                    + " a new tag. Within text you should use the character reference &amp;lt;"
                    + " instead. See <a href=\"https://www.w3.org/TR/html4/charset.html#h-5.3.2\">"
                    + "character entity references</a>."));

    /**
     * E002, the mirror of E001 with the roles of &lt; and &gt; swapped.
     */
    public static final ValidationProblem MISSING_START_ERROR = new ValidationProblem(
            "There is either a &lt; missing or you may have used &gt; instead of &amp;gt; in the content:",
            new ParsingError("E002",
                    "A &lt; character was expected but was not found. Sometimes this error appears when you have"
                    + " mismatched quotes, but more often it is caused by using a &gt; character"
                    + " in the text. The &gt; character should only be used to end"
                    + " a tag. Within text you should use the character reference &amp;gt;"
                    + " instead. See <a href=\"https://www.w3.org/TR/html4/charset.html#h-5.3.2\">"
                    + "character entity references</a>."));

    /**
     * E003 is about an extra &lt; rather than a missing one, and unlike E001 it does not mention
     * mismatched quotes.
     */
    public static final ValidationProblem EXTRA_START_ERROR = new ValidationProblem(
            "There is either an extra &lt; or you may have used &lt; instead of &amp;lt; in the content:",
            new ParsingError("E003",
                    "A &lt; character was found in an unexpected place. This is often caused by"
                    + " using a &lt; character in the text. The &lt; character should"
                    + " only be used to start a new tag. Within text you should use"
                    + " the character reference &amp;lt; instead."
                    + " See <a href=\"https://www.w3.org/TR/html4/charset.html#h-5.3.2\">"
                    + "character entity references</a>."));

    /**
     * E004, the &gt; counterpart of E003.
     */
    public static final ValidationProblem EXTRA_END_ERROR = new ValidationProblem(
            "There is either an extra &gt; or you may have used &gt; instead of &amp;gt; in the content:",
            new ParsingError("E004",
                    "A &gt; character was found in an unexpected place. This is often caused by"
                    + " using a &gt; character in the text. The &gt; character should"
                    + " only be used to end a tag. Within text you should use"
                    + " the character reference &amp;gt; instead. See <a href=\"https://www.w3.org/TR/html4/charset.html#h-5.3.2\">"
                    + "character entity references</a>."));

    /**
     * E005. The example in its text uses &amp;#34;, which displays as the numeric reference for a
     * double quote.
     */
    public static final ValidationProblem MISMATCHED_QUOTES = new ValidationProblem(
            "Extra quote character found or quote character missing:",
            new ParsingError("E005",
                    "There is either an unnecessary extra single or double quote character"
                    + " or there is a missing quote."
                    + " This may be caused by putting single or double quote characters within"
                    + " quoted text eg \"Mary said \"hello\" to her friends\". In this case"
                    + " you should replace the quote character with the character reference equivalent"
                    + " e.g. \"Mary said &amp;#34;hello&amp;#34; to her friends\"."
                    + " Note that this error may cause several others to appear that can all be fixed by correcting this issue."
                    + " See <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/syntax.html#elements-attributes\">"
                    + "HTML 5.2 Attributes</a>."
                    + " For earlier HTML versions see <a href=\"https://www.w3.org/TR/html4/intro/sgmltut.html#h-3.2.2\">"
                    + "HTML 4.01 Attributes</a>."));

    /**
     * Bare E006 with no short message; MISSING_ATTR_PLAIN and MISSING_ATTR_VALUE_TEXT are the two
     * wordings for it.
     */
    public static final CoreProblem MISSING_ATTR_VALUE = new ParsingError("E006",
            "It appears that you have specified an attribute name but not supplied the attribute's value." + " If the value does appear to be"
                    + " present then this error may have been caused by a"
                    + " badly formatted tag possibly with single or double quotes"
                    + " in the wrong place or even mismatched.");

    /**
     * Bare E007; its text warns that only the first stray ampersand in an attribute is marked.
     */
    public static final CoreProblem NOT_ENTITY_ATTR = new ParsingError("E007",
            "You should not use the &amp; character within attribute values as this may be confused with the"
                    + " start of character references. This error may also appear if you used a"
                    + " character reference but did not terminate it with a semicolon. Only the first issue in the"
                    + " attribute will be marked, so look out for others.");

    /**
     * Bare E008, worded as 'tested against'.
     */
    public static final CoreProblem BAD_ENTITY = new ParsingError("E008",
            "A character entity reference was found in an attribute that is not defined as part of the HTML"
                    + " specification being tested against. This error may be caused by using"
                    + " an &amp; character when no character reference was intended, in which case use"
                    + " '&amp;amp;' instead."
                    + "It may also be caused by specifying an invalid numeric reference containing non-numeric characters.");

    /**
     * A second E008 with the same code and nearly the same text, worded as 'validated against'.
     * The two are separate objects, so only an identity comparison tells BAD_ENTITY and
     * BAD_ENTITY5 apart.
     */
    public static final CoreProblem BAD_ENTITY5 = new ParsingError("E008",
            "A character entity reference was found in an attribute that is not defined as part of the HTML"
                    + " specification being validated against. This error may be caused by using"
                    + " an &amp; character when no character reference was intended, in which case use"
                    + " '&amp;amp;' instead."
                    + "It may also be caused by specifying an invalid numeric reference containing non-numeric characters.");

    /**
     * Bare E009. Its list of forbidden characters uses entities, so quotes and angle brackets
     * display literally.
     */
    public static final CoreProblem INVALID_ATTR_CHARS = new ParsingError("E009",
            "It is good practice to always put quotes around an attribute's value. "
                    + "But if you do not use quotes then you are not allowed to use white space characters, nor "
                    + "control characters, nor &quot;, &apos;, =, &lt;, &gt;, /, and `. "
                    + "See <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/syntax.html#elements-attributes\">"
                    + "HTML 5.2 Attributes</a>.");

    /**
     * E010; its short message notes that auto-detection substitutes a best-fit doctype.
     */
    public static final ValidationProblem UNRECOGNISED_DTD = new ValidationProblem(
            "Unrecognised or malformed &lt;!DOCTYPE&gt; tag (if \"auto-detecting\" then a best-fit &lt;!DOCTYPE&gt; will be used):",
            new ParsingError("E010",
                    "Common reasons for this error are a misspelt declaration,"
                    + " the wrong case used (the declaration is case-sensitive),"
                    + " or an incomplete declaration. See <a href=\"https://www.webcheck.example/support/doctypes.html\">"
                    + "Recognised Doctypes</a>."));

    /**
     * E011 shares its short message with INCOMPLETE_HTML_ENTITY (E014). The long texts differ:
     * this one is about a stray ampersand, the other about an unterminated reference.
     */
    public static final ValidationProblem INCOMPLETE_ENTITY = new ValidationProblem(
            "Found '&amp;' within content without a terminating ';':",
            new ParsingError("E011",
                    "You should not use the &amp; character within content as this may be confused with the"
                            + " start of character references. You should use '&amp;amp;' instead."));

    /**
     * Private shared core problem. Field initializers run in source order, so it is created before
     * INVALID_ENTITY and INVALID_ENTITY5, which both wrap it.
     */
    private static final CoreProblem E012 = new ParsingError("E012",
            "A character entity reference was found that is not defined as part of the HTML"
                    + " specification being tested against. This error may be caused by using"
                    + " an &amp; character when no character reference was intended, in which"
                    + " case use '&amp;amp;' instead."
                    + " It may also be caused by specifying an invalid numeric reference containing non-numeric characters.");

    /**
     * Wraps the shared E012.
     */
    public static final ValidationProblem INVALID_ENTITY = new ValidationProblem(
            "Found invalid character reference:", E012);

    /**
     * Has the same short message and the same E012 instance as INVALID_ENTITY, yet is a distinct
     * object, so only a reference comparison separates the two.
     */
    public static final ValidationProblem INVALID_ENTITY5 = new ValidationProblem(
            "Found invalid character reference:", E012);

    /**
     * E013; its text warns that the report shows the tag with the extra whitespace already
     * removed.
     */
    public static final ValidationProblem BADLY_DEFINED_SINGLETON = new ValidationProblem(
            "Badly defined self-closing tag:",
            new ParsingError("E013",
                    "A self-closing tag should end with '/>'. There should be no whitespace"
                            + " between the '/' and the '>' characters."
                            + " Note that in the report above this extra whitespace will have been removed for"
                            + " you, so you need to consult the original source."));

    /**
     * E014 shares INCOMPLETE_ENTITY's short message but gives its own explanation.
     */
    public static final ValidationProblem INCOMPLETE_HTML_ENTITY = new ValidationProblem(
            "Found '&amp;' within content without a terminating ';':",
            new ParsingError("E014",
                    "This error typically appears if you used a character reference but did not terminate it with a semicolon."));

    /**
     * E015, for a capital X in a hex reference, which the text says XHTML rejects.
     */
    public static final ValidationProblem BAD_HEX_REPRESENTATION = new ValidationProblem(
            "Found 'X' within character entity reference:",
            new ParsingError("E015",
                    "This error appears if you used a hexadecimal entity reference with a capital 'X'."
                            + " In XHTML you must use a lowercase 'x'. See"
                            + " <a href=\"https://www.w3.org/TR/xhtml1/#h-4.12\">XHTML 1.0 Entity References</a>."));

    /**
     * Bare E016, the explanation behind DUPLICATE_ATTR_TEXT; its text treats attribute names as
     * equal regardless of case.
     */
    public static final CoreProblem DUPLICATE_ATTR = new ParsingError("E016",
            "It appears that you have specified two attributes with the same case-insensitive name."
                    + " The second attribute will normally be ignored but this cannot be guaranteed.");

    /**
     * E017 shares its short message with BAD_HTML5_COMMENT (E019); this one adds a second link for
     * the older HTML version.
     */
    public static final ValidationProblem BAD_COMMENT_ERROR = new ValidationProblem(
            "There appears to be a badly formed comment here (comment could not be displayed):",
            new ParsingError("E017",
                    "Most browsers can cope with badly formed comments but some robots may not. So, it pays to"
                            + " define comments correctly to ensure your site is indexed properly. See"
                            + " <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/syntax.html#comments\">"
                            + "HTML 5.2 Comments</a>. For other versions of HTML see <a href=\"https://www.w3.org/TR/html4/intro/sgmltut.html#h-3.2.4\">" +
                            "HTML 4.01 Comments</a>."));

    /**
     * E018; its short message says that only the start of the CDATA section is shown.
     */
    public static final ValidationProblem BAD_CDATA = new ValidationProblem(
            "There appears to be a badly formed CDATA section on this line (only start of section shown):",
            new ParsingError("E018", "The end of the CDATA section could not be found."));

    /**
     * E019, also the code of BAD_HTML5_COMMENT_ISSUE just below.
     */
    public static final ValidationProblem BAD_HTML5_COMMENT = new ValidationProblem(
            "There appears to be a badly formed comment here (comment could not be displayed):",
            new ParsingError("E019",
                    "Most browsers can cope with badly formed comments but some robots may not. So, it pays to"
                            + " define comments correctly to ensure your site is indexed properly. See"
                            + " <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/syntax.html#comments\">"
                            + "HTML 5.2 Comments</a>."));

    // Same code as BAD_HTML5_COMMENT, but with no message or description
    public static final ValidationProblem BAD_HTML5_COMMENT_ISSUE = new ValidationProblem("", new ParsingError("E019", ""));

    /**
     * W001, a parsing warning for surrounding whitespace; its anchor also carries an aria-label
     * attribute.
     */
    public static final ValidationProblem EXTRA_WHITESPACE = new ValidationProblem("There should not be any white space at the start or end of an attribute's value:",
            new ParsingWarning("W001",
                    "There should not be any white space at the start or end of an attribute's value. This is a minor "
                            + "issue and can probably be ignored. See"
                            + " <a href=\"https://www.w3.org/TR/html4/types.html#h-6.2\" aria-label=\"W001 types\">"
                            + "HTML 4.01 SGML basic types</a>."));

    /**
     * W003, for runs of '-' inside comments. It shares the 'comment could not be displayed'
     * wording with E017 and E019.
     */
    public static final ValidationProblem BAD_HTML4_COMMENT = new ValidationProblem(
            "Comments should not contain two or more '-' characters (comment could not be displayed):",
            new ParsingWarning("W003",
                    "Most browsers can cope with badly formed comments but some robots may not. So, it pays to"
                            + " define comments correctly to ensure your site is indexed properly. See"
                            + " <a href=\"https://www.w3.org/TR/html4/intro/sgmltut.html#h-3.2.4\">"
                            + "HTML 4.01 Comments</a>."));

    // ParsingErrors

    public static final ValidationProblem MISSING_TAG = new ValidationProblem("No matching start tag found:",
            new ParsingError("E020",
                    "There are two common causes of this error. Either you have forgotten the start tag, or"
                    + " you may have tags that are improperly nested e.g. &lt;b&gt;&lt;i&gt;&lt;/b&gt;&lt;/i&gt;"));

    /**
     * E021, for a tag with nothing between its brackets.
     */
    public static final ValidationProblem EMPTY_TAG = new ValidationProblem("Empty tag:",
            new ParsingError("E021",
                    "This error may be caused by inadvertently using &lt; and &gt; characters together in the"
                    + " text rather than representing these characters using &amp;lt; and &amp;gt; instead"));

    /**
     * E022; its text suggests a stray '/' at the start of a tag as the cause.
     */
    public static final ValidationProblem END_WITH_ATTRIBUTES = new ValidationProblem(
            "Attributes are not allowed in end tags:", new ParsingError("E022",
            "End tags cannot have attributes. You may have inadvertently added a '/' character at the beginning of a tag by mistake."));

    /**
     * E023; its short message has no trailing colon, unlike most others.
     */
    public static final ValidationProblem MISSING_ATTR_NAME = new ValidationProblem("An attribute name is missing",
            new ParsingError("E023",
                    "It appears that you have specified an attribute value but not supplied the attribute's name."
                            + " This tends to indicate a badly formatted tag possibly with single or double quotes"
                            + " in the wrong place or mismatched. Check that there are no extra or missing quote characters."));

    /**
     * E024, for a '/' at both ends of the same tag.
     */
    public static final ValidationProblem ENDTAG_AND_SINGLETON = new ValidationProblem(
            "Extra '/' character found within tag:",
            new ParsingError("E024",
                    "A '/' character was found at the start of a tag and at the end of a tag. One of the two '/' characters should be removed."));

    /**
     * Bare E027, the explanation behind BAD_CHARACTER_TEXT.
     */
    public static final CoreProblem BAD_CHARACTER = new ParsingError("E027",
            "The character set being used to read the page does not support the character you are trying"
                    + " to use. Either replace the character with one that is valid, or change the character set"
                    + " to one that supports it. Note that the character shown in the results may not be the"
                    + " original."
    );

    /**
     * E028, for an unrecognised reserved name such as a conditional comment.
     */
    public static final ValidationProblem CONDITIONAL_COMMENT = new ValidationProblem(
            "Unrecognised reserved name - possibly an invalid conditional comment:",
            new ParsingError("E028",
                    "Most browsers can cope with invalid tags but some robots may not. So, it pays to"
                            + " use valid tags to ensure your site is indexed properly. In this case you"
                            + " may be using a Microsoft 'downlevel-revealed conditional comment'. If so,"
                            + " try converting this to a 'downlevel-hidden conditional comment' by hiding it"
                            + " within a &lt;!-- comment --&gt;"));

    /**
     * Bare E029, the explanation behind BOM_MISMATCH_TEXT; its text says the HTTP header takes
     * precedence.
     */
    public static final CoreProblem BOM_MISMATCH = new ParsingError("E029", "The page starts with a Byte Order Mark (BOM) that is different to the"
            + " character encoding specified in the 'content-type' HTTP header. The HTTP header information always takes precedence and this may cause the"
            + " entire document to be full of errors.");

    /**
     * Bare E031 built as a SpellingError. SPELLING wraps it, so it must be created first.
     */
    public static final CoreProblem SPELL_CHECK = new SpellingError("E031", "Words that are not found in the dictionary are highlighted followed by a"
            + " list of suggested replacements in brackets. To correct this warning replace the word with one of the suggestions or an alternative word."
            + " If you believe the word to be correct then with WebCheck Pro you can add the word to a personal dictionary by clicking on it"
            + " as described in the documentation.");

    /**
     * Takes SPELL_MESSAGE as its short message and the E031 core problem as its explanation.
     */
    public static final ValidationProblem SPELLING = new ValidationProblem(SPELL_MESSAGE, SPELL_CHECK);

    // Link Problems
    public static final ValidationProblem NOT_HTML = new ValidationProblem("URL appears invalid:",
            new LinkPError("P040", "The link being tested was not recognised as a valid URL."
                    + " You should test this link manually."));

    /**
     * Bare P041; CONNECTION_FAILURE_TEXT supplies the start of its short message.
     */
    public static final CoreProblem CONNECTION_FAILURE = new LinkPError("P041", "The link could not be tested due to a connection failure."
            + " You should test this link manually.");

    // Link errors
    public static final LinkError FILE_NOT_FOUND = new LinkError("E044", "The page links to a file that could not be found."
            + " Check that the page referred to exists and is in the correct folder, and it,"
            + " and its parent folders, have sufficient permissions.");

    /**
     * E045, for a file that exists but cannot be read.
     */
    public static final ValidationProblem FILE_NOT_READABLE = new ValidationProblem("File could not be read:",
            new LinkError("E045", "A link referred to a file that was found but there were insufficient"
            + " permissions to allow this file to be read."));

    /**
     * E046, for a link to a folder rather than a file.
     */
    public static final ValidationProblem NOT_FILE = new ValidationProblem("Not a recognisable file:",
            new LinkError("E046", "This error is normally caused when a link refers to a folder and not to a file."));

    /**
     * P047; the limit of 10 redirects appears only in this text.
     */
    public static final ValidationProblem TOO_MANY_REDIRECTS = new ValidationProblem("Link cannot be tested as it redirects more than 10 times:",
            new LinkPError("P047", "This error is often caused by pages that redirect to each other in an"
            + " infinite loop."));

    /**
     * W048, built as a LinkWarning, for protocols the link checker cannot test.
     */
    public static final ValidationProblem UNSUPPORTED_PROTOCOL = new ValidationProblem("Link cannot be tested as it uses an unsupported protocol:",
            new LinkWarning("W048", "WebCheck only supports a subset of all Internet protocols"
            + " and this link uses one of the unsupported ones and so cannot be tested."
            + " You should test this link manually."));

    /**
     * E049 and E050 share this short message; E050 covers anchors reached through a redirect.
     */
    public static final ValidationProblem BAD_ANCHOR = new ValidationProblem("No matching anchor name:",
            new LinkError("E049", "A link was found to an anchor in the same page, but"
            + " that anchor could not be found."
            + " You need to either remove the link or add a matching anchor name."));

    /**
     * E050, the redirect form of E049.
     */
    public static final ValidationProblem BAD_REDIRECT_ANCHOR = new ValidationProblem("No matching anchor name:",
            new LinkError("E050", "A link was found in a redirect that points to an anchor"
            + " in the same page, but that anchor could not be found."
            + " You need to amend the redirect or add a matching anchor name."));

    /**
     * P051, for a page that redirects to itself.
     */
    public static final ValidationProblem REDIRECTS_TO_ITSELF = new ValidationProblem("Link cannot be tested as it redirects to itself:",
            new LinkPError("P051",
                    "This error is caused when a page redirects to itself in an infinite loop."));

    /**
     * W052 and E052 share the number 52 and the short message. The W form says browsers warn, the
     * E form says they block.
     */
    public static final ValidationProblem MIXED_CONTENT_WARNING = new ValidationProblem("Link to mixed content from a secure page:",
            new LinkWarning("W052",
                    "Browsers will warn about access to this resource. You should serve this resource using HTTPS."));

    /**
     * E052, the blocking form of the mixed-content problem.
     */
    public static final ValidationProblem MIXED_CONTENT_ERROR = new ValidationProblem("Link to mixed content from a secure page:",
            new LinkError("E052",
                    "Browsers will block access to this resource and so it will not be loaded. Serve the resource using HTTPS."));

    // Descriptions keyed by HTTP response code (or link problem number)
    private static final Map<Integer, String> linkMessages = new HashMap<Integer, String>();

    static {
        // Entry for BAD_URI_NUM (42). It also mentions an invalid base tag, which the redirect
        // entry under 43 does not.
        linkMessages.put(BAD_URI_NUM,
                "A URI was found in the link that is invalid according to"
                + " <a href=\"https://www.ietf.org/rfc/rfc3986.txt\">RFC 3986</a>."
                + " A common mistake is to include spaces."
                + " An invalid &lt;base&gt; tag, will also cause this error."
        );
        // Entry for BAD_REDIRECTED_URI_NUM (43).
        linkMessages.put(BAD_REDIRECTED_URI_NUM,
                "A URI was found in the redirect link that is invalid according to"
                + " <a href=\"https://www.ietf.org/rfc/rfc3986.txt\">RFC 3986</a>."
                + " A common mistake is to include spaces."
        );
        // HTTP status entries start here; newLinkError(300, m) builds code E300 with this text.
        linkMessages.put(300, "Multiple choices: The server has responded that there"
                + " is more than one item that matches the link"
                + ". You should manually view this link and if necessary change it to"
                + " point directly to the required item.");
        // newLinkWarning(301, m) gives code W301 with this text, whatever the short message.
        linkMessages.put(301, "Item moved permanently: The item has been moved elsewhere, and"
                + " you should change your link to point to the new location"
                + " as your existing link may become invalid without your knowledge.");
        // The temporary counterpart of 301; this text advises keeping the link.
        linkMessages.put(302, "Item moved temporarily: The item has been moved elsewhere, but"
                + " there should be no reason to change your link.");
        // Like 301, this text advises pointing the link at the new location.
        linkMessages.put(303, "See other location: The item resides at a different location, and"
                + " you should change your link to point to the new location.");
        // 400 refers the user to check the link by hand.
        linkMessages.put(400,
                "Bad Request: The remote server reported a syntax error"
                + " in the URL. You should check the link manually to determine"
                + " the error.");
        // 401 is the only entry about credentials.
        linkMessages.put(401, "Unauthorized: The remote server requires authorisation"
                + " to access this document. You may be able to set the user/password"
                + " for this link on the Advanced Form.");
        // 403 gives no cause, since the text says the server withheld one.
        linkMessages.put(403,
                "Forbidden: The remote server denied access to the document"
                + " for an unknown reason.");
        // 404 names the two usual causes, a removed document or a wrong target.
        linkMessages.put(404, "Not Found: The remote server could not find a document"
                + " at the URL provided. The link may refer to a document that no longer"
                + " exists, or is pointing to the wrong place.");
        // 410 is worded as permanent, unlike 404.
        linkMessages.put(410,
                "Gone: The document no longer exists and has been permanently"
                + " removed from the remote server.");
        // 500 blames the remote server rather than the link.
        linkMessages.put(500,
                "Internal Server Error: This appears when a link to a document"
                + " caused part of the remote server to fail"
                + " (e.g. a CGI program) or encounter a configuration error.");
        // Last entry. Any number not listed, such as 502, gets DEFAULT_LINK_MESSAGE instead.
        linkMessages.put(503,
                "Service Unavailable: The document referred to in the link is"
                + " temporarily unavailable.");
    }

    /**
     * Maps the string of problem number plus short message to the warning built for it. Access
     * here is guarded by synchronizing on the map itself, since HashMap has no locking of its own.
     */
    private static Map<String, ValidationProblem> linkWarningCache = new HashMap<String, ValidationProblem>();

    /**
     * Error counterpart of linkWarningCache, with its own lock, so a warning and an error with the
     * same key are separate objects.
     */
    private static Map<String, ValidationProblem> linkErrorCache = new HashMap<String, ValidationProblem>();

    // HTML Errors
    public static final ValidationProblem NO_SUCH_ELEMENT = new ValidationProblem("This element is not recognised:",
            new HtmlError("E600", "This error is often raised when an old element has been used when testing "
                    + "against a newer HTML specification. Alternatively, you may have misspelled the name."));

    /**
     * E601; its text treats the error as a knock-on from others. Like E608 and E614 it ends with
     * the 'Recognised Doctypes' link.
     */
    public static final ValidationProblem TOP_LEVEL_ELEMENT = new ValidationProblem("This tag should not be nested within any other tags:",
            new HtmlError("E601", "This issue is normally due to other errors within the page, such as using a frame set with the wrong"
                    + " &lt;!DOCTYPE&gt; tag. See <a href=\"https://www.webcheck.example/support/doctypes.html\">"
                    + "Recognised Doctypes</a>."
            ));

    /**
     * E602; its text allows the XML declaration to come before the doctype in XHTML.
     */
    public static final ValidationProblem NOT_FIRST_TAG = new ValidationProblem("This should be the first HTML tag or content in the file:",
            new HtmlError("E602", "The &lt;!DOCTYPE&gt; tag should appear before all other HTML tags or non-whitespace content"
                    + " (with XHTML it may appear after the XML declaration)."
            ));

    /**
     * E603; its text says the fix is normally to delete the end tag.
     */
    public static final ValidationProblem NO_END_TAG_ALLOWED = new ValidationProblem("An end tag is not allowed for this element:",
            new HtmlError("E603", "This issue occurs when you use an end tag where no end tag is allowed according to the"
                    + " HTML specification being tested against. Correcting this issue is normally a matter of deleting the end tag indicated."
            ));

    /**
     * E604. INCORRECT_ELEMENT's text points back to this code by number, so renumbering it means
     * editing that text too.
     */
    public static final ValidationProblem MISSING_END_TAG = new ValidationProblem("The matching end tag appears to be missing:",
            new HtmlError("E604", "According to the HTML specification being tested against, the tag must"
                    + " have an end tag. Sometimes this error is caused by improperly nested tags where"
                    + " the end tag exists but cannot be matched with the corresponding start tag."
            ));

    /**
     * E606 has the same short message as E607. Its text calls the three tags 'actually optional',
     * where E607 says 'normally optional'.
     */
    public static final ValidationProblem NOT_TOP_LEVEL_ELEMENT_OLD = new ValidationProblem("This tag or content must be nested within another tag:",
            new HtmlError("E606", "The tag or content appears at the top level, but it must be nested inside another tag. This error is typically"
                    + " caused by missing or misplaced &lt;html&gt;, &lt;head&gt; and &lt;body&gt; start and"
                    + " end tags. Although these three tags are actually optional in HTML, it is"
                    + " poor practice to miss them off and often causes problems for search engine robots."
            ));

    /**
     * E607, the 'normally optional' wording of E606.
     */
    public static final ValidationProblem NOT_TOP_LEVEL_ELEMENT = new ValidationProblem("This tag or content must be nested within another tag:",
            new HtmlError("E607", "The tag or content appears at the top level, but it must be nested inside another tag. This error is typically"
                    + " caused by missing or misplaced &lt;html&gt;, &lt;head&gt; and &lt;body&gt; start and"
                    + " end tags. Although these tags are normally optional in HTML, it is"
                    + " poor practice to miss them off and often causes problems for search engine robots."
            ));

    /**
     * E608; its short message notes that auto-detection supplies a best-fit doctype.
     */
    public static final ValidationProblem MISSING_DOCTYPE = new ValidationProblem(
            "There must be a &lt;!DOCTYPE&gt; tag at the top of the page (if 'auto-detecting' then a best-fit &lt;!DOCTYPE&gt; will be used):",
            new HtmlError("E608", "A &lt;!DOCTYPE&gt; tag should be placed before any other HTML tag or non-whitespace characters"
                    + " on the page. Sometimes the &lt;!DOCTYPE&gt; tag is in the wrong place, but is usually missing altogether"
                    + " in these cases. A correct &lt;!DOCTYPE&gt; tag is needed to ensure that the browser interprets the"
                    + " HTML correctly. See <a href=\"https://www.webcheck.example/support/doctypes.html\">"
                    + "Recognised Doctypes</a>."
            ));

    /**
     * Bare E609 used by both incorrectElement factories. getProblemWithLink extends it with a
     * specification link, or passes this same instance through when the link is empty.
     */
    public static final CoreProblem INCORRECT_ELEMENT = new HtmlError("E609", "There are strict rules as to what tags may be nested within others,"
            + " as well as the order and number of tags allowed. If this error is preceded by an E604 error (missing"
            + " end tag) then correcting the earlier E604 error may correct this one. Otherwise either remove the item marked"
            + " or nest it within one of the types or tags listed."
    );

    /**
     * Bare E610, the explanation behind MISSING_ELEMENT_TEXT.
     */
    public static final CoreProblem MISSING_ELEMENT = new HtmlError("E610", "The HTML specification being tested against defines that the tag identified"
            + " must have one or more specific tags nested within it. You should add one or more of the missing"
            + " tag(s) as appropriate."
    );

    /**
     * E611, for a tag that may appear only once inside its parent.
     */
    public static final ValidationProblem ONLY_ONE_ALLOWED = new ValidationProblem("Only one of this type of tag should be used within the enclosing tag:",
            new HtmlError("E611", "This error occurs when the specification only allows one of a certain tag to be nested within"
                    + " the enclosing tag, and more than one tag was found."
            ));

    /**
     * Fallback used by incorrectElementError when no usable description exists. Its short message
     * is complete, unlike INCORRECT_ELEMENT_TEXT, which expects a description after it.
     */
    public static final ValidationProblem INCORRECT_ELEMENT2 = new ValidationProblem("This tag or content is not allowed here:",
            new HtmlError("E612", "Each tag is defined by the HTML specification as only being allowed to contain certain other"
                    + " items nested within it, and sometimes these nested items may only appear once or only"
                    + " in a certain order. A common problem is to use a tag where it may not be obvious that"
                    + " it is not allowed, and may be accepted by many browsers. Try removing the offending item"
                    + " or replacing it."
            ));

    /**
     * E614 shares its short message with WRONG_DOCTYPE_WARNING (W602); the error and warning forms
     * differ only in code and class.
     */
    public static final ValidationProblem WRONG_DOCTYPE_ERROR = new ValidationProblem(
            "The &lt;!DOCTYPE&gt; tag does not match the HTML specification being checked against:",
            new HtmlError("E614", "The &lt;!DOCTYPE&gt; tag should exactly match the one that uniquely identifies the"
                    + " specification being tested. See <a href=\"https://www.webcheck.example/support/doctypes.html\">"
                    + "Recognised Doctypes</a>."
            ));

    /**
     * Bare E620, the explanation behind NO_SUCH_ATTRIBUTE_TEXT.
     */
    public static final CoreProblem NO_SUCH_ATTRIBUTE = new HtmlError("E620", "The most common reasons for this error are the use of an old unsupported attribute,"
            + " a new one which is not yet part of the specification being tested against, or the misuse of attributes for use with javascript."
            + " If the attribute is for use with AngularJS, then see the FAQ for more information.");

    /**
     * Bare E621, the explanation behind MISSING_ATTRIBUTE_TEXT; its wording says 'validated
     * against' where most texts say 'tested against'.
     */
    public static final CoreProblem MISSING_ATTRIBUTE = new HtmlError("E621", "The HTML specification being validated against requires that the"
            + " attribute indicated must be used."
    );

    /**
     * Bare E622, the explanation behind INVALID_ATTR_VALUE_TEXT; its text says a list of valid
     * values usually accompanies it.
     */
    public static final CoreProblem INVALID_ATTR_VALUE = new HtmlError("E622", "The HTML specification being tested against defines certain valid values"
            + " for each attribute. Usually a list of valid values will be displayed when you see this message."
            + " Note that many values must be in lower case in XHTML, including the 'x' in numeric hex entity references."
            + " Also note that what values are allowed varies from standard to standard."
    );

    /**
     * E623, for unquoted attribute values in XHTML.
     */
    public static final ValidationProblem MISSING_QUOTES = new ValidationProblem("The values of all attributes must be enclosed by quotes:",
            new HtmlError("E623", "In XHTML all attribute values must be enclosed by quotes."
                    + " See <a href=\"https://www.w3.org/TR/xhtml1/#h-4.4\">XHTML 1.0 Attributes</a>."
                    + " This error is sometimes caused by a"
                    + " badly formatted tag possibly with single or double quotes"
                    + " in the wrong place or mismatched. Check that there are no extra or missing quote characters.")
    );

    /**
     * E624 shares its short message with POOR_XML_CONTENT_TYPE (W607); the error text adds that
     * the content type was not recognised.
     */
    public static final ValidationProblem BAD_XML_CONTENT_TYPE = new ValidationProblem(
            "The 'content' attribute should have a value of 'application/xhtml+xml' for XHTML:",
            new HtmlError("E624", "Note that &lt;meta&gt; tags override HTTP headers and"
                    + " XHTML should be served with a content type of 'application/xhtml+xml', but"
                    + " the content type used was not recognised. See"
                    + " <a href=\"https://www.w3.org/TR/2009/NOTE-xhtml-media-types-20090116/#media-types\">"
                    + "Media Types</a>."
            ));

    /**
     * E625, the HTML counterpart of E624.
     */
    public static final ValidationProblem BAD_HTML_CONTENT_TYPE = new ValidationProblem(
            "The 'content' attribute should have a value of 'text/html' for HTML:",
            new HtmlError("E625",
                    "Note that &lt;meta&gt; tags override HTTP headers and"
                    + " HTML should be served with a content type of 'text/html'."
                    + " See <a href=\"https://www.w3.org/TR/2009/NOTE-xhtml-media-types-20090116/#media-types\">"
                    + "Media Types</a>."
            ));

    static {
        // E626, for upper-case element names in XHTML.
        WRONG_CASE_ELEMENT = new ValidationProblem("All element names must be in lower case:",
                new HtmlError("E626", "XML is case-sensitive and in XHTML all element names are defined as being in lower case."
                        + " See <a href=\"https://www.w3.org/TR/xhtml1/#h-4.2\">XHTML 1.0 Elements</a>."
                ));

        // E627, the attribute-name version of E626, with the same link.
        WRONG_CASE_ATTRIBUTE = new ValidationProblem("All attribute names must be in lower case:",
                new HtmlError("E627", "XML is case-sensitive and in XHTML all attribute names are defined as being in lower case."
                        + " See <a href=\"https://www.w3.org/TR/xhtml1/#h-4.2\">XHTML 1.0 Elements</a>."
                ));
    }

    /**
     * E628, for self-closing tags in HTML versions before 5.
     */
    public static final ValidationProblem BAD_SINGLETON = new ValidationProblem("Self-closing tags are not allowed in HTML 1-4:",
            new HtmlError("E628", "In older versions of HTML you are not allowed to end a tag with"
                    + " the '/' character. This is only valid with HTML5 and XHTML documents."
            ));

    static {
        // E630, for 'id' and 'name' attributes with different values on one element.
        DIFFERENT_ID_AND_NAME = new ValidationProblem(
                "The 'name' and 'id' attributes must have the same value:",
                new HtmlError("E630", "When 'id' and 'name' attributes appear in the same element they must have the same"
                        + " value. See <a href=\"https://www.w3.org/TR/html401/struct/links.html#h-12.2.3\">"
                        + "HTML 4.01 Anchors</a>."
                ));

        // Bare E631 with two links, one for each HTML version it mentions.
        NON_UNIQUE_ID = new HtmlError("E631",
                "All 'id' and anchor 'name' attributes in the same document must have unique values."
                + " See <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/dom.html#element-attrdef-global-id\">"
                + "HTML 5.2 IDs</a>,"
                + " and <a href=\"https://www.w3.org/TR/html401/struct/links.html#h-12.2.3\">"
                + "HTML 4.01 Anchors</a>."
        );

        // E633, the HTTP-header form of E624; W608 is its warning counterpart with the same short
        // message.
        BAD_XML_CONTENT_TYPE_HEADER = new ValidationProblem(
                "The 'content-type' HTTP header should have a value of 'application/xhtml+xml' for XHTML:",
                new HtmlError("E633", "XHTML should be served with a content type of 'application/xhtml+xml', but the content type"
                        + " used was not recognised. See <a href=\"https://www.w3.org/TR/2009/NOTE-xhtml-media-types-20090116/#media-types\">"
                        + "Media Types</a>."
                ));

        // E634, the HTTP-header form of E625.
        BAD_HTML_CONTENT_TYPE_HEADER = new ValidationProblem(
                "The 'content-type' HTTP header should have a value of 'text/html' for HTML:",
                new HtmlError("E634", "HTML should be served with a content type of 'text/html'."
                        + " See <a href=\"https://www.w3.org/TR/2009/NOTE-xhtml-media-types-20090116/#media-types\">"
                        + "Media Types</a>."
                ));

        // E635 opens a group of seven problems, E635 to E641, about the XML declaration.
        XML_DEC_NOT_FIRST = new ValidationProblem(
                "The XML declaration must appear before any other content or tags:",
                new HtmlError("E635", "The XML declaration (if supplied) must be the first thing in the file, before"
                        + " any other content or tags."
                ));

        // E636, for a second XML declaration.
        XML_DEC_DUPLICATE = new ValidationProblem("Only one XML declaration is allowed:",
                new HtmlError("E636", "Only one XML declaration may be supplied and this must be the first thing in the file,"
                        + " before any other content or tags."
                ));

        // E637; its text suggests checking the spelling of the attributes given.
        MISSING_XML_VERSION = new ValidationProblem("The XML declaration must contain a 'version' attribute:",
                new HtmlError("E637", "The XML declaration must contain a 'version' attribute."
                        + " Check the spelling of any attributes supplied."
                ));

        // E638; its text names '1.0' as the accepted version string.
        BAD_XML_VERSION = new ValidationProblem("Invalid value for the 'version' attribute:",
                new HtmlError("E638", "The 'version' attribute must be set to the string '1.0'."
                ));

        // E639; its text gives the allowed character pattern for an encoding name.
        BAD_XML_ENCODING = new ValidationProblem("Invalid value for the 'encoding' attribute:",
                new HtmlError("E639", "The 'encoding' attribute must begin with a letter [a-zA-Z] and may be followed by"
                        + " any number of letters, digits [0-9], hyphens, underscores, and periods."
                ));

        // E640; its text allows only 'yes' or 'no'.
        BAD_XML_STANDALONE = new ValidationProblem("Invalid value for the 'standalone' attribute:",
                new HtmlError("E640", "The 'standalone' attribute must be set to either 'yes' or 'no'."
                ));

        // E641 closes the XML declaration group.
        UNKNOWN_XML_ATTRIBUTE = new ValidationProblem("Unknown or invalid attribute:",
                new HtmlError("E641", "The XML declaration contains an unrecognised or invalid attribute."
                        + " Check for spelling mistakes."
                ));

        // E642 opens the doctype keyword group, which runs to E646 and continues at E654 and E655.
        MISSING_ROOT_ELEMENT = new ValidationProblem(
                "The root element name 'html' is missing from the &lt;!DOCTYPE&gt; tag:",
                new HtmlError("E642", "The root element name 'html' is either missing from the &lt;!DOCTYPE&gt; tag, misspelt,"
                        + " or the wrong root element name has been used."
                        + " See <a href=\"https://www.webcheck.example/support/doctypes.html\">"
                        + "Recognised Doctypes</a>."
                ));

        // E643, for a missing 'PUBLIC' keyword.
        MISSING_PUBLIC_KEYWORD = new ValidationProblem(
                "The keyword 'PUBLIC' is missing from the &lt;!DOCTYPE&gt; tag:",
                new HtmlError("E643", "The keyword 'PUBLIC' is either missing from the &lt;!DOCTYPE&gt; tag, or misspelt."
                        + " See <a href=\"https://www.webcheck.example/support/doctypes.html\">"
                        + "Recognised Doctypes</a>."
                ));

        // E644; the case rule applies to XHTML documents only.
        XML_DOCTYPE_MIXED_CASE = new ValidationProblem(
                "The word '!DOCTYPE' must be in uppercase for XHTML documents:",
                new HtmlError("E644", "The name '!DOCTYPE' must be all in uppercase for XHTML documents."
                        + " See <a href=\"https://www.webcheck.example/support/doctypes.html\">"
                        + "Recognised Doctypes</a>."
                ));

        // E645, the 'PUBLIC' counterpart of E644.
        PUBLIC_MIXED_CASE = new ValidationProblem(
                "The keyword 'PUBLIC' must be in uppercase for XHTML documents:",
                new HtmlError("E645", "The keyword 'PUBLIC' must be all in uppercase for XHTML documents."
                        + " See <a href=\"https://www.webcheck.example/support/doctypes.html\">"
                        + "Recognised Doctypes</a>."
                ));

        // E646, the root-name counterpart of E644 and E645.
        ROOT_MIXED_CASE = new ValidationProblem(
                "The root element name 'html' must be in lowercase for XHTML documents:",
                new HtmlError("E646", "The root element name 'html' must be all in lowercase for XHTML documents."
                        + " See <a href=\"https://www.webcheck.example/support/doctypes.html\">"
                        + "Recognised Doctypes</a>."
                ));

        // E647 shares its short message with the CSS problem CS_BAD_CHARSET (E724).
        BAD_CHARSET = new ValidationProblem("The character set is not recognised:",
                new HtmlError("E647", "The character set specified is not recognised. This may be because it is mispelled."
                ));

        // E648, for a label linked to more than one control.
        TOO_MANY_CONTROLS = new ValidationProblem(
                "There can be only one labelable element associated with a &lt;label&gt;:",
                new HtmlError("E648", "The &lt;label&gt; tag can only refer to one labelable element. In this case there is either"
                        + " more than one labelable element within the &lt;label&gt; tag, and/or the &lt;label&gt; tag has"
                        + " a 'for' attribute which refers to a form control that is found elsewhere."
                ));

        // E649, for intrinsic events without a default scripting language.
        DEFAULT_SCRIPTING_LANGUAGE = new ValidationProblem(
                "The default scripting language must be specified for an intrinsic event:",
                new HtmlError("E649", "When intrinsic events such as onclick and onmouseover are used, the default scripting language"
                        + " should be specified using a Content-Script-Type HTTP header or &lt;meta&gt; tag."
                        + " See <a href=\"https://www.w3.org/TR/html401/interact/scripts.html#h-18.2.2.1\">"
                        + "Default Scripting Language</a>."
                ));

        // E650, the style-sheet counterpart of E649.
        DEFAULT_STYLE_LANGUAGE = new ValidationProblem(
                "The default style sheet language must be specified when style attributes are used:",
                new HtmlError("E650", "When style attributes are used the default style sheet language should be specified using a"
                        + " Content-Style-Type HTTP header or &lt;meta&gt; tag. See"
                        + " <a href=\"https://www.w3.org/TR/html401/present/styles.html#h-14.2.1\">"
                        + "Default Style Sheet Language</a>."
                ));

        // E651, for a label 'for' with no matching control in the same form.
        NO_MATCHING_CONTROL = new ValidationProblem(
                "The value of the 'for' attribute must match the 'id' of a control element in the same form:",
                new HtmlError("E651", "When you include a 'for' attribute to associate a label with a control you must"
                        + " provide a control with a matching 'id' value in the same form. "
                        + "Referencing controls in different forms, or outside of forms produces"
                        + " an inaccessible page."
                        + "See <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/sec-forms.html#element-attrdef-label-for\">"
                        + "The 'for' Attribute</a>."
                ));

        // E652 links to the table-cell sections of two HTML versions.
        NO_MATCHING_CELL = new ValidationProblem(
                "The values in the 'headers' attribute must have matching table cell ids:",
                new HtmlError("E652", "When you include a 'headers' attribute to associate one cell with another you must provide"
                        + " matching ids in cells in the same table."
                        + " See <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/tabular-data.html#attributes-common-to-td-and-th-elements\">"
                        + "HTML 5.2: TD and TH elements</a>, "
                        + "and <a href=\"https://www.w3.org/TR/html401/struct/tables.html#edef-TD\">"
                        + "HTML 4.01: TH and TD elements</a>."
                ));

        // E653 accepts either an 'id' or a 'name' match.
        NO_MATCHING_MAP = new ValidationProblem(
                "The value of the 'usemap' attribute must match the 'id' or 'name' of the &lt;map&gt; it refers to:",
                new HtmlError("E653", "When you include a 'usemap' attribute for a client-side map you must provide"
                        + " a &lt;map&gt; with a matching 'id' or 'name'."
                ));

        // E654, the 'SYSTEM' counterpart of E643.
        MISSING_SYSTEM_KEYWORD = new ValidationProblem(
                "The keyword 'SYSTEM' is missing from the &lt;!DOCTYPE&gt; tag:",
                new HtmlError("E654", "The keyword 'SYSTEM' is either missing from the &lt;!DOCTYPE&gt; tag, or misspelt."
                        + " See <a href=\"https://www.webcheck.example/support/doctypes.html\">"
                        + "Recognised Doctypes</a>."
                ));

        // E655, the 'SYSTEM' counterpart of E645.
        SYSTEM_MIXED_CASE = new ValidationProblem(
                "The keyword 'SYSTEM' must be in uppercase for XHTML documents:",
                new HtmlError("E655", "The keyword 'SYSTEM' must be all in uppercase for XHTML documents."
                        + " See <a href=\"https://www.webcheck.example/support/doctypes.html\">"
                        + "Recognised Doctypes</a>."
                ));

        // Bare E656, created here in the static block because INVALID_ATTR_NAME is a blank final.
        INVALID_ATTR_NAME = new HtmlError("E656",
                "The specification being tested against does not allow attribute names with certain characters in them,"
                + " this restriction may include namespace prefixes."
        );

        // E657, for 'xml:lang' and 'lang' with different values.
        DIFFERENT_LANGS = new ValidationProblem(
                "The 'xml:lang' and 'lang' attributes must have the same value:",
                new HtmlError("E657", "When 'xml:lang' and 'lang' attributes appear in the same element they must have"
                        + " the same value."
                ));

        // E658, for 'xml:lang' used without 'lang'.
        MISSING_LANG = new ValidationProblem("The 'lang' attribute for this tag is missing:",
                new HtmlError("E658", "When the 'xml:lang' attribute is used you must also add a 'lang' attribute to the"
                        + " same element."
                        + " See <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/dom.html#the-lang-and-xmllang-attributes\">"
                        + "The 'lang' and 'xml:lang' Attributes</a>."
                ));

        // E659; the ids listed in 'for' must each exist elsewhere.
        NO_MATCHING_ID = new ValidationProblem("The values in the 'for' attribute must have matching ids:",
                new HtmlError("E659", "When you include a 'for' attribute each of the ids listed must match elements"
                        + " elsewhere in the document."
                ));

        // E660 opens a run of problems, E660 to E663 plus E680, for a reference with no matching
        // target.
        NO_MATCHING_DATALIST = new ValidationProblem(
                "The value of the 'list' attribute must match the 'id' of the &lt;datalist&gt; it refers to:",
                new HtmlError("E660", "When you include a 'list' attribute you must provide"
                        + " a &lt;datalist&gt; with a matching 'id'."
                ));

        // E661, for 'contextmenu'; E680 below covers the 'menu' attribute.
        NO_MATCHING_MENU = new ValidationProblem(
                "The value of the 'contextmenu' attribute must match the 'id' of the &lt;menu&gt; it refers to:",
                new HtmlError("E661", "When you include a 'contextmenu' attribute you must provide"
                        + " a &lt;menu&gt; with a matching 'id'."
                ));

        // E662 accepts a matching 'name', or an 'id' in HTML5.
        NO_MATCHING_FORM = new ValidationProblem(
                "The value of the 'form' attribute must match the 'name' or 'id (HTML5) of the &lt;form&gt; it refers to:",
                new HtmlError("E662", "When you include a 'form' attribute you"
                        + " must provide a &lt;form&gt; with a matching 'name' or 'id (HTML5)."
                ));

        // E663, for 'refid'.
        NO_MATCHING_REFID = new ValidationProblem(
                "The value of the 'refid' attribute must match the 'id' of the element it refers to:",
                new HtmlError("E663", "When you include a 'refid' attribute you must provide"
                        + " an element with a matching 'id'."
                ));

        // Bare E664, assigned here because SIBLING_NOT_ALLOWED is a blank final.
        SIBLING_NOT_ALLOWED = new HtmlError("E664",
                "For each 'type' attribute only a limited set of other attributes are allowed."
        );

        // E665 names five attributes of which exactly one must be given.
        META_EXACTLY_ONE = new ValidationProblem("Attribute missing, or conflicting ones specified:",
                new HtmlError("E665", "Exactly one of the 'name', 'http-equiv', 'charset', 'property', and 'itemprop'"
                        + " attributes must be specified."
                ));

        // E666 counts both 'charset' and the content-type 'http-equiv' form toward the single
        // allowed declaration.
        ONLY_ONE_CHARSET = new ValidationProblem("Only one charset may be specified per document:",
                new HtmlError("E666", "You can only use one &lt;meta&gt; tag with a 'charset' or 'http-equiv=\"content-type\"' attribute."
                        + "See <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/document-metadata.html#character-encoding-declaration\">"
                        + "Character Encoding Declaration</a>."
                ));

        // E667; its text makes the match case-insensitive.
        UTF8_ONLY = new ValidationProblem("For XHTML documents the value must be 'UTF-8':",
                new HtmlError("E667", "For XHTML documents the 'charset' attribute must be a case-insensitive match for 'UTF-8'."
                ));

        // E668 depends on which of four attributes is present.
        BLANK_CONTENT = new ValidationProblem("Missing value for 'content' attribute:",
                new HtmlError("E668", "If either 'name', 'http-equiv', 'property' or 'itemprop' is specified, then the 'content' attribute"
                        + " must have a value."
                ));

        // Bare E669, assigned here because ATTRIBUTE_NOT_ALLOWED is a blank final.
        ATTRIBUTE_NOT_ALLOWED = new HtmlError("E669",
                "The HTML specification being tested against specifies that the attribute is not allowed due to special restrictions."
        );

        // E670 ties the allowed 'type' values to the presence of 'language'.
        SCRIPT_TYPE = new ValidationProblem("Invalid value for 'type' attribute:",
                new HtmlError("E670", "If the 'language' attribute is specified on the &lt;script&gt; tag then the"
                        + " 'type' attribute must be omitted or be equal to 'text/javascript'."
                ));

        // E671, for a content value without a charset part.
        MISSING_META_CHARSET = new ValidationProblem(
                "The charset part of the 'content' attribute is missing:",
                new HtmlError("E671", "The 'content' attribute must contain a 'charset' value."
                ));

        // E672 points the reader to the html element instead.
        CONTENT_LANG = new ValidationProblem("Obsolete value for 'http-equiv':",
                new HtmlError("E672", "Using the &lt;meta&gt; element to specify the document-wide default language is obsolete."
                        + " Consider specifying the language on the &lt;html&gt; element instead."
                ));

        // E673 is an error, although its text gives advice rather than a rule.
        TABLE_SUMMARY = new ValidationProblem("The 'summary' attribute is obsolete:",
                new HtmlError("E673", "Authors are encouraged to consider whether"
                        + " the explanatory text in the 'summary' attribute is likely to be useful to the"
                        + " visually impaired, and whether it would be more useful to the visually unimpaired"
                        + " to put this before the table or in a &lt;caption&gt;."
                ));

        // E677 limits self-closing syntax to void elements.
        NON_EMPTY_SINGLETON = new ValidationProblem(
                "Self-closing tags are not allowed for this element:",
                new HtmlError("E677", "You can only use self-closing tags with 'void' elements"
                        + " whose content model is EMPTY. See <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/syntax.html#start-tags\">"
                        + "Start Tags</a>."
                ));

        // E680, the 'menu' counterpart of E661.
        NO_MATCHING_MENU2 = new ValidationProblem(
                "The value of the 'menu' attribute must match the 'id' of the &lt;menu&gt; it refers to:",
                new HtmlError("E680", "When you include a 'menu' attribute you must provide"
                        + " a &lt;menu&gt; with a matching 'id'."
                ));

        // E681; its short message has no trailing colon.
        INVALID_ARIA = new ValidationProblem(
                "ARIA attributes such as 'role' and 'aria-...' are not valid here",
                new HtmlError("E681", "Some elements (sometimes combined with certain attributes) cannot have ARIA attributes specified."
                        + " See <a href=\"https://www.w3.org/TR/2020/WD-html-aria-20200215/#document-conformance-requirements-for-use-of-aria-attributes-in-html\">"
                        + "ARIA in HTML</a>."));

        // E682; its short message has no trailing colon either.
        INVALID_ROLE = new ValidationProblem(
                "The value of the 'role' attribute is not valid for this element",
                new HtmlError("E682", "Elements can only have specific roles as defined by the ARIA specification."
                        + " So, you may be better off using a more appropriate element for this role."
                        + " See <a href=\"https://www.w3.org/TR/2020/WD-html-aria-20200215/#document-conformance-requirements-for-use-of-aria-attributes-in-html\">"
                        + "ARIA in HTML</a>.")
        );

        // Bare E683, the explanation behind MISSING_ARIA_ATTRIBUTE_TEXT.
        MISSING_ARIA_ATTRIBUTE = new HtmlError("E683",
                "The ARIA specification requires that the attribute indicated should be used with the specified role(s)."
                + " See <a href=\"https://www.w3.org/TR/2017/REC-wai-aria-1.1-20171214/\">ARIA 1.1</a>."
        );

        // Bare E684 with no matching text constant.
        INVALID_ARIA_ATTRIBUTE = new HtmlError("E684",
                "The ARIA specification only allows certain 'aria-...' attributes to be used with certain roles."
                + " See <a href=\"https://www.w3.org/TR/2017/REC-wai-aria-1.1-20171214/\">ARIA 1.1</a>."
        );

        // Bare E685, the explanation behind the two MISSING_ARIA_ROLE_TEXT pieces.
        MISSING_ARIA_ROLE = new HtmlError("E685",
                "The ARIA specification requires that elements with certain roles must be contained within"
                + " or owned by elements with other roles. So, you need to add one of the roles listed"
                + " to an owning element."
                + " See <a href=\"https://www.w3.org/TR/2017/REC-wai-aria-1.1-20171214/\">ARIA 1.1</a>."
        );

        // E686; each id listed in the aria attribute must exist.
        ARIA_NO_MATCHING_ID = new ValidationProblem("The value of the attribute must match an 'id' in the same document:",
                new HtmlError("E686", "Each of the ids listed for this aria attribute must match elements"
                        + " elsewhere in the document."
                        + " See <a href=\"https://www.w3.org/TR/2017/REC-wai-aria-1.1-20171214/\">ARIA 1.1</a>."
                ));

        // E687 closes the HTML errors; the warnings that follow use W6xx codes.
        EMPTY_ALT = new ValidationProblem("The value of the 'alt' attribute must contain a non-empty string:",
                new HtmlError("E687", "The alt attribute must be present, and must contain a non-empty string"
                        + " giving the label that would be appropriate for an equivalent button"
                        + " if the image was unavailable."
                        + " See <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/sec-forms.html#image-button-state-typeimage\">"
                        + "Image Button</a>."
                ));

        // HTML Warnings
        XML_ATTRIBUTE = new HtmlWarning("W600",
                "Some older browsers and search engine robots do not recognise XHTML style"
                + " boolean attributes such as selected=\"selected\". For backwards compatibility just use the attribute"
                + " without any value, e.g. 'selected'"
        );

        // W602, the warning form of E614, with the same short message and link.
        WRONG_DOCTYPE_WARNING = new ValidationProblem(
                "The &lt;!DOCTYPE&gt; tag does not match the HTML specification being checked against:",
                new HtmlWarning("W602", "The &lt;!DOCTYPE&gt; tag should exactly match the one that uniquely identifies the"
                        + " specification being tested. See <a href=\"https://www.webcheck.example/support/doctypes.html\">"
                        + "Recognised Doctypes</a>."
                ));

        // W603, for a doctype without a system ID.
        MISSING_SYSTEM_ID = new ValidationProblem("The 'system ID' is missing from the &lt;!DOCTYPE&gt; tag:",
                new HtmlWarning("W603", "Although not a serious problem, the &lt;!DOCTYPE&gt; tag should exactly match the one"
                        + " that uniquely identifies the specification that the page follows. In this case the"
                        + " 'system ID' is missing and should be added for completeness. This is a URL pointing"
                        + " to the DTD used to test the page."
                        + " See <a href=\"https://www.webcheck.example/support/doctypes.html\">"
                        + "Recognised Doctypes</a>."
                ));

        // Bare W605, the explanation behind DUPLICATE_TAG_TEXT.
        DUPLICATE_TAG = new HtmlWarning("W605", "A duplicate tag has been found with the same attributes."
                + " Although this should not affect the page, it indicates that a"
                + " mistake may have been made.");

        // W607, the warning form of E624; its text omits the 'not recognised' clause.
        POOR_XML_CONTENT_TYPE = new ValidationProblem(
                "The 'content' attribute should have a value of 'application/xhtml+xml' for XHTML:",
                new HtmlWarning("W607", "Note that &lt;meta&gt; tags override HTTP headers and"
                        + " XHTML should be served with a content type of 'application/xhtml+xml'."
                        + " See <a href=\"https://www.w3.org/TR/2009/NOTE-xhtml-media-types-20090116/#media-types\">"
                        + "Media Types</a>."
                ));

        // W608, the warning form of E633.
        POOR_XML_CONTENT_TYPE_HEADER = new ValidationProblem(
                "The 'content-type' HTTP header should have a value of 'application/xhtml+xml' for XHTML:",
                new HtmlWarning("W608", "XHTML should be served with a content type of 'application/xhtml+xml'."
                        + " See <a href=\"https://www.w3.org/TR/2009/NOTE-xhtml-media-types-20090116/#media-types\">"
                        + "Media Types</a>."
                ));

        // Bare W609, the explanation behind MISMATCH_TEXT.
        CHARSET_MISMATCH = new HtmlWarning("W609", "The 'content-type' HTTP header specifies a different character set"
                + " to that specified in the tag. In this case the HTTP header takes precedence.");

        // Bare W610, the explanation behind BOM_TEXT.
        CHARSET_MISMATCH_BOM = new HtmlWarning("W610", "The BOM (Byte Order Mark) of the document specifies a different character set"
                + " to that specified in the tag. In this case the BOM takes precedence.");

        // W611 names three places a character set may be declared.
        MISSING_CHARSET = new ValidationProblem(
                "No character set is specified in either the 'content-type' HTTP header, &lt;meta&gt; tag, or XML declaration:",
                new HtmlWarning("W611", "The character set (character encoding) should be specified in either a HTTP header"
                        + " or &lt;meta&gt; tag, (and/or XML declaration for XHTML documents). If it isn't then the user"
                        + " agent may select an incorrect character set by mistake."
                        + " See <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/syntax.html#determining-the-character-encoding\">"
                        + "HTML 5.2: character encoding</a>,"
                        + " and <a href=\"https://www.w3.org/TR/html401/charset.html#h-5.2.2\">"
                        + "HTML 4.01: character encoding</a>."
                ));

        // W613 points to CSS in place of the img 'border' attribute.
        IMG_BORDER = new ValidationProblem("The 'border' attribute is obsolete:",
                new HtmlWarning("W613", "Authors should not specify a 'border' attribute on an &lt;img&gt; element."
                        + " CSS should be used instead."
                ));

        // W614 suggests an 'id' on the nearest container instead.
        A_NAME = new ValidationProblem("The 'name' attribute is obsolete:",
                new HtmlWarning("W614", "The 'name' attribute on the &lt;a&gt; element is obsolete."
                        + " Consider putting an 'id' attribute on the nearest container instead."
                        + " See <a href=\"https://www.w3.org/TR/html52/obsolete.html#obsolete\">"
                        + "Obsolete Features</a>."
                ));

        // W616 points to 'type' in place of 'language'.
        SCRIPT_LANGUAGE = new ValidationProblem("The 'language' attribute is obsolete:",
                new HtmlWarning("W616", "Authors should not specify the 'language' attribute on the"
                        + " &lt;script&gt; element. The 'type' attribute should be used instead."
                ));

        // W617 applies to XHTML only.
        CHARSET_NOT_ALLOWED = new ValidationProblem(
                "With XHTML you should not use the 'content' attribute to set the content type or character set:",
                new HtmlWarning("W617", "With XHTML the character set should be set by an xml declaration or HTTP header."
                ));

        // Bare W618, the explanation behind OBSOLETE_ATTR_TEXT.
        OBSOLETE_ATTR = new HtmlWarning("W618", "The attribute indicated is considered obsolete and so should not be used."
                + " Browsers will often ignore obsolete attributes. In most cases there is a better alternative using CSS or ARIA,"
                + " or the attribute is considered redundant.");

        // W619; its text says the list of accepted meta names is fixed at release and may be
        // extended in some editions.
        INVALID_META_NAME = new ValidationProblem("Unrecognised value for the 'name' attribute:",
                new HtmlWarning("W619", "The 'name' attribute in the &lt;meta&gt; element is"
                        + " restricted to values documented in the HTML5 specification"
                        + " with extensions in the WHATWG Wiki."
                        + " Note that WebCheck will not recognise changes to the wiki after"
                        + " its release date. So, you will have to wait until the next release of WebCheck"
                        + " before new names are recognised, or (Pro version only) use the 'Edit meta names' option"
                        + " to add them yourself."
                        + " See <a href=\"https://wiki.whatwg.org/wiki/MetaExtensions\">"
                        + "Meta Extensions</a>."
                ));

        // W620, for ARIA roles that repeat the element's default.
        DONT_USE_DEFAULT_ROLE = new ValidationProblem(
                "You should not use ARIA roles, that are the default for the element:",
                new HtmlWarning("W620", "Web developers should not set the ARIA role and aria-* attributes to values"
                        + " that match the default implicit ARIA semantics."
                        + " See <a href=\"https://www.w3.org/TR/2020/WD-html-aria-20200215/#web-developer-requirements-for-use-of-aria-in-html\">"
                        + "ARIA in HTML</a>."
                ));

        // W621 closes the HTML warnings; the CSS errors follow.
        DONT_USE_DEFAULT_ARIA = new ValidationProblem(
                "You should not use ARIA attributes in place of equivalent regular attributes:",
                new HtmlWarning("W621", "Web developers should not use aria-* attributes when there is an equivalent"
                        + " regular attribute for an element."
                        + " See <a href=\"https://www.w3.org/TR/2020/WD-html-aria-20200215/#web-developer-requirements-for-use-of-aria-in-html\">"
                        + "ARIA in HTML</a>."
                ));

        // CSS Errors

        BAD_CSS_COMMENT_ERROR = new ValidationProblem("Missing end of comment:",
                new CssError("E700", "A CSS comment was found, but the end of the comment was missing."
                ));

        // E701; its text says quotes outside strings must come in pairs.
        MISSING_CSS_QUOTE = new ValidationProblem("Closing quote is missing:",
                new CssError("E701", "An opening quote was found, but the matching end quote was missing."
                        + " Outside of strings, quotes must always appear in matching pairs, and any single quotes must be escaped using ''."
                ));

        // E702, for a block opened with '{' and never closed.
        MISSING_BLOCK_END = new ValidationProblem("Closing brace '}' is missing:",
                new CssError("E702", "The start of a block '{' was found, but the matching end brace '}' was missing."
                ));

        // E703 covers both parentheses and square brackets.
        MISMATCHED_PAIR = new ValidationProblem("Mismatched pairs of '()', or '[]' found:",
                new CssError("E703", "Outside of strings, you must have matching pairs of parentheses '()' and square brackets '[]'."
                        + " This error is normally displayed when there is a missing parenthesis or bracket,"
                        + " or an additional one has been entered by mistake, or an extra one has been deliberately"
                        + " added but hasn't been properly escaped using ''."
                ));

        // E704, for an at-rule that stops short.
        MISSING_RULE = new ValidationProblem("An incomplete at-rule has been detected:",
                new CssError("E704", "The start of an at-rule was found, but the rest of the rule appears to be missing."
                ));

        // E705, for a block expected after a selector or rule but missing its '{'.
        MISSING_BLOCK = new ValidationProblem("A block was expected but was not found:",
                new CssError("E705", "A block was expected but the opening brace '{' at the start of a block could not be found."
                ));

        // E706 mentions an extra comma as a common cause.
        MISSING_SELECTOR = new ValidationProblem("A selector was expected but could not be found:",
                new CssError("E706", "A selector appears to be missing. This may be caused by the complete absence of any selector,"
                        + " or in a complex selector one of the simple selectors is missing."
                        + " This may be due to a simple error such as having an extra comma."
                ));

        // E707, for a '}' that closes a block before the declaration ends.
        BLOCK_NOT_LAST = new ValidationProblem("The block appears to have ended prematurely:",
                new CssError("E707", "The closing brace '}' of a block appears before the end of the declaration."
                ));

        // E708, for a declaration without a property name.
        NO_PROPERTY = new ValidationProblem("The property name is missing:",
                new CssError("E708", "A property name was expected but could not be found."
                ));

        // E709 covers a missing name or missing values.
        INCOMPLETE_DECLARATION = new ValidationProblem("Incomplete declaration:",
                new CssError("E709", "The declaration appears to be incomplete. Either no property name or no values were found."
                ));

        // E710, for an at-rule with neither a block nor a closing semicolon.
        MISSING_SEMI = new ValidationProblem("The semi-colon is missing from the end of the at-rule:",
                new CssError("E710", "at-rules should either have a block or a statement ending with a semi-colon, and neither could be found."
                ));

        // E711; its text notes that the first character of an identifier is more restricted than
        // the rest.
        BAD_IDENT = new ValidationProblem("The identifier includes a character which is not allowed:",
                new CssError("E711", "Identifiers are restricted in the characters that are allowed."
                        + " Note that there are normally greater restrictions on the first character of the identifier compared"
                        + " to the rest of it. See <a href=\"https://www.w3.org/TR/CSS2/syndata.html#characters\">"
                        + "CSS Level 2.1 Characters</a>."
                ));

        // E721 depends on the CSS level chosen for the check.
        UNKNOWN_AT_RULE = new ValidationProblem("Unknown at-rule:",
                new CssError("E721", "The at-rule is not recognised as valid for the selected CSS Level."
                ));

        // E722; @charset belongs only in a separate CSS document.
        CS_NOT_ALLOWED_HERE = new ValidationProblem("The @charset rule is not allowed here:",
                new CssError("E722", "The @charset rule can only be used in a separate CSS document and not in HTML documents."
                ));

        // E723. The 10 characters in its text are the 8 of '@charset', a space and the opening
        // double quote.
        CS_MUST_BE_FIRST = new ValidationProblem("The @charset rule must be the first line in the document:",
                new CssError("E723", "The exact 10 characters '@charset \"' must be the first thing in the document."
                        + " Anything, even white space, prior to this will trigger this error."
                        + " See <a href=\"https://www.w3.org/TR/CSS2/syndata.html#charset\">"
                        + "@charset</a>."
                ));

        // E724 shares its short message with the HTML problem BAD_CHARSET (E647).
        CS_BAD_CHARSET = new ValidationProblem("The character set is not recognised:",
                new CssError("E724", "The character set specified is not recognised."
                        + " This may be because it is misspelled."
                ));

        // Numbered E739 though it sits between E724 and E725; the codes are not in source order.
        // It repeats the 10-character rule of E723.
        CS_MAL_CHARSET = new ValidationProblem("The @charset rule is badly-formed:",
                new CssError("E739", "@charset must be written literally; the 10 characters '@charset \"'"
                        + " (lowercase, no backslash escapes), followed by the encoding name, and ending with '\";'."
                        + " See <a href=\"https://www.w3.org/TR/CSS2/syndata.html#charset\">"
                        + "@charset</a>."
                ));

        // E725 lets only @charset come before @import.
        IMP_MUST_BE_FIRST = new ValidationProblem("The @import rule does not precede all other rules:",
                new CssError("E725", "Any @import rules must precede all other rules,"
                        + " except the @charset rule."
                        + " See <a href=\"https://www.w3.org/TR/CSS2/cascade.html#at-import\">"
                        + "@import</a>."
                ));

        // E726, a general problem for malformed at-rules.
        INVALID_AT_RULE = new ValidationProblem("The at-rule is incorrectly formatted:",
                new CssError("E726", "The at-rule does not follow the standard definition."
                ));

        // E727; its text names spaces as the likely invalid character.
        INVALID_URI = new ValidationProblem("Invalid URI:",
                new CssError("E727", "It is an invalid URI, most likely containing invalid characters such as spaces."
                        + " See <a href=\"https://www.ietf.org/rfc/rfc3986.txt\">RFC 3986</a>."
                ));

        // E728 covers at-rules, properties and other items used out of context.
        NOT_ALLOWED_HERE = new ValidationProblem("An item is not allowed here:",
                new CssError("E728", "An at-rule, property or other item was used which is not allowed in this context."
                ));

        // E729, for selectors not allowed with @page.
        INVALID_PAGE_SELECTOR = new ValidationProblem("Invalid @page selector used:",
                new CssError("E729", "The @page rule can only be used with specific selectors."
                ));

        // E730 opens the font rule group, which runs to E734.
        MISSING_FONT_FAMILY = new ValidationProblem("Missing font family:",
                new CssError("E730", "With the @font-feature-values rule, one or more font family names should be provided."
                ));

        // E731, for badly formed family names in that rule.
        INVALID_FONT_FAMILY = new ValidationProblem("One or more of the listed font families is badly formatted:",
                new CssError("E731", "One or more of the font family names listed do not meet the requirements of the specification."
                ));

        // E732, for a value definition without feature values.
        MISSING_FEATURE_VALUE_LIST = new ValidationProblem("Missing feature value list:",
                new CssError("E732", "With font variant value definitions, a list of feature values must be provided."
                ));

        // E733, for feature values that break the specification's rules.
        INVALID_FEATURE_VALUE_LIST = new ValidationProblem("Invalid feature value list:",
                new CssError("E733", "The list of feature values does not meet the requirements of the specification."
                ));

        // E734 requires two descriptors on @font-face.
        MISSING_FONT_DESCRIPTOR = new ValidationProblem("One or more required font descriptors are missing:",
                new CssError("E734", "The @font-face at-rule must have both a 'font-family' and a 'src' descriptor."
                ));

        // E735 lets @charset and @import come before @namespace.
        NAMESPACE_MUST_BE_FIRST = new ValidationProblem("The @namespace rule does not precede all other rules:",
                new CssError("E735", "Any @namespace rules must precede all other rules,"
                        + " except the @charset and @import rules."
                        + " See <a href=\"https://www.w3.org/TR/css3-namespace/#syntax\">"
                        + "@namespace</a>."
                ));

        // Bare E736, created here because UNKNOWN_NAMESPACE is a blank final.
        UNKNOWN_NAMESPACE = new CssError("E736", "A @namespace rule declaring the namespace used in the selector was not found."
        );

        // E737; @counter-style requires a 'system' descriptor.
        MISSING_SYSTEM_DESCRIPTOR = new ValidationProblem("A counter-style system descriptor is required:",
                new CssError("E737", "The @counter-style at-rule must have a 'system' descriptor."
                ));

        // E738 lists eight reserved counter-style names.
        INVALID_STYLE_NAME = new ValidationProblem("The counter-style name has an invalid name:",
                new CssError("E738", "The @counter-style at-rule cannot have any of these names: 'disc', 'decimal',"
                        + " 'default', 'unset', 'inherit', 'initial', 'revert' or 'none'."
                ));

        // E740 and E741 both cover @font-palette-values.
        MISSING_PALETTE_NAME = new ValidationProblem("Missing or invalid palette name:",
                new CssError("E740", "With the @font-palette-values at-rule, a valid author-defined palette name must be provided."
                ));

        // E741 requires a 'font-family' descriptor.
        MISSING_FONT_FAMILY_DESCRIPTOR = new ValidationProblem("A font-family descriptor is required:",
                new CssError("E741", "The @font-palette-values at-rule must have a 'font-family' descriptor."
                ));

        // Numbered E755, after a gap from E741; it covers where a pseudo-element may appear.
        PSEUDO_ELEMENT = new ValidationProblem("Pseudo-elements can only appear at the end of a selector:",
                new CssError("E755", "Pseudo-elements may only be appended after the last simple selector of the selector."
                        + " See <a href=\"https://www.w3.org/TR/CSS2/selector.html#pseudo-elements\">"
                        + "CSS Level 2.1 Pseudo-Elements</a>."
                ));

        // E756 depends on the chosen CSS level.
        UNKNOWN_PSEUDO = new ValidationProblem("The pseudo-element/pseudo-class used was not recognised:",
                new CssError("E756", "Each CSS standard allows different pseudo-elements and pseudo-classes to be used,"
                        + " and one used here does not match the list of allowed pseudo-classes/pseudo-elements for this CSS Level."
                ));

        // E757 names an extra comma as the usual cause.
        MISSING_MEDIA = new ValidationProblem("A media type is missing:",
                new CssError("E757", "A media type was expected but appears to be missing. This can be caused by an extra comma in a list of media types."
                ));

        // Bare E758, assigned here because INVALID_MEDIA is a blank final.
        INVALID_MEDIA = new CssError("E758", "Each CSS Level allows different media types to be used,"
                + " and the type used here does not match the list of allowed types for this CSS Level.");

        // E759; its text names a misplaced colon as the only cause.
        MEDIA_QUERY_PARSING_ERROR = new ValidationProblem("A media query contains a parsing error:",
                new CssError("E759", "The media query contains a colon (:) in the wrong place."
                ));

        // Bare E760 for an unknown media feature name.
        UNKNOWN_MEDIA_FEATURE = new CssError("E760", "The media feature name is not recognised."
        );

        // Bare E761; its text promises a list of valid rules for the feature.
        BAD_MEDIA_VALUE = new CssError("E761", "The media feature value used is invalid for this"
                + " media feature, because the value does not follow the allowed rules for this feature."
                + " A list of valid rules will be displayed for the feature."
        );

        // E762 allows 'to' and 'from' once each per keyframe selector.
        KEYFRAME_DUPLICATE = new ValidationProblem("The 'to' and 'from' keywords must appear only once:",
                new CssError("E762", "The 'to' and 'from' keywords must appear only once in a keyframe selector."
                        + " See <a href=\"https://www.w3.org/TR/css-animations-1/#keyframes\">"
                        + "@keyframes</a>."
                ));

        // E763 allows percentages from 0% to 100%, and the '%' sign is required.
        NOT_VALID_PERCENT = new ValidationProblem("Invalid percentage found in keyframe selector:",
                new CssError("E763", "Percentages must contain the '%' character and the value must be between 0% and 100%."
                        + " See <a href=\"https://www.w3.org/TR/css-animations-1/#keyframes\">"
                        + "@keyframes</a>."
                ));

        // Bare E776 for a property the chosen CSS level does not recognise.
        UNKNOWN_PROPERTY = new CssError("E776", "The property name is not recognised for the selected CSS Level."
        );

        // Bare E777 for a property value.
        BAD_VALUE = new CssError("E777", "Check the value against the list of valid rules from the official standard.");

        // E779 accepts '!important' only in property values.
        IMPORTANT_NOT_ALLOWED = new ValidationProblem("The '!important' keyword is not allowed here:",
                new CssError("E779", "The '!important' keyword is only allowed in property values and not in declaration values."
                ));

        // Bare W776, the warning that shares its number with E776.
        VENDOR_PREFIXED = new CssWarning("W776",
                "Authors should avoid using vendor extensions where possible."
                + " See <a href=\"https://www.w3.org/TR/CSS2/syndata.html#vendor-keywords\">"
                + "CSS Level 2.1 Vendor-specific extensions</a>."
        );

        // Bare W777, the warning that shares its number with E777; its text calls the property
        // experimental.
        EXPERIMENTAL = new CssWarning("W777",
                "Because this property is so new, it's definition has not yet been agreed upon, and so it has not"
                + " been tested. Experimental properties should be avoided as few browsers may support them,"
                + " and their definition may change at any time."
        );

        // US-508 and WCAG1 A level errors
        A11 = new ValidationProblem("[WCAG1 1.1 (A), US-508-a] Provide a text equivalent for non-text items using 'alt':",
                new WaiA508Error("E800", "When using &lt;img&gt;, specify a short text equivalent with the 'alt' attribute."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#image-text-equivalentt\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E801 asks for body content inside object or applet, on top of any 'alt' text.
        A63a = new ValidationProblem(
                "[WCAG1 6.3 (A)] Put some content between the start and end tag to provide a text equivalent for non-text items:",
                new WaiAError("E801", "When using &lt;object&gt; or &lt;applet&gt; you should put some content"
                        + " between the start and end tag to a provide a text alternative."
                        + " With the &lt;applet&gt; tag this is in addition to any 'alt' text you may have defined."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#applet-text-equivalent\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // P802 and P803 both cite 150 characters as the length threshold and differ in the remedy
        // they suggest.
        A11b = new ValidationProblem(
                "[WCAG1 1.1 (A)] The 'alt' attribute is for short descriptions. Use 'longdesc' for long ones:",
                new WaiAPError("P802", "The 'alt' text you specified was at least 150 characters long."
                        + " For long descriptions you should use the 'longdesc' attribute."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#long-descriptions\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // P803 suggests a separate description link for when 'longdesc' is not supported.
        A11c = new ValidationProblem(
                "[WCAG1 1.1 (A)] The 'alt' attribute is for short descriptions. Use a descriptive link for long ones:",
                new WaiAPError("P803",
                        "The 'alt' text you specified was at least 150 characters long."
                        + " For long descriptions (when 'longdesc' is not supported) you should use"
                        + " a separate description link."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#long-descriptions\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E804, for frames that point at an image instead of a page.
        A62 = new ValidationProblem(
                "[WCAG1 6.2 (A)] Do not use images as frame targets, always point to web pages:",
                new WaiAError("E804", "Rather than point directly to an image, embed the image in a web page."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#frame-has-html-src\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E805 carries two tags in its short message; A121a (E816) is its 'meaningful' variant.
        A121 = new ValidationProblem(
                "[WCAG1 12.1 (A), US-508-i] Add a 'title' attribute to facilitate identification and navigation:",
                new WaiA508Error("E805", "Title each frame and frameset to facilitate frame identification and navigation."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#frame-names\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E806, for image buttons without 'alt' text.
        A11d = new ValidationProblem(
                "[WCAG1 1.1 (A), US-508-a] Image buttons should have 'alt' text that describes them:",
                new WaiA508Error("E806", "When using image buttons, specify a short text equivalent with the 'alt' attribute."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#forms-graphical-buttons\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E807 shares A11's short message and covers applet instead of img.
        A11e = new ValidationProblem(
                "[WCAG1 1.1 (A), US-508-a] Provide a text equivalent for non-text items using 'alt':",
                new WaiA508Error("E807", "When using &lt;applet&gt;, specify a short text equivalent with the 'alt' attribute."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#applet-text-equivalent\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E808 shares the same short message and covers area.
        A11f = new ValidationProblem(
                "[WCAG1 1.1 (A), US-508-a] Provide a text equivalent for non-text items using 'alt':",
                new WaiA508Error("E808", "When using &lt;area&gt;, specify a short text equivalent with the 'alt' attribute."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#client-side-text-equivs\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E809's text also explains when the problem is really an HTML5 error or an AA-level
        // error.
        A51 = new ValidationProblem(
                "[WCAG1 5.1 (A), US-508-g] For data tables identify row and column headers:",
                new WaiA508Error("E809", "No &lt;th&gt; tags where found in a table or they contain no text, suggesting"
                        + " that you have not clearly identified any row and column headers."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#identifying-table-rows-columns\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                        + " If this is not a data table and it is an HTML5 page then this is an HTML5 error"
                        + " as <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/tabular-data.html#the-table-element\">"
                        + "layout tables should not be used in HTML5</a>."
                        + " Or this is a [WCAG1 5.4 (AA)] error as there is a &lt;caption&gt; or 'summary' present."
                ));

        // E810 has the same three-way explanation as E809, applied to cell associations.
        A52 = new ValidationProblem(
                "[WCAG1 5.2 (A), US-508-h] Use mark-up to associate data cells and header cells:",
                new WaiA508Error("E810", "For data tables you should use mark-up to associate data cells and header cells,"
                        + " and no such mark-up was found. See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#identifying-table-rows-columns\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                        + " If this is not a data table and it is an HTML5 page then this is an HTML5 error"
                        + " as <a href=\"https://www.w3.org/TR/2017/REC-html52-20171214/tabular-data.html#the-table-element\">"
                        + "layout tables should not be used in HTML5</a>."
                        + " Or this may be a [WCAG1 5.4 (AA)] error as there is structural mark-up present."
                ));

        // E812 is the embed variant of the same short message as A11, A11e and A11f.
        A11i = new ValidationProblem("[WCAG1 1.1 (A), US-508-a] Provide a text equivalent for non-text items using 'alt':",
                new WaiA508Error("E812", "When using &lt;embed&gt;, specify a short text equivalent with"
                        + " the 'alt' attribute. See <a href=\"https://www.w3.org/TR/WCAG10/#gl-provide-equivalents\">"
                        + "WCAG 1.0 Guideline 1</a>."
                ));

        // E813 asks for text inside iframe.
        A11j = new ValidationProblem("[WCAG1 1.1 (A), US-508-a] Provide a text equivalent by placing some text in this tag:",
                new WaiA508Error("E813", "When using &lt;iframe&gt;, specify a short text equivalent"
                        + " by placing some text within it. See <a href=\"https://www.w3.org/TR/WCAG10/#gl-provide-equivalents\">"
                        + "WCAG 1.0 Guideline 1</a>."
                ));

        // E814, the WCAG1 twin of WCAG2_F30 (E862), with the same short message apart from its
        // tag.
        A11k = new ValidationProblem(
                "[WCAG1 1.1 (A), US-508-a] When using a text alternative, it must be meaningful:",
                new WaiA508Error("E814", "If the text in the 'text alternative' cannot be used in place"
                        + " of the non-text content without losing information or function then it fails because"
                        + " it is not, in fact, an alternative to the non-text content."
                        + " See <a href=\"https://www.w3.org/TR/WCAG10/#gl-provide-equivalents\">"
                        + "WCAG 1.0 Guideline 1</a>."
                ));

        // P815, the WCAG1 twin of WCAG2_F72 (P900).
        A11m = new ValidationProblem(
                "[WCAG1 1.1 (A), US-508-a] When using a text alternative, it must not include ASCII art or smileys:",
                new WaiA508PError("P815", "If the text in the 'text alternative' when read aloud does not sound meaningful"
                        + " then it fails because it is not, in fact, an alternative to the non-text content."
                        + " See <a href=\"https://www.w3.org/TR/WCAG10/#gl-provide-equivalents\">"
                        + "WCAG 1.0 Guideline 1</a>."
                ));

        // E816, the 'meaningful' variant of A121 (E805), with the same long text.
        A121a = new ValidationProblem(
                "[WCAG1 12.1 (A), US-508-i] Add a meaningful 'title' attribute to facilitate identification and navigation:",
                new WaiA508Error("E816", "Title each frame and frameset to facilitate frame identification and navigation."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#frame-names\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // US-508 and WCAG1 AA level errors
        AA32 = new ValidationProblem("[WCAG1 3.2 (AA)] Add a &lt;!DOCTYPE&gt; tag to the page:",
                new WaiAAError("E820", "Validating to a published formal grammar and declaring that validation"
                        + " at the beginning of a document lets the user know that the structure of the document"
                        + " is sound. See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#doctype\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E821, for presentational tags used instead of CSS.
        AA33 = new ValidationProblem(
                "[WCAG1 3.3 (AA)] Use CSS for presentation effects, use &lt;em&gt; or &lt;strong&gt; for emphasis:",
                new WaiAAError("E821", "Tags that create a visual presentation effect should not be used."
                        + " You should use style sheets to control layout and presentation. See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#text-emphasis\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E822; WCAG2_144 (E910) is its WCAG 2.1 twin.
        AA34 = new ValidationProblem("[WCAG1 3.4 (AA)] Use relative, rather than absolute units:",
                new WaiAAError("E822", "Using relative units helps the page to be rendered correctly at different resolutions"
                        + " and people with sight difficulties often 'zoom in' to pages to read them."
                        + " See <a href=\"https://www.w3.org/TR/WCAG10/#tech-relative-units\">"
                        + "WCAG 1.0 Guideline 3</a>."
                ));

        // P823; its text gives the skip from H1 straight to H3 as an example of bad nesting.
        AA35 = new ValidationProblem("[WCAG1 3.5 (AA)] Nest headings properly (H1 &gt; H2 &gt; H3):",
                new WaiAAPError("P823", "Heading elements must be ordered properly."
                        + " For example, in HTML H2 elements should follow H1 elements, H3 elements should follow H2 elements, etc."
                        + " Developers should not skip levels (e.g., H1 directly to H3). Do not use headings to create font effects."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#document-headers\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // P824 triggers on a list element with no items inside it.
        AA36 = new ValidationProblem("[WCAG1 3.6 (AA)] Do not use this tag for layout:",
                new WaiAAPError("P824", "This warning appears if you have defined a &lt;ul&gt;, &lt;ol&gt;,"
                        + " or &lt;dl&gt; tag, without any list items within it. The assumption is that you are using these"
                        + " tags purely for layout purposes. If so see the following for help:"
                        + " <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#identify-primary-lang\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E825, for a frameset without noframes.
        AA65 = new ValidationProblem(
                "[WCAG1 6.5 (AA)] Provide a &lt;noframes&gt; tag for user agents that do not support frames:",
                new WaiAAError("E825", "A page which uses a &lt;frameset&gt; and which does not have"
                        + " a &lt;noframes&gt; alternative may be entirely unusable for some people."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#noframes\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E826 and E827 share the same short message; this one is about blinking.
        AA72 = new ValidationProblem(
                "[WCAG1 7.2 (AA), US-508-j] Do not use this tag. Consider &lt;em&gt; or using CSS instead:",
                new WaiAA508Error("E826", "Until user agents allow users to control blinking,"
                        + " avoid causing content to blink. See"
                        + " <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#scripts-movement-blinking\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E827, about moving content.
        AA73 = new ValidationProblem(
                "[WCAG1 7.3 (AA), US-508-j] Do not use this tag. Consider &lt;em&gt; or using CSS instead:",
                new WaiAA508Error("E827", "Until user agents allow users to freeze moving content,"
                        + " avoid movement in pages. See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-CSS-TECHS-20001106/#style-tex\">"
                        + "CSS Techniques for WCAG 1.0</a>."
                ));

        // E828, for pages that refresh themselves.
        AA74 = new ValidationProblem(
                "[WCAG1 7.4 (AA), US-508-p] Do not create pages that refresh:",
                new WaiAA508Error(
                        "E828",
                        "Until user agents provide the ability to stop the refresh, do not create periodically auto-refreshing pages."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-CORE-TECHS-20001106/#auto-page-refresh\">"
                        + "Core Techniques for WCAG 1.0</a>."
                ));

        // E829 names the two handlers it objects to.
        AA93 = new ValidationProblem(
                "[WCAG1 9.3 (AA)] Do not use 'ondblclick' or 'onmousemove' as these do not have keyboard equivalents:",
                new WaiAAError("E829", "For scripts, specify logical event handlers rather than device-dependent"
                        + " event handlers. See"
                        + " <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#directly-accessible-scripts\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E830, for '_blank' targets.
        AA101 = new ValidationProblem("[WCAG1 10.1 (AA)] Do not use '_blank' targets:",
                new WaiAAError("E830", "Until user agents allow users to turn off spawned windows,"
                        + " do not cause pop-ups or other windows to appear. See"
                        + " <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#no-new-windows\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // Shared core problem. It must be created before the five AA124 problems below that wrap
        // it, which is why it is assigned first.
        E831 = new WaiAA508Error("E831",
                "Associate labels explicitly with their controls. See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#forms-labels\">"
                + "HTML Techniques for WCAG 1.0</a>.");

        // Wraps the shared E831, as do AA124a to AA124d, so all five show the same code and
        // explanation.
        AA124 = new ValidationProblem(
                "[WCAG1 12.4 (AA), US-508-n] Associate form controls with &lt;label&gt; tags using the 'id' attribute:",
                E831);

        // Covers both a missing label and an empty one.
        AA124a = new ValidationProblem(
                "[WCAG1 12.4 (AA), US-508-n] No matching &lt;label&gt; tag could be found, or label is empty:",
                E831);

        // Wraps E831 for a label without a 'for' attribute.
        AA124b = new ValidationProblem(
                "[WCAG1 12.4 (AA), US-508-n] Associate &lt;label&gt; tags with form controls using the 'for' attribute:",
                E831);

        // Wraps E831 for a label with no text.
        AA124c = new ValidationProblem("[WCAG1 12.4 (AA), US-508-n] Label text is missing:",
                E831);

        // Last of the five E831 wrappers, for a label tied to several controls.
        AA124d = new ValidationProblem(
                "[WCAG1 12.4 (AA), US-508-n] Associate labels with just one form control:",
                E831);

        // E833, for links with no identifying text.
        AA131a = new ValidationProblem(
                "[WCAG1 13.1 (AA)] Clearly identify the target of each link with some text:",
                new WaiAAError("E833", "Use text or an image to identify the target of links. See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#link-text\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E834; its text gives 'click here' as the example.
        AA131b = new ValidationProblem(
                "[WCAG1 13.1 (AA)] Link text should make sense when read out of context:",
                new WaiAAError("E834", "Don't use link text such as 'click here'. See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#link-text\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // Bare E835 for same-text links without titles.
        AA131c = new WaiAAError("E835", "This error appears when you have not used the 'title' attribute and"
                + " have different links with the same link text. See"
                + " <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#link-text\">"
                + "HTML Techniques for WCAG 1.0</a>.");

        // Bare E836 for same-text links whose titles are also the same.
        AA131d = new WaiAAError("E836", "This error appears when you have used the same 'title' attribute for different links"
                + " with the same link text. See"
                + " <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#link-text\">"
                + "HTML Techniques for WCAG 1.0</a>.");

        // E837, for a page without a title element.
        AA132 = new ValidationProblem("[WCAG1 13.2 (AA)] Add a &lt;title&gt; tag to the page to describe it:",
                new WaiAAError("E837", "You should provide metadata, such as the &lt;title&gt; tag, to add"
                        + " semantic information to pages and sites. See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#doc-title\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E838 and E839 split deprecated elements from deprecated attributes.
        AA112 = new ValidationProblem("[WCAG1 11.2 (AA)] Avoid deprecated elements:",
                new WaiAAError("E838", "Elements that are deprecated should be avoided."
                        + " In many cases CSS may be used instead. See"
                        + " <a href=\"https://www.w3.org/TR/WAI-WEBCONTENT-TECHS/#tech-avoid-deprecated\">"
                        + "WCAG 1.0 Guideline 11</a>."
                ));

        // E839, the attribute half of the pair.
        AA112a = new ValidationProblem("[WCAG1 11.2 (AA)] Avoid deprecated attributes:",
                new WaiAAError("E839", "Attributes that are deprecated should be avoided."
                        + " In many cases CSS may be used instead. See"
                        + " <a href=\"https://www.w3.org/TR/WAI-WEBCONTENT-TECHS/#tech-avoid-deprecated\">"
                        + "WCAG 1.0 Guideline 11</a>."
                ));

        // E841; WCAG2_H71 (E881) is its WCAG 2.1 twin.
        AA33a = new ValidationProblem(
                "[WCAG1 3.3 (AA), US-508-n] The &lt;fieldset&gt; element should only be used within a form:",
                new WaiAA508Error("E841", "Using a &lt;fieldset&gt; outside of a form usually indicates"
                        + " it is being used for presentation effects. Tags that create a visual"
                        + " presentation effect should not be used. You should use style sheets to"
                        + " control layout and presentation."
                        + " See <a href=\"https://www.w3.org/TR/WAI-WEBCONTENT-TECHS/#tech-style-sheets\">"
                        + "WCAG 1.0 Guideline 3</a>."
                ));

        // E842, for a non-zero delay on an automatic redirect.
        AA75 = new ValidationProblem("[WCAG1 7.5 (AA), US-508-p] You should not use a non-zero page redirect:",
                new WaiAA508Error(
                        "E842",
                        "Until user agents provide the ability to stop auto-redirect,"
                        + " do not use mark-up to redirect pages automatically. See"
                        + " <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#meta-element\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E843 sets a 150-character limit on the title.
        AA132a = new ValidationProblem(
                "[WCAG1 13.2 (AA)] Add a concise, meaningful &lt;title&gt; tag to the page to describe it:",
                new WaiAAError("E843",
                        "The &lt;title&gt; should contain a concise, meaningful description,"
                        + " less than 150 characters long. See"
                        + " <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#document-meta\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E844, for empty headings; WCAG2_246 (E898) is its twin.
        AA35b = new ValidationProblem("[WCAG1 3.5 (AA)] Heading with no content:",
                new WaiAAError(
                        "E844",
                        "Ensure that all headings contain informative content. This is necessary because"
                        + " users may navigate or search by headings."
                        + "See <a href=\"https://www.w3.org/TR/WAI-WEBCONTENT-TECHS/#tech-logical-headings\">"
                        + "WCAG 1.0 Guideline 3</a>."
                ));

        // Bare P850; its text lists backgrounds, gradients and shadows as outside the contrast
        // calculation.
        AAA22 = new WaiAAAPError(
                "P850",
                "Ensure that foreground and background colour combinations provide sufficient contrast when viewed by"
                + " someone having colour deficits or when viewed on a black and white screen."
                + " Note that our contrast calculation does not account for background images, gradients or text shadows."
                + " See <a href=\"https://www.w3.org/TR/WCAG10/#gl-color\">"
                + "WCAG 1.0 Guideline 2</a>."
        );

        // WCAG1 AAA level errors
        AAA43 = new ValidationProblem(
                "[WCAG1 4.3 (AAA)] Use the 'lang' or 'xml:lang' attribute to denote the primary language of the document:",
                new WaiAAAError("E854", "You should always identify the primary natural language of a document."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#identify-primary-lang\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E855, for abbreviations and acronyms without titles.
        AAA42 = new ValidationProblem("[WCAG1 4.2 (AAA)] Use a 'title' attribute to indicate what the abbreviation or acronym means:",
                new WaiAAAError("E855", "Mark up abbreviations and acronyms with &lt;abbr&gt; and &lt;acronym&gt;"
                        + " using the 'title' attribute to indicate what they mean."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#text-abbr\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // E856 accepts a caption, a title or a summary.
        AAA55 = new ValidationProblem("[WCAG1 5.5 (AAA)] Provide a description for data tables:",
                new WaiAAAError("E856", "Provide either a &lt;caption&gt;, 'title' or 'summary' attributes to describe the"
                        + " table. This must be a proper description and not a terse one."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#table-summary-info\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                        + " If this is not a data table then this is a [WCAG1 5.4 (AA)]"
                        + " error as there is a &lt;th&gt; or 'summary' present."
                ));

        // P857, the probable counterpart of E856, for complex tables.
        AAA55a = new ValidationProblem("[WCAG1 5.5 (AAA)] Provide a descriptive summary for complex data tables:",
                new WaiAAAPError("P857", "Provide a descriptive 'summary' attribute for complex data tables."
                        + " This must be a proper description and not a terse one."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#table-summary-info\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                        + " If this is not a data table then this is a [WCAG1 5.4 (AA)]"
                        + " error as there is structural mark-up present."
                ));

        // E858, for long header labels without 'abbr'.
        AAA56 = new ValidationProblem("[WCAG1 5.6 (AAA)] Provide abbreviations for long header labels in data tables:",
                new WaiAAAError("E858", "Provide terse substitutes for header labels with the 'abbr' attribute"
                        + " on &lt;th&gt;. These will be particularly useful for future speaking technologies that"
                        + " can read row and column labels for each cell. Abbreviations cut down on repetition and"
                        + " reading time. See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#table-summary-info\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                        + " If this is not a data table then this is a [WCAG1 5.4 (AA)]"
                        + " error as there is a &lt;caption&gt; or 'summary' present."
                ));

        // E859, for image maps without a title.
        AAA136 = new ValidationProblem(
                "[WCAG1 13.6 (AAA)] Add 'title' attribute to facilitate navigation:",
                new WaiAAAError("E859",
                        "Ensure there is a title attribute with &lt;map&gt;. This allows users using screen"
                        + " readers to decide if they wish to bypass the links. See"
                        + " <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#group-bypass\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // P800 shares the number 800 with A11's E800 under a different letter.
        A63 = new ValidationProblem(
                "[WCAG1 6.3 (A), US-508-l] Consider providing a &lt;noscript&gt; alternative after each &lt;script&gt; tag:",
                new WaiA508PError("P800", "This issue appears if you have defined a &lt;script&gt; and there is no"
                        + " &lt;noscript&gt; alternative following it. You should ensure that pages are usable"
                        + " when scripts are turned off or not supported. Using &lt;noscript&gt; is a common way"
                        + " of doing this, but if you have used an alternative mechanism you can ignore this issue."
                        + " See <a href=\"https://www.w3.org/TR/WCAG10/#tech-scripts\">"
                        + "WCAG 1.0 Guideline 6</a>."
                ));

        // P801 likewise shares 801 with A63a's E801.
        A91 = new ValidationProblem(
                "[WCAG1 9.1 (A), US-508-f] If possible use a client-side instead of a server-side image map:",
                new WaiA508PError("P801",
                        "Unless you are using regions that cannot be defined with an available geometric shape,"
                        + " you should use a client-side instead of a server-side image map."
                        + " If you must use a server-side map ensure that there is an accessible alternative available."
                        + " See <a href=\"https://www.w3.org/TR/WCAG10/#tech-client-side-maps\">"
                        + "WCAG 1.0 Guideline 9</a>."
                ));

        // W802 shares 802 with A11b's P802.
        A11g = new ValidationProblem(
                "[WCAG1 1.1 (A), US-508-a] Is the 'alt' text deliberately empty?:",
                new WaiA508Warning("W802", "When using &lt;img&gt;, it is valid to have an empty 'alt' attribute"
                        + " for images that have no content; such as spacers and parts of larger"
                        + " images that have been broken up or used for other layout purposes."
                        + " You may wish to check that in this case the alt-text has not simply"
                        + " been forgotten, in which case it would be a"
                        + " [WCAG1 1.1 (A), US-508-a] error."
                ));

        // W803 carries only a US-508 tag in its short message.
        US508d = new ValidationProblem(
                "[US-508-d] Put all CSS styling into external style sheets:",
                new WaiA508Warning("W803", "You should place all CSS styling into external style sheets. By doing so,"
                        + " users may override styles or ignore them completely. This also simplifies processing"
                        + " for screen readers."
                ));

        // W804, for embed without a noembed.
        A11h = new ValidationProblem(
                "[WCAG1 1.1 (A), US-508-a] The corresponding &lt;noembed&gt; element is missing or misplaced:",
                new WaiA508Warning(
                        "W804",
                        "For each &lt;embed&gt; element you should provide either a nested &lt;noembed&gt;"
                        + " element or a &lt;noembed&gt; element immediately following it."
                        + " See <a href=\"https://www.w3.org/TR/WCAG10/#gl-provide-equivalents\">"
                        + "WCAG 1.0 Guideline 1</a>."
                ));

        // W820, the first WCAG1 AA warning.
        AA35a = new ValidationProblem("[WCAG1 3.5 (AA)] Use heading elements to convey structure:",
                new WaiAAWarning(
                        "W820",
                        "Many assistive technologies provide navigation using headings, including skipping"
                        + " navigational links. If your document has any structure you should use heading mark-up to convey"
                        + " the structure of the content. Even a single header will make it easier for users."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#document-headers\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // W821; WCAG2_H71W (W863) is its twin.
        AA123 = new ValidationProblem(
                "[WCAG1 12.3 (AA)] The &lt;fieldset&gt; element should be used to group radio buttons and checkboxes:",
                new WaiAAWarning("W821", "Because groups of radio buttons and checkboxes are multiple controls,"
                        + " it is particularly important that they are grouped semantically so they can be more easily treated as a single control."
                        + " See <a href=\"https://www.w3.org/TR/WCAG10/#gl-complex-elements\">"
                        + "WCAG 1.0 Guideline 12</a>."
                ));

        // W822; WCAG2_H71AW (W865) is its twin.
        AA123a = new ValidationProblem(
                "[WCAG1 12.3 (AA)] Each &lt;fieldset&gt; should have a &lt;legend&gt; element that includes a description of that group:",
                new WaiAAWarning("W822", "The first element inside the &lt;fieldset&gt; should be a &lt;legend&gt;,"
                        + " which provides a label or instructions for the group."
                        + " See <a href=\"https://www.w3.org/TR/WCAG10/#gl-complex-elements\">"
                        + "WCAG 1.0 Guideline 12</a>."
                ));

        // W850 and W851 are twins of WCAG2_241a (W874) and WCAG2_241b (W870).
        AAA136a = new ValidationProblem(
                "[WCAG1 13.6 (AAA), US-508-o] Add a skip navigation link as the first link on the page:",
                new WaiAAA508Warning(
                        "W850",
                        "If your document has structure then you should add header elements and/or a skip navigation link to make"
                        + " it easier for accessible users to get to the page's content."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#group-bypass\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // W851, for a skip link that is not first.
        AAA136b = new ValidationProblem(
                "[WCAG1 13.6 (AAA), US-508-o] Skip navigation links should be the first link on a page:",
                new WaiAAA508Warning(
                        "W851",
                        "A skip navigation link was detected but it was not the first link on the page."
                        + " Unless it is the first link then it may defeat the point for users."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#group-bypass\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // W852, for hidden skip links in general; WCAG2_241c narrows its twin to images.
        AAA136c = new ValidationProblem(
                "[WCAG1 13.6 (AAA), US-508-o] Skip navigation links should not be hidden:",
                new WaiAAA508Warning(
                        "W852",
                        "Hidden skip navigation links are not accessible for keyboard users."
                        + " You should consider replacing this with a visible link and using"
                        + " CSS to hide it until the tab key is used."
                        + " See <a href=\"https://www.w3.org/TR/2000/NOTE-WCAG10-HTML-TECHS-20001106/#group-bypass\">"
                        + "HTML Techniques for WCAG 1.0</a>."
                ));

        // W853; WCAG2_SELECT (W872) is its twin.
        AAA95 = new ValidationProblem(
                "[WCAG1 9.5 (AAA)] Using 'onchange' with selections may prevent keyboard operation:",
                new WaiAAAWarning("W853", "Using 'onchange' with selections may prevent keyboard operation,"
                        + " because the handler fires as the selection is changed using the keyboard."
                        + " See <a href=\"https://www.w3.org/TR/WCAG10-TECHS/#tech-keyboard-shortcuts\">"
                        + "WCAG 1.0 Guideline 9</a>."
                ));

        // W854 closes the WCAG1 set; WCAG2_CONTRAST_ALPHA (W873) is its twin.
        WCAG1_CONTRAST_ALPHA = new ValidationProblem("[WCAG1 2.2 (AAA) Contrast checking was not performed on some text:",
                new WaiAAAWarning("W854", "Some of the text had a partially transparent foreground and/or background colour"
                        + " specified using the rgba() or hsla() functions."
                        + " Because these colours cannot be properly tested this text has been ignored to prevent false positive and false negative results."
                        + " So, you should perform a manual contrast check on this text."
                ));

        // WCAG 2.1 level errors
        WCAG2_F65 = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] When using images, specify a short text alternative:",
                new WaiA2Error("E860", "If there is no alternative text, then assistive technologies are not able"
                        + " to identify the image or to convey its purpose to the user. So, add an 'alt', 'title',"
                        + " 'aria-label' or 'aria-labelledby' attribute as appropriate. See"
                        + " <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F65.html\">"
                        + "WCAG 2.1 Failure F65</a>."
                ));

        // P861 shares 861 with WCAG2_H33W's W861 under a different letter.
        WCAG2_F65A = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] When using the &lt;area&gt; element, specify a short text alternative with the 'alt' attribute:",
                new WaiA2PError("P861", "Ensure the &lt;area&gt; element 'alt' attribute value is displayed in response to"
                        + " attaining focus (including keyboard focus), and that this applies when images are loaded and not loaded."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H24.html\">"
                        + "WCAG 2.1 HTML Technique H24</a>."
                ));

        // E862, the WCAG2 twin of A11k.
        WCAG2_F30 = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] When using a text alternative, it must be meaningful:",
                new WaiA2Error("E862", "If the text in the 'text alternative' cannot be used in place"
                        + " of the non-text content without losing information or function then it fails"
                        + " because it is not, in fact, an alternative to the non-text content."
                        + "See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F30.html\">"
                        + "WCAG 2.1 Failure F30</a>."
                ));

        // E863 applies when 'alt' is empty on purpose.
        WCAG2_H67 = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] The 'title', 'aria-label' and 'aria-labelledby' attributes should be missing or empty:",
                new WaiA2Error("E863", "When using &lt;img&gt;, it is valid to have an empty 'alt' attribute"
                        + " for images that have no content, but the 'title', 'aria-label' and 'aria-labelledby'"
                        + " attributes should be missing or empty as well."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H67.html\">"
                        + "WCAG 2.1 HTML Technique H67</a>."
                ));

        // P864 asks for both an 'alt' value and body text.
        WCAG2_H35 = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] Applets should have a text alternative in an 'alt' attribute and in the body text:",
                new WaiA2PError("P864", "When using &lt;applet&gt;, you should provide an 'alt' attribute"
                        + " with a non-blank value and provide a text alternative in the body text of the applet."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H35.html\">"
                        + "WCAG 2.1 HTML Technique H35</a>."
                ));

        // P865, for object without body text.
        WCAG2_H53 = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] Objects should have a text alternative:",
                new WaiA2PError("P865", "When using &lt;object&gt;, you should provide a text alternative"
                        + " in the body text of the object."
                        + "See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H53.html\">"
                        + "WCAG 2.1 HTML Technique H53</a>."
                ));

        // E866; its long text links to F68 even though the field name says H65.
        WCAG2_H65 = new ValidationProblem(
                "[WCAG21 1.1.1/1.3.1/3.3.2/4.1.2 (A)] User interface controls without a label should have an accessible name:",
                new WaiA2Error(
                        "E866",
                        "Use the 'title', 'aria-label' or 'aria-labelledby' (or where appropriate 'value') attributes to label controls when"
                        + " the visual design cannot accommodate the label (for example, if there is no text on the screen that can be identified"
                        + " as a label) or where it might be confusing or not possible to use a label."
                        + " User agents, including assisting technology, can use these attributes."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F68.html\">"
                        + "WCAG 2.1 Failure F68</a>."
                ));

        // Bare E867 for two adjacent links with the same text.
        WCAG2_H2 = new WaiA2Error(
                "E867",
                "A 'stuttering' effect occurs when you have two adjacent links with the same link text." +
                " Consider combining the links into one and removing any redundant link text." +
                " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H2.html\">" +
                "WCAG 2.1 HTML Technique H2</a>.");

        // Bare E868 for link text that repeats an image's 'alt' text.
        WCAG2_H2A = new WaiA2Error(
                "E868",
                "A 'stuttering' effect occurs when you have the same link text as the 'alt' text of an image within the link." +
                " Consider removing the 'alt' text of the image where the link text already provides the context for the image." +
                " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H2.html\">" +
                "WCAG 2.1 HTML Technique H2</a>.");

        // E869; AA132 (E837) is its WCAG1 twin.
        WCAG2_F25 = new ValidationProblem(
                "[WCAG21 2.4.2 (A)] Add a &lt;title&gt; tag to the page to describe it:",
                new WaiA2Error(
                        "E869",
                        "You should always provide a &lt;title&gt; element in the head section that defines in a simple phrase the purpose"
                        + " of the document."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F25.html\">"
                        + "WCAG 2.1 Failure F25</a>."
                ));

        // E870 keeps the same 150-character limit as AA132a.
        WCAG2_F25A = new ValidationProblem(
                "[WCAG21 2.4.2 (A)] Add a concise, meaningful &lt;title&gt; tag to the page to describe it:",
                new WaiA2Error(
                        "E870",
                        "The &lt;title&gt; should contain a concise, meaningful description,"
                        + " less than 150 characters long."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F25.html\">"
                        + "WCAG 2.1 Failure F25</a>."
                ));

        // P871 lists three ways to give a link its text.
        WCAG2_H30 = new ValidationProblem(
                "[WCAG21 1.1.1/2.4.4/2.4.9 (A/AAA)] Link text is missing:",
                new WaiA2PError(
                        "P871",
                        "Describe the purpose of a link by providing descriptive text as the content of the &lt;a&gt; element, or"
                        + " provide an 'aria-label' or 'aria-labelledby' attribute." +
                        " The description lets a user distinguish this link from other links" +
                        " in the Web page and helps the user determine whether to follow the link." +
                        " The URI of the destination is generally not sufficiently descriptive." +
                        " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H30.html\">" +
                        "WCAG 2.1 HTML Technique H30</a>."
                ));

        // E872 has the same long text as WCAG2_H32_W (W895); only the code, the class and the
        // first word of the short message differ.
        WCAG2_H32 = new ValidationProblem(
                "[WCAG21 3.2.2 (A)] The submit button is missing:",
                new WaiA2Error(
                        "E872",
                        "You must provide a mechanism that allows users to explicitly request changes of context."
                        + " The intended use of a submit button is to generate an HTTP request that submits data entered in a form, so it"
                        + " is an appropriate control to use for causing a change of context."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H32.html\">"
                        + "WCAG 2.1 HTML Technique H32</a>."
                ));

        // E873, for a table whose caption and summary are the same.
        WCAG2_H39 = new ValidationProblem(
                "[WCAG21 1.3.1 (A)] The 'summary' and 'caption' are the same:",
                new WaiA2Error(
                        "E873",
                        "Making the 'caption' and 'summary' the same is unnecessarily confusing."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H39.html\">"
                        + "WCAG 2.1 HTML Technique H39</a>."
                ));

        // Shared core problem, created before the two wrappers below.
        E874 = new WaiA2Error(
                "E874",
                "Associate labels properly with their controls. See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H44.html\">"
                + "WCAG 2.1 HTML Technique H44</a>.");

        // Wraps the shared E874 for a label that must come after its control.
        WCAG2_H44A = new ValidationProblem(
                "[WCAG21 3.3.2 (A)] The matching &lt;label&gt; text must appear after the control:",
                E874);

        // Wraps the same E874 for a label that must come before its control.
        WCAG2_H44B = new ValidationProblem(
                "[WCAG21 3.3.2 (A)] The matching &lt;label&gt; text must appear before the control:",
                E874);

        // P900, the WCAG2 twin of A11m.
        WCAG2_F72 = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] When using a text alternative, it must not include ASCII art or smileys:",
                new WaiA2PError(
                        "P900",
                        "If the text in the 'text alternative' when read aloud does not sound meaningful"
                        + " then it fails because it is not, in fact, an alternative to the non-text content."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F72.html\">"
                        + "WCAG 2.1 Failure F72</a>."
                ));

        // E875, for forms that submit themselves on 'onchange'.
        WCAG2_F36 = new ValidationProblem(
                "[WCAG21 3.2.2 (A)] Automatically submitting forms prevents keyboard operation:",
                new WaiA2Error("E875", "Using 'onchange' to automatically submit forms prevents keyboard operation"
                        + " by unexpectedly changing the context."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F36.html\">"
                        + "WCAG 2.1 Failure F36</a>."
                ));

        // E876, for tables whose accessible name and description are the same.
        WCAG2_NAME_AND_DESC = new ValidationProblem(
                "[WCAG21 1.3.1 (A)] The accessible name and description must be different:",
                new WaiA2Error(
                        "E876",
                        "The name is used to identify and/or provide a summary, the description describes the table in more detail."
                        + " See <a href=\"https://www.w3.org/TR/html-aam-1.0/#table-element\">Accessibility API Mappings: Table Element</a>,"
                        + " and"
                        + " <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/info-and-relationships.html\">Understanding 1.3.1</a>."
                ));

        // E877 lists four allowed scope values.
        WCAG2_H63 = new ValidationProblem(
                "[WCAG21 1.3.1 (A)] Invalid value for 'scope' attribute:",
                new WaiA2Error(
                        "E877",
                        "The 'scope' attribute must have one of the following values: row, col, rowgroup, or colgroup."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H63.html\">"
                        + "WCAG 2.1 HTML Technique H63</a>."
                ));

        // E878, for frame and iframe without titles.
        WCAG2_H64 = new ValidationProblem("[WCAG21 2.4.1/4.1.2 (A)] Add a 'title' attribute to facilitate identification and navigation:",
                new WaiA2Error("E878", "Title each &lt;frame&gt; and &lt;iframe&gt; to facilitate identification and navigation."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H64.html\">"
                        + "WCAG 2.1 HTML Technique H64</a>."
                ));

        // Bare E879; its text gives the order of precedence for a table's accessible name.
        WCAG2_ACCNAME = new WaiA2Error("E879", "Data tables must have unique accessible names to help identify them and to differentiate between each table on the page."
                + " The accessible name is provided by 'aria-labelledby' &gt; 'aria-label' &gt; caption &gt; 'title' &gt; 'summary'."
                + " If two tables contain the same information then number them in the accessible name."
                + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/info-and-relationships.html\">Understanding 1.3.1</a>."
        );

        // E880, for complex tables without explicit cell mark-up.
        WCAG2_131A = new ValidationProblem(
                "[WCAG21 1.3.1 (A)] For complex data tables explicitly associate data cells and header cells:",
                new WaiA2Error("E880", "For complex data tables you must use mark-up to explicitly associate data cells and header cells,"
                        + " and no such mark-up was found."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F91.html\">"
                        + "WCAG 2.1 Failure F91</a>."
                ));

        // E881 shares 881 with WCAG2_F93's P881 under a different letter.
        WCAG2_H71 = new ValidationProblem(
                "[WCAG21 1.3.1/3.3.2 (A)] The &lt;fieldset&gt; element should only be used within a form:",
                new WaiA2Error("E881", "Using a &lt;fieldset&gt; outside of a form usually indicates it is being used for presentation effects."
                        + "See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F43.html\">"
                        + "WCAG 2.1 Failure F43</a>."
                ));

        // P881 cites 3 seconds for audio.
        WCAG2_F93 = new ValidationProblem(
                "[WCAG21 1.4.2 (A)] Audio that auto-plays must have a means to stop it:",
                new WaiA2PError(
                        "P881",
                        "Media content with audio that automatically starts playing when the page loads must provide a means for the user"
                        + " able to stop, pause or mute it."
                        + " If the audio lasts more than 3 seconds and there is no other way of stopping it you should add the 'controls' attribute."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F93.html\">"
                        + "WCAG 2.1 Failure F93</a>."
                ));

        // P882 cites 5 seconds for video.
        WCAG2_MOVING = new ValidationProblem("[WCAG21 2.2.2 (A)] Videos that auto-play must have a means to stop them:",
                new WaiA2PError("P882", "Media content with video that automatically starts playing when the page loads"
                        + " must provide a means for the user able to stop, or pause it."
                        + " If the video lasts more than 5 seconds and there is no other way of stopping it you should add the 'controls' attribute."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/pause-stop-hide.html\">"
                        + "Understanding 2.2.2</a>."
                ));

        // E882, for pages that refresh themselves.
        WCAG2_F41 = new ValidationProblem("[WCAG21 2.2.1/2.2.4/3.2.5 (A/AAA)] Do not create pages that refresh:",
                new WaiA2Error("E882", "Pages that periodically refresh can upset screen readers and disorient sighted users."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F41.html\">"
                        + "WCAG 2.1 Failure F41</a>."
                ));

        // P883; AA35 (P823) is its twin.
        WCAG2_F43 = new ValidationProblem("[WCAG21 1.3.1 (A)] Nest headings properly (H1 &gt; H2 &gt; H3):",
                new WaiA2PError("P883", "Heading elements must be ordered properly."
                        + " For example, H2 elements should follow H1 elements, H3 elements should follow H2 elements, etc."
                        + " Developers should not skip levels or use headings for presentation effects."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F43.html\">"
                        + "WCAG 2.1 Failure F43</a>."
                ));

        // E884; its short message matches AA72's text apart from the tag.
        WCAG2_F47 = new ValidationProblem(
                "[WCAG21 2.2.2 (A)] Do not use this tag. Consider &lt;em&gt; or using CSS instead:",
                new WaiA2Error("E884", "Using blink causes any text inside the element to blink at a predetermined rate, which cannot be interrupted"
                        + " by the user or disabled."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F47.html\">"
                        + "WCAG 2.1 Failure F47</a>."
                ));

        // E885 opens a group with E903 to E905. Those three have identical long texts but separate
        // core instances, unlike the shared E831.
        WCAG2_F68 = new ValidationProblem(
                "[WCAG21 1.1.1/1.3.1/3.3.2/4.1.2 (A)] User interface controls should have a label or an accessible name:",
                new WaiA2Error(
                        "E885",
                        "Associate form controls with &lt;label&gt; tags, or use the 'title', 'aria-label' or 'aria-labelledby'"
                        + " attributes to label controls where it might be confusing or not possible to use a label."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F68.html\">"
                        + "WCAG 2.1 Failure F68</a>."
                ));

        // E903 shares 903 with WCAG2_EMBED's P903.
        WCAG2_F68B = new ValidationProblem(
                "[WCAG21 1.3.1 (A)] Associate &lt;label&gt; tags with form controls using the 'for' attribute:",
                new WaiA2Error("E903", "Associate labels properly with their controls."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F68.html\">"
                        + "WCAG 2.1 Failure F68</a>."
                ));

        // E904, for labels with no text.
        WCAG2_F68C = new ValidationProblem("[WCAG21 1.3.1 (A)] Label text is missing:",
                new WaiA2Error("E904", "Associate labels properly with their controls."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F68.html\">"
                        + "WCAG 2.1 Failure F68</a>."
                ));

        // E905, for labels tied to several controls.
        WCAG2_F68D = new ValidationProblem("[WCAG21 1.3.1 (A)] Associate labels with just one form control:",
                new WaiA2Error("E905", "Associate labels properly with their controls."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F68.html\">"
                        + "WCAG 2.1 Failure F68</a>."
                ));

        // P886, for 'alt' on form controls other than image buttons.
        WCAG2_H36 = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] Do not use the 'alt' attribute here:",
                new WaiA2PError(
                        "P886",
                        "Although HTML may allow the 'alt' attribute here, it should only be used on image submit buttons."
                        + " User agent support for this attribute on other types of form controls is not well defined."
                        + " Other mechanisms are available to label these controls."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H36.html\">"
                        + "WCAG 2.1 HTML Technique H36</a>."
                ));

        // E887 carries four success criteria in its short message.
        WCAG2_F55 = new ValidationProblem("[WCAG21 2.1.1/2.1.3/2.4.7/3.2.1 (A/AA/AAA)] Do not remove focus when focus is received:",
                new WaiA2Error("E887", "The system focus indicator is an important part of accessibility for keyboard users."
                        + " Removing focus entirely means the content can only be accessed by a pointer device."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F55.html\">"
                        + "WCAG 2.1 Failure F55</a>."
                ));

        // P888 cites 100 characters, where WCAG2_H45W (W866) cites 75.
        WCAG2_H45 = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] Use 'alt' text for short descriptions:",
                new WaiA2PError(
                        "P888",
                        "The 'alt' text you specified was at least 100 characters long."
                        + " For long descriptions you should use the 'longdesc' (if available) or 'aria-describedby' attributes,"
                        + " or a separate descriptive link."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H45.html\">"
                        + "WCAG 2.1 HTML Technique H45</a>."
                ));

        // E889, for layout tables that contain data-table mark-up.
        WCAG2_F46 = new ValidationProblem(
                "[WCAG21 1.3.1 (A)] Layout tables cannot have data table elements and/or attributes:",
                new WaiA2Error(
                        "E889",
                        "The role attribute has been used to mark a layout table,"
                        + " but this table contains elements and/or attributes that must only be used with data tables."
                        + " Layout tables must not have any description"
                        + " and can only contain &lt;tr&gt; and &lt;td&gt; elements."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F46.html\">"
                        + "WCAG 2.1 Failure F46</a>."
                ));

        // P890, for button labels that may not convey the button's purpose.
        WCAG2_ARIA14 = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] Use an 'aria-label' to provide an accessible name:",
                new WaiA2PError(
                        "P890",
                        "The button label used may not indicate the intended use for unsighted users."
                        + " Use an 'aria-label' to make its purpose clear."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/aria/ARIA14.html\">"
                        + "WCAG 2.1 ARIA Technique ARIA14</a>."
                ));

        // E890, for marquee.
        WCAG2_F16 = new ValidationProblem(
                "[WCAG21 2.2.2 (A)] Do not use this tag. Consider an alternative instead:",
                new WaiA2Error("E890", "With the &lt;marquee&gt; element there is moving or scrolling content that cannot be"
                        + " paused and resumed by users. Some users with low vision or cognitive disabilities will not"
                        + " be able to perceive the content."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F16.html\">"
                        + "WCAG 2.1 Failure F16</a>."
                ));

        // E891, for server-side image maps.
        WCAG2_ISMAP = new ValidationProblem("[WCAG21 2.1.1/2.1.3 (A/AAA)] Server-side image maps are not keyboard accessible:",
                new WaiA2Error(
                        "E891",
                        "Server-side image maps are not keyboard accessible. Consider an accessible alternative instead."
                        + "See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/keyboard.html\">"
                        + "Understanding 2.1.1</a>."
                ));

        // P892, for tags used only for presentation.
        WCAG2_G140 = new ValidationProblem(
                "[WCAG21 1.3.1 (A)] Use CSS for presentation effects:",
                new WaiA2PError(
                        "P892",
                        "Tags that are being used purely to create a visual presentation effect should not be used."
                        + " You should use CSS to control layout and presentation so that users and their aids may control it."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/general/G140.html\">"
                        + "WCAG 2.1 General Technique G140</a>."
                ));

        // E893; A62 (E804) is its WCAG1 twin.
        WCAG2_F20 = new ValidationProblem(
                "[WCAG21 1.1.1/4.1.2 (A)] Do not use images as frame targets, always point to web pages:",
                new WaiA2Error(
                        "E893",
                        "Rather than point directly to an image, embed the image in a web page so that if the content of the frame is changed"
                        + " the text-alternative can follow this change."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F20.html\">"
                        + "WCAG 2.1 Failure F20</a>."
                ));

        // Bare E894 for duplicate ids.
        WCAG2_F77 = new WaiA2Error("E894",
                "IDs must be unique within a document to ensure that Web pages can be interpreted consistently."
                + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F77.html\">"
                + "WCAG 2.1 Failure F77</a>."
        );

        // E895; its text notes that some attributes may only refer within the same form or table.
        WCAG2_F62 = new ValidationProblem(
                "[WCAG21 1.3.1 (A)] Reference to a missing or incorrect 'id' attribute:",
                new WaiA2Error(
                        "E895",
                        "References to other parts of the same document must exist to ensure that Web pages can be interpreted properly."
                        + " Note that certain attributes such as 'for' can only reference certain elements in the same &lt;form&gt;,"
                        + " others can only reference elements in the same table."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/info-and-relationships.html\">Understanding 1.3.1</a>."
                ));

        // Bare E896 for duplicate accesskeys.
        WCAG2_F17 = new WaiA2Error("E896",
                "Accesskeys must have unique values to be useful."
                + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F77.html\">"
                + "WCAG 2.1 Failure F77</a>."
        );

        // E897 requires the id to appear in another cell's 'headers'.
        WCAG2_F17A = new ValidationProblem("[WCAG21 1.3.1/4.1.1 (A)] Missing 'id' attribute corresponding to the 'axis' attribute:",
                new WaiA2Error(
                        "E897",
                        "If you specify an 'axis' attribute you must also specify an 'id' attribute and this 'id' attribute must also exist"
                        + " in at least one 'headers' attribute in another table cell in the same table."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F77.html\">"
                        + "WCAG 2.1 Failure F77</a>."
                ));

        // E898; AA35b (E844) is its WCAG1 twin.
        WCAG2_246 = new ValidationProblem("[WCAG21 1.3.1/2.4.6 (A/AA)] Heading with no content:",
                new WaiA2Error(
                        "E898",
                        "Ensure that all headings contain informative content. This is necessary because users may navigate or search by headings."
                        + "See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/headings-and-labels\">Understanding 2.4.6</a>."
                ));

        // E899 shares 899 with WCAG2_F49I's I899.
        WCAG2_F49 = new ValidationProblem(
                "[WCAG21 1.3.2 (A)] Nested tables are difficult to for screen readers to read:",
                new WaiA2Error("E899", "Screen readers can struggle to read out tables sensibly,"
                        + " and nesting them makes them almost impossible to understand when read out."
                        + " Either combine the tables into one,"
                        + " or use alternative mark-up to represent them."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F49.html\">"
                        + "WCAG 2.1 Failure F49</a>."
                ));

        // E900, for a or area without an 'href' but with alternative text.
        WCAG2_F42 = new ValidationProblem(
                "[WCAG21 2.1.1 (A)] &lt;a&gt; or &lt;area&gt; without an 'href' cannot receive keyboard focus:",
                new WaiA2Error(
                        "E900",
                        "If there is no link then there must be no alternative text provided."
                        + " So, remove any 'alt', 'title', 'aria-label' or 'aria-labelledby' attributes."
                        + " See <a href=\"https://www.w3.org/TR/WCAG21/#keyboard\">"
                        + "WCAG 2.1 Success Criterion 2.1.1</a>."
                ));

        // E901; AA75 (E842) is its WCAG1 twin.
        WCAG2_F40 = new ValidationProblem(
                "[WCAG21 2.2.1/2.2.4 (A/AAA)] You should not use a non-zero page redirect:",
                new WaiA2Error("E901", "It is important that the time-out is set to zero,"
                        + " to avoid content being displayed before the new page is loaded."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F40.html\">"
                        + "WCAG 2.1 Failure F40</a>."
                ));

        // E902, for onkey* handlers on elements that cannot take focus.
        WCAG2_ONKEY = new ValidationProblem(
                "[WCAG21 A 2.1.1 (A)] Non-interactive element with onkey* attribute:",
                new WaiA2Error(
                        "E902",
                        "You must add a 'tabindex' attribute to non-interactive elements that have onkey* event handlers"
                        + " to make them focusable. Otherwise users will not be able to tab to it to be able to fire the onkey* event."
                        + " See <a href=\"https://www.w3.org/TR/WCAG21/#keyboard\">"
                        + "WCAG 2.1 Success Criterion 2.1.1</a>."
                ));

        // P903, for embed without alternative text.
        WCAG2_EMBED = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] Embedded objects should have a text alternative:",
                new WaiA2PError(
                        "P903",
                        "When using &lt;embed&gt;, specify a short text equivalent with the 'alt', 'title', 'aria-label'"
                        + " or 'aria-labelledby' attribute."
                        + " See <a href=\"https://www.w3.org/TR/WCAG21/#text-alternatives\">"
                        + "WCAG 2.1 Guideline 1.1 Text Alternatives</a>."
                ));

        // E906, for HTTP Refresh headers.
        WCAG2_F58 = new ValidationProblem(
                "[WCAG21 2.2.1 (A)] You should not use HTTP Refresh headers:",
                new WaiA2Error("E906", "Pages that automatically refresh can upset screen readers and disorient sighted users."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F58.html\">"
                        + "WCAG 2.1 Failure F58</a>."
                ));

        // E907, the CSS 'blink' counterpart of E884.
        WCAG2_CSS_F4 = new ValidationProblem(
                "[WCAG21 2.2.2 (A)] Do not use 'blink':",
                new WaiA2Error("E907", "Using 'blink' can cause a severe distraction for users."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F4.html\">"
                        + "WCAG 2.1 Failure F4</a>."
                ));

        // E908 shares 908 with WCAG2_CSS_F87's P908.
        WCAG2_253 = new ValidationProblem(
                "[WCAG21 2.5.3 (A)] The accessible name must contain the visible label text:",
                new WaiA2Error(
                        "E908",
                        "The accessible name used by accessibility aids must contain the text displayed by the visible label."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/label-in-name.html\">Understanding 2.5.3</a>,"
                        + " and <a href=\"https://www.w3.org/TR/html-aam-1.0/\">Accessibility API Mappings</a>."
                ));

        // P908, for content inserted by CSS.
        WCAG2_CSS_F87 = new ValidationProblem(
                "[WCAG21 1.3.1 (A)] Do not insert content using CSS:",
                new WaiA2PError(
                        "P908",
                        "Content inserted using CSS may not appear when CSS is turned off, or the user is using their own accessible style sheet."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F87.html\">"
                        + "WCAG 2.1 Failure F87</a>."
                ));

        // E910 opens the AA-level WCAG2 errors.
        WCAG2_144 = new ValidationProblem("[WCAG21 1.4.4 (AA)] Use relative rather than absolute units:",
                new WaiAA2Error(
                        "E910",
                        "Using relative units helps the page to be rendered correctly at different resolutions and allows people with sight difficulties"
                        + " to 'zoom in' to pages to read them."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/resize-text.html\">"
                        + "Understanding 1.4.4</a>."
                ));

        // Bare P911; its text cites 3:1 for large text.
        WCAG2_G18a = new WaiAA2PError(
                "P911",
                "Ensure that the visual presentation of large text has a contrast ratio of at least 3:1, so that's it's easy to read."
                + " Note that our contrast ratio calculation does not account for background images, gradients or text shadows."
                + " See <a href=\"https://www.w3.org/TR/WCAG21/#contrast-minimum\">"
                + "WCAG 2.1 Success Criterion 1.4.3</a>."
        );

        // Bare P912; its text cites 4.5:1 for normal text.
        WCAG2_G18b = new WaiAA2PError(
                "P912",
                "Ensure that the visual presentation of text has a contrast ratio of at least 4.5:1, so that's it's easy to read."
                + " Note that our contrast ratio calculation does not account for background images, gradients or text shadows."
                + " See <a href=\"https://www.w3.org/TR/WCAG21/#contrast-minimum\">"
                + "WCAG 2.1 Success Criterion 1.4.3</a>."
        );

        // Bare E913 for duplicate labels.
        WCAG2_DUP_LABEL = new WaiAA2Error("E913", "Use unique labels so that users can distinguish between form controls on the same page."
                + " Alternatively, place them within different &lt;fieldset&gt; with unique &lt;legend&gt; labels, because the legend text is read out along with the label text."
                + " See <a href=\"https://www.w3.org/TR/WCAG21/#headings-and-labels\">WCAG 2.1 Success Criterion 2.4.6</a>.");

        // E914, for styling that hides the focus indicator.
        WCAG2_CSS_F78 = new ValidationProblem("[WCAG21 2.4.7 (AA)] Do not remove the visual focus indicator or render it invisible:",
                new WaiAA2Error(
                        "E914",
                        "Turning off the focus indicator, or using styling which may make it difficult to see the focus indicator,"
                        + " prevents people from knowing which element has the keyboard focus."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F78.html\">"
                        + "WCAG 2.1 Failure F78</a>."
                ));

        // Bare E915 for the 'autocomplete' attribute.
        WCAG2_F107 = new WaiAA2Error("E915",
                "The 'autocomplete' attribute is a very important aid, and so must always be used correctly."
                + " There are strict rules as to what values it can have, and these vary depending on the context it is used in."
                + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F107.html\">"
                + "WCAG 2.1 Failure F107</a>."
        );

        // WCAG 2.1 Level AAA errors
        WCAG2_F88 = new ValidationProblem("[WCAG21 1.4.8 (AAA)] You should not use justified text:",
                new WaiAAA2Error("E921", "Many people with cognitive disabilities have a great deal of trouble with blocks of text"
                        + " that are justified (aligned to both the left and the right margins)."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F88.html\">"
                        + "WCAG 2.1 Failure F88</a>."
                ));

        // E922, for link text that does not describe the destination.
        WCAG2_F84 = new ValidationProblem("[WCAG21 2.4.9 (AAA)] Provide descriptive link text:",
                new WaiAAA2Error("E922", "You should always provide a way of allowing users to know the destination from the link text alone."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F84.html\">"
                        + "WCAG 2.1 Failure F84</a>."
                ));

        // Bare P923; its text cites 4.5:1 for large text at the higher level.
        WCAG2_G18c = new WaiAAA2PError(
                "P923",
                "Ensure that the visual presentation of large text has a contrast ratio of at least 4.5:1, so that's it's easy to read."
                + " Note that our contrast ratio calculation does not account for background images, gradients or text shadows."
                + " See <a href=\"https://www.w3.org/TR/WCAG21/#contrast-enhanced\">"
                + "WCAG 2.1 Success Criterion 1.4.6</a>."
        );

        // Bare P924; its text cites 7:1.
        WCAG2_G18d = new WaiAAA2PError(
                "P924",
                "Ensure that the visual presentation of text has a contrast ratio of at least 7:1, so that's it's easy to read."
                + " Note that our contrast ratio calculation does not account for background images, gradients or text shadows."
                + " See <a href=\"https://www.w3.org/TR/WCAG21/#contrast-enhanced\">"
                + "WCAG 2.1 Success Criterion 1.4.6</a>."
        );

        // WCAG 2.1 warnings
        WCAG2_H67W = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] Is the 'alt' text deliberately empty?:",
                new WaiA2Warning("W860", "When using &lt;img&gt;, it is valid to have an empty 'alt' attribute for images"
                        + " that have no content; such as spacers and parts of larger images that have been broken up"
                        + " or used for other layout purposes. You may wish to check that in this case the 'alt' text has"
                        + " not simply been forgotten."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F30.html\">"
                        + "WCAG 2.1 Failure F30</a>."
                ));

        // W861, for an empty link title.
        WCAG2_H33W = new ValidationProblem(
                "[WCAG21 2.4.4/2.4.9 (A/AAA)] Is the 'title' text deliberately empty?:",
                new WaiA2Warning("W861", "The 'title' attribute is used to provide additional information to help"
                        + " clarify or further describe the purpose of a link, but it has been found to be empty."
                        + " You may wish to check that the title text has not simply been forgotten."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H33.html\">"
                        + "WCAG 2.1 HTML Technique H33</a>."
                ));

        // W862 depends on a generator attribute named in its text.
        WCAG2_F65W = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] When using images, specify a short text alternative with the 'alt' attribute:",
                new WaiA2Warning("W862", "If there is no 'alt' attribute, then assistive technologies are not able"
                        + " to identify the image or to convey its purpose to the user. This is only a warning and"
                        + " not an error because of the presence of the 'generator-unable-to-provide-required-alt'"
                        + " attribute."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F65.html\">"
                        + "WCAG 2.1 Failure F65</a>."
                ));

        // W863, the WCAG2 twin of AA123.
        WCAG2_H71W = new ValidationProblem(
                "[WCAG21 1.3.1/3.3.2 (A)] The &lt;fieldset&gt; element should be used to group radio buttons and checkboxes:",
                new WaiA2Warning("W863", "Because groups of radio buttons and checkboxes are multiple controls,"
                        + " it is particularly important that they be grouped semantically so they can be more"
                        + " easily treated as a single control."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H71.html\">"
                        + "WCAG 2.1 HTML Technique H71</a>."
                ));

        // W864; AAA43 (E854) is its WCAG1 counterpart.
        WCAG2_H57W = new ValidationProblem(
                "[WCAG21 3.1.1 (A)] Use the 'lang' or 'xml:lang' attribute to denote the primary language of the document:",
                new WaiA2Warning(
                        "W864",
                        "You should always identify the primary natural language of a document."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H57.html\">"
                        + "WCAG 2.1 HTML Technique H57</a>."
                ));

        // W865, the WCAG2 twin of AA123a.
        WCAG2_H71AW = new ValidationProblem(
                "[WCAG21 1.3.1/3.3.2 (A)] Each &lt;fieldset&gt; should have a &lt;legend&gt; element that includes a description of that group:",
                new WaiA2Warning("W865", "The first element inside the &lt;fieldset&gt; should be a &lt;legend&gt;,"
                        + " which provides a label or instructions for the group."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H71.html\">"
                        + "WCAG 2.1 HTML Technique H71</a>."
                ));

        // W866 cites 75 characters.
        WCAG2_H45W = new ValidationProblem("[WCAG21 1.1.1 (A)] Use 'alt' text for short descriptions:",
                new WaiA2Warning(
                        "W866",
                        "The 'alt' text you specified was at least 75 characters long."
                        + " For long descriptions you should use the 'longdesc' (if available) or 'aria-describedby' attributes,"
                        + " or a separate descriptive link."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H45.html\">"
                        + "WCAG 2.1 HTML Technique H45</a>."
                ));

        // Bare W867 for adjacent links to the same place with different text.
        WCAG2_244 = new WaiA2Warning(
                "W867",
                "If you have adjacent links to the same place with different link text it can be confusing to the user." +
                " You should consider combining these into one link and removing any redundant link text." +
                " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/link-purpose-in-context.html\">Understanding 2.4.4</a>.");

        // Bare W868 for adjacent links to different places with the same text.
        WCAG2_244A = new WaiA2Warning(
                "W868",
                "If you have adjacent links to different places, but with the same link text, it can be confusing to the user." +
                " So, you should either change the link text or add a unique 'aria-label' or 'aria-labelledby' attribute to each link." +
                " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/link-purpose-in-context.html\">Understanding 2.4.4</a>.");

        // W869; AA35a (W820) is its counterpart.
        WCAG2_H69 = new ValidationProblem(
                "[WCAG21 2.4.1/2.4.10 (A/AAA)] Use heading elements to convey structure:",
                new WaiA2Warning(
                        "W869",
                        "Many assistive technologies provide navigation using headings, including skipping navigational links."
                        + " If your document has any structure you should use heading mark-up to convey the structure of the content."
                        + " Even a single header will make it easier for users. See"
                        + " <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H69.html\">"
                        + "WCAG 2.1 HTML Technique H69</a>."
                ));

        // Numbered W874, after W870 and W871, though it comes before them here.
        WCAG2_241a = new ValidationProblem(
                "[WCAG21 2.4.1 (A)] Add a skip navigation link as the first link on the page:",
                new WaiA2Warning(
                        "W874",
                        "If your document has structure then you should add header elements and/or a skip navigation link"
                        + " to make it easier for accessible users to get to the page's content."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/bypass-blocks.html\">"
                        + "Understanding 2.4.1</a>, and"
                        + " <a href=\"https://webaim.org/techniques/skipnav/\">"
                        + "Skip Navigation</a>."
                ));

        // W870, for a skip link that is not first.
        WCAG2_241b = new ValidationProblem(
                "[WCAG21 2.4.1 (A)] Skip navigation links should be the first link on a page:",
                new WaiA2Warning(
                        "W870",
                        "A skip navigation link was detected but it was not the first link on the page."
                        + " Unless it is the first link then it may defeat the point for users."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/bypass-blocks.html\">Understanding 2.4.1</a>, and"
                        + " <a href=\"https://webaim.org/techniques/skipnav/\">Skip Navigation</a>."
                ));

        // W871, for skip links hidden in images.
        WCAG2_241c = new ValidationProblem(
                "[WCAG21 2.4.1 (A)] Skip navigation links should not be hidden within images:",
                new WaiA2Warning(
                        "W871",
                        "Hidden skip navigation links may not be accessible."
                        + " You should consider replacing this with a visible link and using"
                        + " CSS to hide it until the tab key is used."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/bypass-blocks.html\">Understanding 2.4.1</a>, and"
                        + " <a href=\"https://webaim.org/techniques/skipnav/\">Skip Navigation</a>."
                ));

        // W872, the WCAG2 twin of AAA95.
        WCAG2_SELECT = new ValidationProblem("[WCAG21 3.2.2 (A)] Using 'onchange' with selections may prevent keyboard operation:",
                new WaiA2Warning("W872", "Using 'onchange' with selections may prevent keyboard operation,"
                        + " because the handler fires as the selection is changed using the keyboard, which may move the focus or change"
                        + " the context."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/on-input.html\">Understanding 3.2.2</a>."
                ));

        // W873, the WCAG2 twin of WCAG1_CONTRAST_ALPHA.
        WCAG2_CONTRAST_ALPHA = new ValidationProblem("[WCAG21 1.4.3/1.4.6 (AA/AAA) Contrast checking was not performed on some text:",
                new WaiA2Warning("W873", "Some of the text had"
                        + " a partially transparent foreground and/or background colour specified using"
                        + " the rgba() or hsla() functions."
                        + " Because these colours cannot be properly tested this text has been ignored to"
                        + " prevent false positive and false negative results."
                        + " So, you should perform a manual contrast check on this text."
                ));

        // W875, the WCAG2 twin of A11h.
        WCAG2_H46 = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] The corresponding &lt;noembed&gt; element is missing or misplaced:",
                new WaiA2Warning(
                        "W875",
                        "For each &lt;embed&gt; element you should provide either a nested &lt;noembed&gt; element"
                        + " or a &lt;noembed&gt; element immediately following it."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H46.html\">"
                        + "WCAG 2.1 HTML Technique H46</a>."
                ));

        // W876, for an empty 'aria-label'.
        WCAG2_A6W = new ValidationProblem(
                "[WCAG21 1.1.1 (A)] Is the 'aria-label' text deliberately empty?:",
                new WaiA2Warning("W876", "The 'aria-label' attribute is used to provide a label for objects that can be"
                        + " read by assistive technology, but it has been found to be empty. You may wish to check that"
                        + " the aria-label text has not simply been forgotten."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/aria/ARIA6.html\">"
                        + "WCAG 2.1 ARIA Technique ARIA6</a>."
                ));

        // W877, for several nav elements without labels.
        WCAG2_H97 = new ValidationProblem(
                "[WCAG21 1.3.1 (A)] Distinguish between navigation groups using an ARIA label:",
                new WaiA2Warning("W877", "When the &lt;nav&gt; element is employed more than once on a page,"
                        + " distinguish between the navigation groups by using an 'aria-label' or 'aria-labelledby' attribute."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H97.html\">"
                        + "WCAG 2.1 HTML Technique H97</a>."
                ));

        // W878, for media without a text alternative.
        WCAG2_121_ALT = new ValidationProblem("[WCAG21 1.2.1 (A)] Add a text alternative to describe the audio/visual media:",
                new WaiA2Warning("W878", "Provide a text alternative to describe the audio/visual media that is being"
                        + " linked to or played by using text within this element, or a 'title', 'aria-label' or"
                        + " 'aria-labelledby' attribute."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/audio-only-and-video-only-prerecorded.html\">"
                        + "Understanding 1.2.1</a>."
                ));

        // W879 and W880 are the video and audio variants of the same advice.
        WCAG2_121_VIDEO = new ValidationProblem("[WCAG21 1.2.1 (A)] Add a parent &lt;video&gt; element to provide better accessibility:",
                new WaiA2Warning("W879", "The HTML5 &lt;video&gt; element provides better support for captions and"
                        + " text transcripts. So, either replace this element with &lt;video&gt;,"
                        + " or wrap it within &lt;video&gt; if you still need to support legacy browsers."
                ));

        // W880, the audio variant.
        WCAG2_121_AUDIO = new ValidationProblem("[WCAG21 1.2.1 (A)] Add a parent &lt;audio&gt; element to provide better accessibility:",
                new WaiA2Warning("W880", "The HTML5 &lt;audio&gt; element provides better support for text transcripts."
                        + " So, either replace this element with &lt;audio&gt;,"
                        + " or wrap it within &lt;audio&gt; if you still need to support legacy browsers."
                ));

        // W882 shares its short message with WCAG2_122I (I882); the warning advises a track
        // element, the notice advises checking playback.
        WCAG2_122W = new ValidationProblem("[WCAG21 1.2.2 (A)] Where possible ensure that captions for video are provided and accessible:",
                new WaiA2Warning("W882", "If there is a caption track for the video then use the &lt;track&gt; element to refer to it."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/captions-prerecorded.html\">"
                        + "Understanding 1.2.2</a>."
                ));

        // W883, for video without a text description.
        WCAG2_123_DESC = new ValidationProblem("[WCAG21 1.2.3 (A)] Ensure there is a text description of this video:",
                new WaiA2Warning(
                        "W883",
                        "Text can be made accessible to everyone."
                        + " So, unless this is a media alternative for text (and is clearly labelled as such), provide a text description or transcript."
                        + " This may be done by adding a link to the description (immediately following this), or by adding an 'aria-describedby'"
                        + " attribute, or with the &lt;video&gt; element. If a descriptive track exists, you can refer to it using the &lt;track&gt; element."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/audio-description-or-media-alternative-prerecorded.html\">"
                        + "Understanding 1.2.3</a>."
                ));

        // W884, for mouse handlers without keyboard equivalents.
        WCAG2_F54 = new ValidationProblem("[WCAG21 2.1.1/2.1.3 (A/AAA)] Mouse/Pointer event handlers require keyboard equivalents:",
                new WaiA2Warning("W884", "When using mouse/pointer event handlers, ensure that you provide an equivalent keyboard handler."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F54.html\">"
                        + "WCAG 2.1 Failure F54</a>."
                ));

        // W886, for a paragraph that is all bold or all italic.
        WCAG2_H42 = new ValidationProblem("[WCAG21 1.3.1 (A)] Heading mark-up should be used if this is a heading:",
                new WaiA2Warning("W886", "This paragraph of text is all bold/strong or all italic/em text and so will look like"
                        + " a heading on screen. Use heading mark-up if that is the intention, so that accessibility aids will"
                        + " recognise it as such."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H42\">"
                        + "WCAG 2.1 HTML Technique H42</a>."
                ));

        // W888, for pre elements.
        WCAG2_PRE = new ValidationProblem("[WCAG21 1.3.1 (A)] Using &lt;pre&gt; is often a bad idea:",
                new WaiA2Warning("W888", "Using &lt;pre&gt; implies the content has structure, which screen readers may not be able to convey."
                        + " If the structure is important then consider using other mark-up that screen readers can properly interpret"
                        + " such as lists or tables, or provide alternative text to inform users about the structure."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/info-and-relationships.html\">"
                        + "Understanding 1.3.1</a>."
                ));

        // W892; its text explains why it may appear even when a caption exists.
        WCAG2_131 = new ValidationProblem("[WCAG21 1.3.1 (A)] Provide an accessible description for complex data tables:",
                new WaiA2Warning("W892", "Use 'aria-describedby', &lt;caption&gt;, 'title' or 'summary' attributes to describe the table."
                        + " This must be a full description and not a short one."
                        + " If you see this warning even though you have provided a &lt;caption&gt;, 'title' or 'summary',"
                        + " then this has most likely already been used to provide the accessible name."
                        + " See <a href=\"https://www.w3.org/TR/html-aam-1.0/#table-element\">Accessibility API Mappings: Table Element</a>,"
                        + " and <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/info-and-relationships.html\">Understanding 1.3.1</a>."
                ));

        // Bare W894 for two nearby images with the same alternative text.
        WCAG2_G196 = new WaiA2Warning(
                "W894",
                "Two nearby images with the same alternative text, often indicates redundancy."
                + " Consider removing the alternative text from one of them, especially if they are grouped together."
                + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/general/G196.html\">"
                + "WCAG 2.1 General Technique G196</a>.");

        // W895, the warning form of E872, with the same long text.
        WCAG2_H32_W = new ValidationProblem(
                "[WCAG21 3.2.2 (A)] A submit button is missing:",
                new WaiA2Warning(
                        "W895",
                        "You must provide a mechanism that allows users to explicitly request changes of context."
                        + " The intended use of a submit button is to generate an HTTP request that submits data entered in a form, so it"
                        + " is an appropriate control to use for causing a change of context."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H32.html\">"
                        + "WCAG 2.1 HTML Technique H32</a>."
                ));

        // W911, an AA-level warning.
        WCAG2_G131 = new ValidationProblem("[WCAG21 2.4.6 (AA)] Provide descriptive text:",
                new WaiAA2Warning("W911", "Any descriptive text supplied should be clear."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/general/G131.html\">"
                        + "WCAG 2.1 General Technique G131</a>."
                ));

        // W920, an AAA-level warning, the last of the warnings.
        WCAG2_H28 = new ValidationProblem("[WCAG21 3.1.4 (AAA)] Add a 'title' attribute to the element to describe it:",
                new WaiAAA2Warning("W920", "Ensure that &lt;abbr&gt; and &lt;acronym&gt; elements have a 'title' attribute"
                        + " that describes the abbreviation/acronym."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H28.html\">"
                        + "WCAG 2.1 HTML Technique H28</a>."
                ));

        // Accessibility information notices
        WCAG1_NO_HTML = new ValidationProblem("[WCAG1 3 (AA)] No HTML validation was selected",
                new WaiAAInfo("I800", "You should always select a HTML Validation to ensure that the page does not have any issues"
                        + " which may prevent accessibility aids from properly representing the page."
                        + " See <a href=\"https://www.w3.org/TR/WCAG10-TECHS/#gl-structure-presentation\">"
                        + "WCAG 1.0 Guideline 3</a>."
                ));

        // I860 has the same long text as I800 apart from the link.
        WCAG2_NO_HTML = new ValidationProblem("[WCAG21 4.1.1/4.1.2 (A)] No HTML validation was selected",
                new WaiA2Info("I860", "You should always select a HTML Validation to ensure that the page does not have any issues"
                        + " which may prevent accessibility aids from properly representing the page."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/html/H88.html\">"
                        + "WCAG 2.1 HTML Technique H88</a>."
                ));

        // I861, for a check run without spell checking.
        WCAG2_NO_SPELL_CHECK = new ValidationProblem("[WCAG21 3.1.3/3.1.4/3.1.6 (AAA)] No spell check was selected",
                new WaiAAA2Info("I861", "Performing a spell check will help correct any misspelt words which screen readers may"
                        + " mispronounce and confuse users. It can also be used to identify unusual words, acronyms and"
                        + " abbreviations which may not have been explained."
                        + " See <a href=\"https://www.w3.org/TR/WCAG21/#readable\">"
                        + "WCAG 2.1 Guideline 3.1</a>."
                ));

        // I870, for keyboard support and traps.
        WCAG2_211_KBD = new ValidationProblem("[WCAG21 2.1.1/2.1.2 (A)] Ensure that there is keyboard support and no trap for interactive elements:",
                new WaiA2Info("I870", "All interactive items on a page must provide keyboard support so they can be used without a mouse."
                        + " In addition, you should be able to use the keyboard to exit the item to the web page the item is embedded in,"
                        + " so the user does not become trapped in it. A common way of avoiding traps is to add 'tabindex=-1' to the"
                        + " element so users cannot accidentally tab into it."
                        + " See <a href=\"https://www.w3.org/TR/WCAG21/#keyboard-accessible\">"
                        + "WCAG 2.1 Success Criterion 2.1</a>."
                ));

        // I881, the audio counterpart of W883.
        WCAG2_121_DESC = new ValidationProblem("[WCAG21 1.2.1 (A)] Ensure there is a text description of this audio:",
                new WaiA2Info("I881", "Text can be made accessible to everyone."
                        + " So, unless this is a media alternative for text (and is clearly labelled as such), provide a text description or transcript."
                        + " This may be done by adding a link to the description (immediately following this), or by adding an 'aria-describedby'"
                        + " attribute."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/audio-only-and-video-only-prerecorded.html\">"
                        + "Understanding 1.2.1</a>."
                ));

        // I882, the notice form of W882, sharing its short message.
        WCAG2_122I = new ValidationProblem("[WCAG21 1.2.2 (A)] Where possible ensure that captions for video are provided and accessible:",
                new WaiA2Info("I882", "If there is a caption track for the video then ensure that the video player can display them"
                        + " and they are in sync with the video."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Understanding/captions-prerecorded.html\">"
                        + "Understanding 1.2.2</a>."
                ));

        // I885, for tab order when 'tabindex' is used.
        WCAG2_F44 = new ValidationProblem("[WCAG21 2.4.3 (A)] When 'tabindex' is used the tab order may become incorrect:",
                new WaiA2Info("I885", "When using 'tabindex', changes to the page can easily change the tab order such that it no longer"
                        + " follows logical relationships and sequences in the content. So, you should manually check any pages that"
                        + " use 'tabindex' to be sure they still make sense."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F44.html\">"
                        + "WCAG 2.1 Failure F44</a>."
                ));

        // I899, the notice form of E899, for layout tables.
        WCAG2_F49I = new ValidationProblem("[WCAG21 1.3.2 (A)] Layout tables must represent their content in a meaningful sequence:",
                new WaiA2Info("I899", "Screen readers can struggle to read out tables sensibly, so it is often better to use alternative"
                        + " mark-up and CSS to layout content. Try disabling the table mark-up to see if it still makes sense."
                        + " See <a href=\"https://www.w3.org/WAI/WCAG21/Techniques/failures/F49.html\">"
                        + "WCAG 2.1 Failure F49</a>."
                ));

        // I910 is the last assignment in the block; its short message has no trailing colon.
        NO_SITE_MAP = new ValidationProblem("[WCAG21 2.4.5 (AA)] Ensure there is more than one way to locate each web page",
                new WaiAA2Info("I910", "Ensure that there is more than one way to navigate to each page on a website."
                        + " This is commonly achieved by adding a link to a site map, or a search facility, to each page."
                        + " See <a href=\"https://www.w3.org/TR/WCAG21/#multiple-ways\">"
                        + "WCAG 2.1 Success Criterion 2.4.5</a>."
                ));
    }

    /**
     * Stores both references as given, with no checks. BAD_HTML5_COMMENT_ISSUE shows the
     * empty-string form used for a problem with no visible text.
     */
    public ValidationProblem(String shortMessage, CoreProblem coreProblem) {
        this.shortMessage = shortMessage;
        this.coreProblem = coreProblem;
    }

    /**
     * Returns the stored instance itself, so problems built on a shared core such as E831 all
     * return that one object.
     */
    public CoreProblem getCoreProblem() {
        return coreProblem;
    }

    /**
     * For problems built by the factories, this already includes the appended description or
     * element list.
     */
    public String getShortMessage() {
        return shortMessage;
    }

    /**
     * Creates a link warning with the given number, reusing a cached one where possible.
     */
    public static ValidationProblem newLinkWarning(int problemNumber, String shortMessage){
        //Trying to get the Problem out of the cache.
        String cacheKey = problemNumber + shortMessage;
        // Starts as null and is then set from the cache or to a new problem inside the lock, so
        // the method never returns null.
        ValidationProblem problem = null;

        // Holding the map's own lock across lookup, creation and insertion stops two threads from
        // each building and storing a problem for the same key. HashMap does no locking of its
        // own.
        synchronized(linkWarningCache) {
            //Trying to retrieve the Problem from the cache.
            problem = linkWarningCache.get(cacheKey);
            // On a cache miss, the long text and the problem are built once for this key.
            if (problem==null) {
                // Looked up by number alone, so calls with different short messages but the same
                // number share the long text: (301, a) and (301, b) both get the 'Item moved
                // permanently' text.
                String longMessage = linkMessages.get(problemNumber);
                // A number with no entry, such as 502, falls back to DEFAULT_LINK_MESSAGE.
                if (longMessage==null) {
                    longMessage=DEFAULT_LINK_MESSAGE;
                }
                // The code is W followed by the number with no padding, so 42 gives "W42" and 301
                // gives "W301", unlike newLinkError's padded form.
                problem = new ValidationProblem(shortMessage,
                    new LinkWarning(W + problemNumber,longMessage));
                // Stored under the combined key, so later calls with the same number and message
                // get back this same instance.
                linkWarningCache.put(cacheKey,problem);
            }
        }

        // Every caller asking for the same key receives the same shared object.
        return problem;
    }
    
    /**
     * Creates a link error with the given number, reusing a cached one where possible.
     */
    public static ValidationProblem newLinkError(int problemNumber, String shortMessage){
        //Trying to get the Problem out of the cache.
        String cacheKey = problemNumber + shortMessage;
        // As in newLinkWarning, this is set before the lock is released, so the method never
        // returns null.
        ValidationProblem problem = null;

        // Uses its own map and lock, separate from the warning cache, so a warning and an error
        // with the same key are different objects.
        synchronized(linkErrorCache) {
            //Trying to retrieve the Problem from the cache.
            problem = linkErrorCache.get(cacheKey);
            // On a miss, the padded code, the long text and the LinkError are built once.
            if (problem == null) {
                // Default form for numbers of 100 and above, so 404 gives "E404".
                String problemNum = E+problemNumber;
                // Below 100 a single zero is inserted, so 42 gives "E042" and 44 gives "E044", the
                // same code string as FILE_NOT_FOUND. A single digit also gets only one zero, so 7
                // gives "E07".
                if (problemNumber<100){
                    problemNum = E0+problemNumber;
                }
                
                // The text is keyed by the unpadded number, so 42 finds the BAD_URI_NUM entry even
                // though its code reads E042.
                String longMessage = linkMessages.get(problemNumber);
                if (longMessage==null) {
                    longMessage=DEFAULT_LINK_MESSAGE;
                }
                // Wraps the text in a LinkError, the same class as FILE_NOT_FOUND and the other
                // E04x link errors.
                problem = new ValidationProblem(shortMessage,
                    new LinkError(problemNum,longMessage));
                // Cached under the number-plus-message key.
                linkErrorCache.put(cacheKey,problem);
            }
        }
        // Repeat calls with the same number and message return this same object.
        return problem;
    }


    /**
     * Returns the keyword's description. Only the two *_ITSELF keys use the element, and only when
     * it is non-null.
     */
    public static String getMessage(String messageRef, String element) {
        // Because the element is checked first, a null element returns the bare text even for the
        // *_ITSELF keys, complete with its trailing 'except '. With a non-null element, messageRef
        // must be non-null, since equals is called on it.
        if (element != null && (messageRef.equals(PHRASE_ITSELF) || messageRef.equals(FLOW_ITSELF))) {
            // For example, ("@phraseitself", "a") returns "A phrasing content element except
            // &lt;a&gt;".
            return messages.get(messageRef) + LT + element + GT;
        } else {
            // An unknown key returns null, which incorrectElementError takes as meaning no
            // definite message exists.
            return messages.get(messageRef);
        }
    }

    // create an IncorrectElementError using an Element reference
    // the message is built from the element's message reference, name and specification link
    public static ValidationProblem incorrectElementError(Element e) {
        // The element's content-model keyword, such as "@flow", or null when it has none.
        String messageRef = e.getMessageRef();

        // Without a keyword there is nothing to describe, so control drops to the E612 fallback.
        if (messageRef != null) {
            // Passes the element's own name, so the *_ITSELF keywords name the excluded element.
            String message = getMessage(messageRef, e.getName());

            // A keyword missing from messages also gives null here and falls through to the
            // fallback.
            if (message != null) {
                // Builds the E609 problem from the prefix and the description, extended with the
                // element's specification link when that link is non-empty.
                return getProblemWithLink(
                    INCORRECT_ELEMENT_TEXT + message,
                    INCORRECT_ELEMENT, e.getSpecRef(), e.getSpecDesc());
            }
        }

        // fell through to here because there wasn't enough information to create a definite message
        return getProblemWithLink(INCORRECT_ELEMENT2, e.getSpecRef(), e.getSpecDesc());
    }

    // create an IncorrectElementError using an array of allowed elements
    public static ValidationProblem incorrectElement(String[] elements, String specRef, String specDesc) {
        // Collects each kept element as '&lt;name&gt; ' with a trailing space, so the finished
        // text ends with a space after the last element.
        StringBuilder elementList = new StringBuilder();

        // The array and every entry must be non-null, since startsWith is called on each one. An
        // empty array leaves only the prefix text.
        for (String element : elements) {
            // Entries beginning with 'aria_' are left out of the list. For example, {"li",
            // "aria_x", "p"} gives "&lt;li&gt; &lt;p&gt; ".
            if (!element.startsWith("aria_")) {
                // append(' ') takes a char, so it adds the space itself.
                elementList.append(LT).append(element).append (GT).append(' ');
            }
        }

        // String concatenation turns the builder into text. The core problem is E609, extended
        // with specRef when that link is non-empty.
        return getProblemWithLink(
            INCORRECT_ELEMENT_TEXT + elementList,
            INCORRECT_ELEMENT, specRef, specDesc);
    }

    /** Creates an instance of ValidationProblem with a reference to a
     * description page in the specification.
     * @see ValidationProblem#ValidationProblem(java.lang.String, com.evrirex.validations.problem.CoreProblem)
     */
    public static ValidationProblem getProblemWithLink(
            String shortMess,
            CoreProblem coreProblem,
            String definitionLink,
            String linkDescription) {
        // Both strings must be non-null, because length() is called on them. An empty description
        // falls back to the link itself, so the anchor then shows the link as its visible text.
        linkDescription = (linkDescription.length()>0)?linkDescription:definitionLink;
        // An empty link returns the core problem unchanged, the same instance, and the description
        // is ignored. Otherwise getExtendedProblem receives ' See ' plus an anchor built from the
        // three LINK_ pieces.
        return new ValidationProblem(shortMess,
                (definitionLink.length()==0)?coreProblem:
                CoreProblem.getExtendedProblem(coreProblem, LINK_PREFIX + definitionLink + LINK_MIDDLE + linkDescription + LINK_SUFFIX));
    }

    /**
     * Overload for an existing ValidationProblem. It keeps the short message and extends the core
     * problem in the same way, and it never assigns to the argument's fields.
     */
    public static ValidationProblem getProblemWithLink(
            ValidationProblem problem,
            String definitionLink,
            String linkDescription) {
        // Same fallback as above: an empty description shows the link as the anchor text.
        linkDescription = (linkDescription.length()>0)?linkDescription:definitionLink;
        // With an empty link the result is a new ValidationProblem with the same content as the
        // argument but a different object, so a reference check against a constant such as
        // INCORRECT_ELEMENT2 fails for it.
        return new ValidationProblem(problem.getShortMessage(),
                (definitionLink.length()==0)?problem.getCoreProblem():
                CoreProblem.getExtendedProblem(problem.getCoreProblem(), LINK_PREFIX + definitionLink + LINK_MIDDLE + linkDescription + LINK_SUFFIX));
    }

    
}
