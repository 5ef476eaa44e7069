/*
 * Parses the inner text of one markup tag into an element name and a map of attributes, records
 * validation problems with character offsets as it goes, and answers element, attribute and
 * matching-tag queries for the rest of the validator. The constructor runs parseTag, a
 * character-by-character state machine that hands each finished name/value pair to saveAttribute,
 * which decodes entities, reports stray ampersands and turns special class tokens into ignore
 * rules. Problem offsets are positions in getText(), so setProblemAttribute and setProblemValue
 * depend on the start and end positions stored in each RealAttribute. ignoreIssue checks the id,
 * class and element patterns in itemsByMap before deferring to Piece, and makeCopy rebuilds
 * matching-tag links across a copied list of pieces.
 */
package com.evrirex.sgml;

import com.evrirex.utils.GeneralUtils;
import com.evrirex.validations.problem.AccessibilityError;
import com.evrirex.validations.problem.AccessibilityWarning;
import com.evrirex.validations.problem.CoreProblem;
import com.evrirex.validations.problem.CssError;
import com.evrirex.validations.problem.CssWarning;
import com.evrirex.validations.problem.HtmlError;
import com.evrirex.validations.problem.HtmlWarning;
import com.evrirex.validations.problem.SpellingError;
import com.evrirex.validations.problem.ValidationProblem;
import com.evrirex.validations.problem.types.LinkType;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class Tag extends Piece
{
    public static final String NO_NAME="NO_NAME";
    public static final String NO_VAL="NO_VAL";

    /**
     * Namespace prefixes removed by stripNameSpace; their lengths (4, 4, 5 and 6 characters) are
     * the substring offsets used there.
     */
    private static final String XML="xml:";
    private static final String SVG="svg:";
    private static final String HTML="html:";
    private static final String XHTML="xhtml:";
    private static final String XML_LANG="xml:lang";
    private static final String XML_SPACE="xml:space";

    private static final String XML_BASE="xml:base";
    private static final String SLASH="/";
    private static final String COMMENT_START="!-";

    private static final String CDATA_START="![";
    private static final String BAD_ENTITY_END="':";
    public static final String CLASS="class";
    /**
     * Class-token markers that switch off groups of problem types for this tag, matched against
     * the upper-cased class value in saveAttribute.
     */
    private static final String TV_IGNORE="-TV-IGNORE";
    private static final String TV_IGNORE_HTML="-TV-IGNORE-HTML";
    private static final String TV_IGNORE_SPELL="-TV-IGNORE-SPELLCHECK";
    private static final String TV_IGNORE_ACCESS="-TV-IGNORE-ACCESS";
    private static final String TV_IGNORE_LINKS="-TV-IGNORE-LINKS";
    private static final String TV_IGNORE_CSS="-TV-IGNORE-CSS";
    private static final String COMMA_STR=",";
    private static final String SEMI_COLON=";";
    private static final String THE=" the '";
    public static final String ID="id";
    public static final String ELEMENT="element";

    /**
     * Keyed by the lower-cased, namespace-stripped attribute name; created lazily, so it stays
     * null for a tag with no attributes.
     */
    private Map<String, RealAttribute> attributes;
    /**
     * Same keys as attributes, but holding the name exactly as written, prefix and case included,
     * so problem highlights cover the written text.
     */
    private Map<String, String> origAttrNames;
    private Piece matchingTag;
    private boolean endTag;
    private TagValidator tagValidator;
    /**
     * Cleared as soon as any attribute value starts without a quote.
     */
    private boolean valuesInQuotes=true;
    private boolean singleton;
    private String element;
    private String strippedElement;
    private String origElement;
    /**
     * Maps "id", "class" or "element" to patterns, each with the problem numbers it suppresses; an
     * empty or null set suppresses every problem.
     */
    private Map<String, Map<Pattern, Set<String>>> itemsByMap;

    public Tag(final String text, final int lineNumber, final EntityEncoder encoder,
               final Set<String> ignoreMessages, final Set<String> includeMessages, final String reportOn,
               final Map<String, Map<Pattern, Set<String>>> itemsByMap, final boolean inSvg)
    {
        super(text, lineNumber, ignoreMessages, includeMessages, reportOn, inSvg);
        this.itemsByMap=itemsByMap;
        // An empty text skips parsing, leaving element fields, attributes and flags at their
        // defaults.
        if(getText().length()>0)
        {
            parseTag(encoder);
        }
    }

    /**
     * Copy constructor: attributes and origAttrNames refer to the same map objects as the source,
     * while matchingTag and tagValidator start null and itemsByMap is a new empty map, so no id,
     * class or element pattern can match on the copy.
     */
    public Tag(final Piece piece)
    {
        super(piece);
        final Tag t=(Tag)piece;
        attributes=t.attributes;
        origAttrNames=t.origAttrNames;
        endTag=t.endTag;
        singleton=t.singleton;
        valuesInQuotes=t.valuesInQuotes;
        element=t.element;
        origElement=t.origElement;
        strippedElement=t.strippedElement;
        itemsByMap=new HashMap<>();
    }

    /**
     * charNum tracks where parsedTag begins inside getText(), so i+charNum turns a loop index into
     * an offset in the full tag text.
     */
    private void parseTag(EntityEncoder encoder)
    {
        String parsedTag=getText();
        int charNum=0;
        // A leading slash marks an end tag; charNum becomes 1 so later offsets still count the
        // slash.
        if(parsedTag.charAt(0)=='/')
        {
            endTag=true;
            charNum++;
            parsedTag=parsedTag.substring(1);
        }
        if(parsedTag.endsWith(SLASH))
        {
            singleton=true;
            parsedTag=parsedTag.substring(0, parsedTag.length()-1);
            // The slash is stripped from getText(), but a problem is raised when
            // getThePieceString() does not end with one as well.
            if(!getThePieceString().endsWith(SLASH))
            {
                setProblem(ValidationProblem.BADLY_DEFINED_SINGLETON);
            }
        }
        // Resets element, strippedElement and origElement so they stay null when the tag holds no
        // token at all.
        setElement(null);

        final StringTokenizer st=new StringTokenizer(parsedTag);
        if(st.hasMoreTokens())
        {
            origElement=st.nextToken();
            final int elementLength=origElement.length();
            element=origElement.toLowerCase(Locale.ENGLISH);
            strippedElement=stripNameSpace(element);
            // Text starting with "!-" or "![" and names starting with '@' never get attributes
            // parsed, nor does a tag whose only token is the element name.
            if(!element.startsWith(COMMENT_START) && !element.startsWith(CDATA_START) &&
               element.charAt(0)!='@' && st.hasMoreTokens()) // has attributes
            {
                charNum+=elementLength;
                // Keeps the space that follows the element name, so the loop starts outside any
                // name.
                parsedTag=parsedTag.substring(elementLength, parsedTag.length());
                final StringBuilder sb=new StringBuilder();

                final char[] chars=parsedTag.toCharArray();
                boolean inName=false, inValue=false, singleQuotedValue=false, doubleQuotedValue=false,
                    startValue=false;
                String attributeName="", origAttrName="";
                int nameStart=-1, sbStart=1;
                int noNameCount=0;
                // sb collects the current name or value. Outside a value the loop is either
                // between attributes or inside a name (inName); after '=' it is in a value, first
                // skipping spaces (startValue), then reading a single-quoted, double-quoted or
                // unquoted value. nameStart and sbStart hold the offsets of the current name and
                // value.
                for(int i=0; i<chars.length; ++i)
                {
                    if(inValue)
                    {  // within attribute value
                        if(startValue)
                        {
                            // Spaces between '=' and the value are skipped; the first other
                            // character decides the quoting.
                            if(chars[i]!=' ')
                            {
                                if(chars[i]=='\'')
                                {
                                    singleQuotedValue=true;
                                    startValue=false;
                                }
                                else if(chars[i]=='"')
                                {
                                    doubleQuotedValue=true;
                                    startValue=false;
                                }
                                else // invalid unquoted attribute value!
                                {
                                    // The first unquoted character is already part of the value,
                                    // so it is stored rather than dropped like a quote.
                                    valuesInQuotes=false;
                                    if(sb.length()==0)
                                    {
                                        sbStart=i+charNum;
                                    }
                                    sb.append(chars[i]);
                                    startValue=false;
                                }
                            }
                        }
                        else if(singleQuotedValue)
                        {
                            if(chars[i]=='\'')
                            {  // end of attribute value
                                noNameCount=saveAttribute(attributeName, sb, encoder, origAttrName, nameStart, sbStart,
                                    noNameCount);
                                inValue=false;
                                attributeName="";
                                nameStart=-1;
                                origAttrName="";
                                singleQuotedValue=false;
                            }
                            else
                            {  // value of current attribute
                                if(sb.length()==0)
                                {
                                    sbStart=i+charNum;
                                }
                                sb.append(chars[i]);
                            }
                        }
                        else if(doubleQuotedValue)
                        {
                            if(chars[i]=='"')
                            {  // end of attribute value
                                noNameCount=saveAttribute(attributeName, sb, encoder, origAttrName, nameStart, sbStart,
                                    noNameCount);
                                inValue=false;
                                attributeName="";
                                nameStart=-1;
                                origAttrName="";
                                doubleQuotedValue=false;
                            }
                            else
                            {  // value of current attribute
                                if(sb.length()==0)
                                {
                                    sbStart=i+charNum;
                                }
                                sb.append(chars[i]);
                            }
                        }
                        else // un-quoted attribute value
                        {
                            // A quote inside an unquoted value ends that value and is not stored;
                            // since no quoted state is entered, the text after it is read as a new
                            // name.
                            if(chars[i]=='\'' || chars[i]=='"')
                            {  // wrong quote!
                                setProblem(ValidationProblem.MISMATCHED_QUOTES, charNum+i, charNum+i+1);
                                inValue=false;
                                noNameCount=saveAttribute(attributeName, sb, encoder, origAttrName, nameStart, sbStart,
                                    noNameCount);
                                attributeName="";
                                nameStart=-1;
                                origAttrName="";
                            }
                            else if(chars[i]==' ')
                            {  // end of attribute value
                                if(sb.length()==0)
                                {
                                    if(attributeName!=null && attributeName.length()>0)
                                    {
                                        setProblem(new ValidationProblem(
                                                "The '"+attributeName+"' attribute's value is missing:",
                                                ValidationProblem.MISSING_ATTR_VALUE), nameStart,
                                            nameStart+attributeName.length());
                                    }
                                    else
                                    {
                                        setProblem(new ValidationProblem(
                                            "The attribute's value is missing:", ValidationProblem.MISSING_ATTR_VALUE));
                                    }
                                }
                                else
                                {
                                    // Only unquoted values are checked for characters that would
                                    // have needed quoting.
                                    final int position=checkUnquotedValue(sb);
                                    if(position!=-1)
                                    {
                                        setProblem(new ValidationProblem(
                                                "Invalid characters found in"+
                                                (attributeName!=null && attributeName.length()>0 ?
                                                    (THE+attributeName+'\'') : "")+
                                                " attribute's value starting at character: "+position,
                                            ValidationProblem.INVALID_ATTR_CHARS), sbStart, sbStart+sb.length());
                                    }
                                }
                                inValue=false;
                                noNameCount=saveAttribute(attributeName, sb, encoder, origAttrName, nameStart, sbStart,
                                    noNameCount);
                                attributeName="";
                                nameStart=-1;
                                origAttrName="";
                            }
                            else
                            { // value of current attribute
                                if(sb.length()==0)
                                {
                                    sbStart=i+charNum;
                                }
                                sb.append(chars[i]);
                            }
                        }
                    }
                    else
                    { // not in an attribute value
                        // Outside a value, a space either ends a name or is just padding between
                        // attributes.
                        if(chars[i]==' ')
                        {
                            if(inName)
                            {  // end of attribute name
                                if(attributes==null)
                                {
                                    attributes=new HashMap<>();
                                    origAttrNames=new HashMap<>();
                                }
                                origAttrName=sb.toString();
                                attributeName=stripNameSpace(origAttrName).toLowerCase(Locale.ENGLISH);
                                // If only whitespace remains, sb and inName are kept so the block
                                // after the loop records the name as a trailing attribute.
                                if(parsedTag.substring(i).trim().length()!=0)
                                {
                                    sb.setLength(0);
                                    inName=false;
                                }
                            }
                        }
                        else if(chars[i]=='\'' || chars[i]=='"')
                        {  // start quoted attribute value
                            // A quote inside a name is reported and then kept as part of the name.
                            if(inName)
                            {
                                setProblem(ValidationProblem.MISMATCHED_QUOTES, charNum+i, charNum+i+1);
                                sb.append(chars[i]);
                            }
                            else
                            {
                                // A pending name with no '=' before a quote is stored as a
                                // value-less attribute and the quoted value is saved without a
                                // name. For alt "x": alt is stored with NO_VAL and the value x
                                // becomes NO_NAME0.
                                if(!"".equals(attributeName))
                                {
                                    if(attributes.containsKey(attributeName))
                                    {
                                        setProblemAttribute(new ValidationProblem("The '"+attributeName+
                                            "' attribute is duplicated:", ValidationProblem.DUPLICATE_ATTR),
                                            attributeName);
                                    }
                                    else
                                    {
                                        attributes.put(attributeName, new RealAttribute(attributeName, NO_VAL,
                                            nameStart, -1, -1));
                                        origAttrNames.put(attributeName, origAttrName);
                                    }
                                    attributeName="";
                                    origAttrName="";
                                }
                                nameStart=-1;
                                inValue=true;
                                if(chars[i]=='\'')
                                {
                                    singleQuotedValue=true;
                                }
                                else
                                {
                                    doubleQuotedValue=true;
                                }
                            }
                        }
                        else
                        { // working on attribute name or value
                            // Outside a name and a value: '=' starts a value for the last name,
                            // and anything else starts a new name.
                            if(!inName)
                            {
                                if(chars[i]=='=')
                                {
                                    inValue=true;
                                    startValue=true;
                                }
                                else
                                {
                                    // A name is still pending when another begins, as in "checked
                                    // disabled", so the earlier one is stored with NO_VAL before
                                    // the new one starts.
                                    if(!"".equals(attributeName))
                                    {
                                        if(attributes.containsKey(attributeName))
                                        {
                                            setProblemAttribute(new ValidationProblem("The '"+attributeName+
                                                "' attribute is duplicated:", ValidationProblem.DUPLICATE_ATTR),
                                                attributeName);
                                        }
                                        else
                                        {
                                            attributes.put(attributeName, new RealAttribute(attributeName, NO_VAL,
                                                nameStart, -1, -1));
                                            origAttrNames.put(attributeName, origAttrName);
                                        }
                                        attributeName="";
                                        origAttrName="";
                                    }
                                    nameStart=i+charNum;
                                    inName=true;
                                    sb.append(chars[i]);
                                }
                            }
                            else
                            { // in attribute name
                                if(chars[i]=='=')
                                { // end of attribute name
                                    origAttrName=sb.toString();
                                    attributeName=stripNameSpace(origAttrName).toLowerCase(Locale.ENGLISH);
                                    sb.setLength(0);
                                    inValue=true;
                                    startValue=true;
                                    inName=false;
                                }
                                else
                                {
                                    sb.append(chars[i]);
                                }
                            }
                        }
                    }
                }
                // A quote still open at the end of the tag.
                if(singleQuotedValue || doubleQuotedValue)
                {
                    setProblem(ValidationProblem.MISMATCHED_QUOTES);
                }

                // A lone "/" left in sb is not treated as an attribute name.
                if(inName && sb.length()>0 && !sb.toString().equals(SLASH))
                {  // trailing attribute name without a value
                    if(attributes==null)
                    {
                        attributes=new HashMap<>();
                        origAttrNames=new HashMap<>();
                    }
                    origAttrName=sb.toString();
                    attributeName=stripNameSpace(origAttrName).toLowerCase(Locale.ENGLISH);
                    if(!"".equals(attributeName))
                    {
                        if(attributes.containsKey(attributeName))
                        {
                            setProblemAttribute(new ValidationProblem("The '"+attributeName+
                                "' attribute is duplicated:", ValidationProblem.DUPLICATE_ATTR), attributeName);
                        }
                        else
                        {
                            attributes.put(attributeName, new RealAttribute(attributeName, NO_VAL, nameStart, -1, -1));
                            origAttrNames.put(attributeName, origAttrName);
                        }
                    }
                }
                // For "a href=" the '=' switches to a value, the loop ends with sb empty, the
                // missing value is flagged over the name, and saveAttribute then stores href with
                // an empty value rather than NO_VAL.
                if(inValue)
                { // attribute value runs to the end of the tag
                    if(sb.length()==0)
                    {
                        if(attributeName!=null && attributeName.length()>0)
                        {
                            setProblem(new ValidationProblem("The '"+attributeName+
                                    "' attribute's value is missing:", ValidationProblem.MISSING_ATTR_VALUE),
                                nameStart, nameStart+attributeName.length());
                        }
                        else
                        {
                            setProblem(new ValidationProblem(
                                "The attribute's value is missing:", ValidationProblem.MISSING_ATTR_VALUE));
                        }
                    }
                    else if(!singleQuotedValue && !doubleQuotedValue)
                    {
                        final int position=checkUnquotedValue(sb);
                        if(position!=-1)
                        {
                            setProblem(new ValidationProblem(
                                    "Invalid characters found in"+
                                    (attributeName.length()>0 ? (THE+attributeName+'\'') : "")+
                                    " attribute's value starting at character: "+position,
                                ValidationProblem.INVALID_ATTR_CHARS),
                                sbStart, sbStart+sb.length());
                        }
                    }
                    // Also stores a trailing unquoted value and the text of an unterminated quoted
                    // value.
                    noNameCount=saveAttribute(attributeName, sb, encoder, origAttrName, nameStart, sbStart, noNameCount);
                }
            }
        }
    }

    @Override
    String stripNameSpace(final String candidate)
    {
        if(candidate==null)
        {
            return null;
        }
        if(XML_LANG.equals(candidate) || XML_SPACE.equals(candidate) || XML_BASE.equals(candidate))
        {
            return candidate;
        }
        if(candidate.startsWith(XML))
        {
            return candidate.substring(4);
        }
        if(candidate.startsWith(HTML))
        {
            return candidate.substring(5);
        }
        if(candidate.startsWith(XHTML))
        {
            return candidate.substring(6);
        }
        if(candidate.startsWith(SVG))
        {
            return candidate.substring(4);
        }
        return candidate;
    }

    /**
     * Returns the 1-based position of the first character that needs quoting, or -1 if none is
     * found. The first character is not examined, so for "ab'c" the quote at index 2 gives 3.
     */
    private int checkUnquotedValue(final StringBuilder sb)
    {
        int position=-1;

        final int len=sb.length();
        for(int i=1; i<len; ++i)
        {
            final char ch=sb.charAt(i);
            if(!Character.isDefined(ch) || Character.isWhitespace(ch) || Character.isISOControl(ch) ||
               ch=='"' || ch=='\'' || ch=='=' || ch=='<' || ch=='>' || ch=='/' || ch=='`')
            {
                position=i+1;
                break;
            }
        }
        return position;
    }

    /**
     * Stores one finished attribute from sb and returns the updated count of nameless attributes.
     * sb is emptied in every path, so the caller can start the next name or value at once.
     */
    private int saveAttribute(String attributeName, final StringBuilder sb, final EntityEncoder encoder,
                              final String origAttrName, final int nameStart, final int valStart, int noNameCount)
    {
        if(attributes==null)
        {
            attributes=new HashMap<>();
            origAttrNames=new HashMap<>();
        }
        // Values without a name get keys NO_NAME0, NO_NAME1 and so on, in the order they appear.
        if(attributeName.length()==0)
        {
            attributeName=NO_NAME+noNameCount;
            noNameCount++;
        }
        else
        {
            // The duplicate is reported at the first occurrence's stored name position, and only
            // the first value is kept.
            if(attributes.containsKey(attributeName))
            {
                setProblemAttribute(new ValidationProblem("The '"+attributeName+
                    "' attribute is duplicated:", ValidationProblem.DUPLICATE_ATTR), attributeName);
                sb.setLength(0);
                return noNameCount;  // only get first attribute with the same name
            }
        }

        String attrValue=sb.toString();
        sb.setLength(0);

        final int valEnd=valStart+attrValue.length();
        // Entity and class checks run only for non-empty values.
        if(valEnd>valStart)
        {
            int index=attrValue.indexOf('&');
            if(index!=-1)
            {
                // The decoder returns the decoded text plus a flag string; "true" means a
                // malformed hexadecimal reference.
                final String[] result=encoder.decode(attrValue, false, true);
                attrValue=result[0];
                if(result[1].equals("true"))
                {
                    setProblem(ValidationProblem.BAD_HEX_REPRESENTATION);
                }
                // Text matched by AMP_PATTERN is removed, and each remaining '&' is reported. The
                // scan resumes from the ';' that closed the last reference, or from just past an
                // ampersand followed by a space.
                final String text=AMP_PATTERN.matcher(attrValue).replaceAll("");
                int index2=0;
                while((index=text.indexOf('&', index2))!=-1)
                {
                    index2=text.indexOf(';', index);
                    // With no ';' after this '&', the rest of the value cannot hold a reference,
                    // so the scan stops.
                    if(index2==-1)
                    { // unterminated entity, or invalid ampersands!
                        setProblem(new ValidationProblem("Found '&amp;"+
                            "' within '"+(!attributeName.startsWith(NO_NAME) ? attributeName : attrValue)+
                            "'. You should use '&amp;amp;' instead:", ValidationProblem.NOT_ENTITY_ATTR),
                            valStart+index, valStart+index+1);
                        break;
                    }
                    else
                    {
                        final int index3=text.indexOf(' ', index);
                        if(index3!=-1 && index3<index2)
                        { // invalid ampersand
                            setProblem(new ValidationProblem("Found '&amp;"+
                                "' within '"+(!attributeName.startsWith(NO_NAME) ? attributeName : attrValue)+
                                "'. You should use '&amp;amp;' instead:", ValidationProblem.NOT_ENTITY_ATTR),
                                valStart+index, valStart+index+1);
                            index2=index+1;
                        }
                        else
                        {
                            // chars covers the name after '&' up to and including ';'. For "ab#c;"
                            // the '#' is neither a Latin letter nor a digit, so unambig becomes
                            // true and BAD_ENTITY5 is used; a one-character name such as "x;" is
                            // also unambiguous.
                            final char[] chars=text.substring(index+1, index2+1).toCharArray();
                            boolean unambig=chars.length<=2;
                            for(int i=1; i<chars.length-1; ++i)
                            {
                                if(!GeneralUtils.isLatinLetter(chars[i]) && !GeneralUtils.isLatinDigit(chars[i]))
                                {
                                    unambig=true;
                                    break;
                                }
                            }
                            setProblem(new ValidationProblem("Found invalid character reference '&amp;"+
                                text.substring(index+1, index2+1)+"' within '"+
                                (!attributeName.startsWith(NO_NAME) ? attributeName : attrValue)+BAD_ENTITY_END,
                                unambig ? ValidationProblem.BAD_ENTITY5 : ValidationProblem.BAD_ENTITY));
                        }
                    }
                }
            }
            // Class tokens are upper-cased, so the TV-IGNORE markers match in any letter case.
            final String upperAttrValue=attrValue.toUpperCase(Locale.ENGLISH);
            if(CLASS.equals(attributeName))
            {
                final StringTokenizer classTokens=new StringTokenizer(upperAttrValue);
                while(classTokens.hasMoreTokens())
                {
                    final String nextClass=classTokens.nextToken();
                    // Only tokens longer than 13 characters qualify, and each is split on ';' into
                    // options.
                    if(nextClass.startsWith(TV_IGNORE) && nextClass.length()>TV_IGNORE.length()+3)
                    {
                        final StringTokenizer st=new StringTokenizer(nextClass, SEMI_COLON);
                        while(st.hasMoreTokens())
                        {
                            final String ignoreOption=st.nextToken().trim();
                            if(TV_IGNORE_HTML.equals(ignoreOption))
                            {
                                addType(HtmlError.class);
                                addType(HtmlWarning.class);
                            }
                            else if(TV_IGNORE_SPELL.equals(ignoreOption))
                            {
                                addType(SpellingError.class);
                            }
                            else if(TV_IGNORE_ACCESS.equals(ignoreOption))
                            {
                                addType(AccessibilityError.class);
                                addType(AccessibilityWarning.class);
                            }
                            else if(TV_IGNORE_LINKS.equals(ignoreOption))
                            {
                                addType(LinkType.class);
                            }
                            else if(TV_IGNORE_CSS.equals(ignoreOption))
                            {
                                addType(CssError.class);
                                addType(CssWarning.class);
                            }
                            else if(ignoreOption.length()>12)
                            {
                                final String problems=ignoreOption.substring(11);
                                final StringTokenizer problemTokens=new StringTokenizer(problems, COMMA_STR);
                                while(problemTokens.hasMoreTokens())
                                {
                                    addLocalProblem(problemTokens.nextToken());
                                }
                            }
                        }
                    }
                }
            }
        }

        // Replaces the value-less entry that the same name may have been given earlier while
        // parsing.
        attributes.put(attributeName, new RealAttribute(attributeName, attrValue, nameStart, valStart, valEnd));
        origAttrNames.put(attributeName, origAttrName);
        return noNameCount;
    }

    @Override
    public boolean isEndTag()
    {
        return endTag;
    }

    @Override
    public void setMatchingTag(final Piece oldTag)
    {
        matchingTag=oldTag;
    }

    @Override
    public boolean hasMatchingTag()
    {
        return matchingTag!=null;
    }

    @Override
    public String getOrigElement(final boolean isXml)
    {
        // With isXml set, the namespace prefix is removed on each call instead of returning the
        // stored stripped name.
        return isXml ? stripNameSpace(origElement) : origElement;
    }

    @Override
    public String getElement(final boolean isXml)
    {
        return isXml ? stripNameSpace(element) : element;
    }

    @Override
    public String getStrippedElement()
    {
        return strippedElement;
    }

    @Override
    public void setElement(final String string)
    {
        element=string;
        strippedElement=string;
        origElement=string;
    }

    @Override
    protected boolean ignoreIssue(final CoreProblem coreProblem)
    {
        final String id=getAttrVal(ID);
        if(id!=null)
        {
            if(issuePatternMatches(ID, id, coreProblem))
            {
                return true;
            }
        }
        final String classes=getAttrVal(CLASS);
        if(classes!=null)
        {
            final StringTokenizer st=new StringTokenizer(classes);
            while(st.hasMoreTokens())
            {
                final String nextClass=st.nextToken();
                if(issuePatternMatches(CLASS, nextClass, coreProblem))
                {
                    return true;
                }
            }
        }
        final String element=getStrippedElement();
        if(element!=null)
        {
            if(issuePatternMatches(ELEMENT, element, coreProblem))
            {
                return true;
            }
        }

        return super.ignoreIssue(coreProblem);
    }

    /**
     * A pattern must match the whole item. A match with an empty issue set ignores every problem;
     * otherwise the problem number must be in the set.
     */
    private boolean issuePatternMatches(final String type, final String itemToMatch, final CoreProblem coreProblem)
    {
        final Map<Pattern, Set<String>> patterns=itemsByMap.get(type);
        if(patterns!=null && patterns.size()>0)
        {
            for(final Pattern pattern : patterns.keySet())
            {
                if(pattern.matcher(itemToMatch).matches())
                {
                    final Set<String> issues=patterns.get(pattern);
                    if(issues==null || issues.size()<=0)
                    {
                        return true;
                    }
                    else
                    {
                        for(final String issue : issues)
                        {
                            if(coreProblem.getProblemNumber().equals(issue))
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setProblemElement(final ValidationProblem problem)
    {
        if(element!=null)
        {
            if(isEndTag())
            {
                setProblem(problem, 1, 1+element.length());
            }
            else
            {
                setProblem(problem, 0, element.length());
            }
        }
    }

    @Override
    public void setProblemAttribute(final ValidationProblem problem, final String attributeName)
    {
        final int startChar=(attributes.get(attributeName)).getNameStart();
        final String origAttrName=origAttrNames.get(attributeName);
        setProblem(problem, startChar, startChar+origAttrName.length());
    }

    @Override
    public void setProblemValue(final ValidationProblem problem, final String attributeName)
    {
        final RealAttribute attr=attributes.get(attributeName);
        setProblem(problem, attr.getValueStart(), attr.getValueEnd());
    }

    @Override
    public Piece getMatchingTag()
    {
        return matchingTag;
    }

    @Override
    public Map<String, RealAttribute> getAttributes()
    {
        return attributes;
    }

    @Override
    public boolean isSingleton()
    {
        return singleton;
    }

    @Override
    public void setEndTag(final boolean endTag)
    {
        this.endTag=endTag;
    }

    @Override
    public boolean isValuesInQuotes()
    {
        return valuesInQuotes;
    }

    @Override
    public String getAttrVal(final String attrName)
    {
        if(attributes!=null && attributes.containsKey(attrName))
        {
            final String val=attributes.get(attrName).getValue();
            if(!val.equals(NO_VAL))
            {
                return val.trim();
            }
        }
        return null;
    }

    @Override
    public boolean hasAttribute(final String attrName)
    {
        return attributes!=null && attributes.containsKey(attrName);
    }

    @Override
    public String getOrigAttrName(final String attrName, final boolean isXml)
    {
        if(origAttrNames!=null && origAttrNames.containsKey(attrName))
        {
            final String origAttrName=origAttrNames.get(attrName).trim();
            return isXml ? stripNameSpace(origAttrName) : origAttrName;
        }
        return null;
    }

    @Override
    public void makeValidator(final Element e)
    {
        // The PCDATA element gets no validator.
        if(!Element.PCDATA.equals(e.getName()))
        {
            tagValidator=new TagValidator(e);
        }
    }

    @Override
    public TagValidator getValidator()
    {
        return tagValidator;
    }

    @Override
    public void removeValidator()
    {
        tagValidator=null;
    }

    @Override
    public Piece makeCopy(final List<Piece> pieces, final List<Piece> newPieces)
    {
        Tag newTag=new Tag(this);
        if(hasMatchingTag())
        {
            final int index=pieces.indexOf(getMatchingTag());
            final int current=newPieces.size();
            if(index<current)
            {
                final Piece matchingTag=newPieces.get(index);
                newTag.setMatchingTag(matchingTag);
                matchingTag.setMatchingTag(newTag);
            }
        }
        return newTag;
    }
}
