package com.evrirex.validations;

import com.evrirex.exceptions.ValidationException;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.sgml.Attribute;
import com.evrirex.sgml.Data;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.sgml.Piece;
import com.evrirex.sgml.Tag;
import com.evrirex.spelling.SpellCheck;
import com.evrirex.spelling.SpellingDictionary;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.validations.problem.ValidationProblem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Spell checks the text and selected attribute values of a document.
 */
public class SpellingValidation implements Runnable {
    private static final String GB_DICTIONARY = "en-gb.dic";
    private static final String US_DICTIONARY = "en-us.dic";
    private static final String IT_DICTIONARY = "it.dic";
    private static final String FR_DICTIONARY = "fr.dic";
    private static final String ES_DICTIONARY = "es.dic";
    private static final String DE_DICTIONARY = "de.dic";
    public static final String EN = "en";
    private static final String ENG = "eng";
    public static final String EN_GB = "en-GB";
    private static final String ENG_GB = "eng-gb";
    public static final String EN_US = "en-US";
    private static final String ENG_US = "eng-us";
    public static final String IT = "it";
    private static final String ITA = "ita";
    public static final String FR = "fr";
    private static final String FRA = "fra";
    private static final String FRE = "fre";
    public static final String ES = "es";
    private static final String ESL = "esl";
    private static final String SPA = "spa";
    public static final String DE = "de";
    private static final String DEU = "deu";
    private static final String GER = "ger";
    private static final String [] ENGLISH = new String[] { EN, ENG };
    private static final String [] FRENCH = new String[] { FR, FRA, FRE };
    private static final String [] GERMAN = new String[] { DE, DEU, GER };
    private static final String [] SPANISH = new String[] { ES, ESL, SPA };
    private static final String [] ITALIAN = new String[] { IT, ITA };
    private static final Pattern VALIDA_START = Pattern.compile("&lt;VALIDA&gt;");
    private static final Pattern VALIDA_END = Pattern.compile("&lt;/VALIDA&gt;");
    private static final Pattern VALIDB_START = Pattern.compile("&lt;VALIDB&gt;");
    private static final Pattern VALIDB_END = Pattern.compile("&lt;/VALIDB&gt;");
    private static final Pattern VALIDC_START = Pattern.compile("&lt;VALIDC&gt;");
    private static final Pattern VALIDC_END = Pattern.compile("&lt;/VALIDC&gt;");
    private static final Pattern VALIDD_START = Pattern.compile("&lt;VALIDD&gt;");
    private static final Pattern VALIDD_END = Pattern.compile("&lt;/VALIDD&gt;");
    private static final Pattern VALIDE_START = Pattern.compile("&lt;VALIDE&gt;");
    private static final Pattern VALIDE_END = Pattern.compile("&lt;/VALIDE&gt;");
    private static final String SCRIPT = "script";
    private static final String MATH = "math";
    private static final String CODE = "code";
    private static final String SAMP = "samp";
    private static final String KBD = "kbd";
    private static final String EQUAL_QUOTE = "=\"";
    private static final String DOUBLE_QUOTE = "\"";
    private static final String HTML = "html";
    private static final String META = "meta";
    private static final String XML_LANG = "xml:lang";
    private static final String LANG = "lang";
    private static final String ALT = "alt";
    private static final String TITLE = "title";
    private static final String LABEL = "label";
    private static final String PROMPT = "prompt";
    private static final String STANDBY = "standby";
    private static final String SUMMARY = "summary";
    private static final String START_SPAN = "<span>";
    private static final String END_SPAN = "</span>";
    private static final String SPAN_CLASS = "<span class=\"em\">";
    private static final String LINK_BACK_A = "<a class=\"addword\" data-port=\"";
    private static final String LINK_BACK_B = "\" data-word=\"";
    /**
     * Fixed at class load to the loopback host, so the add-word link always points at this
     * machine.
     */
    private static final String LINK_BACK_C = "\" title=\"Add word to dictionary\" href=\"http://" +
                                              InetAddress.getLoopbackAddress().getHostAddress() + ":";
    public static final String WORD_PARAM = "/?word=";
    private static final String LINK_BACK_E = "\">";
    private static final String END_LINK = "</a>";
    private static final String ADDED_WORD = "Word successfully added to your dictionary";
    private static final String COULD_NOT_CREATE_DICT = "Could not create the dictionary";
    private static final String COULD_NOT_READ_DICT = "Could not read the dictionary";
    private static final String ALREADY_EXISTS = "Word already in dictionary";
    private static final String COULD_NOT_GET_LANG = "The word appears invalid. Is this an old results page?";
    private static final String NAME = "name";
    private static final String CONTENT = "content";
    private static final String DESCRIPTION = "description";
    private static final String COMMA = ",";
    private static final String HTTP_EQUIV = "http-equiv";
    private static final String CONTENT_LANGUAGE = "content-language";
    private static final String DIC_SUFFIX = ".dic";
    public static final String DICS_FOLDER = "dics";
    private static final String SPELLCHECK = "spellcheck";
    private static final String COMMA_SPACE = ", ";
    /**
     * Keyed on each group's primary code; each array lists every code treated as the same
     * language.
     */
    private static final Map<String, String[]> internalLangs = new HashMap<>();

    static {
        internalLangs.put(EN, ENGLISH);
        internalLangs.put(FR, FRENCH);
        internalLangs.put(DE, GERMAN);
        internalLangs.put(ES, SPANISH);
        internalLangs.put(IT, ITALIAN);
    }

    /** The entity encoder. */
    private EntityEncoder entityEncoder;
    /** True if we're spellchecking attribute values. */
    private boolean spellCheckAttrs;
    /** True if we're spellchecking text in code, math, samp, and kbd. */
    private boolean spellCheckCode;
    /** True if we should save bad words, else false. */
    private boolean saveBadWords;
    /** True if we should save foreign words, else false. */
    private boolean saveForeign;
    /** The pieces to be checked. */
    private List<Piece> pieces;
    /** The listen port number. */
    private String listenPort;
    /** A {@code Map} of spellcheckers indexed on language code. */
    private Map<String, SpellCheck> spellCheckers;
    /** The Content-Language header value. */
    private String contentLanguageHeader;
    /** The spellchecking options. */
    private Map<String, Boolean> spellOptions;
    /** The corrections folder. */
    private Path correctionsFolder;
    /** The default main language code from the UI. */
    private String defaultLangCode;
    /** A {@code List} of Language codes to ignore. */
    private List<String> ignoreLangCodes;
    /** Show Language Codes with correction suggestions. */
    private boolean showLangCodes;


    /**
     * Gets the spellcheckers and populates the supplied {@code Map}.
     * @param externalDics the external dictionaries (comma separated)
     * @param useBritish   true if we should use the British dictionary by default
     * @param ignoreLangs  the language codes to ignore
     * @return a {@code Map} of {@code SpellCheck} spellcheckers keyed on language code
     */
    public static Map<String, SpellCheck> populateSpellCheckers(final String externalDics, final boolean useBritish,
                                                                final String ignoreLangs) {
        // External dictionaries are registered first, so they take precedence over the built-in
        // ones for the same code. For a repeated code the first file wins; files whose names give
        // no code are skipped.
        final Map<String, SpellCheck> spellCheckers = new HashMap<>();
        final List<String> ignoreLangCodes = getIgnoreList(ignoreLangs);
        final StringTokenizer st = new StringTokenizer(externalDics, COMMA);
        while (st.hasMoreTokens()) {
            final String externalDic = st.nextToken().trim();
            final String langCode = CommandLineParser.getCodeFromFileName(Paths.get(externalDic));
            if (langCode != null && spellCheckers.get(langCode) == null) {
                final SpellCheck spellCheck = new SpellCheck(Paths.get(externalDic));
                addSynonyms(spellCheckers, langCode, spellCheck, ignoreLangCodes);
            }
        }

        // Built-in dictionaries are loaded only for codes not yet present.
        final Path installationPath = FileUtils.getInstallationFolder().resolve(DICS_FOLDER);
        SpellCheck spellCheck = spellCheckers.get(EN);
        if (spellCheck == null) {
            // With useBritish true, en and eng use en-gb.dic, while en-us and eng-us get
            // en-us.dic; false swaps the files.
            spellCheck = new SpellCheck(installationPath.resolve(useBritish ? GB_DICTIONARY : US_DICTIONARY));
            addSynonyms(spellCheckers, EN, spellCheck, ignoreLangCodes);
        }

        // Set up American English and British English
        String otherENLangCode = (useBritish ? EN_US : EN_GB).toLowerCase(Locale.ENGLISH);
        spellCheck = spellCheckers.get(otherENLangCode);
        if (spellCheck == null) {
            spellCheck = new SpellCheck(installationPath.resolve(useBritish ? US_DICTIONARY : GB_DICTIONARY));
            // Each region code is checked against the ignore list on its own, not by group.
            if (!ignoreLangCodes.contains(otherENLangCode)) {
                spellCheckers.put(otherENLangCode, spellCheck);
            }
            otherENLangCode = useBritish ? ENG_US : ENG_GB;
            if (!ignoreLangCodes.contains(otherENLangCode)) {
                spellCheckers.put(otherENLangCode, spellCheck);
            }
        }

        spellCheck = spellCheckers.get(IT);
        if (spellCheck == null) {
            spellCheck = new SpellCheck(installationPath.resolve(IT_DICTIONARY));
            addSynonyms(spellCheckers, IT, spellCheck, ignoreLangCodes);
        }

        spellCheck = spellCheckers.get(FR);
        if (spellCheck == null) {
            spellCheck = new SpellCheck(installationPath.resolve(FR_DICTIONARY));
            addSynonyms(spellCheckers, FR, spellCheck, ignoreLangCodes);
        }

        spellCheck = spellCheckers.get(ES);
        if (spellCheck == null) {
            spellCheck = new SpellCheck(installationPath.resolve(ES_DICTIONARY));
            addSynonyms(spellCheckers, ES, spellCheck, ignoreLangCodes);
        }

        spellCheck = spellCheckers.get(DE);
        if (spellCheck == null) {
            spellCheck = new SpellCheck(installationPath.resolve(DE_DICTIONARY));
            addSynonyms(spellCheckers, DE, spellCheck, ignoreLangCodes);
        }

        return spellCheckers;
    }

    /**
     * Analyse an ignore list and return a list.
     * @param ignoreLangs the ignore list
     * @return the {@code List} of language codes to ignore
     */
    private static List<String> getIgnoreList(final String ignoreLangs) {
        final List<String> ignoreLangCodes = new ArrayList<>();
        final StringTokenizer st = new StringTokenizer(ignoreLangs, COMMA);
        while (st.hasMoreTokens()) {
            // Lower-cased, then kept only if Attribute.validLangCode accepts it; anything else is
            // dropped without notice.
            final String langCode = st.nextToken().trim().toLowerCase(Locale.ENGLISH);
            if (Attribute.validLangCode(langCode, false)) {
                ignoreLangCodes.add(langCode);
            }
        }
        return ignoreLangCodes;
    }

    /**
     * Add synonyms to a {@code Map}, based on the supplied {@code SpellCheck}
     * @param spellCheckers    the {@code Map} of {@code SpellCheck} dictionaries, keyed on language code
     * @param langCode         the language code
     * @param spellCheck       the {@code SpellCheck} to insert in the {@code Map}
     * @param ignoreLangCodes  the codes to ignore
     */
    private static void addSynonyms(final Map<String, SpellCheck> spellCheckers, final String langCode,
                                    final SpellCheck spellCheck, final List<String> ignoreLangCodes) {
        boolean foundMatch = false;
        // Codes are handled by group. If any code in the group containing langCode is ignored, no
        // code of that group is registered; ignoring "fre" leaves fr, fra and fre all without a
        // checker. A code outside every group is registered alone.
        for (String[] lang : internalLangs.values()) {
            boolean foundIgnore = false;
            for (String code : lang) {
                if (code.equals(langCode)) {
                    foundMatch = true;
                }
                if (ignoreLangCodes.contains(code)) {
                    foundIgnore = true;
                }
            }
            if (foundMatch) {
                if (!foundIgnore) {
                    for (String code : lang) {
                        spellCheckers.put(code, spellCheck);
                    }
                }
                break;
            }
        }
        if (!foundMatch && !ignoreLangCodes.contains(langCode)) {
            spellCheckers.put(langCode, spellCheck);
        }
    }

    /**
     * Tidy up the spellcheckers after use.
     * @param spellCheckers   the <code>Map</code> of {@code SpellCheck}ers indexed on lang code
     * @param correctionsFolder  the upper folder for corrections
     * @return the total words tested
     */
    public static long finishUp(final Map<String, SpellCheck> spellCheckers, final Path correctionsFolder) {
        long wordsTested = 0L;
        final Set<SpellCheck> uniqueSpellCheckers = Collections.newSetFromMap(new IdentityHashMap<>());
        uniqueSpellCheckers.addAll(spellCheckers.values());
        for (SpellCheck spellCheck : uniqueSpellCheckers) {
            // Bad words are saved only when a corrections folder is given.
            if (spellCheck.isSaveBadWords() && correctionsFolder != null) {
                saveBadWords(spellCheck.getBadWords(), spellCheck.getLangCode(), correctionsFolder);
            }
            wordsTested += spellCheck.getWordsTested();
            spellCheck.getDictionary().close();
            spellCheck = null;
        }
        // Dictionaries are closed and the map emptied, so the map can't serve later checks.
        spellCheckers.clear();
        return wordsTested;
    }

    /**
     * Add any words which have been reported as corrections to the local supplementary dictionary.
     * @param badWords         the <code>Set</code> of bad words
     * @param correctionsFolder  the upper corrections folder
     * @param langCode         the language code to which these words apply
     */
    private static void saveBadWords(final Set<String> badWords, final String langCode, final Path correctionsFolder) {
        // Nothing to save leaves the file untouched.
        if (badWords.isEmpty()) {
            return;
        }
        final Path dictionary = resolveDictionary(correctionsFolder, langCode);
        if (dictionary == null) {
            return;
        }
        final SortedSet<String> uniqueSortedWords = readDictionary(dictionary, langCode);
        // A read failure stops here, so the existing file is never overwritten with only the new
        // words.
        if (uniqueSortedWords == null) {
            return;
        }

        // The set merges, de-duplicates and sorts before the whole file is rewritten.
        uniqueSortedWords.addAll(badWords);
        saveDictionary(dictionary, uniqueSortedWords);
    }

    /**
     * Get the dictionary file for a language code, provided it lies directly within the supplied folder.
     * @param folder    the folder holding the dictionaries
     * @param langCode  the language code
     * @return the dictionary file, or null if the language code does not name a file in the folder
     */
    private static Path resolveDictionary(final Path folder, final String langCode) {
        final Path base = folder.toAbsolutePath().normalize();
        final Path candidate = base.resolve(langCode + DIC_SUFFIX).normalize();
        // Rejects codes that would leave the folder or reach a subfolder. With folder /c, "en"
        // gives /c/en.dic. "../en" normalises to /en.dic and "a/en" to /c/a/en.dic; their parents
        // differ from /c, so both return null. The path returned keeps the caller's form of the
        // folder.
        return base.equals(candidate.getParent()) ? folder.resolve(langCode + DIC_SUFFIX) : null;
    }

    /**
     * Constructor.
     * @param spellCheckers     the {@code Map} of {@code SpellCheck} objects
     * @param entityEncoder     the {@code EntityEncoder}
     * @param spellOptions      the spellcheck options
     * @param saveBadWords      should we save bad words
     * @param saveForeign       should we save foreign language words
     * @param showLangCodes     should language codes be shown
     * @param pieces            the <code>List</code> of <code>Piece</code>s
     * @param listenPort        the port used for 'save this word' functionality
     * @param correctionsFolder  the upper corrections folder
     * @param defaultLangCode   the default lang code from the UI
     * @param ignoreLangCodes   the lang codes to ignore
     * @param contentLanguageHeader a potential content language header code
     */
    public SpellingValidation(final Map<String, SpellCheck> spellCheckers, final EntityEncoder entityEncoder,
                              final Map<String, Boolean> spellOptions, final boolean saveBadWords,
                              final boolean saveForeign, final boolean showLangCodes, final List<Piece> pieces,
                              final String listenPort, final Path correctionsFolder, final String defaultLangCode,
                              final String ignoreLangCodes, final String contentLanguageHeader) {
        this.spellCheckers = spellCheckers;
        this.entityEncoder = entityEncoder;
        spellCheckAttrs = spellOptions.containsKey(SpellCheck.CHECK_ATTRS)
                          && spellOptions.get(SpellCheck.CHECK_ATTRS).booleanValue();
        // True only when the "code" option is present and false. When the option is absent, text
        // inside code, samp and kbd is skipped.
        spellCheckCode = spellOptions.containsKey(SpellCheck.IGNORE_CODE) && !spellOptions.get(SpellCheck.IGNORE_CODE).booleanValue();
        // Kept by reference; addSpellChecker adds language options to this map, so the caller's
        // map changes too.
        this.spellOptions = spellOptions;
        this.saveBadWords = saveBadWords;
        this.saveForeign = saveForeign;
        this.pieces = pieces;
        this.listenPort = listenPort;
        this.showLangCodes = showLangCodes;
        this.correctionsFolder = correctionsFolder;
        this.defaultLangCode = defaultLangCode;
        this.ignoreLangCodes = getIgnoreList(ignoreLangCodes);
        this.contentLanguageHeader = contentLanguageHeader == null
                                     ? null : contentLanguageHeader.trim().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Runs the validation.
     * @see Runnable#run()
     */
    @Override
    public void run() {
        GeneralUtils.LOGGER.info("Spell Checking Started");
        String defaultLang = getDefaultCode(pieces);

        // Use supplied default code if appropriate
        if (defaultLang == null && defaultLangCode != null && defaultLangCode.length() > 0) {
            defaultLang = defaultLangCode;
        }
        // Sanity check
        addSpellChecker(defaultLang);

        Piece piece;
        final List<Piece> textPieces = new ArrayList<>();
        Piece skipEnd = null;
        for (Piece current : pieces) {
            piece = current;
            // Everything up to and including the matching end tag of a spellcheck="false" element
            // is skipped; the end tag is compared by identity.
            if (skipEnd != null) {
                if (skipEnd == piece) {
                    skipEnd = null;
                }
                continue;
            }

            // Malformed, virtual and end-tag pieces, pieces directly inside script, and pieces
            // that may not record spelling problems are neither checked nor given a language.
            if (!piece.isMalformed() && !piece.isVirtual() && !piece.isEndTag()
                && (piece.getParent() == null || !piece.getParent().getStrippedElement().equals(SCRIPT))
                && piece.canRecordProblem(ValidationProblem.SPELLING)) {
                final String spellCheck = piece.getAttrVal(SPELLCHECK);
                // The "false" match ignores case. With no matching end tag, only the start tag
                // itself is skipped and its children are still checked.
                if (spellCheck != null && "false".equals(spellCheck.toLowerCase(Locale.ENGLISH))) {
                    if (piece.hasMatchingTag()) {
                        final Piece endTag = piece.getMatchingTag();
                        if (endTag.isEndTag()) {
                            skipEnd = endTag;
                        }
                    }
                    continue;
                }

                // Must run in document order, because a piece copies its parent's language and the
                // parent has to be set first.
                setLang(piece, defaultLang);
                if (piece instanceof Data) {
                	if (!piece.isMarkedUpAlready() && !badAncestor(piece)) {
                        textPieces.add(piece);
                    }
                } else if (piece instanceof Tag) {
                    // Tags are collected whatever spellCheckAttrs says; their attributes are
                    // checked only when it is set.
                    textPieces.add(piece);
                }
            }
        }

        for (Iterator<Piece> iter = textPieces.iterator(); iter.hasNext();) {
            // Thread.interrupted clears the flag. Cancelling skips the rest of the pieces and the
            // finished log line.
            if (Thread.interrupted()) {
                GeneralUtils.LOGGER.info("Spell Checking Cancelled");
                return;
            }
            piece = iter.next();
            if (piece instanceof Data) {
                String text = piece.getText();
                String[] result = entityEncoder.decode(text, true, false);
                text = result[0];
                // A lone letter followed on the same line by text starting with a letter is joined
                // to it and checked as one word against the second piece. For example, "W" then
                // "ord" is checked as "Word". The next piece is consumed and not visited again. If
                // that next piece is a tag, only its attributes are checked, using the lone
                // letter's language, and the letter itself is never checked.
                if (text.length() == 1 && Character.isLetter(text.charAt(0)) && iter.hasNext()) {
                    Piece nextTag = iter.next();
                    if (nextTag instanceof Data) {
                        // Taken from the raw piece string, not the decoded text, so a next piece
                        // starting with an entity counts as not starting with a letter.
                        char nextChar = nextTag.getThePieceString().charAt(0);
                        String nextText = nextTag.getText();
                        result = entityEncoder.decode(nextText, true, false);
                        nextText = result[0];
                        if (nextTag.getLineNumber() == piece.getLineNumber()) {
                            if (Character.isLetter(nextChar)) {
                                checkText(nextTag, text + nextText);
                            } else {
                                checkText(piece, text);
                                checkText(nextTag, nextText);
                            }
                        } else {
                            checkText(piece, text);
                            checkText(nextTag, nextText);
                        }
                    } else {
                        if (spellCheckAttrs) {
                            List<String> names = getAttrs(nextTag);
                            for (String attrName : names) {
                                checkAttr(piece, nextTag, attrName);
                            }
                        }
                    }
                } else {
                    checkText(piece, text);
                }
            } else if (spellCheckAttrs) {
                List<String> names = getAttrs(piece);
                for (String attrName : names) {
                    checkAttr(piece, piece, attrName);
                }
            }
        }
        GeneralUtils.LOGGER.info("Spell Checking Finished");
    }

    /**
     * Set the language at the Piece level for tags and text
     * @param piece  the piece
     * @param defaultLang  the default language from Content-Language or http-equiv
     */
    private void setLang(final Piece piece, final String defaultLang) {
        if (!piece.isMalformed() && !piece.isVirtual() && piece instanceof Tag) {
            String langAttr = piece.getAttrVal(XML_LANG);
            if (langAttr == null) {
                langAttr = piece.getAttrVal(LANG);
            }
            if (langAttr != null) {
            	// An empty or invalid value leaves the piece's language unset by this method, and
            	// its children copy whatever the piece holds. The checker is added before the
            	// piece takes the code, so checkText can find it.
            	if (langAttr.length() != 0) {
                    langAttr = langAttr.toLowerCase(Locale.ENGLISH);
                    if (Attribute.validLangCode(langAttr, false)) {
    	                addSpellChecker(langAttr);
    	                piece.setLang(langAttr);
                    }
            	}
            } else {
                Piece parent = piece.getParent();
                if (parent != null) {
                    piece.setLang(parent.getLang());
                } else {
                    piece.setLang(defaultLang);
                }
            }
        } else if (piece instanceof Data) {
            Piece parent = piece.getParent();
            if (parent != null) {
                piece.setLang(parent.getLang());
            } else {
                piece.setLang(defaultLang);
            }
        }
    }

    /**
     * Get document language code, if defined.
     * @param pieces  the <code>List</code> of all the pieces in the document
     * @return defaultCode  the document default language code
     */
    private String getDefaultCode(final List<Piece> pieces) {
    	boolean foundHtml = false;
        // In document order, the first html element with xml:lang or lang, or the first meta
        // http-equiv="content-language" with content, decides. Later html elements are ignored,
        // and the html value isn't validated here.
        for (final Piece tag : pieces) {
            final String element = tag.getStrippedElement();
            if (element != null) {
            	if (element.equals(HTML) && !foundHtml) {
            		String langAttr = tag.getAttrVal(XML_LANG);
                    if (langAttr == null) {
                    	langAttr = tag.getAttrVal(LANG);
                    }
                    if (langAttr != null) {
                        return langAttr.toLowerCase(Locale.ENGLISH);
                    }
                    foundHtml = true;
                } else if (element.equals(META)) {
                    String httpEquiv = tag.getAttrVal(HTTP_EQUIV);
                    if (httpEquiv != null && httpEquiv.equalsIgnoreCase(CONTENT_LANGUAGE)) {
                    	String langAttr = tag.getAttrVal(CONTENT);
                        if (langAttr != null) {
                            // Splits on comma and on space, so "de, en" gives "de". If content
                            // holds no token, the value is returned as it stands, lower-cased.
                            final StringTokenizer st = new StringTokenizer(langAttr, COMMA_SPACE);
                            if (st.hasMoreTokens()) {
                	            langAttr = st.nextToken();
                            }
            	            return langAttr.toLowerCase(Locale.ENGLISH);
                        }
                    }
                }
            }
        }
        // Already trimmed and lower-cased by the constructor.
        return contentLanguageHeader;  // Possibly will remain null
    }

    /**
     * If a SpellChecker hasn't yet been created for this language, add one
     * @param langCode  the language code
     */
    private void addSpellChecker(final String langCode) {
        // Sanity check
        if (langCode == null || langCode.length() == 0) {
            return;
        }
        SpellingDictionary dictionary = null;
        Path dictionaryFile = null;
        boolean savingForeign = false;
        String effectiveLang = langCode;
        SpellCheck spellCheck = spellCheckers.get(langCode);
        if (spellCheck == null) {
            effectiveLang = getEffectiveLang(langCode);
            spellCheck = spellCheckers.get(effectiveLang);
        }
        String extraLangCode = effectiveLang;
        if (spellCheck != null) {
            dictionary = spellCheck.getDictionary();
            if (!dictionary.isEmptyDictionary()) {
                // A loaded checker that already has a language code only needs an entry under the
                // requested code. One without a code falls through to be registered and configured
                // below.
                if (spellCheck.getLangCode() != null) {
                    if (!effectiveLang.equals(langCode)) {
                        spellCheckers.put(langCode, spellCheck);
                    }
                    return;  // Optimum quick exit point
                }
            } else {
                dictionaryFile = spellCheck.getDictionaryFile();
                // An empty dictionary with no file has nothing to load, so the checker is left as
                // it is.
                if (dictionaryFile == null) {
                    return;
                }
            }
        } else {
            // A region code with no checker of its own borrows its primary language's dictionary.
            // This needs at least two letters before the '-', a primary checker with a file, and
            // the region code not being ignored. The new checker shares the parent's dictionary
            // object, so filling it here also fills the parent's.
            int index = effectiveLang.indexOf('-');
            if (index > 1) {
                final String parentCode = effectiveLang.substring(0, index);
                final SpellCheck parentSpellCheck = spellCheckers.get(parentCode);
                if (parentSpellCheck != null && parentSpellCheck.getDictionaryFile() != null
                    && !ignoreLangCodes.contains(langCode)) {
                    dictionary = parentSpellCheck.getDictionary();
                    if (dictionary.isEmptyDictionary()) {
                        dictionaryFile = parentSpellCheck.getDictionaryFile();
                        extraLangCode = parentCode;
                    }
                } else if (saveForeign) {
                    // Create a new blank dictionary
                    dictionary = new SpellingDictionary();
                    // An empty dictionary makes every word unknown. The checker is set up with
                    // bad-word saving on, so checkText and checkAttr raise no problems for it, and
                    // finishUp writes its words to the corrections folder under this code.
                    savingForeign = true;
                } else {
                    // Without saveForeign no checker is registered, so text in this language is
                    // left unchecked.
                    return;
                }
            } else if (saveForeign) {
                // Create a new blank dictionary
            	dictionary = new SpellingDictionary();
                savingForeign = true;
            } else {
                return;
            }
            spellCheck = new SpellCheck(null);
        }

        if (dictionary.isEmptyDictionary()) {
            try {
                if (dictionaryFile != null) {
                    dictionary.addMoreWords(FileUtils.getInputStream(dictionaryFile));
                }
                if (correctionsFolder != null && Files.exists(correctionsFolder)) {
                    try (final DirectoryStream<Path> files = Files.newDirectoryStream(correctionsFolder)) {
                        for (final Path extraWordsPath : files) {
                            if (extraWordsPath.toString().endsWith(DIC_SUFFIX)
                                && (dictionaryFile == null || !extraWordsPath.equals(dictionaryFile))) {
                                final String langPrefix = CommandLineParser.getCodeFromFileName(extraWordsPath);
                                // Merges every other .dic whose name gives no code, the same code,
                                // or a sub-code, e.g. "de-at.dic" while loading "de". A sub-code
                                // is merged only when a base file exists, the sub-code has no
                                // checker of its own and it isn't ignored. Files whose names give
                                // no code go into every dictionary loaded.
                                if (langPrefix == null
                                    || extraLangCode.equals(langPrefix)
                                    || (langPrefix.startsWith(extraLangCode + "-") && dictionaryFile != null
                                        && spellCheckers.get(langPrefix) == null
                                        && !ignoreLangCodes.contains(langPrefix))) {
                                    dictionary.addMoreWords(FileUtils.getInputStream(extraWordsPath));
                                }
                            }
                        }
                    } catch (IOException ioe) {
                        // A failing folder listing keeps the base words and those merged so far.
                        GeneralUtils.LOGGER.log(Level.SEVERE, "Failed reading extra words", ioe);
                    }
                }
            } catch (ValidationException exception) {
                // An unreadable file ends loading for this dictionary. The checker is still
                // registered below with the words added up to that point.
                GeneralUtils.LOGGER.log(Level.SEVERE, "Failed reading dictionary", exception);
            }
        }
        // Registered under the requested code even when loading failed.
        spellCheckers.put(langCode, spellCheck);
        // Add any options which are specific to a particular language
        boolean foundMatch = false;
        if (EN.equals(effectiveLang) || effectiveLang.startsWith(EN + "-")) {
            spellOptions.put(SpellCheck.IGNORE_POSSESSIVE, true);
            spellOptions.put(SpellCheck.IGNORE_PLURALS, true);
            foundMatch = true;
        }
        if (!foundMatch && (FR.equals(effectiveLang) || effectiveLang.startsWith(FR + "-"))) {
            spellOptions.put(SpellCheck.SPLIT_APOSTROPHE, true);
            spellOptions.put(SpellCheck.IGNORE_PLURALS, true);
            foundMatch = true;
        }
        if (!foundMatch && (ES.equals(effectiveLang) || effectiveLang.startsWith(ES + "-"))) {
            spellOptions.put(SpellCheck.IGNORE_ES_PLURALS, true);
            foundMatch = true;
        }
        if (!foundMatch && (DE.equals(effectiveLang) || effectiveLang.startsWith(DE + "-"))) {
            spellOptions.put(SpellCheck.TRY_SWAPSZ, true);
            spellOptions.put(SpellCheck.IGNORE_MIXED, true);
        }
        spellCheck.setOptions(dictionary, effectiveLang, spellOptions, saveBadWords || savingForeign,
                              listenPort, showLangCodes);
    }

    /**
     * Get the effective language for a (potentially variant) language code.
     * @param langCode  the (potentially variant) language code
     * @return the effective language
     */
    private String getEffectiveLang(final String langCode) {
        // Maps an alias with a subtag onto the primary code, so "fre-ca" gives "fr-ca" and
        // "eng-gb" gives "en-gb". Primary codes with or without a subtag, bare aliases such as
        // "fre", and codes of no group come back unchanged.
        for (String primaryCode : internalLangs.keySet()) {
            if (primaryCode.equals(langCode) || langCode.startsWith(primaryCode + '-')) {
                return langCode;
            }
            for (String code : internalLangs.get(primaryCode)) {
                if (code.equals(langCode)) {
                    return code;
                }
                if (langCode.startsWith(code + '-')) {
                    int index = langCode.indexOf('-');
                    if (index > 1) {
                        return primaryCode + langCode.substring(index);
                    }
                }
            }
        }
        return langCode;
    }

    /**
     * Check whether ancestor prevents spellchecking.
     * @param piece  the <code>Piece</code> on which we're reporting
     * @return true if there is an ancestor which prevents spellchecking, else false
     */
    private boolean badAncestor(final Piece piece) {
        // math always blocks checking; code, samp and kbd block it only when spellCheckCode is
        // false.
        return ValidationTools.getParentItem(piece, MATH) != null
               || (!spellCheckCode
               && (ValidationTools.getParentItem(piece, CODE) != null
                   || ValidationTools.getParentItem(piece, SAMP) != null
                   || ValidationTools.getParentItem(piece, KBD) != null));
    }

    /**
     * Spell Check text.
     * @param piece  the <code>Piece</code>
     * @param text   the text to be spell-checked
     */
    private void checkText(final Piece piece, final String text) {
    	String langCode = piece.getLang();
    	if (langCode != null) {
    	    SpellCheck spellCheck = spellCheckers.get(langCode);
    	    // Flags only when a checker exists for the piece's language, the check fails and the
    	    // checker isn't saving bad words. The piece's text is then replaced with the checker's
    	    // output.
    	    if (spellCheck != null && !spellCheck.checkSpelling(text) && !spellCheck.isSaveBadWords()) {
                piece.forceProblem(ValidationProblem.SPELLING);
                piece.setText(spellCheck.getText());
            }
    	}
    }

    /**
     * Spell Check an attribute.
     * @param piece  the <code>Piece</code>
     * @param nextTag  the <code>Piece</code> holding the attribute
     * @param attrName the attribute name
     */
    private void checkAttr(final Piece piece, final Piece nextTag, final String attrName) {
        // The language and canRecordProblem come from piece, which in the pairing case is the
        // preceding lone letter. The value is read from nextTag and the problem attached to it.
        String langCode = piece.getLang();
        if (langCode != null) {
            SpellCheck spellCheck = spellCheckers.get(langCode);
            String text = nextTag.getAttrVal(attrName);
            if (spellCheck != null && text != null && piece.canRecordProblem(ValidationProblem.SPELLING)
                && !spellCheck.checkSpelling(text) && !spellCheck.isSaveBadWords()) {
                final StringBuilder sb = new StringBuilder(attrName).append(EQUAL_QUOTE);
                // format() matches the markers only in their encoded form (&lt;VALIDA&gt; and so
                // on), so it must run after encode. The checker's markers then become markup,
                // while the rest of the attribute value stays escaped.
                sb.append(format(entityEncoder.encode(spellCheck.getText()))).append(DOUBLE_QUOTE);
                nextTag.forceProblem(new ValidationProblem(sb.insert(0, ValidationProblem.SPELL_MESSAGE).toString(),
                                                           ValidationProblem.SPELL_CHECK));
            }
        }
    }

    /**
     * Read a dictionary into a <code>SortedSet</code>
     * @param dictionary  the potential file for a dictionary
     * @param langCode    the language code
     * @return uniqueSortedWords  the resulting <code>SortedSet</code> of current words in dictionary
     */
    private static SortedSet<String> readDictionary(final Path dictionary, final String langCode) {
        final SortedSet<String> uniqueSortedWords = new TreeSet<>();
        // A missing file gives an empty set so the first save can create it. null means the file
        // exists but could not be read.
        if (Files.exists(dictionary)) {
            try (Reader reader = FileUtils.stripBOM(FileUtils.getInputStream(dictionary));
                 BufferedReader br = new BufferedReader(reader)) {
                String line = br.readLine();
                if (line != null) {
                    char[] chars = line.toCharArray();
                    // Catches a BOM that arrived as three separate characters on the first line; a
                    // line holding only them becomes empty and is then skipped.
                    if (chars.length > 2 && chars[0] == 0xef && chars[1] == 0xbb && chars[2] == 0xbf) {
                            // It appears that there is a BOM, so remove
                            if (chars.length == 3) {
                                line = "";
                            } else {
                                line = line.substring(3);
                            }
                    }
                    do {
                        if (line.trim().length() != 0) {
                            // Words are lower-cased with their language's rules, the same form
                            // saveCorrection and checkSavedWords use. Whitespace-only lines are
                            // dropped; other lines are stored untrimmed.
                            uniqueSortedWords.add(line.toLowerCase(Locale.forLanguageTag(langCode)));
                        }
                    } while ((line = br.readLine()) != null);
                }
            } catch (Exception e) {
                GeneralUtils.LOGGER.log(Level.SEVERE, "Failed reading dictionary", e);
                return null;
            }
        }
        return uniqueSortedWords;
    }

    /**
     * Save a dictionary
     * @param dictionary         the potential file for the dictionary
     * @param uniqueSortedWords  the words we're saving
     * @return true if dictionary saved successfully, else false
     */
    private static boolean saveDictionary(final Path dictionary, final Set<String> uniqueSortedWords) {
        Path folder = dictionary.getParent();
        try {
            // Creates the folder if needed; failure returns false without logging.
            FileUtils.getFolder(folder, true, true);
        } catch (ValidationException ve) {
            return false;
        }
        boolean saved = false;
        // The file is rewritten from scratch, not appended to.
        try (OutputStream os = Files.newOutputStream(dictionary)) {
            os.write(0xef);  // BOM - important!
            os.write(0xbb);
            os.write(0xbf);
            try (PrintWriter pw = FileUtils.getUTF8PrintWriter(os)) {
                for (String word : uniqueSortedWords) {
                    pw.println(word);
                }
                pw.flush();
            }
            saved = true;
        } catch (Exception e) {
            GeneralUtils.LOGGER.log(Level.SEVERE, "Failed writing dictionary", e);
        }
        return saved;
    }

    /**
     * Get relevant attributes from a piece.
     * @param piece  the <code>Piece</code>
     * @return attrNames  the names of the relevant attributes
     */
    private List<String> getAttrs(final Piece piece) {
        final List<String> attrNames = new ArrayList<>();
        // Only the first attribute present, in the order alt, title, label, prompt, standby,
        // summary, is checked; an img with alt and title has only alt checked. A meta
        // description's content counts only when none of these is present, and "description" must
        // match exactly.
        if (piece.hasAttribute(ALT)) {
            attrNames.add(ALT);
        } else if (piece.hasAttribute(TITLE)) {
            attrNames.add(TITLE);
        } else if (piece.hasAttribute(LABEL)) {
            attrNames.add(LABEL);
        } else if (piece.hasAttribute(PROMPT)) {
            attrNames.add(PROMPT);
        } else if (piece.hasAttribute(STANDBY)) {
            attrNames.add(STANDBY);
        } else if (piece.hasAttribute(SUMMARY)) {
            attrNames.add(SUMMARY);
        } else if (piece.hasAttribute(NAME) && piece.hasAttribute(CONTENT)) {
            String text = piece.getAttrVal(NAME);
            if (text != null && text.equals(DESCRIPTION)) {
                attrNames.add(CONTENT);
            }
        }
        return attrNames;
    }

    /**
     * Take an unencoded string and replace special tokens.
     * @param text     the text to be possibly tweaked
     * @return text the formatted text
     */
    public static String format(final String text) {
        String result = text;
        result = VALIDA_START.matcher(result).replaceAll(START_SPAN);
        result = VALIDA_END.matcher(result).replaceAll(END_SPAN);
        result = VALIDB_START.matcher(result).replaceAll(SPAN_CLASS);
        result = VALIDB_END.matcher(result).replaceAll(END_SPAN);
        // The C, D and E markers build one add-word link in turn: data-port, data-word, an href to
        // the loopback host and port followed by /?word=, then the link text and closing tag.
        result = VALIDC_START.matcher(result).replaceAll(LINK_BACK_A);
        result = VALIDC_END.matcher(result).replaceAll(LINK_BACK_B);
        result = VALIDD_START.matcher(result).replaceAll(LINK_BACK_C);
        result = VALIDD_END.matcher(result).replaceAll(WORD_PARAM);
        result = VALIDE_START.matcher(result).replaceAll(LINK_BACK_E);
        result = VALIDE_END.matcher(result).replaceAll(END_LINK);
        return result;
    }

    /**
     * Save a selected word.
     * @param langWord   a string of form lang-code:word
     * @param correctionsFolder  the upper corrections folder
     * @return a message indicating result of operation
     */
    public static synchronized String saveCorrection(final String langWord, final Path correctionsFolder) {
        // Synchronized so two saves can't interleave their read and rewrite of a dictionary and
        // lose a word. Splits at the first ':', so the word may contain ':'. The code needs at
        // least two characters and the word at least one; "en-gb:Colour" adds "colour" to
        // en-gb.dic.
        int index = langWord.indexOf(':');
        // Sanity check for lang code
        if (index > 1 && index < langWord.length() - 1) {
            final String langCode = langWord.substring(0, index).toLowerCase(Locale.ENGLISH);
            // Lower-casing follows the language, so "tr:I" stores a dotless ı.
            final String word = langWord.substring(index + 1).toLowerCase(Locale.forLanguageTag(langCode));
            final Path dictionary = resolveDictionary(correctionsFolder, langCode);
            if (dictionary == null) {
                return COULD_NOT_GET_LANG;
            }
            final SortedSet<String> uniqueSortedWords = readDictionary(dictionary, langCode);
            if (uniqueSortedWords == null) {
                return COULD_NOT_READ_DICT;
            }

            // A word already present is reported as such, but the file is still rewritten.
            String result = uniqueSortedWords.add(word.toLowerCase(Locale.forLanguageTag(langCode)))
                            ? ADDED_WORD : ALREADY_EXISTS;
            return saveDictionary(dictionary, uniqueSortedWords) ? result : COULD_NOT_CREATE_DICT;
        }
        return COULD_NOT_GET_LANG;
    }

    /**
     * See if any of a list of words is in the users dictionary.
     * @param wordList  the list we are checking.
     * @param correctionsFolder  the upper corrections folder
     * @return a list of those words in current users dictionary
     */
    public static String checkSavedWords(final String wordList, final Path correctionsFolder) {
        Path folder;
        try {
            // If the folder can't be used, no words are reported.
            folder = FileUtils.getFolder(correctionsFolder, false, true);
        } catch (ValidationException e) {
            return "";
        }
        final Map<String, Set<String>> langCodeMap = new HashMap<>();
        final StringTokenizer st = new StringTokenizer(wordList, " ");
        final StringBuilder sb = new StringBuilder();
        while (st.hasMoreTokens()) {
            final String langWord = st.nextToken();
            final int index = langWord.indexOf(':');
            if (index > 1 && index < langWord.length() - 1) {  // Sanity check for lang code
                final String langCode = langWord.substring(0, index).toLowerCase(Locale.ENGLISH);
                final String word = langWord.substring(index + 1).toLowerCase(Locale.forLanguageTag(langCode));
                // Each code's dictionary is read at most once per call. A null from a bad code or
                // unreadable file is cached too, so those words are skipped.
                Set<String> uniqueSortedWords = langCodeMap.get(langCode);
                if (uniqueSortedWords == null) {
                    final Path dictionary = resolveDictionary(folder, langCode);
                    uniqueSortedWords = dictionary == null ? null : readDictionary(dictionary, langCode);
                    langCodeMap.put(langCode, uniqueSortedWords);
                }
                if (uniqueSortedWords != null && uniqueSortedWords.contains(word)) {
                    // Each match comes back URI-encoded as code:word with the lower-cased word,
                    // space separated.
                    sb.append(FileUtils.encodeURIComponent(langCode + ':' + word)).append(' ');
                }
            }
        }
        return sb.toString().trim();
    }
}
