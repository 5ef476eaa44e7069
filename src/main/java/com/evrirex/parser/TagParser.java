/*
 * Splits an HTML page, or a page that is all CSS, into two lists of Piece objects for later
 * checking: tags, text, CDATA sections, problem placeholders and CSS pieces. parseFile buffers the
 * input and lets lookForBOM choose the charset from a BOM, an XML declaration, a meta tag or an
 * @charset rule, then reads decoded chars one at a time through a PushbackReader. Each char goes
 * either to handleSpecial, which watches raw-text elements such as script, style, math, textarea,
 * title and template for their end tag, or to the markup scanner, which builds pieces and pairs
 * end tags with start tags. After each tag, specialTagCheck switches the raw-text mode flags, and
 * getParser may load a DTD parser from a doctype. These methods share the mode flags, the char
 * window in buffer, specialData, parser and ee through fields, and getParser, getParserDocType and
 * isFrameset report the outcome once parseFile has returned.
 */
package com.evrirex.parser;

import com.evrirex.exceptions.ValidationException;
import com.evrirex.options.Option;
import com.evrirex.sgml.CData;
import com.evrirex.sgml.CSSPiece;
import com.evrirex.sgml.Data;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.sgml.Piece;
import com.evrirex.sgml.RealAttribute;
import com.evrirex.sgml.SupportedDTDs;
import com.evrirex.sgml.Tag;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.TVReader;
import com.evrirex.validations.problem.ValidationProblem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Every parse writes to the instance fields below. Two parseFile calls running at once on one
 * instance would share the mode flags, the window and the collected text.
 */
public class TagParser
{
    /**
     * Both markers are compared with decoded chars in parseFile and with raw byte values in
     * lookForBOM and getCharset. The byte tests only see them when the encoding writes each of
     * them as one byte.
     */
    private static final char TAG_END = '>';
    private static final char TAG_START = '<';
    private static final String FRAMESET = "frameset";
    private static final String SCRIPT = "script";
    private static final String STYLE = "style";
    private static final String MATH = "math";
    private static final String SVG = "svg";
    private static final String TEXTAREA = "textarea";
    private static final String TITLE = "title";
    private static final String TEMPLATE = "template";
    /**
     * End-tag prefixes without the '>'. They are in lowercase because handleSpecial lowercases the
     * window before comparing.
     */
    private static final String SCRIPT_ENDTAG = "</script";
    private static final String STYLE_ENDTAG = "</style";
    private static final String MATH_ENDTAG = "</math";
    private static final String SVG_ENDTAG = "</svg";
    private static final String TEXTAREA_ENDTAG = "</textarea";
    private static final String TITLE_ENDTAG = "</title";
    private static final String TEMPLATE_ENDTAG = "</template";
    /**
     * Written only when FINEST logging is on. Only chars read at the top of the main loop are
     * copied. Chars consumed by a lookahead are missing from the copy, such as the "!--" of a
     * comment opener, the LF of a CR LF pair or the second char of a doubled quote.
     */
    private static final String DEBUG_FILE = "DebugCopy.html";
    private static final String THREE_NULLS = "Three null characters found at ";
    private static final String MODIFIED_TO_UTF16 = "Modified character set to: UTF-16";
    /**
     * Each mismatch message is one of these openings, then BOM_2, then the HTTP charset name. The
     * big-endian UTF-16 case writes its opening inline.
     */
    private static final String BOM_1 = "The BOM specifies a character set of UTF-16LE, but ";
    private static final String BOM_2 = "the 'content-type' HTTP header specifies ";
    private static final String MODIFIED_TO_UTF16LE = "Modified character set to: UTF-16LE";
    private static final String BOM_3 = "The BOM specifies a character set of UTF-8, but ";
    private static final String MODIFIED_TO_UTF8 = "Modified character set to: UTF-8";
    /**
     * Matched against the four bytes after each '<' when sniffing an XML declaration. Also matched
     * against a tag's stripped element name in getParser, to note that the page is XML.
     */
    private static final String XML = "?xml";
    /**
     * Lacks the final '[' because that bracket is the char under test when the match is made. The
     * bracket is appended to newPiece after the switch to CDATA mode.
     */
    private static final String CDATA = "![CDATA";
    /**
     * Attribute keys handed to FileUtils.getCharset, for the XML declaration and a meta tag
     * respectively.
     */
    private static final String ENCODING = "ENCODING";
    private static final String META = "meta";
    private static final String CHARSET = "CHARSET";
    private static final String MODIFIED_TO = "Modified character set to: ";
    private static final String DOCTYPE = "!doctype";
    private static final String HTML = "html";
    private static final String SLASHES = "-//";
    /**
     * Empty text for pieces that exist only to carry a problem, such as a stray '>' or a BOM
     * mismatch.
     */
    private static final String NULL_STRING = "";
    private static final String ISO_IEC = "ISO/IEC";
    private static final String ABOUT = "about:";
    private static final String OBJECT_SUFFIX = ".object";
    /**
     * Compared, ignoring case, with the message of an IOException. A match keeps the pieces parsed
     * so far instead of failing the parse.
     */
    private static final String EOF = "Premature EOF";
    /**
     * Every comment problem piece carries this fixed text. The comment's own text, gathered in
     * newPiece, is thrown away when the comment ends.
     */
    private static final String BAD_COMMENT = "<!-- BAD COMMENT HERE -->";
    private static final String CDATA_SECTION = "<![CDATA[";
    private static final String CDATA_SECTION_END = "]]>";
    /**
     * Codes passed to handleSpecial. Each one picks the recorded start tag, the end-tag prefix to
     * watch for and the mode flag to clear.
     */
    private static final int SCRIPT_TYPE = 0;
    private static final int STYLE_TYPE = 1;
    private static final int MATH_TYPE = 2;
    private static final int SVG_TYPE = 3;
    private static final int TEXTAREA_TYPE = 4;
    private static final int TITLE_TYPE = 5;
    private static final int TEMPLATE_TYPE = 6;
    /**
     * Both "</textarea" and "</template" are 10 chars, so the window can hold the longest end-tag
     * prefix. It is also the pushback capacity; at most three chars are unread at once.
     */
    private static final int BUFFER_SIZE = TEXTAREA_ENDTAG.length();
    /**
     * Replacement for control chars. A U+FFFD inside a piece's text gives it a BAD_CHARACTER
     * problem, whether it came from this replacement or from the decoder.
     */
    private static final int DEFAULT_CHAR = 0xFFFD;
    /**
     * handleSpecial marks the style start tag as holding rules when the style text contains this
     * brace.
     */
    private static final CharSequence LEFT_BRACE = "{";
    /**
     * Also set for the whole of a CSS page. While it is set, each newline adds one to styleLines.
     */
    private boolean inStyle;
    /**
     * Newlines seen since the style start tag, or since the start of a CSS page. Subtracting it
     * from the line where the CSS ends gives the line where it starts.
     */
    private int styleLines;
    /**
     * While script, style, math, textarea, title or template is set, each char goes through
     * handleSpecial. specialTagCheck lets only one of these flags, or inSvg, be on at a time.
     */
    private boolean inScript;
    private boolean inMath;
    /**
     * Unlike the other mode flags, inSvg does not send chars to handleSpecial. The svg content is
     * scanned as markup, and the flag is handed to each Tag built while it is set. While it is
     * set, no other raw-text mode can begin.
     */
    private boolean inSvg;
    private boolean inTextArea;
    private boolean inTitle;
    /**
     * Set together with inTextArea or inTitle, but cleared on its own. The first piece that
     * reaches a piecesH5 branch after both of those flags are false clears it. That piece stays
     * out of piecesH5 unless addH5EndTag asks for it.
     */
    private boolean inTextAreaOrTitle;
    private boolean inTemplate;
    /**
     * Set by handleSpecial when a textarea or title end tag matches. The main loop consumes it
     * when it adds the Tag built from the same '>'.
     */
    private boolean addH5EndTag;
    /**
     * Start tags recorded by specialTagCheck on entering each mode, so handleSpecial can pair them
     * with the end tag. styleTag also receives the setStyle flag and is passed to parseCSS.
     */
    private Piece scriptTag;
    private Piece styleTag;
    private Piece mathTag;
    private Piece svgTag;
    private Piece textAreaTag;
    private Piece titleTag;
    private Piece templateTag;
    /**
     * One window with two uses. In comment, CDATA and "<![" mode it shifts right, so the newest
     * char is at index 0. In handleSpecial it shifts left, so the newest char is at the end of the
     * compared range. Entering a comment or a raw-text mode fills it with U+FFFF. No end-tag
     * prefix matches that value, and the comment-close tests use it to spot an empty comment.
     */
    char[] buffer = new char[BUFFER_SIZE];
    /**
     * Either the DTD parser passed to parseFile or one that getParser loaded from a doctype. Its
     * encoder becomes ee.
     */
    private DTDParser parser;
    /**
     * The doctype string the current parser belongs to. getParser accepts a later doctype at once
     * when it equals this value, ignoring case.
     */
    private String parserDocType;
    /**
     * Only ever set to true, by a frameset start tag.
     */
    private boolean frameset;
    /**
     * Set by lookForBOM when the input has no BOM and its first byte is not '<'. It forces the
     * first text before a '<' to become a Data piece even when that text is all whitespace, and is
     * then cleared.
     */
    private boolean initialData = false;
    /**
     * Starts from the reader and is also set by getParser when a tag named ?xml is seen. Once it
     * is set, later doctypes pick XHTML5 DTDs and style text outside a CDATA wrapper is
     * entity-decoded.
     */
    private boolean isXml;
    /**
     * Raw text collected for a CSS page, for style when CSS parsing is on, and for textarea and
     * title. handleSpecial cuts the end-tag chars off the end and then replaces it.
     */
    StringBuilder specialData;
    /**
     * Taken from CommandLineParser.isCss. When false, style element text is not collected and no
     * CSS pieces are made for style elements.
     */
    private boolean parseCss;
    private EntityEncoder ee;
    private String reportOn;
    /**
     * When null, no CSS pieces are made at all, for a CSS page or for a style element. The text is
     * still gathered and then dropped.
     */
    private String cssLevel;
    /**
     * Supplies parseCSS, which turns collected CSS text into pieces.
     */
    private Option option;

    /**
     * For parsing an HTML document into Pieces
     */
    public List<List<Piece>> parseFile(TVReader reader, DTDParser parserInput, boolean onDemand,
            CommandLineParser clp, EntityEncoder encoder, boolean cssPage) throws ValidationException
    {
        // Index 0 and index 1 of the result are the two lists. The method returns null instead
        // when three NULs in a row are found. It throws ValidationException for a read failure
        // other than a premature EOF, and lets one from getParser pass through.
        isXml = reader.isXml();
        reportOn = clp.getReportOn();
        Set<String> ignoreMessages = clp.getIgnoreMessages();
        Set<String> includeMessages = clp.getIncludeMessages();
        Map<String, Map<Pattern, Set<String>>> itemsByMap = clp.getItemsByMap();
        parseCss = clp.isCss();
        cssLevel = clp.getCssLevel();
        option = clp.getOption();
        // Result index 0 holds every piece. Index 1 (piecesH5) omits markup scanned inside
        // textarea and title but carries their raw text as Data.
        List<Piece> pieces = new ArrayList<Piece>();
        List<Piece> piecesH5 = new ArrayList<Piece>();
        // A supplied parser gives the starting doctype and encoder. Without one, the given encoder
        // is used and parserDocType keeps the value the field already holds.
        parser = parserInput;
        if (parser != null)
        {
            parserDocType = parser.getOrigDocType();
            ee = parser.getEncoder();
        }
        else
        {
            ee = encoder;
        }

        Writer debugCopy = null; // used for debugging
        PushbackReader src = null;
        // i holds the int from read, so -1 can be told apart from a char. c is the char after the
        // line-end, whitespace and control-char rewriting below.
        int i = -1;
        char c;
        // lineNumber is given to every piece. charNumber is the column on the current line and
        // only appears in the three-NUL message.
        int lineNumber = 1;
        int charNumber = 0;
        styleLines = 0;
        specialData = new StringBuilder();
        // A CSS page never goes through specialTagCheck. inStyle is set here so that its newlines
        // count into styleLines for the start-line arithmetic at the end.
        if (cssPage)
        {
            inStyle = true;
        }

        // withinTag runs from a '<', or from "<![", up to the closing '>'. Comments leave it
        // false. inSpecial covers "<![" until it becomes CDATA or closes. The quote flags only
        // change while withinTag holds.
        boolean withinTag = false;
        boolean inComment = false;
        boolean html4CommentIssue = false;
        boolean html5CommentIssue = false;
        boolean inCdata = false;
        boolean inSpecial = false;
        boolean inDoubleQuotes = false;
        boolean inSingleQuotes = false;
        // newPiece collects tag, comment and CDATA text without the leading '<' or the closing
        // '>'. data collects text between tags. Each is replaced by a new builder after a piece is
        // made from it.
        StringBuilder newPiece = new StringBuilder();
        StringBuilder data = new StringBuilder();
        // charPos is the index of the last char appended to the current data or newPiece, -1 when
        // empty. badCharPos is the first U+FFFD in it, reported as a one-char range.
        int charPos = -1;
        int badCharPos = -1;
        try
        {
            // Buffering first lets lookForBOM sniff the bytes and rewind with resetBuffer.
            reader.convertToBuffer();
            src = lookForBOM(reader, clp, pieces, piecesH5, cssPage);
            if (GeneralUtils.LOGGER.isLoggable(Level.FINEST))
            {
                try
                {
                    debugCopy = Files.newBufferedWriter(
                            FileUtils.getDataFolder().resolve(DEBUG_FILE), reader.getCharset());
                }
                catch (Exception e)
                {
                    //ignore
                }
            }
            // Each turn handles one decoded char. Lookahead reads inside a turn may consume
            // further chars or push up to three back.
            while ((i = src.read()) != -1)
            {
                c = (char) i;
                charNumber++;

                if (debugCopy != null)
                {
                    debugCopy.write(i);
                }

                // Outside HTTP streams, three NULs in a row abort the whole parse with null rather
                // than empty lists. One or two NULs are pushed back and scanned normally, later
                // becoming U+FFFD. EOF just after a NUL ends the loop and drops it.
                if (!reader.isHttpStream() && i == 0)
                {
                    // Example: for NUL NUL 'a', the first NUL reads ahead, sees the second NUL and
                    // then 'a', pushes both back, and is then processed itself. On the next turn
                    // the second NUL repeats the check, sees only 'a', pushes it back and carries
                    // on in the same way.
                    i = src.read();
                    if (i != -1)
                    {
                        if (i == 0)
                        {
                            i = src.read();
                            if (i != -1)
                            {
                                if (i == 0)
                                {
                                    GeneralUtils.LOGGER.severe(THREE_NULLS + lineNumber + ":"
                                            + charNumber);
                                    return null;
                                }
                                else
                                {
                                    // Both the non-NUL char and the second NUL go back, in reverse
                                    // order, so the second NUL is read next.
                                    src.unread(i);
                                    src.unread(0);
                                }
                            }
                            else
                            {
                                break;
                            }
                        }
                        else
                        {
                            src.unread(i);
                        }
                    }
                    else
                    {
                        break;
                    }
                }

                // replace the End of Line styles with a single \n
                if (c == '\n')
                {
                    lineNumber++;
                    if (inStyle)
                    {
                        styleLines++;
                    }
                    charNumber = 0;
                }
                else if (c == '\r')
                {
                    // A CR reads one char ahead. A following LF is consumed, so CR LF counts as
                    // one line and one char. Any other char is pushed back, so a lone CR also ends
                    // a line.
                    i = src.read();
                    if (i != -1)
                    {
                        if (i != '\n')
                        {
                            src.unread(i);
                        }
                        c = '\n';
                        lineNumber++;
                        if (inStyle)
                        {
                            styleLines++;
                        }
                        charNumber = 0;
                    }
                    else
                    {
                        // A CR as the very last char of the input ends the loop without being
                        // processed or counted as a line.
                        break;
                    }
                }
                else if (c == '\f' || c == '\t')
                {
                    // Form feed and tab become spaces, so the whitespace tests and the comment
                    // window see them as ' '.
                    c = ' ';
                }

                // Only the first flag that is set decides the route. A CSS page sends every char
                // to specialData and scans no markup at all. Script, style and math chars go only
                // to handleSpecial and never reach the scanner, so no pieces are made from them
                // here.
                if (cssPage)
                {
                    specialData.append(c);
                }
                else if (inScript)
                {
                    handleSpecial(SCRIPT_TYPE, c, pieces, piecesH5, lineNumber, ignoreMessages,
                            includeMessages, itemsByMap);
                }
                else if (inStyle)
                {
                    handleSpecial(STYLE_TYPE, c, pieces, piecesH5, lineNumber, ignoreMessages,
                            includeMessages, itemsByMap);
                }
                else if (inMath)
                {
                    handleSpecial(MATH_TYPE, c, pieces, piecesH5, lineNumber, ignoreMessages,
                            includeMessages, itemsByMap);
                }
                else
                {
                    // Textarea and title content is both captured as raw text by handleSpecial and
                    // scanned as markup below. Pieces made while either is open go into the first
                    // list only.
                    if (inTextArea)
                    {
                        handleSpecial(TEXTAREA_TYPE, c, pieces, piecesH5, lineNumber, ignoreMessages,
                                includeMessages, itemsByMap);
                    }
                    else if (inTitle)
                    {
                        handleSpecial(TITLE_TYPE, c, pieces, piecesH5, lineNumber, ignoreMessages,
                                includeMessages, itemsByMap);
                    }
                    else if (inTemplate)
                    {
                        // Template content never reaches the markup scanner below. Nothing inside
                        // a template produces pieces until its end tag is matched.
                        handleSpecial(TEMPLATE_TYPE, c, pieces, piecesH5, lineNumber, ignoreMessages,
                                includeMessages, itemsByMap);
                        continue;
                    }

                    // Only comment, CDATA and "<![" modes feed the right-shifting window. Ordinary
                    // tag text and plain text never touch it.
                    if (inComment || inCdata || inSpecial)
                    {
                        // On "<![", both chars were pushed back and are re-read into newPiece.
                        // When newPiece is "![CDATA" and '[' arrives, the section becomes CDATA.
                        // For "<![CDATA[x]]>" the CData text is "![CDATA[x]]".
                        if ((inSpecial && c == '[' && newPiece.toString().equals(CDATA)))
                        {
                            inCdata = true;
                            inSpecial = false;
                        }
                        // Outside comments, whitespace never enters the window, so "]] >" still
                        // ends a CDATA section. Inside comments it enters as ' ', so "-- >" can be
                        // recognised.
                        boolean whiteSpace = Character.isWhitespace(c);
                        if (!whiteSpace || inComment)
                        {
                            // buffer[0] is the newest char and buffer[4] the oldest kept. Only
                            // these five slots are used in this mode.
                            buffer[4] = buffer[3];
                            buffer[3] = buffer[2];
                            buffer[2] = buffer[1];
                            buffer[1] = buffer[0];
                            buffer[0] = whiteSpace ? ' ' : c;
                            if ((inComment && c != TAG_END))
                            {
                                // The "<!--" that opened the comment was consumed without entering
                                // the window. Example: in "<!--a--b-->", the 'b' after "--" sets
                                // the HTML 4 flag. A nested "<!--" followed by any char sets the
                                // HTML 5 flag.
                                if (buffer[2] == '-' && buffer[1] == '-' && c != ' '
                                        || (buffer[3] == '-' && buffer[2] == '-' && buffer[1] == ' '))
                                {
                                    // (bad?) HTML 4 comment
                                    html4CommentIssue = true;
                                }
                                else if (buffer[4] == '<' && buffer[3] == '!' && buffer[2] == '-'
                                        && buffer[1] == '-')
                                {
                                    // (bad?) HTML 5 comment
                                    html5CommentIssue = true;
                                }
                            }
                        }
                    }

                    // replace any control character with the UTF-16 Replacement char
                    if (Character.isISOControl(c) && !Character.isWhitespace(c))
                    {
                        c = (char) DEFAULT_CHAR;
                    }

                    // In comment, CDATA and "<![" mode the '>' has already entered the window. At
                    // this point buffer[0] is '>' and buffer[1] is the char just before it.
                    if (c == TAG_END)
                    {
                        if (inComment)
                        {
                            // buffer[1] is still the fill value only for "<!-->". buffer[2] is
                            // still the fill value with '-' in buffer[1] only for "<!--->". The
                            // third case is a comment closed by "--!>".
                            if (buffer[1] == '\uffff' || (buffer[2] == '\uffff' && buffer[1] == '-') ||
                                    (buffer[3] == '-' && buffer[2] == '-' && buffer[1] == '!'))
                            {
                                inComment = false;
                                withinTag = false;
                                // The placeholder piece is the only trace of the comment. Its text
                                // is dropped when newPiece is replaced below.
                                Piece dataPiece = new Data(BAD_COMMENT, lineNumber, ee,
                                        ignoreMessages, includeMessages, reportOn);
                                dataPiece.setProblem(ValidationProblem.BAD_COMMENT_ERROR);
                                dataPiece.setMalformed(1);
                                pieces.add(dataPiece);
                                if (!inTextArea && !inTitle)
                                {
                                    if (!inTextAreaOrTitle)
                                    {
                                        piecesH5.add(dataPiece);
                                    }
                                    else
                                    {
                                        inTextAreaOrTitle = false;
                                    }
                                }
                                newPiece = new StringBuilder();
                                continue;
                            }
                            else if (buffer[3] == '-' && buffer[2] == '-' && buffer[1] == ' ')
                            {
                                // bad HTML 5 comment e.g. <!-- yada yada -- >
                                inComment = false;
                                withinTag = false;
                                Piece dataPiece = new Data(BAD_COMMENT, lineNumber, ee,
                                        ignoreMessages, includeMessages, reportOn);
                                dataPiece.setProblem(ValidationProblem.BAD_HTML5_COMMENT);
                                dataPiece.setMalformed(1);
                                pieces.add(dataPiece);
                                if (!inTextArea && !inTitle)
                                {
                                    if (!inTextAreaOrTitle)
                                    {
                                        piecesH5.add(dataPiece);
                                    }
                                    else
                                    {
                                        inTextAreaOrTitle = false;
                                    }
                                }
                                // A close with a space before the '>' can also report an earlier
                                // dash-pair problem. One comment can then yield two problem
                                // pieces.
                                if (html4CommentIssue)
                                {
                                    Piece piece = new Data(BAD_COMMENT, lineNumber, ee,
                                            ignoreMessages, includeMessages, reportOn);
                                    piece.setProblem(ValidationProblem.BAD_HTML4_COMMENT);
                                    piece.setMalformed(1);
                                    pieces.add(piece);
                                    if (!inTextArea && !inTitle)
                                    {
                                        if (!inTextAreaOrTitle)
                                        {
                                            piecesH5.add(piece);
                                        }
                                        else
                                        {
                                            inTextAreaOrTitle = false;
                                        }
                                    }
                                }
                                newPiece = new StringBuilder();
                                continue;
                            }
                            else if (buffer[2] == '-' && buffer[1] == '-')
                            {
                                // Ordinary close. Example: in "<!---->" the window holds U+FFFF
                                // after the opener. The chars '-', '-' and '>' then leave
                                // buffer[1] and buffer[2] as '-' and buffer[3] as U+FFFF. The two
                                // earlier tests fail and this one closes the comment.
                                inComment = false;
                                withinTag = false;
                                // A well-formed comment with neither flag set adds no piece to
                                // either list. When both flags are set, only the HTML 5 problem is
                                // reported.
                                if (html4CommentIssue || html5CommentIssue)
                                {
                                    Piece piece = new Data(BAD_COMMENT, lineNumber, ee,
                                            ignoreMessages, includeMessages, reportOn);
                                    piece.setProblem(html5CommentIssue ? ValidationProblem.BAD_HTML5_COMMENT_ISSUE
                                            : ValidationProblem.BAD_HTML4_COMMENT);
                                    piece.setMalformed(1);
                                    pieces.add(piece);
                                    if (!inTextArea && !inTitle)
                                    {
                                        if (!inTextAreaOrTitle)
                                        {
                                            piecesH5.add(piece);
                                        }
                                        else
                                        {
                                            inTextAreaOrTitle = false;
                                        }
                                    }
                                }
                                newPiece = new StringBuilder();
                                continue;
                            }
                            // A '>' that does not close the comment is ignored.
                            continue;
                        }
                        if (inCdata)
                        {
                            // Whitespace never enters the window here, so "] ]>" also closes the
                            // section, as does "]] >".
                            if (buffer[2] == ']' && buffer[1] == ']')
                            {
                                inCdata = false;
                                withinTag = false;
                                Piece cdataPiece = new CData(newPiece.toString(), lineNumber, ee,
                                        ignoreMessages, includeMessages, reportOn);
                                if (badCharPos > -1)
                                {
                                    cdataPiece.setProblem(new ValidationProblem(
                                            "Found character that is not allowed in the character set: "
                                                    + reader.getCharset(), ValidationProblem.BAD_CHARACTER),
                                            badCharPos, badCharPos + 1);
                                }
                                pieces.add(cdataPiece);
                                if (!inTextArea && !inTitle)
                                {
                                    if (!inTextAreaOrTitle)
                                    {
                                        piecesH5.add(cdataPiece);
                                    }
                                    else
                                    {
                                        inTextAreaOrTitle = false;
                                    }
                                }
                                newPiece = new StringBuilder();
                                data = new StringBuilder();
                                charPos = -1;
                                badCharPos = -1;
                            }
                            // A '>' that does not end the section is dropped rather than appended,
                            // so it is absent from the CData text.
                            continue;
                        }
                        // Any "<![...>" that did not become CDATA is reported as a conditional
                        // comment; nesting is not tracked.
                        if (inSpecial)
                        {
                            inSpecial = false; // expect tag to not be nested
                            withinTag = false;
                            // Example: "<![if IE]>" gives a Tag whose text is "![if IE]". The '!'
                            // and '[' were pushed back and re-read into newPiece.
                            Tag tag = new Tag(newPiece.toString(), lineNumber, ee, ignoreMessages,
                                    includeMessages, reportOn, itemsByMap, inSvg);
                            tag.setProblem(ValidationProblem.CONDITIONAL_COMMENT);
                            tag.setMalformed(1);
                            pieces.add(tag);
                            if (!inTextArea && !inTitle)
                            {
                                if (!inTextAreaOrTitle)
                                {
                                    piecesH5.add(tag);
                                }
                                else
                                {
                                    inTextAreaOrTitle = false;
                                }
                            }
                            newPiece = new StringBuilder();
                            data = new StringBuilder();
                            charPos = -1;
                            badCharPos = -1;
                            specialTagCheck(tag);
                            continue;
                        }
                        Tag tag = null;
                        // A '>' outside any tag with no pending text becomes an empty Tag with
                        // EXTRA_END_ERROR. Otherwise the pending text itself is turned into a Tag
                        // with MISSING_START_ERROR and consumed.
                        if (!withinTag)
                        {
                            // Example: "a > b" outside any tag turns "a " into a Tag rather than a
                            // Data piece, and " b" starts new text.
                            if (data.length() == 0)
                            {
                                tag = new Tag(NULL_STRING, lineNumber, ee, ignoreMessages,
                                        includeMessages, reportOn, itemsByMap, inSvg);
                                tag.setProblem(ValidationProblem.EXTRA_END_ERROR);
                                tag.setMalformed(5);
                            }
                            else
                            {
                                tag = new Tag(data.toString(), lineNumber, ee, ignoreMessages,
                                        includeMessages, reportOn, itemsByMap, inSvg);
                                tag.setProblem(ValidationProblem.MISSING_START_ERROR);
                                tag.setMalformed(3);
                            }
                        }
                        else
                        {
                            // Inside a quoted value, '>' is literal. For title="a>b" the tag stays
                            // open until the '>' after the closing quote.
                            if (inDoubleQuotes || inSingleQuotes)
                            {
                                newPiece.append(c);
                                charPos++;
                                continue;
                            }
                            // The tag text is everything after the '<'. For example, "<p class=x>"
                            // gives "p class=x".
                            withinTag = false;
                            tag = new Tag(newPiece.toString(), lineNumber, ee, ignoreMessages,
                                    includeMessages, reportOn, itemsByMap, inSvg);
                            if (badCharPos > -1)
                            {
                                tag.setProblem(new ValidationProblem(
                                        "Found character that is not allowed in the character set: "
                                                + reader.getCharset(), ValidationProblem.BAD_CHARACTER),
                                        badCharPos, badCharPos + 1);
                            }
                            // Once a tag yields a usable DTD parser, no more tags are offered. A
                            // rejected doctype leaves onDemand set, so later tags keep trying.
                            if (onDemand)
                            {
                                onDemand = !getParser(tag);
                            }
                        }
                        pieces.add(tag);
                        // A piece goes into piecesH5 only outside textarea and title.
                        // inTextAreaOrTitle stays set from the start tag until the first piece
                        // after the raw text ends. That piece is the closing tag, and it is kept
                        // only when handleSpecial set addH5EndTag.
                        if (!inTextArea && !inTitle)
                        {
                            if (!inTextAreaOrTitle)
                            {
                                piecesH5.add(tag);
                            }
                            else
                            {
                                inTextAreaOrTitle = false;
                                // Example: in "<title>Hi</title>" the first list gets the start
                                // tag, a scanned Data "Hi" and "/title". piecesH5 gets the start
                                // tag, then the Data "Hi" from handleSpecial, then "/title"
                                // through this branch.
                                if (addH5EndTag)
                                {
                                    piecesH5.add(tag);
                                    addH5EndTag = false;
                                }
                            }
                        }
                        newPiece = new StringBuilder();
                        data = new StringBuilder();
                        charPos = -1;
                        badCharPos = -1;
                        // Called after the tag is stored. A script start tag is therefore in both
                        // lists before its content starts going to handleSpecial.
                        specialTagCheck(tag);
                        if (tag.isEndTag())
                        {
                            String elementName = tag.getStrippedElement();
                            if (elementName != null)
                            {
                                Piece matchingTag = null;
                                boolean skipBlock = false;
                                // Walk back from the piece before this end tag. When an end tag
                                // that already has a match is met, its whole block is skipped back
                                // to its start tag. The first unmatched, non-singleton start tag
                                // with the same name is paired. Example: at the "</b>" of
                                // "<b><i></i></b>", "<i>…</i>" is skipped and "<b>" is paired. The
                                // recorded textarea and title start tags are paired even if
                                // already matched.
                                for (int j = pieces.size() - 2; j >= 0; j--)
                                {
                                    Piece oldTag = pieces.get(j);
                                    String oldElement = oldTag.getStrippedElement();
                                    if (oldElement != null)
                                    {
                                        if (skipBlock)
                                        {
                                            if (oldTag == matchingTag)
                                            {
                                                matchingTag = null;
                                                skipBlock = false;
                                            }
                                        }
                                        else
                                        {
                                            // An end tag that is already paired starts a skip.
                                            // Every piece back to its start tag is passed over,
                                            // including unmatched ones, and the identity test with
                                            // matchingTag marks where the skip ends.
                                            if (oldTag.isEndTag() && oldTag.hasMatchingTag())
                                            {
                                                matchingTag = oldTag.getMatchingTag();
                                                skipBlock = true;
                                            }
                                            else if (!oldTag.isEndTag()
                                                    && elementName.equals(oldElement)
                                                    && !oldTag.isSingleton()
                                                    && (!oldTag.hasMatchingTag() || oldTag.equals(textAreaTag) || oldTag.equals(titleTag)))
                                            {
                                                oldTag.setMatchingTag(tag);
                                                tag.setMatchingTag(oldTag);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (!inComment && !inCdata)
                    {
                        if (c == TAG_START)
                        {
                            if (!withinTag)
                            {
                                // Whitespace-only text is dropped, except the leading text of a
                                // file that had no BOM and did not start with '<'. initialData
                                // marks that case and is cleared on first flush.
                                if (data.length() > 0 && data.toString().trim().length() > 0
                                        || initialData)
                                {
                                    // The text keeps its original spacing. Only the all-whitespace
                                    // test trims it.
                                    Piece dataPiece = new Data(data.toString(), lineNumber, ee,
                                            ignoreMessages, includeMessages, reportOn);
                                    if (badCharPos > -1)
                                    {
                                        dataPiece.setProblem(new ValidationProblem(
                                                "Found character that is not allowed in the character set: "
                                                        + reader.getCharset(), ValidationProblem.BAD_CHARACTER),
                                                badCharPos, badCharPos + 1);
                                    }
                                    pieces.add(dataPiece);
                                    if (!inTextArea && !inTitle)
                                    {
                                        if (!inTextAreaOrTitle)
                                        {
                                            piecesH5.add(dataPiece);
                                        }
                                        else
                                        {
                                            inTextAreaOrTitle = false;
                                        }
                                    }
                                    data = new StringBuilder();
                                    charPos = -1;
                                    badCharPos = -1;
                                    initialData = false;
                                }
                                // Lookahead after '<'. "<![" enters special mode with both chars
                                // pushed back. "<!--" enters comment mode with the three chars
                                // consumed. Any other "<!-" is pushed back and scanned as a tag.
                                int one = src.read();
                                if (one != -1)
                                {
                                    char first = (char) one;
                                    if (first == '!')
                                    {
                                        int two = src.read();
                                        if (two != -1)
                                        {
                                            char second = (char) two;
                                            if (second == '[') // conditional comment
                                            {
                                                // The '!' and '[' are read again on the next turns
                                                // and appended to newPiece, so the piece text starts
                                                // with "![".
                                                inSpecial = true;
                                                src.unread(two);
                                                src.unread(one);
                                                withinTag = true; // syntax achieves the same thing
                                            }
                                            else if (second == '-')
                                            {
                                                int three = src.read();
                                                if (three != -1)
                                                {
                                                    char third = (char) three;
                                                    if (third == '-') // comment
                                                    {
                                                        // Example: "<!-- x -->" consumes "<!--" here.
                                                        // newPiece then gathers " x --", and only the window
                                                        // decides where the comment ends.
                                                        inComment = true;
                                                        html4CommentIssue = false;
                                                        html5CommentIssue = false;
                                                        // Reset so the close tests can tell an empty "<!-->"
                                                        // from a comment with content.
                                                        for (int j = 0; j < BUFFER_SIZE; j++)
                                                        {
                                                            buffer[j] = '\uffff';
                                                        }
                                                        continue;
                                                    }
                                                    else
                                                    {
                                                        // The three chars are pushed back in reverse order
                                                        // so that they are read next as the start of a tag.
                                                        // For example, "<!-x>" becomes a Tag with text
                                                        // "!-x".
                                                        src.unread(three);
                                                        src.unread(two);
                                                        src.unread(one);
                                                        withinTag = true;
                                                    }
                                                }
                                                else
                                                {
                                                    // EOF in the middle of "<!-": what was read is kept
                                                    // and the loop ends inside a tag.
                                                    newPiece.append(first);
                                                    newPiece.append(second);
                                                    withinTag = true;
                                                    break;
                                                }
                                            }
                                            else
                                            {
                                                src.unread(two);
                                                src.unread(one);
                                                withinTag = true;
                                            }
                                        }
                                        else
                                        {
                                            newPiece.append(first);
                                            withinTag = true;
                                            break;
                                        }
                                    }
                                    else
                                    {
                                        // The peeked char goes back and is read next as the first
                                        // char of newPiece. The '<' itself is never stored.
                                        src.unread(one);
                                        withinTag = true;
                                    }
                                }
                                else
                                {
                                    // Example: input ending in "abc<" flushes "abc" as Data above,
                                    // then finds EOF here. The open, empty tag becomes an
                                    // EXTRA_START_ERROR piece after the loop.
                                    withinTag = true;
                                    break;
                                }
                            }
                            else
                            {
                                // A '<' inside a quoted value is literal. Otherwise a new '<'
                                // closes the unfinished tag as MISSING_END_ERROR, or
                                // EXTRA_START_ERROR for "<<". withinTag stays true, so the '<'
                                // just read opens the next tag.
                                if (inDoubleQuotes || inSingleQuotes)
                                {
                                    newPiece.append(c);
                                    charPos++;
                                    continue;
                                }
                                Tag tag = null;
                                // Example: in "<a <b>" the second '<' turns "a " into a
                                // MISSING_END_ERROR Tag, and "b" becomes its own Tag at '>'. In
                                // "<<b>" an empty EXTRA_START_ERROR Tag comes first. This path
                                // skips the text flush and the "<!" lookahead, so "<a <!-- x -->"
                                // scans "!-- x --" as a tag.
                                if (newPiece.length() == 0)
                                {
                                    tag = new Tag(NULL_STRING, lineNumber, ee, ignoreMessages,
                                            includeMessages, reportOn, itemsByMap, inSvg);
                                    tag.setProblem(ValidationProblem.EXTRA_START_ERROR);
                                    tag.setMalformed(4);
                                }
                                else
                                {
                                    tag = new Tag(newPiece.toString(), lineNumber, ee,
                                            ignoreMessages, includeMessages, reportOn, itemsByMap,
                                            inSvg);
                                    tag.setProblem(ValidationProblem.MISSING_END_ERROR);
                                    tag.setMalformed(2);
                                    // Only the non-empty case is offered to specialTagCheck. A
                                    // start tag closed this way can therefore still switch a
                                    // raw-text mode on.
                                    specialTagCheck(tag);
                                }
                                pieces.add(tag);
                                if (!inTextArea && !inTitle)
                                {
                                    if (!inTextAreaOrTitle)
                                    {
                                        piecesH5.add(tag);
                                    }
                                    else
                                    {
                                        inTextAreaOrTitle = false;
                                    }
                                }
                                newPiece = new StringBuilder();
                                data = new StringBuilder();
                                charPos = -1;
                                badCharPos = -1;
                            }
                        }
                        else
                        {
                            if (withinTag)
                            {
                                newPiece.append(c);
                                charPos++;
                                if (c == DEFAULT_CHAR && badCharPos == -1)
                                {
                                    badCharPos = charPos;
                                }
                                if (!inSpecial && !inCdata)
                                {
                                    // A doubled quote ('' or "") is taken whole, so an empty value
                                    // like a="" never toggles the quote state. The extra char
                                    // counts toward charNumber.
                                    int nxt = src.read();
                                    if (nxt != -1)
                                    {
                                        char next = (char) nxt;
                                        if ((c == '\'' && next == '\'')
                                                || (c == '\"' && next == '\"'))
                                        {
                                            newPiece.append(next);
                                            charNumber++;
                                            charPos++;
                                            continue;
                                        }
                                        else
                                        {
                                            src.unread(nxt);
                                        }
                                        // While a value is open, only its own quote char closes
                                        // it. A single quote inside a double-quoted value is
                                        // ordinary text.
                                        if (inDoubleQuotes)
                                        {
                                            if (c == '\"')
                                            {
                                                inDoubleQuotes = false;
                                            }
                                            continue;
                                        }
                                        else if (inSingleQuotes)
                                        {
                                            if (c == '\'')
                                            {
                                                inSingleQuotes = false;
                                            }
                                            continue;
                                        }
                                        // A quote opens a value only when the nearest
                                        // non-whitespace char before it is '='. So `a = "x"` opens
                                        // one and `a"x"` does not. The scan starts at length - 2
                                        // because the quote itself was just appended.
                                        if (c == '\"')
                                        {
                                            char[] chars = newPiece.toString().toCharArray();
                                            for (int j = chars.length - 2; j >= 0; j--)
                                            {
                                                if (chars[j] == '=')
                                                {
                                                    inDoubleQuotes = true;
                                                    break;
                                                }
                                                else if (!Character.isWhitespace(chars[j]))
                                                {
                                                    break;
                                                }
                                            }
                                            continue;
                                        }
                                        else if (c == '\'')
                                        {
                                            char[] chars = newPiece.toString().toCharArray();
                                            for (int j = chars.length - 2; j >= 0; j--)
                                            {
                                                if (chars[j] == '=')
                                                {
                                                    inSingleQuotes = true;
                                                    break;
                                                }
                                                else if (!Character.isWhitespace(chars[j]))
                                                {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // EOF right after a tag char ends the loop, leaving the
                                        // tag open for the check after it.
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                // Outside tags every char goes to data. Tabs and form feeds have
                                // already become spaces by this point.
                                data.append(c);
                                charPos++;
                                if (c == DEFAULT_CHAR && badCharPos == -1)
                                {
                                    badCharPos = charPos;
                                }
                            }
                        }
                    }
                    else
                    {
                        // Comment and CDATA chars, whitespace included, go to newPiece. Comment
                        // text is later thrown away, and CDATA text becomes the CData piece.
                        newPiece.append(c);
                        charPos++;
                        if (c == DEFAULT_CHAR && badCharPos == -1)
                        {
                            badCharPos = charPos;
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            // A "Premature EOF" (any case) keeps what was parsed so far; any other read failure
            // aborts with a ValidationException.
            if (e.getMessage() == null || !e.getMessage().equalsIgnoreCase(EOF))
            {
                throw new ValidationException(e);
            }
        }
        finally
        {
            if (debugCopy != null)
            {
                try
                {
                    debugCopy.close();
                }
                catch (IOException e)
                {
                    //ignore
                }
            }
            // Runs even on abort, so the source is drained and closed, and the raw stream is
            // closed last.
            if (src != null)
            {
                readSourceToCompletion(src, reader);
            }
            try
            {
                // The raw stream is closed even when no PushbackReader was ever made, for example
                // when lookForBOM threw.
                reader.getInputStream().close();
            }
            catch (IOException e)
            {
                //ignore
            }
        }
        // Input ended inside a tag. An empty tag is checked first, then comment, then CDATA. The
        // one error piece goes into both lists whatever the textarea or title state.
        if (withinTag)
        {
            // Example: input ending in "<p class" gives a MISSING_END_ERROR Tag with the text "p
            // class".
            Piece piece = null;
            if (newPiece.length() == 0)
            {
                piece = new Tag(NULL_STRING, lineNumber, ee, ignoreMessages, includeMessages,
                        reportOn, itemsByMap, inSvg);
                piece.setProblem(ValidationProblem.EXTRA_START_ERROR);
                piece.setMalformed(4);
            }
            else if (inComment)
            {
                piece = new Data(BAD_COMMENT, lineNumber, ee, ignoreMessages, includeMessages,
                        reportOn);
                piece.setProblem(ValidationProblem.BAD_COMMENT_ERROR);
                piece.setMalformed(1);
            }
            else if (inCdata)
            {
                // An unfinished CDATA section is reported with the fixed opener text, and its
                // gathered content is dropped.
                piece = new CData(CDATA_SECTION, lineNumber, ee, ignoreMessages, includeMessages,
                        reportOn);
                piece.setProblem(ValidationProblem.BAD_CDATA);
                piece.setMalformed(1);
            }
            else
            {
                piece = new Tag(newPiece.toString(), lineNumber, ee, ignoreMessages,
                        includeMessages, reportOn, itemsByMap, inSvg);
                piece.setProblem(ValidationProblem.MISSING_END_ERROR);
                piece.setMalformed(2);
                specialTagCheck(piece);
            }
            pieces.add(piece);
            piecesH5.add(piece); // always add it in this case
        }
        else if (cssPage)
        {
            // the whole page is CSS
            String styleDataStr = specialData.toString();
            // CSS text that is all whitespace makes no pieces, and specialData is then left as it
            // is.
            if (styleDataStr.trim().length() > 0)
            {
                if (cssLevel != null)
                {
                    // The CSS pieces are built against an empty Data piece that carries the
                    // screen-media flag. A style element passes its start tag in this position
                    // instead.
                    CSSPiece cssPiece = new CSSPiece(new Data(NULL_STRING, lineNumber, ee,
                            ignoreMessages, includeMessages, reportOn));
                    cssPiece.setScreenMedia(reader.isScreenMedia());
                    // lineNumber - styleLines is the line the CSS starts on. A CSS page with 12
                    // newlines ends on line 13, and 13 - 12 gives line 1.
                    List<Piece> cssPieces = option.parseCSS(styleDataStr, lineNumber - styleLines,
                            ignoreMessages, includeMessages, reportOn, cssLevel, true, cssPiece);
                    pieces.addAll(cssPieces);
                    piecesH5.addAll(cssPieces);
                }
                specialData = new StringBuilder(); // get rid of it
            }
        }
        else if (data.length() > 0 && data.toString().trim().length() > 0)
        {
            // Trailing text after the last tag is handled here. Unlike the flush at '<',
            // initialData is not consulted, so all-whitespace trailing text is always dropped. It
            // joins piecesH5 even when a textarea or title is still open.
            Piece dataPiece = new Data(data.toString(), lineNumber, ee, ignoreMessages,
                    includeMessages, reportOn);
            if (badCharPos > -1)
            {
                dataPiece.setProblem(new ValidationProblem(
                        "Found character that is not allowed in the character set: " + reader.getCharset(),
                        ValidationProblem.BAD_CHARACTER), badCharPos, badCharPos + 1);
            }
            pieces.add(dataPiece);
            piecesH5.add(dataPiece); // always add it in this case
        }
        // Index 0 is the full list and index 1 the HTML5 list. Pieces made before the main loop,
        // such as a BOM mismatch, come first in both.
        List<List<Piece>> results = new ArrayList<List<Piece>>();
        results.add(pieces);
        results.add(piecesH5);
        return results; // SUCCESS
    }

    /**
     * Only HTTP streams are drained. If that read fails, the raw byte stream is drained instead.
     * The reader is always closed.
     */
    private void readSourceToCompletion(PushbackReader src, TVReader reader)
    {
        try
        {
            // Sources other than HTTP streams are closed without being read further.
            if (reader.isHttpStream())
            {
                while (src.read() != -1)
                {
                }
            }
        }
        catch (IOException e)
        {
            //ignore
            try
            {
                // Falls back to reading the raw bytes to their end when draining the char reader
                // throws.
                InputStream is = reader.getInputStream();
                while (is.read() != -1)
                {
                }
            }
            catch (IOException e1)
            {
                //ignore
            }
        }
        finally
        {
            try
            {
                src.close();
            }
            catch (IOException e)
            {
                //ignore
            }
        }
    }

    /**
     * Reads the first two bytes, and a third only after EF BB. A BOM sets the charset only when no
     * HTTP charset is given. Otherwise the HTTP charset is kept, and a mismatch is reported as a
     * line-1 Data piece in both lists.
     */
    private PushbackReader lookForBOM(TVReader reader, CommandLineParser clp, List<Piece> pieces,
            List<Piece> piecesH5, boolean cssPage) throws IOException
    {

        // These locals shadow the fields of the same names. ee must already be set by parseFile,
        // since the mismatch pieces use it.
        String reportOn = clp.getReportOn();
        Set<String> ignoreMessages = clp.getIgnoreMessages();
        Set<String> includeMessages = clp.getIncludeMessages();
        boolean foundBOM = false;
        // A CSS page with an HTTP charset skips BOM and charset sniffing entirely.
        if (cssPage && clp.getHttpCharset() != null)
        {
            // This early return reads no bytes and leaves initialData and the reader's charset as
            // they are.
            return new PushbackReader(new BufferedReader(reader.getReader()), BUFFER_SIZE);
        }
        // Bytes read here come off the buffered raw stream. resetBuffer rewinds it only on the
        // path where no BOM was found.
        InputStream is = reader.getInputStream();
        int firstByte = is.read();
        int secondByte = is.read();
        // Example: FE FF 00 3C is a big-endian UTF-16 BOM followed by '<'. With no HTTP charset
        // the reader switches to the generic UTF-16 charset, whose Java decoder honours a BOM.
        if (firstByte == 0xFE && secondByte == 0xFF)
        {
            // UTF_16 with Big Endian BOM
            foundBOM = true;
            Charset httpCharset = clp.getHttpCharset();
            if (httpCharset != null)
            {
                // Both the generic UTF-16 name and the byte-order-specific one count as agreeing
                // with the BOM.
                if (!(httpCharset.equals(StandardCharsets.UTF_16) || httpCharset.equals(StandardCharsets.UTF_16BE)))
                {
                    Piece dataPiece = new Data(NULL_STRING, 1, ee, ignoreMessages, includeMessages,
                            reportOn);
                    dataPiece.setProblem(new ValidationProblem("The BOM specifies a character set of UTF16, but "
                            + BOM_2 + httpCharset, ValidationProblem.BOM_MISMATCH));
                    pieces.add(dataPiece);
                    piecesH5.add(dataPiece);
                }
            }
            else
            {
                reader.setCharset(StandardCharsets.UTF_16);
                GeneralUtils.LOGGER.info(MODIFIED_TO_UTF16);
                clp.setBomCharset(StandardCharsets.UTF_16);
            }
        }
        else if (firstByte == 0xFF && secondByte == 0xFE)
        {
            // UTF_16LE BOM
            foundBOM = true;
            Charset httpCharset = clp.getHttpCharset();
            if (httpCharset != null)
            {
                if (!(httpCharset.equals(StandardCharsets.UTF_16) || httpCharset.equals(StandardCharsets.UTF_16LE)))
                {
                    Piece dataPiece = new Data(NULL_STRING, 1, ee, ignoreMessages, includeMessages,
                            reportOn);
                    dataPiece.setProblem(new ValidationProblem(BOM_1 + BOM_2 + httpCharset,
                            ValidationProblem.BOM_MISMATCH));
                    pieces.add(dataPiece);
                    piecesH5.add(dataPiece);
                }
            }
            else
            {
                reader.setCharset(StandardCharsets.UTF_16LE);
                GeneralUtils.LOGGER.info(MODIFIED_TO_UTF16LE);
                clp.setBomCharset(StandardCharsets.UTF_16LE);
            }
        }
        else if (firstByte == 0xEF && secondByte == 0xBB)
        {
            // The third byte is read only after EF BB. Any other third byte means there is no BOM,
            // and the rewind below puts all three bytes back.
            int thirdByte = is.read();
            if (thirdByte == 0xBF)
            {
                // UTF_8 BOM
                foundBOM = true;
                Charset httpCharset = clp.getHttpCharset();
                if (httpCharset != null)
                {
                    if (!httpCharset.equals(StandardCharsets.UTF_8))
                    {
                        Piece dataPiece = new Data(NULL_STRING, 1, ee, ignoreMessages,
                                includeMessages, reportOn);
                        dataPiece.setProblem(new ValidationProblem(BOM_3 + BOM_2 + httpCharset,
                                ValidationProblem.BOM_MISMATCH));
                        pieces.add(dataPiece);
                        piecesH5.add(dataPiece);
                    }
                }
                else
                {
                    reader.setCharset(StandardCharsets.UTF_8);
                    GeneralUtils.LOGGER.info(MODIFIED_TO_UTF8);
                    clp.setBomCharset(StandardCharsets.UTF_8);
                }
            }
        }
        if (!foundBOM)
        {
            // Only without a BOM does a first byte other than '<' mark leading text to keep.
            if (firstByte != TAG_START)
            {
                // Example: "  <html>" starts with a space, so initialData is set and the two
                // spaces become a Data piece at the first '<'.
                initialData = true;
            }
            reader.resetBuffer();
            // Sniffing runs only when the reader reports no charset yet.
            if (!reader.haveCharset())
            {
                Charset charset = null;
                int i = -1;
                if (!cssPage)
                {
                    // The XML declaration's encoding takes precedence over a meta charset. The
                    // buffer is rewound after each scan, so the returned reader starts at byte 0.
                    while ((i = is.read()) != -1)
                    {
                        // Each byte is taken as one char, so the markers are found only in
                        // encodings that keep ASCII as single bytes.
                        char ch = (char) i;
                        // The four bytes after '<' are consumed whether or not they match, and
                        // scanning continues after them.
                        if (ch == TAG_START && XML.equalsIgnoreCase(getNextChars(is, 4)))
                        {
                            // getCharset reads the rest of the declaration up to '>' and hands it
                            // to FileUtils.getCharset. When no usable name comes back, the scan
                            // goes on to the next '<'.
                            charset = getCharset(is, ENCODING, false);
                            if (charset != null)
                            {
                                break;
                            }
                        }
                    }
                    reader.resetBuffer();
                    if (charset == null)
                    {
                        // Example: "<meta charset=utf-8>" matches "meta" after the '<'. The bytes
                        // " charset=utf-8" are then passed on with the CHARSET key.
                        while ((i = is.read()) != -1)
                        {
                            char ch = (char) i;
                            if (ch == TAG_START && META.equalsIgnoreCase(getNextChars(is, 4)))
                            {
                                charset = getCharset(is, CHARSET, true);
                                if (charset != null)
                                {
                                    break;
                                }
                            }
                        }
                        reader.resetBuffer();
                    }
                }
                else
                {
                    // should be '@charset "
                    if ("@charset \"".equalsIgnoreCase(getNextChars(is, 10)))
                    {
                        // The first ten bytes must equal the rule opener ignoring case, so any
                        // leading whitespace stops the sniffing.
                        charset = getAtCharset(is);
                    }
                    reader.resetBuffer();
                }
                // A sniffed charset is applied and recorded as the other charset, separately from
                // the BOM charset recorded above.
                if (charset != null)
                {
                    reader.setCharset(charset);
                    GeneralUtils.LOGGER.info(MODIFIED_TO + charset);
                    clp.setOtherCharset(charset);
                }
            }
        }
        // Pushback room of BUFFER_SIZE chars covers the three-char unread in parseFile.
        return new PushbackReader(new BufferedReader(reader.getReader()), BUFFER_SIZE);
    }

    /**
     * Bytes up to the next '>' or EOF are taken one byte per char. Nothing read, or a name Charset
     * rejects, gives null so the default charset stays.
     */
    private Charset getCharset(InputStream is, String attribute, boolean meta) throws IOException
    {
        // Each byte becomes one char, so a name is read correctly only when it is ASCII.
        // Charset.forName throws for an illegal or unsupported name; that is caught below and
        // turns into null.
        int i = -1;
        StringBuilder sb = new StringBuilder();
        while ((i = is.read()) != -1)
        {
            char ch = (char) i;
            if (ch == TAG_END)
            {
                break;
            }
            sb.append(ch);
        }
        if (sb.length() == 0)
        {
            return null;
        }
        // A null from FileUtils.getCharset also leaves cs null.
        String charset = FileUtils.getCharset(sb.toString(), attribute);
        Charset cs = null;
        if (charset != null)
        {
            try
            {
                cs = Charset.forName(charset);
            }
            catch (Exception e)
            {
                // ignore
                cs = null;
            }
        }
        return cs;
    }

    // for CSS file only
    private Charset getAtCharset(InputStream is) throws IOException
    {
        // Example: after the ten opening bytes, the rest of @charset "UTF-8"; is read. U, T, F, -
        // and 8 are appended, the quote sets foundQuote, and the ';' ends the loop, leaving UTF-8.
        // A quote not followed directly by ';' is dropped and the flag cleared. Without a closing
        // quote and ';', the rest of the stream is read into the name.
        int i = -1;
        StringBuilder sb = new StringBuilder();
        boolean foundQuote = false;
        while ((i = is.read()) != -1)
        {
            char ch = (char) i;
            if (ch == '\"')
            {
                foundQuote = true;
                continue;
            }
            else if (ch == ';' && foundQuote)
            {
                break;
            }
            sb.append(ch);
            foundQuote = false;
        }
        if (sb.length() == 0)
        {
            return null;
        }
        Charset cs = null;
        try
        {
            cs = Charset.forName(sb.toString());
        }
        catch (Exception e)
        {
            // ignore
            cs = null;
        }
        return cs;
    }

    /**
     * Only ever compared with ASCII markers. Decoding as UTF-8 keeps one char per byte for those
     * markers.
     */
    private String getNextChars(InputStream is, int size) throws IOException
    {
        // A short read leaves trailing zero bytes, so the comparison fails.
        byte[] bytes = new byte[size];
        is.read(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Called once per char while a raw-text mode is on. It keeps the last endTag.length() chars in
     * buffer. When '>' arrives and the window equals the end-tag prefix ignoring case, it turns
     * the collected text into pieces, builds or defers the end tag and clears the mode flag.
     * Otherwise the char only shifts into the window and, for some modes, into specialData.
     */
    private void handleSpecial(int type, char c, List<Piece> pieces, List<Piece> piecesH5, int lineNumber,
            Set<String> ignoreMessages, Set<String> includeMessages, Map<String, Map<Pattern, Set<String>>> itemsByMap)
    {
        Piece specialTag = null;
        String endTag = null;
        switch (type)
        {
        case SCRIPT_TYPE:
            specialTag = scriptTag;
            endTag = SCRIPT_ENDTAG;
            break;
        case STYLE_TYPE:
            specialTag = styleTag;
            endTag = STYLE_ENDTAG;
            break;
        case MATH_TYPE:
            specialTag = mathTag;
            endTag = MATH_ENDTAG;
            break;
        case SVG_TYPE:
            specialTag = svgTag;
            endTag = SVG_ENDTAG;
            break;
        case TEXTAREA_TYPE:
            specialTag = textAreaTag;
            endTag = TEXTAREA_ENDTAG;
            break;
        case TITLE_TYPE:
            specialTag = titleTag;
            endTag = TITLE_ENDTAG;
            break;
        case TEMPLATE_TYPE:
            specialTag = templateTag;
            endTag = TEMPLATE_ENDTAG;
            break;
        default:
            break;
        }
        // The window is compared over endTag.length() slots and the '>' itself is never stored.
        // For "</script" the length is 8, bufferLen is 7, and buffer[0..7] must read "</script"
        // when '>' arrives.
        int bufferLen = endTag.length() - 1;
        // The window must match exactly. "</SCRIPT>" closes script, but "</script >" does not,
        // because the window then ends with a space.
        if (c == TAG_END
                && endTag.equals(new String(buffer, 0, bufferLen + 1).toLowerCase(Locale.ENGLISH)))
        {
            if (type == STYLE_TYPE && parseCss)
            {
                // specialData still holds the end-tag chars minus the '>', so bufferLen + 1 chars
                // are cut. For "a{}</style" that is 6 + 1 = 7 chars, leaving "a{}".
                String styleDataStr = specialData.substring(0, specialData.length() - bufferLen - 1);
                boolean inCData = false;
                // The CDATA markers are stripped only when the trimmed text starts with
                // "<![CDATA[". The end marker is removed only in that case, and only then is
                // entity decoding skipped for XML.
                if (styleDataStr.trim().startsWith(CDATA_SECTION))
                {
                    // Only the first opener and the last closer are removed. Any inner markers
                    // stay in the CSS text.
                    int index = styleDataStr.indexOf(CDATA_SECTION);
                    styleDataStr = styleDataStr.substring(0, index)
                            + styleDataStr.substring(index + CDATA_SECTION.length());
                    if (styleDataStr.trim().endsWith(CDATA_SECTION_END))
                    {
                        index = styleDataStr.lastIndexOf(CDATA_SECTION_END);
                        styleDataStr = styleDataStr.substring(0, index)
                                + styleDataStr.substring(index + CDATA_SECTION_END.length());
                        inCData = true;
                    }
                }

                // Blank style text makes no pieces and leaves the style tag's setStyle flag
                // untouched.
                if (styleDataStr.trim().length() > 0)
                {
                    if (isXml && !inCData)
                    {
                        // Only XML pages without a CDATA wrapper have their style text passed
                        // through the encoder's decode. Element 0 of its result is the text used.
                        styleDataStr = ee.decode(styleDataStr, false, false)[0];
                    }
                    specialTag.setStyle(styleDataStr.contains(LEFT_BRACE));
                    if (cssLevel != null)
                    {
                        List<Piece> cssPieces = option.parseCSS(styleDataStr,
                                lineNumber - styleLines, ignoreMessages, includeMessages, reportOn,
                                cssLevel, false, specialTag);
                        pieces.addAll(cssPieces);
                        piecesH5.addAll(cssPieces);
                    }
                }
                // Cleared even when the text was blank, so no style text carries over into the
                // next style element.
                specialData = new StringBuilder();
            }
            else if (type == TEXTAREA_TYPE || type == TITLE_TYPE)
            {
                // Title and textarea text goes only into piecesH5, as one Data piece. The markup
                // inside was also parsed as ordinary pieces into the first list by the main loop.
                String specialDataStr = specialData.substring(0, specialData.length() - bufferLen - 1);
                // Whitespace-only text adds nothing to piecesH5, though addH5EndTag is still set
                // below.
                if (specialDataStr.length() > 0 && specialDataStr.trim().length() > 0)
                {
                    Piece dataPiece = new Data(specialDataStr, lineNumber, ee, ignoreMessages,
                            includeMessages, reportOn);
                    piecesH5.add(dataPiece);
                }
                specialData = new StringBuilder();
                // Tells the main loop to add the end tag it is about to build (from this same '>')
                // to piecesH5, after the raw text.
                addH5EndTag = true;
            }
            // For script, style, math and template the end tag never reaches the main tag path, so
            // it is built here. The text is the window minus its '<', e.g. "/script". It is paired
            // with the recorded start tag and goes into both lists.
            if (type != TEXTAREA_TYPE && type != TITLE_TYPE)
            {
                // The window still has its original case here, so "</SCRIPT>" gives "/SCRIPT".
                Tag tag = new Tag(new String(buffer, 1, bufferLen), lineNumber, ee, ignoreMessages,
                        includeMessages, reportOn, itemsByMap, inSvg);
                pieces.add(tag);
                piecesH5.add(tag);
                // Pairing here bypasses the backward search in parseFile. That search later skips
                // these blocks through the end tag's match.
                specialTag.setMatchingTag(tag);
                tag.setMatchingTag(specialTag);
            }
            switch (type)
            {
            case SCRIPT_TYPE:
                inScript = false;
                break;
            case STYLE_TYPE:
                inStyle = false;
                break;
            case MATH_TYPE:
                inMath = false;
                break;
            case SVG_TYPE:
                inSvg = false;
                break;
            case TEXTAREA_TYPE:
                inTextArea = false;
                break;
            case TITLE_TYPE:
                inTitle = false;
                break;
            case TEMPLATE_TYPE:
                inTemplate = false;
                break;
            default:
                break;
            }
        }
        else
        {
            // No match: shift left and append, so the window always holds the most recent chars.
            // Only style (when CSS parsing is on), textarea and title keep the raw text.
            for (int j = 0; j < bufferLen; j++)
            {
                buffer[j] = buffer[j + 1];
            }
            buffer[bufferLen] = c;
            // Script, math, template, and style without CSS parsing keep only the window, so their
            // text never becomes a piece.
            if ((type == STYLE_TYPE && parseCss) || type == TEXTAREA_TYPE || type == TITLE_TYPE)
            {
                specialData.append(c);
            }
        }
    }

    /**
     * Tracks entry into and exit from the elements whose content is scanned as raw text.
     */
    private void specialTagCheck(Piece piece)
    {
        // Each mode branch needs every other mode flag, inSvg included, to be clear, so at most
        // one mode is on at a time. Singleton tags never switch a mode. An end tag only clears its
        // flag, and a start tag met while its own mode is already on changes nothing.
        String element = piece.getStrippedElement();
        if (element != null && element.equals(SCRIPT) && !piece.isSingleton() && !inStyle
                && !inMath && !inSvg && !inTextArea && !inTitle && !inTemplate)
        {
            if (piece.isEndTag())
            {
                inScript = false;
            }
            else if (!inScript)
            {
                inScript = true;
                scriptTag = piece;
                // Wiping the window to U+FFFF stops chars from before the start tag from
                // completing an end-tag prefix.
                for (int j = 0; j < BUFFER_SIZE; j++)
                {
                    buffer[j] = '\uffff';
                }
            }
        }
        else if (element != null && element.equals(STYLE) && !piece.isSingleton() && !inScript
                && !inMath && !inSvg && !inTextArea && !inTitle && !inTemplate)
        {
            if (piece.isEndTag())
            {
                inStyle = false;
            }
            else if (!inStyle)
            {
                inStyle = true;
                // styleLines restarts so that CSS line numbers count from this style tag.
                styleLines = 0;
                styleTag = piece;
                for (int j = 0; j < BUFFER_SIZE; j++)
                {
                    buffer[j] = '\uffff';
                }
            }
        }
        else if (element != null && element.equals(MATH) && !piece.isSingleton() && !inScript
                && !inStyle && !inSvg && !inTextArea && !inTitle && !inTemplate)
        {
            if (piece.isEndTag())
            {
                inMath = false;
            }
            else if (!inMath)
            {
                inMath = true;
                mathTag = piece;
                for (int j = 0; j < BUFFER_SIZE; j++)
                {
                    buffer[j] = '\uffff';
                }
            }
        }
        else if (element != null && element.equals(SVG) && !piece.isSingleton() && !inScript
                && !inMath && !inStyle && !inTextArea && !inTitle && !inTemplate)
        {
            if (piece.isEndTag())
            {
                inSvg = false;
                // This end tag was built while inSvg was still set, so its own flag is cleared to
                // match.
                piece.setInSvg(false);
            }
            else if (!inSvg)
            {
                inSvg = true;
                svgTag = piece;
                for (int j = 0; j < BUFFER_SIZE; j++)
                {
                    buffer[j] = '\uffff';
                }
            }
        }
        else if (element != null && element.equals(TEXTAREA) && !piece.isSingleton() && !inScript
                && !inMath && !inStyle && !inSvg && !inTitle && !inTemplate)
        {
            if (piece.isEndTag())
            {
                inTextArea = false;
            }
            else if (!inTextArea)
            {
                inTextArea = true;
                inTextAreaOrTitle = true;
                textAreaTag = piece;
                for (int j = 0; j < BUFFER_SIZE; j++)
                {
                    buffer[j] = '\uffff';
                }
            }
        }
        else if (element != null && element.equals(TITLE) && !piece.isSingleton() && !inScript
                && !inMath && !inStyle && !inTextArea && !inSvg && !inTemplate)
        {
            if (piece.isEndTag())
            {
                inTitle = false;
            }
            else if (!inTitle)
            {
                inTitle = true;
                inTextAreaOrTitle = true;
                titleTag = piece;
                for (int j = 0; j < BUFFER_SIZE; j++)
                {
                    buffer[j] = '\uffff';
                }
            }
        }
        else if (element != null && element.equals(TEMPLATE) && !piece.isSingleton() && !inScript
                && !inMath && !inStyle && !inTextArea && !inSvg && !inTitle)
        {
            if (piece.isEndTag())
            {
                inTemplate = false;
            }
            else if (!inTemplate)
            {
                inTemplate = true;
                templateTag = piece;
                for (int j = 0; j < BUFFER_SIZE; j++)
                {
                    buffer[j] = '\uffff';
                }
            }
        }
        else if (element != null && element.equals(FRAMESET) && !piece.isEndTag())
        {
            frameset = true;
        }
    }

    /**
     * Returns true when the current doctype matches or a DTD parser was loaded for it. Only a
     * doctype value starting with "-//", "ISO/IEC" or "about:" is considered. A doctype holding
     * just the token html is treated as "about:legacy-compat".
     */
    private boolean getParser(Tag tag) throws ValidationException
    {
        // The XML declaration tag must come before the doctype for the doctype to pick an XHTML5
        // DTD below.
        if (tag.getStrippedElement() != null && tag.getStrippedElement().equals(XML))
        {
            isXml = true;
        }
        else if (tag.getStrippedElement() != null && tag.getStrippedElement().equals(DOCTYPE))
        {
            Map<String, RealAttribute> attributes = tag.getAttributes();
            if (attributes != null)
            {
                // Each attribute value is tried in the map's order until one yields a parser or
                // the search stops.
                for (RealAttribute attr : attributes.values())
                {
                    String val = attr.getValue();
                    if (attributes.size() == 1 && attributes.containsKey(HTML))
                    {
                        /* found docType of single token HTML */
                        val = ABOUT + "legacy-compat";
                    }
                    if (val.startsWith(SLASHES) || val.startsWith(ISO_IEC) || val.startsWith(ABOUT))
                    {
                        // A doctype equal to the one the current parser already has, ignoring
                        // case, is accepted without loading anything.
                        if (val.equalsIgnoreCase(parserDocType))
                        {
                            return true;
                        }
                        // An unknown doctype stops the search at once with UNRECOGNISED_DTD. A
                        // missing DTD file, by contrast, lets the next attribute be tried.
                        String dtdName = SupportedDTDs.getDTDFromDocType(val);
                        if (dtdName == null)
                        {
                            tag.setProblem(ValidationProblem.UNRECOGNISED_DTD);
                            return false;
                        }
                        // An XML declaration seen earlier switches the HTML5 DTDs to their XHTML5
                        // variants.
                        if (SupportedDTDs.HTML_5_DTD.equals(dtdName) && isXml)
                        {
                            dtdName = SupportedDTDs.XHTML_5_DTD;
                        }
                        else if (SupportedDTDs.HTML_5R_DTD.equals(dtdName) && isXml)
                        {
                            dtdName = SupportedDTDs.XHTML_5R_DTD;
                        }
                        // The DTD is read from dtdName + ".object" under the installation folder.
                        // If it is absent, the remaining attributes are tried before reporting
                        // UNRECOGNISED_DTD.
                        InputStream dtd = FileUtils
                                .getInputStream(FileUtils.getInstallationFolder().resolve(
                                        dtdName + OBJECT_SUFFIX));
                        if (dtd != null)
                        {
                            parserDocType = val;
                            // Replacing ee here means pieces built after this doctype use the new
                            // parser's encoder.
                            parser = DTDParser.getParser(dtd, dtdName);
                            ee = parser.getEncoder();
                            return true;
                        }
                    }
                }
            }
            // Reached when no attribute value produced a parser, including a doctype with no
            // attributes.
            tag.setProblem(ValidationProblem.UNRECOGNISED_DTD);
        }
        return false;
    }

    public DTDParser getParser()
    {
        // Null when neither this parse nor the supplied DTD parser recorded a doctype.
        if (parserDocType == null && (parser == null || parser.getOrigDocType() == null))
        {
            parser = null;
        }
        return parser;
    }

    public String getParserDocType()
    {
        return parserDocType;
    }

    public boolean isFrameset()
    {
        return frameset;
    }

}
