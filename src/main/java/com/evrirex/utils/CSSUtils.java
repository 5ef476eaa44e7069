/*
 * Static helpers that translate between CSS level display names and level codes, and forward
 * de-hexing, escaping, import URL extraction and parsing to CSSParser and CSSValidation. The two
 * static blocks fill a choice list and a map from display text to level code. getCSS and
 * getDisplayName read that map in opposite directions.
 */
package com.evrirex.utils;

import com.evrirex.parser.CSSParser;
import com.evrirex.sgml.Piece;
import com.evrirex.validations.CSSValidation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CSSUtils {

    public static final String ONE = "1";
    public static final String TWO_ONE = "2.1";
    public static final String THREE = "3";
    
    public static final String ONE_TEXT = "Level 1";
    public static final String TWO_ONE_TEXT = "Level 2.1";
    public static final String THREE_TEXT = "Level 3";
    
    /**
     * Entries are, in order, an empty string and then the codes "1", "2.1" and "3".
     */
    public static final List<String> cssOptions = new ArrayList<String>();

    static {
        cssOptions.add("");
        cssOptions.add(ONE);
        cssOptions.add(TWO_ONE);
        cssOptions.add(THREE);
    }
    
    private static Map<String, String> cssLevelMap = new HashMap<String, String>();
    
    static {
        cssLevelMap.put(ONE_TEXT, ONE);
        cssLevelMap.put(TWO_ONE_TEXT, TWO_ONE);
        cssLevelMap.put(THREE_TEXT, THREE);
    }
    
    /**
     * DeHexes a string for the given CSS level
     */ 
    public static String deHex(StringBuilder sb, String cssLevel) {
        // Only the level "1" sets the flag passed to CSSParser.deHex. Any other level, including
        // null, passes false. Only the first element of the returned array is kept.
        return CSSParser.deHex(sb, null, ONE.equals(cssLevel))[0];
    }
    
    public static String escape(String values) {
        return CSSValidation.escape(values);
    }
    
    public static String deEscape(String values) {
        return CSSValidation.deEscape(values);
    }
    
    public static String getImportUrl(String atRule, Piece piece, int[] indexes) {
        return CSSValidation.getImportUrl(atRule, null, indexes);
    }
    
    public static List<Piece> parseCSS(String styleDataStr, int lineNumber, Set<String> ignoreMessages,
            int validationLevel, String cssLevel, boolean cssPage, Piece parent) {
        return CSSParser.parseCSS(styleDataStr, lineNumber, ignoreMessages, validationLevel, cssLevel, cssPage, parent);
    }
    
    public static String getCSS(String displayName) {
        return cssLevelMap.get(displayName);
    }

    /**
     * Scans the map for a value equal to cssLevel, so "2.1" gives "Level 2.1". An unknown level
     * gives null, and a null cssLevel throws NullPointerException.
     */
    public static String getDisplayName(String cssLevel) {
        String displayName = null;
        for (String name : cssLevelMap.keySet()) {
            if (cssLevel.equals(cssLevelMap.get(name))) {
                displayName = name;
                break;
            }
        }
        return displayName;
    }

}
