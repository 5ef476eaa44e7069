package com.evrirex.validations;

import com.evrirex.sgml.Data;
import com.evrirex.sgml.Piece;
import com.evrirex.sgml.Tag;
import com.evrirex.validations.problem.CoreProblem;
import com.evrirex.validations.problem.ValidationProblem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ValidationTools
{

    private static final String SELECT = "select";
    private static final String TEXTAREA = "textarea";
    private static final String ISINDEX = "isindex";
    private static final String TD = "td";
    private static final String TH = "th";
    private static final String METER = "meter";
    private static final String PROGRESS = "progress";
    private static final String KEYGEN = "keygen";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String FOR = "for";
    private static final String BUTTON = "button";
    private static final String OBJECT = "object";
    private static final String INPUT = "input";
    private static final String TYPE = "type";
    private static final String HIDDEN = "hidden";
    private static final String A = "a";
    private static final String USEMAP = "usemap";
    private static final String MAP = "map";
    private static final String HEADERS = "headers";
    private static final String FORM = "form";
    private static final String TABLE = "table";
    private static final String MENU = "menu";
    private static final String DATALIST = "datalist";
    private static final String LABEL = "label";
    private static final String OUTPUT = "output";
    private static final String LIST = "list";
    private static final String CONTEXTMENU = "contextmenu";
    private static final String FIGURE = "figure";
    private static final String FIGCAPTION = "figcaption";
    static final String GENERATOR = "generator-unable-to-provide-required-alt";
    /**
     * A shared, modifiable list of words, visible to the whole package.
     */
    static List<String> poorText = new ArrayList<>();
    private static final String GRAPHIC = "graphic";
    private static final String PHOTO = "photo";
    private static final String PHOTOGRAPH = "photograph";
    private static final String DRAWING = "drawing";
    private static final String PAINTING = "painting";
    private static final String ARTWORK = "artwork";
    private static final String HERE = "here";
    private static final String CLICK = "click";
    private static final String LOGO = "logo";
    private static final String BULLET = "bullet";
    private static final String ARROW = "arrow";
    private static final String CLICK_HERE = "click here";
    private static final String MORE = "more";
    private static final String PICTURE = "picture";
    private static final String SPACER = "spacer";

    private static final String SEARCH = "search";
    private static final String TEL = "tel";
    private static final String PASSWORD = "password";
    private static final String DATE = "date";
    private static final String MONTH = "month";
    private static final String EMAIL = "email";
    private static final String TEXT = "text";
    private static final String URL = "url";
    private static final String NUMBER = "number";

    static
    {
        poorText.add("image");
        poorText.add(SPACER);
        poorText.add(PICTURE);
        poorText.add(GRAPHIC);
        poorText.add(PHOTO);
        poorText.add(PHOTOGRAPH);
        poorText.add(DRAWING);
        poorText.add(PAINTING);
        poorText.add(ARTWORK);
        poorText.add(HERE);
        poorText.add(CLICK_HERE);
        poorText.add(CLICK);
        poorText.add(LOGO);
        poorText.add(BULLET);
        poorText.add(ARROW);
        poorText.add(MORE);
    }

    /**
     * Finds the first embedded element
     *
     * @param piece
     *            The piece that might be found in pieces that might be inside
     *            this piece
     * @param pieces
     *            The pieces that will be searched
     * @param element
     *            The element type to find
     * @return The matching element piece, or null if not found
     */
    static Piece findInnerTag(Piece piece, List<Piece> pieces, String element)
    {
        Piece inner = null;
        if (piece.hasMatchingTag())
        {
            int startIndex = pieces.indexOf(piece) + 1;
            Piece endTag = piece.getMatchingTag();
            int endIndex = pieces.indexOf(endTag);
            String thisElement = piece.getStrippedElement();
            for (int i = startIndex; i < endIndex; i++)
            {
                Piece t = pieces.get(i);
                if (t instanceof Tag && !t.isEndTag())
                {
                    String inner_e = t.getStrippedElement();
                    if (inner_e != null)
                    {
                        // A nested element of the same type as the outer piece, or one with a
                        // hidden attribute, is skipped whole: i jumps to its end tag and the
                        // loop's i++ resumes after it. So a match is taken only from the piece's
                        // own level and not from an inner element of the same kind.
                        if (inner_e.equals(thisElement) || t.hasAttribute(HIDDEN))
                        {

                            // skip over any nested tags with this/hidden
                            // element
                            if (t.hasMatchingTag())
                            {
                                i = pieces.indexOf(t.getMatchingTag());
                            }
                        }
                        else
                        {
                            if (inner_e.equals(element))
                            {
                                inner = t;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return inner;
    }

    /**
     * Finds embedded elements of a particular type
     *
     * @param tag
     *            The tag which might be found in pieces and might be inside
     *            this tag
     * @param pieces
     *            The pieces that will be searched
     * @param element
     *            The element type to find, or null if any element type
     * @param hidden
     *            true to include also hidden elements
     * @return the matching element tags that have been found, if any
     */
    static List<Piece> findInnerTags(Piece tag, List<Piece> pieces, String element, boolean hidden)
    {
        List<Piece> innerTags = new ArrayList<>();
        if (tag.hasMatchingTag())
        {
            int startIndex = pieces.indexOf(tag) + 1;
            Piece endTag = tag.getMatchingTag();
            int endIndex = pieces.indexOf(endTag);
            String thisElement = tag.getStrippedElement();
            for (int i = startIndex; i < endIndex; i++)
            {
                Piece t = pieces.get(i);
                if (t instanceof Tag && !t.isEndTag())
                {
                    String inner_e = t.getStrippedElement();
                    if (inner_e != null)
                    {
                        // Nested elements of the outer type are always skipped whole; hidden ones
                        // are skipped only when hidden is false.
                        if (inner_e.equals(thisElement) || (!hidden && t.hasAttribute(HIDDEN)))
                        {

                            // skip over any nested tags with this/hidden
                            // element
                            if (t.hasMatchingTag())
                            {
                                i = pieces.indexOf(t.getMatchingTag());
                            }
                        }
                        else
                        {
                            // A null element collects every start tag that is not skipped.
                            if (element == null || inner_e.equals(element))
                            {
                                innerTags.add(t);
                            }
                        }
                    }
                }
            }

        }
        return innerTags;
    }

    /**
     * Grabs any text that is embedded in this piece of markup
     *
     * @param piece
     *            The piece to grab text from
     * @param pieces
     *            The pieces in the markup that includes this piece
     * @return Any text in (or beneath) this piece, or empty string if there's
     *         no text
     */
    static String findInnerText(Piece piece, List<Piece> pieces)
    {
        String text = "";
        if (piece.hasMatchingTag())
        {
            int startIndex = pieces.indexOf(piece) + 1;
            Piece endTag = piece.getMatchingTag();
            int endIndex = pieces.indexOf(endTag);
            for (int i = startIndex; i < endIndex; i++)
            {
                Piece p = pieces.get(i);
                if (p instanceof Data)
                {
                    // All Data between the start and end tag is joined, including text inside
                    // nested elements. Each part gets a trailing space and trim drops the last
                    // one, so "a" then "b" gives "a b".
                    text = text + p.getText() + ' ';
                }
            }
        }
        return text.trim();
    }

    /**
     * Finds the matching item, so long as it is the correct type (e.g. a label
     * must belong to an input)
     *
     * @param itemRef
     *            The id referenced by the attribute
     * @param currentTag
     *            The attribute item currently being evaluated
     * @param attrName
     *            The attribute name for the current item being evaluated
     * @param inputElement
     *            The input element type (label, object etc)
     * @param items
     *            A Map of ids with the corresponding element
     * @param problem
     *            The problem to associate with the currentTag element for this
     *            attribute if no match is found
     * @return The matching tag, or null if none
     */
    static Piece findMatchingItem(String itemRef, Piece currentTag, String attrName,
                                  String inputElement, Map<String, Piece> items, ValidationProblem problem)
    {
        Piece match = null;
        if (items.keySet().contains(itemRef))
        {
            Piece matchingTag = items.get(itemRef);
            String element = matchingTag.getStrippedElement();
            // A target with no element name never matches, so the problem is set below.
            if (element != null)
            {
                // Checking form attribute requires the input to have the
                // correct
                // type

                if (FOR.equals(attrName) && OUTPUT.equals(inputElement))
                {
                    match = matchingTag;
                }
                else if (FOR.equals(attrName) && LABEL.equals(inputElement))
                {
                    // search for a match to input, select etc element
                    if (BUTTON.equals(element) || SELECT.equals(element) || TEXTAREA.equals(element)
                            || METER.equals(element) || OUTPUT.equals(element) || PROGRESS.equals(element)
                            || OBJECT.equals(element) || ISINDEX.equals(element) || KEYGEN.equals(element))
                    {
                        // exclude presentational matches to output and are
                        // hidden
                        if (!OUTPUT.equals(element) || AriaValidation.notPresentationAndNotHidden(matchingTag))
                        {

                            // Must match to a form like the formTag (or lack
                            // it)
                            Piece formTag = getParentItem(currentTag, FORM);
                            Piece matchingFormTag = getParentItem(matchingTag, FORM);
                            // Label and control must share the same nearest form ancestor,
                            // compared by identity, or both must have none.
                            if ( (formTag != null && matchingFormTag != null && matchingFormTag == formTag) ||
                                    (formTag == null && matchingFormTag == null))
                            {
                                match = matchingTag;
                            }
                        }
                    }
                    else
                    {
                        if (INPUT.equals(element))
                        {
                            String type = matchingTag.getAttrVal(TYPE);
                            // The hidden type test ignores case here, unlike
                            // getAutoCompleteContext.
                            if (type == null || !HIDDEN.equalsIgnoreCase(type))
                            {
                                // Must match to a form like the formTag (or lack
                                // it)
                                Piece formTag = getParentItem(currentTag, FORM);
                                Piece matchingFormTag = getParentItem(matchingTag, FORM);
                                if ( (formTag != null && matchingFormTag != null && matchingFormTag == formTag) ||
                                        (formTag == null && matchingFormTag == null))
                                {
                                    match = matchingTag;
                                }
                            }
                        }
                    }
                }
                else if (USEMAP.equals(attrName) && MAP.equals(element))
                {
                    // find a match for usemap pointing to a map
                    match = matchingTag;
                }
                else if (LIST.equals(attrName) && DATALIST.equals(element))
                {
                    // find a match for list pointing to a datalist
                    match = matchingTag;
                }
                else if (CONTEXTMENU.equals(attrName) && MENU.equals(element))
                {
                    // find a match for contextmenu pointing to a menu
                    match = matchingTag;
                }
                else if (HEADERS.equals(attrName) && (TH.equals(element) || TD.equals(element)))
                {
                    // find a match for headers pointing to a th or td in the same table
                    if (AriaValidation.notPresentationAndNotHidden(matchingTag))
                    {
                        Piece tableTag = getParentItem(currentTag, TABLE);
                        Piece matchingTableTag = getParentItem(matchingTag, TABLE);
                        // A headers target must sit in the same nearest table. With no table
                        // around either cell there is no match.
                        if ((tableTag != null && matchingTableTag != null && matchingTableTag == tableTag))
                        {
                            match = matchingTag;
                        }
                    }
                }
                else if (FORM.equals(attrName) && FORM.equals(element))
                {
                    match = matchingTag;
                }
                else
                {
                    // Any pair not caught above ends here and matches whatever carries the id.
                    // That includes usemap or list pointing at an element type other than map or
                    // datalist.
                    match = matchingTag;
                }
            }
            // An id that exists but points at the wrong kind of element is reported just like a
            // missing id.
            if (match == null && problem != null)
            {
                currentTag.setProblemValue(problem, attrName);
            }
        }
        else
        {
            if (problem != null)
            {
                currentTag.setProblemValue(problem, attrName);
            }
        }
        return match;
    }

    /**
     * Adds problems to each matching element telling them that they reference
     * each other, and where each other is
     *
     * @param matches
     *            The matching elements
     * @param problemText
     *            The problem text to print
     * @param problem
     *            The problem class to flag the element
     */
    static void addProblemsWithLineNumbers(Map<String, Set<Piece>> matches, String problemText, CoreProblem problem,
                                           String attrName)
    {
        for (String id : matches.keySet())
        {
            Set<Piece> matchingTags = matches.get(id);
            if (matchingTags.size() == 1)
            {
                // Disregard a matching tag if it is the only one - most likely
                // it
                // is a name rather than an id
                continue;
            }
            for (Piece tag : matchingTags)
            {
                // Other tags on the same line are left out of the list. If every tag in a group
                // shares one line, the message has no line list. The TreeSet sorts and dedups, so
                // tags on lines 12, 40, 40 give the line-12 tag "See matching tag(s) on line(s):
                // 40".
                int tagLine = tag.getLineNumber();
                Set<Integer> lineNumbers = new TreeSet<>();
                for (Piece tag2 : matchingTags)
                {
                    int lineNumber = tag2.getLineNumber();
                    if (lineNumber != tagLine)
                    {
                        lineNumbers.add(lineNumber);
                    }
                }
                ValidationProblem vp = null;
                if (lineNumbers.size() > 0)
                {
                    StringBuilder list = new StringBuilder();
                    for (int number : lineNumbers)
                    {
                        list.append(number).append(' ');
                    }
                    vp = new ValidationProblem(
                            problemText + " See matching tag(s) on line(s): " + list.toString().trim(), problem);
                }
                else
                {
                    vp = new ValidationProblem(problemText, problem);
                }

                // With no attribute name the problem goes on the whole tag, not on one attribute
                // value.
                if (attrName == null)
                {
                    tag.setProblem(vp);
                }
                else
                {
                    tag.setProblemValue(vp, attrName);
                }

            }
        }
    }

    /**
     * Looks for any ids that are not unique and adds a problem for each
     *
     * @param pieces
     *            The list of markup pieces
     * @param ids
     *            A Map to hold ids seen so far
     * @param names
     *            A map for names seen so far
     * @param problemText
     *            The Problem text to use for each identified id
     * @param problem
     *            The Problem object to use for each identified id
     */
    static void uniqueIdCheck(List<Piece> pieces, Map<String, Piece> ids, Map<String, Piece> names, boolean nameCheck,
                              String problemText, CoreProblem problem)
    {
        // A local map is used when names is null, so the names gathered are then lost to the
        // caller. The ids map is always filled in for the caller, keeping the first tag for each
        // id.
        if (names == null)
        {
            names = new HashMap<>();
        }
        HashMap<String, Piece> anames = new HashMap<>();
        HashMap<String, Set<Piece>> matches = new HashMap<>();
        for (Piece tag : pieces)
        {
            String id;
            String name;
            String element;
            // End tags and virtual tags take part in neither check.
            if (tag instanceof Tag && !tag.isEndTag() && !tag.isVirtual())
            {
                id = tag.getAttrVal(ID);
                if (id != null)
                {
                    if (ids.keySet().contains(id))
                    {
                        if (matches.keySet().contains(id))
                        {
                            matches.get(id).add(tag);
                        }
                        else
                        {
                            Set<Piece> matchingTags = new HashSet<>();
                            // The first holder of the id goes in with the duplicate, so both are
                            // flagged.
                            matchingTags.add(ids.get(id));
                            matchingTags.add(tag);
                            matches.put(id, matchingTags);
                        }

                    }
                    else if (anames.keySet().contains(id) && tag != anames.get(id))
                    {
                        if (nameCheck)
                        {
                            if (matches.keySet().contains(id))
                            {
                                matches.get(id).add(tag);
                            }
                            else
                            {
                                Set<Piece> matchingTags = new HashSet<>();
                                // Only the current tag is added here. Left alone in its group, it
                                // is skipped when problems are reported.
                                matchingTags.add(tag);
                                matches.put(id, matchingTags);
                            }
                        }
                    }
                    else
                    {
                        ids.put(id, tag);
                    }
                }
                name = tag.getAttrVal(NAME);
                element = tag.getStrippedElement();
                if (name != null && element != null)
                {
                    // Entered when the tag is not an anchor, or when no earlier anchor used this
                    // name. Non-anchor names always reach the names map, because the branch below
                    // needs an anchor.
                    if (!anames.keySet().contains(name) || !A.equals(element))
                    {
                        if (ids.keySet().contains(name) && tag != ids.get(name) && A.equals(element))
                        {
                            if (nameCheck)
                            {
                                if (matches.keySet().contains(name))
                                {
                                    matches.get(name).add(tag);
                                }
                                else
                                {
                                    Set<Piece> matchingTags = new HashSet<>();
                                    matchingTags.add(tag);
                                    matches.put(name, matchingTags);
                                }
                            }
                        }
                        else
                        {
                            if (A.equals(element))
                            {
                                anames.put(name, tag);
                            }
                            names.put(name, tag);
                        }
                    }
                    else
                    {
                        // A repeated anchor name is grouped with the first anchor that used it.
                        if (nameCheck)
                        {
                            if (matches.keySet().contains(name))
                            {
                                matches.get(name).add(tag);
                            }
                            else
                            {
                                Set<Piece> matchingTags = new HashSet<>();
                                matchingTags.add(anames.get(name));
                                matchingTags.add(tag);
                                matches.put(name, matchingTags);
                            }
                        }
                    }

                }
            }

        }
        // Problems are added only after the whole scan, so each tag in a group can list the lines
        // of all the others.
        addProblemsWithLineNumbers(matches, problemText, problem, null);

    }

    /**
     * Returns the item in the parent chain for the current tag that has the
     * given element, or null for no match
     *
     * @param piece
     *            The current tag
     * @param element
     *            The element type to look for
     * @return the item in the parent chain for the current tag that has the
     *         given element, or null for no match
     */
    static Piece getParentItem(Piece piece, String element)
    {
        // The search starts at the parent, so the piece itself never matches. The nearest matching
        // ancestor wins, and null comes back once the root is passed.
        Piece currentTag = piece;
        Piece parentTag = null;
        String parentElement;
        do
        {
            parentElement = null;
            currentTag = currentTag.getParent();
            if (currentTag != null)
            {
                parentElement = currentTag.getStrippedElement();
            }
            if (parentElement != null && parentElement.equals(element))
            {
                parentTag = currentTag;
                break;
            }
        }
        while (currentTag != null);
        return parentTag;
    }

    /**
     *
     * @param piece
     *            The current item
     * @param role
     *            The role to look for
     * @return the element of that role in the parent chain of the piece, or
     *         null
     */
    static Piece getParentRole(Piece piece, String role)
    {
        // Same walk as getParentItem, but by role. The piece's own role is never checked.
        Piece currentTag = piece;
        Piece parentTag = null;
        String parentRole;
        do
        {
            parentRole = null;
            currentTag = currentTag.getParent();
            if (currentTag != null)
            {
                parentRole = AriaValidation.getRole(currentTag);
            }
            if (parentRole != null && parentRole.equals(role))
            {
                parentTag = currentTag;
                break;
            }
        }
        while (currentTag != null);
        return parentTag;
    }

    /**
     * Checks for an image exception
     * 
     * @param piece
     *            The image piece
     * @param pieces
     *            All pieces
     * @param validationWarning
     *            The ValidationWarning object to use for the piece associated
     *            with this image
     * @return true if the image does not have exceptions and still requires an
     *         alt attribute
     */
    static boolean checkImgExceptions(Piece piece, List<Piece> pieces, ValidationProblem validationWarning)
    {
        boolean altError = true;
        // Hidden or presentational images never need alt and get no warning.
        if (!piece.hasAttribute(HIDDEN) && !AriaValidation.isPresentation(piece))
        {
            String generator = piece.getAttrVal(GENERATOR);
            // Only a present but empty generator attribute counts. Any value in it keeps the
            // normal alt check.
            if (generator != null && generator.length() == 0)
            {
                // img set not to be checked for alt, warn instead
                if (validationWarning != null)
                {
                    piece.setProblem(validationWarning);
                }
                altError = false;
            }
            else
            {
                String parentElement = null;
                Piece parent = piece.getParent();
                if (parent != null)
                {
                    parentElement = parent.getStrippedElement();
                    if (parentElement != null && parentElement.equals(FIGURE))
                    {
                        // Check for figcaption sibling
                        Piece figcaption = findInnerTag(parent, pieces, FIGCAPTION);
                        if (figcaption != null)
                        {
                            String caption = findInnerText(parent, pieces);
                            // A figure with no text at all keeps the alt error.
                            if (caption.length() > 0)
                            {
                                String figcText = findInnerText(figcaption, pieces);
                                // if the figcaption text and the figure text are
                                // the same then no alt is needed
                                if (figcText.equals(caption))
                                {
                                    altError = false;
                                }
                            }
                        }
                    }
                }
            }

        }
        else
        {
            return false;
        }
        return altError;
    }

    /**
     * Returns the value for the "autocomplete" attribute
     *
     * @param piece
     *            The input, select or textarea piece
     * @param element
     *            The element type
     * @return the value for autocomplete
     */
    public static String getAutoCompleteContext(Piece piece, String element)
    {
        // Elements other than input, select and textarea, and unknown input types, get the empty
        // string.
        String context = "";
        if (SELECT.equals(element) || TEXTAREA.equals(element))
        {
            context = "selectOrTextArea";
        }
        else
        {
            if (INPUT.equals(element))
            {
                // Check type
                String type = piece.getAttrVal(TYPE);
                if (type != null)
                {
                    // Type values are compared case-sensitively, so "TEXT" falls through to the
                    // empty context.
                    if (HIDDEN.equals(type))
                    {
                        context = HIDDEN;
                    }
                    else if (TEXT.equals(type) || SEARCH.equals(type))
                    {
                        context = "textOrSearch";
                    }
                    else if (PASSWORD.equals(type))
                    {
                        context = PASSWORD;
                    }
                    else if (URL.equals(type))
                    {
                        context = URL;
                    }
                    else if (EMAIL.equals(type))
                    {
                        context = EMAIL;
                    }
                    else if (TEL.equals(type))
                    {
                        context = TEL;
                    }
                    else if (NUMBER.equals(type))
                    {
                        context = "numeric";
                    }
                    else if (MONTH.equals(type))
                    {
                        context = MONTH;
                    }
                    else if (DATE.equals(type))
                    {
                        context = DATE;
                    }
                }
                else
                {
                    // An input without a type attribute is treated as a text input.
                    context = "textOrSearch";
                }
            }
        }
        return context;
    }

}
