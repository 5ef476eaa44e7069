/*
 * Holds one fragment of marked-up text together with the validation problems found in it, and can
 * mark the character ranges those problems cover. Construction removes any data-tv-fg, data-tv-bg,
 * data-tv-sz and data-tv-hd attributes into colour, size and hidden fields, corrects the line
 * number, and stores a whitespace-collapsed copy of the text. Problems go through setProblem,
 * which filters them by malformed state, the reportOn level letters, the ignore and include sets
 * and the local ignores. It then records at most one problem per problem number, counts it by
 * level, and may merge its character range into locations, which getMarkedText wraps in VALIDA
 * markers. Tag-related methods return plain character-data defaults here, which subclasses can
 * override.
 */
package com.evrirex.sgml;

import com.evrirex.validations.problem.CoreProblem;
import com.evrirex.validations.problem.ValidationProblem;
import com.evrirex.validations.problem.types.LinkType;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Pattern;

public abstract class Piece {
    // Marked up text
    private static final String END_MARKER = "</VALIDA>";
    private static final String MARKER = "<VALIDA>";
    /**
     * Each marked range adds the 8 characters of MARKER plus the 9 of END_MARKER, so 17
     * characters; getMarkedText uses this to shift later offsets.
     */
    private static final int MARKER_LENGTHS = MARKER.length() +
                                              END_MARKER.length();
    private static final String CDATA = "cdata";
    static final char AMP_CHAR = '&';
    static final Pattern AMP_PATTERN =
        Pattern.compile ("&amp;");
    private static final String EMPTY_TAG = "Empty tag";
    private static final String NULL = "null";
    private static final char TAB = '\t';
    private static final String TYPE = "\tType: ";
    private static final String IS_END_TAG = "\tIs end tag: ";
    private static final String IS_SINGLETON = "\tIs singleton: ";
    private static final String HAS_MATCHING_TAG = "\tHas matching tag: ";

    /**
     * Attribute prefixes, each with a leading space and an opening quote, that setThePieceString
     * finds, reads and removes from the raw text.
     */
    private static final String TV_FG = " data-tv-fg=\"";
    private static final String TV_BG = " data-tv-bg=\"";
    private static final String TV_SZ = " data-tv-sz=\"";
    private static final String TV_HD = " data-tv-hd=\"";

    // List of messages flags for each tag (if any)
    private List<ValidationProblem> messages =
            Collections.synchronizedList (new ArrayList<ValidationProblem> ());

    /**
     * The part of messages whose core problem is a LinkType; it is added to and removed from in
     * step with messages.
     */
    private List<ValidationProblem> linkMessages =
            Collections.synchronizedList (new ArrayList<ValidationProblem> ());

    // Problems to report on (fatal warnings etc)
    private String reportOn;
    // Counts of problem levels
    private Map<Character, Integer> problemCounts =
        Collections.synchronizedMap(new HashMap<Character, Integer> ());
    /**
     * Only read and written through its accessor pair; neither constructor sets it, so it starts
     * false.
     */
    private boolean virtual;

    // Is the tag malformed or not etc.
    private int malformed = 0;
    // Library of messages to ignore
    private Set<String> ignoreMessages;
    // Library of messages to include
    private Set<String> includeMessages;

    // Overrides for this element only
    private Set<String> ignoreLocalProblems =
        Collections.synchronizedSet(new HashSet<String> ());

    // Class type overrides for this element only
    private Set<Class<?>> ignoreTypes =
        Collections.synchronizedSet(new HashSet<Class<?>> ());

    // The text of the piece with whitespace collapsed
    private String text;
    // Line number of the piece
    private int lineNumber = -1;
    private Piece parent;



    // Locations of tags to be marked in text
    // as Points (character start to character end
    private Map<Integer, Point> locations =
        Collections.synchronizedMap(new TreeMap<Integer, Point> ());
    /**
     * For each problem, the start keys it added to locations, so unsetProblem can remove exactly
     * those ranges again.
     */
    private Map<ValidationProblem, List<Integer>> marked =
        Collections.synchronizedMap(new HashMap<ValidationProblem,
                                List<Integer>> ());
    /**
     * The raw text after the data-tv attributes are removed but before whitespace is collapsed;
     * both the line number and text are derived from it.
     */
    private String thePieceString;
    private boolean style = false;

    private String lang;


    /**
     * The colour, size and hidden fields below are filled only by setThePieceString during
     * construction, except that textSize also has a public setter.
     */
    private  String foregroundColour;
    private String backgroundColour;
    private String textSize;
    private boolean hidden;
    private boolean inSvg;


    /**
     * Copies only malformed, text, line number, reportOn, style, lang and inSvg. Problems, locations,
     * colours, hidden and the piece string start empty or null, and the ignore and include sets
     * start as new empty sets.
     */
    public Piece(Piece piece) {
        malformed = piece.malformed;
        // The copy gets empty ignore and include sets, so ignoreIssue lets every problem number
        // through for it.
        ignoreMessages = new HashSet<String>();
        includeMessages = new HashSet<String>();
        text = piece.text;
        lineNumber = piece.lineNumber;
        reportOn = piece.reportOn;
        style = piece.style;
        lang = piece.lang;
        inSvg = piece.inSvg;
        // Seeds a zero count for every level, because setInternalProblem and unsetProblem unbox
        // the stored count and would fail on a missing level.
        initialiseProblemCounts();

    }

    private void initialiseProblemCounts() {
        for (char type : ValidationProblem.VALIDATION_LEVELS) {
            problemCounts.put(type, 0);
        }
    }

    public Piece(String text, int lineNumber,
        Set<String> ignoreMessages, Set<String> includeMessages,
        String reportOn, boolean inSvg) {
        // Any ignore and include sets passed in are kept as given, not copied, so later changes to
        // them affect this piece, and ignoreIssue needs them non-null.
        this.ignoreMessages = ignoreMessages;
        this.inSvg = inSvg;
        this.includeMessages = includeMessages;
        this.reportOn = reportOn;
        // Must run first: it removes the data-tv attributes, and the line number and collapsed
        // text below are both computed from the string it stores.
        setThePieceString(text);
        initialiseProblemCounts();
        // Real line number
        this.lineNumber = realLineNumber(lineNumber, getThePieceString());
        setText(trimWhitespace(getThePieceString()));

    }

    /**
     * Each run of whitespace becomes one space and the ends are trimmed, and text with only
     * whitespace gives "". The one exception keeps a trailing space: "a " becomes the token "a"
     * plus a space, length 2, and because the input starts with a letter and ends with whitespace
     * the trim is skipped, giving "a ". By contrast "  x  y " gives "x y ", which is trimmed to "x
     * y".
     */
    public static String trimWhitespace(String text) {
        if (text.trim().length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        StringTokenizer st = new StringTokenizer(text);
        while (st.hasMoreTokens()) {
            sb.append(st.nextToken()).append(' ');
        }
        String result = sb.toString();
        // The tokenizer loop always leaves one trailing space, so a length of 2 means exactly one
        // single-character token.
        if (result.length() != 2
                || !Character.isLetter(text.charAt(0))
                || !Character.isWhitespace(text.charAt(
                        text.length() - 1))) {
            result = result.trim();
        }
        return result;
    }

    /**
     * Leading newlines are skipped, then the given number is lowered by one for each later
     * newline. For lineNumber 10 and text "\n\nab\ncd\n", the first two newlines are skipped and
     * two more are counted, so the result is 8.
     */
    private int realLineNumber(int lineNumber, String text) {
        char[] chars = text.toCharArray();
        int i;
        // Skip initial newlines
        for (i = 0; i < chars.length; i++) {
            if (chars[i] == '\n') {
                continue;
            }
            break;
        }
        for (; i < chars.length; i++) {
            if (chars[i] != '\n') {
                continue;
            }
            lineNumber--;
        }
        return lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }


    /**
     * Handles each of the four attributes once, in the order fg, bg, sz, hd, each on the text left
     * by the step before, and only the first occurrence of each. For `<p data-tv-fg="red">` the
     * prefix sits at 2 and has length 13, so tvLen is 16; the closing quote is found at 18, the
     * value is substring(15, 18), "red", and the text becomes "<p" + ">".
     */
    private void setThePieceString (String text) {

        int index = text.indexOf(TV_FG);

        // tvLen is one past the first character of the value, so the value starts at tvLen - 1 and
        // the search for the closing quote starts one character after that.
        int tvLen = index + TV_FG.length() + 1;

        if (index != -1 && tvLen < text.length()) {
            int endIndex = text.indexOf('\"', tvLen);

            if (endIndex != -1) {
                String fg = text.substring (tvLen - 1, endIndex);
                this.setForegroundColour (fg);

                // The removed part starts at the prefix's leading space and runs to the closing
                // quote, so the tag keeps no extra space.
                text = text.substring (0, index) + (endIndex == text.length () - 1 ? "" : text.substring (endIndex + 1));
            }
        }

        index = text.indexOf(TV_BG);

        tvLen = index + TV_BG.length() + 1;

        if (index != -1 && tvLen < text.length()) {
            int endIndex = text.indexOf('\"', tvLen);

            if (endIndex != -1) {
                String bg = text.substring (tvLen - 1, endIndex);
                this.setBackgroundColour (bg);
                text = text.substring (0, index) + (endIndex == (text.length() - 1) ? "" : text.substring(endIndex + 1));
            }

        }

        index = text.indexOf(TV_SZ);
        tvLen = index + TV_SZ.length() + 1;

        if (index != -1 && tvLen < text.length()) {
            int endIndex = text.indexOf('\"', tvLen);

            if (endIndex != -1) {
                String sz = text.substring (tvLen - 1, endIndex);

                this.setTextSize(sz);

                text = text.substring (0, index) + (endIndex == (text.length() - 1) ? "" : text.substring(endIndex + 1));
            }

        }


        index = text.indexOf(TV_HD);
        tvLen = index + TV_HD.length() + 1;

        if (index != -1 && tvLen < text.length()) {
            int endIndex = text.indexOf('\"', tvLen);

            if (endIndex != -1) {
                // For the hidden attribute the value is not read; any attribute with a closing
                // quote sets hidden to true.
                this.setHidden(true);

                text = text.substring (0, index) + (endIndex == (text.length() - 1) ? "" : text.substring(endIndex + 1));
            }

        }
        this.thePieceString = text;
    }




    public String getThePieceString() {
        return thePieceString;
    }

    /**
     * locations is a TreeMap, so ranges come in ascending start order and each range inserted
     * earlier pushes the later ones right by count * 17. For "abcdef" with (1,3) then (4,5), the
     * first gives "a<VALIDA>bc</VALIDA>def", and the second is shifted to (21,22) in text of
     * length 23.
     */
    public String getMarkedText() {
        String text = getText();
        int count = 0;
        for (Point p : locations.values()) {
            int extraText = count * MARKER_LENGTHS;
            int startChar = p.x + extraText;
            int endChar = p.y + extraText;
            // A range is skipped when its shifted end plus one is past the current length, so a
            // range ending exactly at the end of the text gets no markers.
            if (endChar + 1 > text.length()) {
                continue;
            }
            StringBuilder sb = new StringBuilder(
                      text.substring(0, startChar));
            sb.append(MARKER).append(
                      text.substring(startChar, endChar));
            sb.append(END_MARKER).append(
            		  text.substring(endChar));
            text = sb.toString();
            count++;
        }
        return text;
    }

    public boolean isMalformed() {
        return malformed != 0;
    }

    public void setMalformed(int type) {
        this.malformed = type;
    }

    public int getMalformed() {
        return malformed;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    /**
     * Returns a new array built from the list, so callers cannot change messages through it.
     */
    public ValidationProblem[] getMessages() {
        int size = messages.size();
        ValidationProblem[] mess = new ValidationProblem[size];
        for (int i = 0; i < size; i++) {
            mess[i] = messages.get(i);
        }
        return mess;
    }

    /**
     * Appends the link problems to the caller's list and returns that same list, not a new one.
     */
    public List<ValidationProblem> getLinkMessages(
            List<ValidationProblem> messageCopy) {
        messageCopy.addAll(linkMessages);
        return messageCopy;
    }

    /**
     * Returns the live map, not a copy, so the caller sees later count changes.
     */
    public Map<Character, Integer> getProblemCounts() {
        return problemCounts;
    }

    /**
     * Does nothing unless the problem was recorded. Otherwise it lowers that level's count and
     * removes the ranges this problem added, as listed in marked.
     */
    public void unsetProblem(ValidationProblem problem) {

        if (messages.remove(problem)) {
            CoreProblem coreProblem = problem.getCoreProblem();
            if (coreProblem instanceof LinkType) {
                linkMessages.remove(problem);
            }
            char type = coreProblem.getProblemLevel();
            synchronized(problemCounts) {
                problemCounts.put(type, problemCounts.get(type) - 1);
            }
            List<Integer> markedLocations = marked.get(problem);
            if (markedLocations != null) {
                synchronized (marked) {
                    for (Integer location : markedLocations) {
                        locations.remove(location);
                    }
                }
                marked.remove(problem);
            }
        }
    }

    /**
     * Keeps at most one problem per problem number: a second problem with the same number is
     * dropped and is not counted. Its level must be one that initialiseProblemCounts seeded.
     */
    private void setInternalProblem(ValidationProblem problem) {
        CoreProblem coreProblem = problem.getCoreProblem();
        String problemNumber = coreProblem.getProblemNumber();
        // Only want one problem of this type per tag.
        synchronized (messages) {
            for (ValidationProblem message : messages) {
                if (problemNumber.equals(
                        message.getCoreProblem().getProblemNumber())) {
                    return;
                }
            }
        }
        messages.add(problem);
        if (coreProblem instanceof LinkType) {
            linkMessages.add(problem);
        }
        char type = coreProblem.getProblemLevel();
        synchronized(problemCounts) {
            problemCounts.put(type, problemCounts.get(type) + 1);
        }
    }

    /**
     * Unlike setProblem, this skips the malformed, reportOn and ignore/include checks and applies
     * only the local problem numbers and ignored types.
     */
    public void forceProblem(ValidationProblem problem) {
        if (canRecordProblem(problem)) {
            setInternalProblem(problem);
        }
    }

    public boolean canRecordProblem(ValidationProblem problem) {
        CoreProblem coreProblem = problem.getCoreProblem();
        // Problem numbers added through addLocalProblem(s) block recording on this piece only.
        synchronized (ignoreLocalProblems) {
            for (String ignore : ignoreLocalProblems) {
                if (coreProblem.getProblemNumber().equals(ignore)) {
                    return false;
                }
            }
        }
        return canRecordType(coreProblem);
    }

    public boolean canRecordType(CoreProblem coreProblem) {
        synchronized (ignoreTypes) {
            for (Class<?> ignore : ignoreTypes) {
                // isAssignableFrom also matches subclasses, so ignoring a type ignores every core
                // problem whose class is that type or extends it.
                if (ignore.isAssignableFrom(
                    coreProblem.getClass())) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setProblem(ValidationProblem problem) {
        CoreProblem coreProblem = problem.getCoreProblem();
        // reportOn is a string of level letters; a problem is recorded only if its level letter
        // appears in it, and a malformed piece records nothing through this path.
        if (isMalformed() ||
            reportOn.indexOf(coreProblem.getProblemLevel()) == -1) {
            return;
        }
        // Set the problem
        if (ignoreIssue(coreProblem)) {
            // ignoring this problem
            return;
        }

        if (canRecordProblem(problem)) {
            setInternalProblem(problem);
        }
    }

    /**
     * The ignore set wins first. After that, a non-empty include set works as an allow list: with
     * includeMessages {"A1"}, problem "B2" is ignored. An empty include set allows every number.
     */
    protected boolean ignoreIssue(CoreProblem coreProblem) {
        for (String ignore : ignoreMessages) {
            if (coreProblem.getProblemNumber().equals(ignore)) {
                // ignoring this problem
                return true;
            }
        }
        if (includeMessages.size() > 0) {
            boolean foundProblemToInclude = false;
            for (String include : includeMessages) {
                if (coreProblem.getProblemNumber().equals(include)) {
                    foundProblemToInclude = true;
                    break;
                }
            }
            if (!foundProblemToInclude) {
                // Not in the include list so ignore it
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same filters as setProblem, then merges the range into locations before recording
     * the problem. A negative start or an end not after the start skips marking, but the problem
     * is still recorded.
     */
    public void setProblem(
            ValidationProblem problem, int startChar, int endChar) {
        CoreProblem coreProblem = problem.getCoreProblem();
        if (isMalformed() ||
            reportOn.indexOf(coreProblem.getProblemLevel()) == -1) {
            return;
        }
        if (ignoreIssue(coreProblem)) {
            // ignoring this problem
            return;
        }
        if (!canRecordProblem(problem)) {
            return;
        }

        if (startChar >= 0) {
            if (endChar > startChar) {
                boolean add = true;
                // Mark up locations in text
                synchronized (locations) {
                    Iterator<Point> iter = locations.values().iterator();
                    while (iter.hasNext()) {
                        Point p = iter.next();
                        // Here the existing range starts after the new one. If it starts inside
                        // the new range it is removed, and the new end grows to its end: existing
                        // (5,8) with new (2,6) gives (2,8).
                        if (p.x > startChar) {
                            if (p.x != endChar) {
                                if (p.x < endChar) {
                                    if (p.y > endChar) {
                                        endChar = p.y;
                                        iter.remove();
                                    } else  {
                                        iter.remove();
                                    }
                                }
                                continue;
                            }
                            // Existing location starts where this one ends
                            add = false;
                        } else if (p.y == startChar || p.y >= endChar) {
                            // Adjacent to or within an existing location
                            add = false;
                        } else {
                            // An existing range that started earlier and ends inside the new one
                            // is removed, and the new start moves back: existing (2,6) with new
                            // (4,10) gives (2,10).
                            if (p.y < endChar && p.y > startChar) {
                                startChar = p.x;
                                iter.remove();
                            }
                            continue;
                        }
                        // A break is reached only after add was set to false. Ranges already
                        // removed in this scan stay removed.
                        break;
                    }
                    if (add) {
                        locations.put(startChar,
                            new Point(startChar, endChar));
                        // Records the merged start key against this problem so unsetProblem can
                        // later remove this range.
                        List<Integer>markedLocations = marked.get(problem);
                        if (markedLocations == null) {
                            markedLocations = new ArrayList<Integer>();
                        }
                        markedLocations.add(startChar);
                        marked.put(problem, markedLocations);
                    }
                }
            }
        }
        setInternalProblem(problem);
    }

    /**
     * Replaces the problem lists and counts but keeps locations and marked, so isMarkedUpAlready
     * and getMarkedText still show earlier ranges.
     */
    public void unsetErrors() {
            messages = Collections.synchronizedList(
                    new ArrayList<ValidationProblem>());
            linkMessages = Collections.synchronizedList(
                    new ArrayList<ValidationProblem>());
        problemCounts = Collections.synchronizedMap(
                new HashMap<Character, Integer>());
        initialiseProblemCounts();
    }

    void addLocalProblem(String problemNumber) {
        ignoreLocalProblems.add(problemNumber);
    }

    public void addLocalProblems(Set<String> problemNumbers) {
        ignoreLocalProblems.addAll(problemNumbers);
    }

    void addType(Class<?> type) {
        ignoreTypes.add(type);
    }

    public void addTypes(Set<Class<?>> ignoreTypes) {
        this.ignoreTypes.addAll(ignoreTypes);
    }

    public Set<Class<?>> getIgnoreTypes() {
        return ignoreTypes;
    }

    public void setIgnoreTypes(Set<Class<?>> ignoreTypes) {
        // Replaces the set rather than copying into it, so the caller's set becomes this piece's
        // live ignore set.
        this.ignoreTypes = ignoreTypes;
    }

    public Set<String> getIgnoreLocalProblems() {
        return ignoreLocalProblems;
    }

    public boolean hasLocalIgnoreOrType() {
        return ignoreLocalProblems.size() > 0 || ignoreTypes.size() > 0;
    }

    /**
     * @param endTag the endTag to set
     */
    public void setEndTag(boolean endTag) {}
        /**
         * @return the endTag
         */
        public boolean isEndTag() {
        return false;
    }
        /**
         * @param matching Sets the matching tag for this piece
         */
        public void setMatchingTag(Piece matching) {}

    /**
     * @return whether tag has a matching tag
     */
    public boolean hasMatchingTag() {
        return false;
    }
  /**
   * @return the tag
   */
  public String getOrigElement(boolean isXml) {
      // The base piece reports itself as character data; toString and other callers see PCDATA
      // unless a subclass overrides this.
      return Element.PCDATA;
  }

  /**
   * @return the tag
   */
  public String getElement(boolean isXml) {
      return Element.PCDATA;
  }
  /**
   * @param candidate
   * Possibly strip out the namespace for foreign element names
   */
  String stripNameSpace(String candidate) {
      return candidate;
  }
  /**
   * @return the stripped version of the tag (without ending *
   * and ignoring namespacing)
   */
  public String getStrippedElement() {
      return Element.PCDATA;
  }
  /**
   * @param e Element to set
   */
  public void setElement(String e) {}
  /**
   * Sets the problem on those parts of the text
   *
   * @param problem type to set in the Piece
   */
  public void setProblemElement(ValidationProblem problem) {
      // Goes through the full setProblem filters with no character range, so nothing is marked in
      // locations.
      setProblem(problem);
  }
  /**
   * Sets the problem on those parts of the text
   *
   * @param problem type to set in the Piece
   * @param attribute Attribute to set
   */
  public void setProblemAttribute(ValidationProblem problem,
          String attribute) {
  }
  /**
   * Sets the problem on those parts of the text
   *
   * @param problem type to set in the Piece
   * @param attributeName the attribute whose value has the problem
   */
  public void setProblemValue(ValidationProblem problem,
          String attributeName) {
  }

  public void setParent (Piece parent) {
    this.parent = parent;
  }

  public Piece getParent() {
      return this.parent;
  }

  public Piece getMatchingTag() {
      return null;
  }

  public Map<String, RealAttribute> getAttributes() {
      return null;
  }

  public boolean isSingleton() {
      return true;
  }

  public boolean isValuesInQuotes() {
      return true;
  }

    public boolean isStyle() {
        return style;
    }

    public void setStyle(boolean style) {
        this.style = style;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }


    public String getForegroundColour() {
        return foregroundColour;
    }

    private void setForegroundColour(String foregroundColour) {
        this.foregroundColour = foregroundColour;
    }

    public String getBackgroundColour() {
        return backgroundColour;
    }
    private void setBackgroundColour(String backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public String getTextSize() {
        return this.textSize;
    }

    public void setTextSize(String size) {
        this.textSize = size;
    }

    public boolean isHidden() {
        return hidden;
    }

    private void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isInSvg() {
        return inSvg;
    }

    public void setInSvg(boolean inSvg) {
        this.inSvg = inSvg;
    }

    /**
     * Each message goes through setProblem, so filtered and duplicate problem numbers are dropped,
     * not forced in.
     */
    public void addMessages(List<ValidationProblem> messages) {
        for (ValidationProblem message : messages) {
            setProblem(message);
        }
    }

    public String getOrigAttrName(String key, boolean isXml) {
        return null;
    }

    public  String getAttrVal(String key) {
        return null;
    }

    public boolean hasAttribute(String key) {
        return false;
    }

    /**
     * A null tag is never allowed. A PCDATA tag with no rule of its own falls back to the rule for
     * "cdata", and any non-null rule counts as allowed, whatever it contains.
     */
    public static boolean allowedWithin (
        Element within, String tag) {
      if (tag == null) {
          return false;
      }
      String rule = within.getRule(tag);
      if (rule == null && tag.equals(Element.PCDATA)) {
        rule = within.getRule(CDATA);
      }
      if (rule == null) {
          return false;
      }

      return true;
  }

    public boolean isMarkedUpAlready() {
        // Stays true after unsetErrors, because that method does not clear locations.
        return locations.size() > 0;
    }

    /**
     * @return a copy of this Piece
     */

    public abstract Piece makeCopy (List<Piece> kids, List<Piece> masterList);

    public void makeValidator(Element e) {

    }


    public TagValidator getValidator() {
        return null;
    }

    public void removeValidator() {

    }


    /**
     * @return a String summary of this tag
     */
    @Override
    public String toString() {
        String result = null;
        // With the PCDATA default the tag is never null here; "Empty tag" appears only when a
        // subclass's getElement returns null.
        String tag = getElement(false);
        if (tag == null) {
            result = EMPTY_TAG;
        } else {
            StringBuilder res = new StringBuilder(getOrigElement(false)).append('\n');
            Map<String, RealAttribute> attributes = getAttributes();
            if (attributes != null) {
                for (String name : attributes.keySet()) {
                    // Attribute values that are null are printed as the word "null".
                    String value = attributes.get(name).getValue();
                    if (value == null) {
                        value = NULL;
                    }
                    res.append(TAB).append(name).append(
                        ":").append(value).append('\n');
                }
            }
            res.append(TYPE).append(this.getClass()).append('\n');
            res.append(IS_END_TAG).append(isEndTag()).append('\n');
            res.append(IS_SINGLETON).append(isSingleton()).append('\n');
            res.append(HAS_MATCHING_TAG).append(hasMatchingTag()).append('\n');
            res.append("Is Style").append(this.isStyle()).append('\n');
            result = res.toString();
        }
        return result;
    }
}
