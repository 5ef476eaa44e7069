package com.evrirex.spelling;

import com.evrirex.utils.FileUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 *
 * The main SpellCheck object.
 *
 */
 public class SpellCheck {

    // The options

    public static final String IGNORE_UPPER = "uppercase";
    public static final String IGNORE_MIXED = "mixedcase";
    public static final String IGNORE_NUMBERS = "wordswithdigits";
    public static final String IGNORE_PUNCTUATED = "punctuated";

    public static final String IGNORE_CODE = "code";
    public static final String SPLIT_APOSTROPHE = "apostrophesplit";
    public static final String IGNORE_POSSESSIVE = "ignorepossessive";
    public static final String IGNORE_ES_PLURALS = "ignoreesplurals";
    public static final String IGNORE_PLURALS = "ignoreplurals";

    public static final String IGNORE_SUGGESTIONS = "ignoresuggestions";
    public static final String TRY_SWAPSZ = "swapszligs";
    public static final String CHECK_ATTRS = "checkattrs";
    public static final String CHECK_FOR_REPEATS = "checkforrepeats";

    private static final String SS = "ss";
    private static final String SZLIG = "ß";
    private static final Pattern SZLIG_PATTERN = Pattern.compile(SZLIG);
    private static final Pattern SS_PATTERN = Pattern.compile(SS);

    private static final String VALIDA_START = "<VALIDA>";
    private static final String VALIDA_END = "</VALIDA>";

    private static final String VALIDB_START = "<VALIDB>[";    // suffix word with [alt1, alt2...]
    private static final String VALIDB_END = "]</VALIDB>";

    private static final String VALIDC_START = "<VALIDC>";
    private static final String VALIDC_END = "</VALIDC>";

    private static final String VALIDD_START = "<VALIDD>";
    private static final String VALIDD_END = "</VALIDD>";

    private static final String VALIDE_START = "<VALIDE>";
    private static final String VALIDE_END = "</VALIDE>";

    private static final String APOS_S = "'s";
    private static final String S_APOS = "s'";
    private static final String S = "s";
    private static final String A = "a";
    private static final String E = "e";
    private static final String I = "i";
    private static final String O = "o";
    private static final String U = "u";
    private static final String SEP = ", ";
    private static final char APOS = '\'';

    private static final char HYPHEN = '-';
    private static final Set<String> REPEATED_WORD = new HashSet<>();

    static {
        // The three leading spaces are removed by the substring(3) in updateText, which expects
        // every alternative to start with a three-character distance, so this entry is shown as
        // "Repeat".
        REPEATED_WORD.add("   Repeat");
    }

    private String text = "";        // Text containing any errors

    // Some rules for what words to ignore

    boolean ignoreUpper = true;
    boolean ignoreMixed = true;
    boolean ignoreNumbers = true;
    boolean ignorePunctuated = true;

    // from args

    private static boolean ignoreHyphens = true;
    private boolean ignoreApostrophe = false;

    private boolean ignorePossessive = false;
    private boolean ignoreESPlurals = false;    // ignores plurals ending in es or in a vowel followed by s
    private boolean ignorePlurals = false;      // ignores any plurals ending in s
    private boolean trySwapsz = false;
    private boolean ignoreSuggestions = false;
    private boolean checkForRepeats = false;

    // The dictionary

    private SpellingDictionary dictionary = new SpellingDictionary();

    // Some miscellaneous data

    private int extrasAdded = 0;
    private boolean saveBadWords;
    private Set<String> badWords;
    private String listenPort; // set to null if we are in local mode
    private long wordsTested = 0L;
    private String langCode;
    private Path dictionaryFile;
    private boolean showLangCodes;

    /**
     * The constructor just sets up the dictionary file.
     *
     * @param dictionaryFile the dictionary file
     */
    public SpellCheck(Path dictionaryFile) {
        this.dictionaryFile = dictionaryFile;
    }

    /**
     * Get the dictionary file used in this spell check
     *
     * @return the dictionary file
     */
    public Path getDictionaryFile() {
        return dictionaryFile;
    }

    /**
     * Configure us with a bunch of options and a spelling dictionary
     *
     * @param dictionary the spelling dictionary
     * @param langCode the language code of the spelling dictionary
     * @param spellOptions the spelling options
     * @param saveBadWords true if we are told to accumulate the set of bad words
     * @param listenPort the listen port for the server of Total Validator, null if we are in local mode
     * @param showLangCodes true if we show the language code after the word
     */
    public void setOptions(SpellingDictionary dictionary, String langCode, Map<String, Boolean> spellOptions,
                           boolean saveBadWords, String listenPort, boolean showLangCodes) {

        this.dictionary = dictionary;
        this.langCode = langCode;
        this.saveBadWords = saveBadWords;

        // badWords exists only while saving is on, so getBadWords returns null otherwise. The
        // TreeSet keeps the words sorted and free of duplicates.
        if (saveBadWords) {
            this.badWords = new TreeSet<>();
        }

        this.listenPort = listenPort;
        this.showLangCodes = showLangCodes;

        // Unknown keys are ignored, and options absent from the map keep their current values.
        // Each value is unboxed, so it must be non-null.
        if (spellOptions != null) {

            for (String setting: spellOptions.keySet()) {

                boolean value = spellOptions.get(setting);

                if (setting.equals(IGNORE_UPPER))
                    ignoreUpper = value;

                else if (setting.equals(IGNORE_MIXED))
                    ignoreMixed = value;

                else if (setting.equals(IGNORE_NUMBERS))
                    ignoreNumbers = value;

                else if (setting.equals(IGNORE_PUNCTUATED))
                    ignorePunctuated = value;

                else if (setting.equals(SPLIT_APOSTROPHE))
                    ignoreApostrophe = value;

                else if (setting.equals(IGNORE_POSSESSIVE))
                    ignorePossessive = value;

                else if (setting.equals(IGNORE_PLURALS))
                    ignorePlurals = value;

                else if (setting.equals(IGNORE_ES_PLURALS))
                    ignoreESPlurals = value;

                else if (setting.equals(TRY_SWAPSZ))
                    trySwapsz = value;

                else if (setting.equals(IGNORE_SUGGESTIONS))
                    ignoreSuggestions = value;

                else if (setting.equals(CHECK_FOR_REPEATS))
                    checkForRepeats = value;
            }
        }
    }

    /**
     * Check the spelling and possibly update the text with one or more suggested alternatives
     *
     * @param text the text to check
     * @return true if the text is okay
     */
    public boolean checkSpelling(String text) {

        this.text = text;
        this.extrasAdded = 0;

        boolean okay = true;
        WordIterator wordIter = new WordIterator(text, this);
        boolean terminated = false;
        // words is a work queue. The lower-cased word is tested first. An entry that is not found
        // adds candidate forms (hyphen or apostrophe parts, singulars, ß/ss swaps) to the end, and
        // the same loop tests them later. The word is marked as soon as an entry is not found and
        // no rule adds anything for it, so every part of a split must pass.
        List<String> words = new ArrayList<>();
        String originalWord;
        int i;
        boolean triedHyphens;
        boolean triedSwapSS;
        boolean triedSwapSZ;
        boolean ignoredES;
        String prevWord = "";
        String thisWord;

        while (wordIter.hasNext() && !terminated) {

            originalWord = wordIter.next();
            thisWord = wordIter.thisNext();
            boolean notBad = true;

            // next() returns "" for skipped tokens: single letters, punctuation runs, and ignored
            // upper-case, mixed-case, digit or punctuated words. These are not counted in
            // wordsTested but still take part in repeat detection through thisWord.
            if (originalWord.length() == 0) {

                if (checkForRepeats) {

                    if (thisWord.length() > 0) {

                        // thisWord keeps leading punctuation and drops trailing punctuation, while
                        // prevWord is the reverse. So "the the" matches, but "the, the" and "the
                        // (the" do not. The comparison is case-sensitive, so "The the" is not a
                        // repeat.
                        if (thisWord.equals(prevWord)) {
                            okay = false;
                            updateText(thisWord, wordIter, REPEATED_WORD, true);
                        }
                    }

                    prevWord = wordIter.prevNext();
                }
                continue;
            }

            wordsTested++;

            words.clear();
            // Lower-cased with the dictionary language's rules, such as the Turkish dotted and
            // dotless i. langCode must be set by setOptions first, because Locale.forLanguageTag
            // throws on null.
            words.add(originalWord.toLowerCase(Locale.forLanguageTag(langCode)));
            triedHyphens = false;
            ignoredES = false;

            // Each swap direction blocks the other so a swapped word is never swapped back
            triedSwapSS = false;
            triedSwapSZ = false;

            for (i = 0; i < words.size() && !terminated; i++) {

                String word = words.get(i);

                // Single-character candidates count as found, for example the "a" from "a-frame".
                if (word.length() > 1 && !dictionary.checkWord(word)) {    // ignore if single char

                    // *almost* found a word, so we need to work a bit harder.
                    // We could have many words separated by hyphens
                    if (!triedHyphens && ignoreHyphens) {

                        triedHyphens = true;
                        List<String> extras = deHyphenate(word);

                        if (!extras.isEmpty()) {
                            words.addAll(extras);
                            continue;
                        }
                    }

                    // Splits at the first apostrophe and keeps it on the first part: "rock'n'roll"
                    // gives "rock'" and "n'roll".
                    if (ignoreApostrophe && word.indexOf(APOS) != -1) {
                        words.addAll(apostropheSplit(word));
                    }
                    else if (ignorePossessive && (word.endsWith(APOS_S) || word.endsWith(S_APOS)) && word.length() > 2) {
                        words.add(word.substring(0, word.length() - 2));
                    }
                    else {

                        if (ignoreESPlurals) {

                            // This is the second step after deleteS: "potatoes" became "potatoe",
                            // which failed, so one more character is removed to give "potato".
                            // ignoredES stays set for the rest of this word's queue.
                            if (ignoredES && word.length() > 2) {
                                words.add(word.substring(0, word.length() - 1));
                                continue;
                            }

                            // deleteS accepts only a vowel before the s: "zeros" gives "zero".
                            // "cats" gives null and falls through to the plain plural rule.
                            if (word.length() > 3 && word.endsWith(S)) {

                                String newWord = deleteS(word);
                                if (newWord != null) {
                                    words.add(newWord);
                                    ignoredES = true;
                                    continue;
                                }
                            }
                        }

                        // Words ending in "ss", such as "glass", are not treated as plurals.
                        if (ignorePlurals && word.endsWith(S) && !word.endsWith("ss") && word.length() > 2) {
                            words.add(word.substring(0, word.length() - 1));
                        }
                        else if (trySwapsz && !triedSwapSS && word.indexOf(SZLIG) != -1) {
                            // Every ß is replaced at once: "straße" becomes "strasse".
                            words.add(SZLIG_PATTERN.matcher(word).replaceAll(SS));
                            triedSwapSZ = true;
                        }
                        else if (trySwapsz && !triedSwapSZ && word.indexOf(SS) != -1) {
                            // Every "ss" is replaced at once: "strasse" becomes "straße".
                            words.add(SS_PATTERN.matcher(word).replaceAll(SZLIG));
                            triedSwapSS = true;
                        }
                        else {
                            okay = false;
                            notBad = false;

                            if (words.size() > 1) {
                                // Clearing the queue ends the loop, so a word is marked at most
                                // once even if later parts would fail too. With one entry the loop
                                // ends anyway, since i reaches 1.
                                words.clear();
                            }

                            // The original spelling is marked and used for suggestions, not the
                            // candidate form that failed.
                            updateText(originalWord, wordIter, ignoreSuggestions ? null : dictionary.getAlternatives(originalWord, false), false);

                            if (saveBadWords) {
                                badWords.add(originalWord.toLowerCase(Locale.forLanguageTag(langCode)));
                            }
                        }
                    }
                }
            }

            // A word already marked as misspelt is not also marked as a repeat.
            if (notBad && checkForRepeats) {

                if (thisWord.equals(prevWord)) {
                    okay = false;
                    updateText(originalWord, wordIter, REPEATED_WORD, true);
                }
            }

            prevWord = wordIter.prevNext();
        }

        return okay;
    }

    /**
     * Mark a misspelt or repeated word in the text together with its alternatives
     *
     * @param word the word
     * @param wordIter the word iterator, needed for the start and end index positions of the word in the text
     * @param alternatives the set of alternatives for the word
     * @param repeatedWord true if the word is marked as a repeat
     */
    private void updateText(String word, WordIterator wordIter, Set<String> alternatives, boolean repeatedWord) {

        StringBuilder sb = new StringBuilder();

        // Repeats always use the short form, even in server mode. The server form is VALIDA, then
        // VALIDC and VALIDD, each holding the listen port followed by the URI-encoded "lang:word",
        // then the word in VALIDE, then the alternatives in VALIDB.
        if (listenPort != null && !repeatedWord) {

            String encWord = FileUtils.encodeURIComponent(langCode + ":" + word);

            sb.append(VALIDA_START);

            // Develop the start of the VALIDC segment
            sb.append(VALIDC_START).append(listenPort);
            sb.append(VALIDC_END).append(encWord);

            // Develop the start of the VALIDD segment
            sb.append(VALIDD_START).append(listenPort);
            sb.append(VALIDD_END).append(encWord);
            
            sb.append(VALIDE_START).append(word + (showLangCodes ? "(" + this.langCode + ")" : "")).append(VALIDE_END);
            sb.append(VALIDB_START);
        }
        else {
            // Short form: <VALIDA>word<VALIDB>[alt1, alt2]</VALIDB></VALIDA>. With no alternatives
            // the brackets are empty.
            sb.append(VALIDA_START).append(word).append(VALIDB_START);
        }

        if (alternatives != null && !alternatives.isEmpty()) {

            int count = 0;
            boolean firstOne = true;

            for (String alternative: alternatives) {

                if (!firstOne)
                    sb.append(SEP);

                // Get rid of the edit distance number and add the word
                sb.append(alternative.substring(3));
                firstOne = false;

                // Show at most eight alternatives
                if (++count == 8)
                    break;
            }
        }

        sb.append(VALIDB_END).append(VALIDA_END);
        // Measured before the surrounding text is added, so this is exactly the growth from
        // putting the markup in place of the word. It assumes the replaced span is word.length()
        // characters long, and it must be added to extrasAdded once per call.
        int extraLength = sb.length() - word.length();

        // Iterator positions refer to the text before any markup was added. extrasAdded is the
        // total length inserted by earlier calls for this text, so adding it maps them onto the
        // current text. Example: if an earlier word grew by 40 characters, a word at 10..13 now
        // sits at 50..53.
        int endOfWord = wordIter.getEndOfWord() + extrasAdded;

        // Add any trailing text after the word
        if (endOfWord < this.text.length())
            sb.append(this.text.substring(endOfWord));

        // Add any preceding text before the word
        int startOfWord = wordIter.getStartOfWord() + extrasAdded;
        sb.insert(0, this.text.substring(0, startOfWord));

        this.text = sb.toString();
        this.extrasAdded += extraLength;
    }

    /**
     * Remove a trailing 's' from a word we believe is a plural
     *
     * @param word the word
     * @return the word after removing the trailing s, or null if it does not then end in a vowel
     */
    private String deleteS(String word) {

        String newWord = null;
        word = word.substring(0, word.length() - 1);

        if (word.endsWith(A) || word.endsWith(E) || word.endsWith(I) || word.endsWith(O) || word.endsWith(U))
            newWord = word;

        return newWord;
    }

    /**
     * Split a word on apostrophes
     *
     * @param word the word
     * @return a list of unmodified words after the split
     */
    private List<String> apostropheSplit(String word) {

        List<String> words = new ArrayList<>();
        int index = word.indexOf(APOS);

        if (index != word.length() - 1) {

            words.add(word.substring(0, index + 1));
            words.add(word.substring(index + 1));
        }

        return words;
    }

    /**
     * Split a word on hyphens
     *
     * @param word the word
     * @return a list of unmodified words after the split
     */
    private List<String> deHyphenate(String word) {

        List<String> words = new ArrayList<>();
        int index = word.indexOf(HYPHEN);
        String nextWord;

        if (index > 0 && index != word.length() - 1) {

            do {
                nextWord = word.substring(0, index);
                word = word.substring(index + 1);
                words.add(nextWord);

                index = word.indexOf(HYPHEN);
            }
            while (index != -1 && index != word.length() - 1);

            words.add(word);
        }

        return words;
    }

    /**
     * Get the text to display after the spellcheck
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * Return true if we are saving bad words for later analysis
     *
     * @return true if we are saving bad words
     */
    public boolean isSaveBadWords() {
        return saveBadWords;
    }

    /**
     *  Get the saved bad words
     *
     * @return the bad words in a set
     */
    public Set<String> getBadWords() {
        return badWords;
    }

    /**
     * Return the total number of words tested
     *
     * @return the total number of words tested
     */
    public long getWordsTested() {
        return wordsTested;
    }

    /**
     * Return the spelling dictionary used in this spellcheck
     *
     * @return the spelling dictionary
     */
    public SpellingDictionary getDictionary() {
        return dictionary;
    }

    /**
     * Return the language code that the spellcheck is being performed in
     *
     * @return the language code
     */
    public String getLangCode() {
        return langCode;
    }

    /**
     * WordIterator iterates over the words in a string
     *
     */
    private class WordIterator {

        /**
         * next() sets the positions that thisNext, prevNext and the getters read, so those must be
         * called after next() for the same token.
         */
        private SpellCheck spellCheck;
        private char[] textChars;

        private int currIndex = 0;
        private int startOfWord = 0;
        private int realStartOfWord = 0;
        private int endOfWord = 0;
        private int realEndOfWord = 0;

        /**
         * Create a word Iterator
         *
         * @param text the text
         * @param spellCheck the SpellCheck object
         */
        public WordIterator(String text, SpellCheck spellCheck) {
            this.textChars = text.toCharArray();
            this.spellCheck = spellCheck;
        }

        /**
         * Return true if there are more words left to test
         * @return true if there are more words
         */
        public boolean hasNext() {

            for (int i = currIndex; i < textChars.length; i++) {
                // Character.isWhitespace excludes the no-break spaces U+00A0, U+2007 and U+202F,
                // so they are tested explicitly and separate words like ordinary spaces. next()
                // uses the same set.
                if (Character.isWhitespace(textChars[i]) || textChars[i] == '\u00a0' ||  textChars[i] == '\u2007'  || textChars[i] == '\u202f') {
                    continue;
                }
                
                return true;
            }

            return false;
        }

        /**
         * Return the next word to test. Returns a zero-length string if nothing is to be done
         *
         * @return the next word to lookup in the dictionary
         */
        public String next() {

            // Skip leading white space
            char c;
            
            while (currIndex < textChars.length) {
                c = textChars[currIndex];
                
                if (Character.isWhitespace(c) || c == '\u00a0' ||  c == '\u2007'  || c == '\u202f') {
                    currIndex++;
                }
                else {
                    break;
                }
            }

            // Skip past leading punctuation
            startOfWord = currIndex;
            realStartOfWord = currIndex;

            // Stops at a letter, digit or space. For "((" followed by a space, the word starts on
            // the space and comes out empty.
            while (startOfWord < textChars.length) {
                
                c = textChars[startOfWord];
                
                if (Character.isLetterOrDigit(c) || Character.isWhitespace(c) || c == '\u00a0' ||  c == '\u2007'  || c == '\u202f') {
                    break;
                }
                
                startOfWord++;
            }

            // Find the end of the word
            endOfWord = startOfWord;

            while (endOfWord < textChars.length) {
                
                c = textChars[endOfWord];
                
                if (Character.isWhitespace(c) || c == '\u00a0' ||  c == '\u2007'  || c == '\u202f') {
                    break;
                }
                
                endOfWord++;
            }

            realEndOfWord = endOfWord;

            // Only punctuation remains up to the end of the text.
            if (startOfWord == textChars.length) {
                currIndex = startOfWord;
                return "";
            }
            
            boolean punctuated = (startOfWord != currIndex);

            // The next call resumes after the trailing punctuation, which belongs to this token.
            currIndex = endOfWord;

            // Get rid of trailing punctuation
            do {
                // Backs up to the last letter or digit but never below startOfWord. Example: for
                // "end)." the word ends after the "d".
                endOfWord--;
            }
            while (!Character.isLetterOrDigit(textChars[endOfWord]) && endOfWord > startOfWord);

            // A single character gives an empty string
            endOfWord++;

            if (endOfWord == startOfWord + 1)
                return "";

            // We need a preceding space before the trailing punctuation for the
            // word to be punctuated. If not, it is just a strange normal word.

            punctuated = punctuated && (endOfWord != currIndex);

            // Return the word to check
            String nextWord = new String(textChars, startOfWord, endOfWord - startOfWord);

            // The length test comes first, so isMixedCaseWord never sees a word shorter than two
            // characters. containsPunctuations rejects inner characters other than an apostrophe
            // or hyphen, as in "e.g" or "and/or". A word with no letters, like "123", counts as
            // upper case.
            if (nextWord.length() <= 1
                    || (spellCheck.ignorePunctuated && punctuated)
                    || (spellCheck.ignoreMixed && isMixedCaseWord(nextWord, false))
                    || (spellCheck.ignoreUpper && nextWord.toUpperCase(Locale.ENGLISH).equals(nextWord))
                    || (spellCheck.ignoreNumbers && isNumberWord(nextWord))
                    || containsPunctuations(nextWord)) {
                nextWord = "";
            }

            return nextWord;
        }

        /**
         * Return the word with any leading punctuation but without its trailing punctuation
         *
         * @return the word without its trailing punctuation
         */
        public String thisNext() {

            // Starts at realStartOfWord, so leading punctuation is kept. This form is used only
            // for repeat detection.
            String thisWord = new String(textChars, realStartOfWord, endOfWord - realStartOfWord);

            if (thisWord.length() > 0) {

                if ((spellCheck.ignoreMixed && isMixedCaseWord(thisWord, true))
                        || (spellCheck.ignoreUpper && thisWord.toUpperCase(Locale.ENGLISH).equals(thisWord))
                        || (spellCheck.ignoreNumbers && isNumberWord(thisWord))) {
                    thisWord = "";
                }
            }

            return thisWord;
        }

        /**
         * Return the word of the last next call including its trailing punctuation
         *
         * @return the word with its trailing punctuation
         */
        public String prevNext() {
            // Runs from startOfWord to realEndOfWord: leading punctuation is dropped and trailing
            // punctuation is kept.
            return new String(this.textChars, startOfWord, realEndOfWord - startOfWord);
        }

        /**
         * Does this word contain an illegal character (not a letter or number). Hyphen and apostrophe are legal.
         *
         * @param word the word to test
         * @return true if the word contains an illegal character
         */
        private boolean containsPunctuations(String word) {

            for (char ch: word.toCharArray()) {
                
                if (!Character.isLetterOrDigit(ch) && ch != APOS && ch != HYPHEN) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Does the word contain a digit?
         *
         * @param word the word
         * @return true if the word contains at least one digit
         */
        private boolean isNumberWord(String word) {

            for (char ch: word.toCharArray()) {

                if (Character.isDigit(ch))
                    return true;
            }

            return false;
        }

        /**
         * Is this word in mixed case
         *
         * @param word the word to test
         * @param repeatTest true if running in repeat mode
         * @return true if the word is in mixed case
         */
        private boolean isMixedCaseWord(String word, boolean repeatTest) {

            // Callers never pass an empty word, which charAt(0) below requires.
            if (word.length() == 1)
                return false;

            if (repeatTest) {

                int start = 0;
                char c;
                char[] chars = word.toCharArray();

                for ( ; start < chars.length; start++) {

                    c = chars[start];

                    if (Character.isLetterOrDigit(c))
                        break;
                }

                // Leading punctuation is skipped, so "(McCoy" is judged on "McCoy". A word that is
                // all punctuation is not mixed case.
                if (start != 0) {

                    if (chars.length - start == 0)
                        return false;

                    word = new String(chars, start, chars.length - start);
                }
            }

            // "Hello" and "HELLO" are not mixed case, while "hELLO" and "McCoy" are. A word
            // starting with a digit is mixed if any letter is upper case, as in "3D".
            boolean startsWithUpper = Character.isUpperCase(word.charAt(0));
            if (startsWithUpper) { // a capitalised word is not mixed case

                String text = word.substring(1);
                if (text.toLowerCase(Locale.ENGLISH).equals(text))
                    return false;
            }
                
            if (startsWithUpper)
                return !word.toUpperCase(Locale.ENGLISH).equals(word);
            else
                return !word.toLowerCase(Locale.ENGLISH).equals(word);
        }

        /**
         * Get the index position of the start of the current word, after any leading punctuation,
         * within the original text.
         *
         * @return the index position of the start of the word
         */
        public int getStartOfWord() {
            return this.startOfWord;
        }

        /**
         * Get the index position of the end of the current word, before any trailing punctuation,
         * within the original text.
         *
         * @return the index position of the end of the word
         */
        public int getEndOfWord() {
            return this.endOfWord;
        }
    }
}
