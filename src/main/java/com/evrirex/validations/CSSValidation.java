package com.evrirex.validations;

import com.evrirex.Cancellor;
import com.evrirex.css.CSSCheck;
import com.evrirex.exceptions.CancelledException;
import com.evrirex.exceptions.ValidationException;
import com.evrirex.parser.DTDParser;
import com.evrirex.sgml.CSSPiece;
import com.evrirex.sgml.Piece;
import com.evrirex.sgml.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Checks the inline style attribute of each start tag against the CSS level given at construction.
 */
public class CSSValidation implements Validation {

    public static final String ONE = "1";
    public static final String TWO = "2";
    public static final String TWO_ONE = "2.1";
    public static final String THREE = "3";

    public static final String ONE_TEXT = "Level 1";
    public static final String TWO_TEXT = "Level 2";
    public static final String TWO_ONE_TEXT = "Level 2.1";
    public static final String THREE_TEXT = "Level 3";

    private static final String STYLE_ATTR = "style";

    public static List<String> cssOptions = new ArrayList<String>();

    static {
        cssOptions.add("");
        cssOptions.add(ONE);
        cssOptions.add(TWO);
        cssOptions.add(TWO_ONE);
        cssOptions.add(THREE);
    }

    private String cssLevel;

    private DTDParser parser;

    public CSSValidation(String theCSSLevel, DTDParser theParser) {
        cssLevel = theCSSLevel;
        parser = theParser;
    }

    @Override
    public void validate(List<Piece> pieces, Cancellor cancellor) throws ValidationException, CancelledException {
        for (Piece piece : pieces) {
            cancellor.checkCancelled();

            // Only tags are checked; CSSPiece content is left to other checks even if it is also a
            // Tag.
            if (!(piece instanceof CSSPiece) && (piece instanceof Tag)) {
                String tag = piece.getStrippedElement();
                // Malformed, end and virtual tags, and tags with no stripped name, are skipped.
                if (!piece.isMalformed() && !piece.isEndTag() && !piece.isVirtual() && tag != null) {
                    checkStyleAttribute(piece, tag);
                }
            }
        }
    }

    private void checkStyleAttribute(Piece piece, String tag) {
        final String styleValue = piece.getAttrVal(STYLE_ATTR);
        // A missing, empty or whitespace-only style value is never passed to CSSCheck.
        if (styleValue != null && styleValue.trim().length() > 0) {
            // A fresh CSSCheck is built for each style attribute, using the configured level.
            CSSCheck cssCheck = new CSSCheck(cssLevel);
            cssCheck.checkStyleAttribute(styleValue);
        }
    }

    /**
     * Whether a comma-separated media query list applies to the screen. A query applies when its
     * media type is all or screen (or left out) and none of its features rules out the screen; "not"
     * turns the result round, and a malformed query applies to nothing. An empty list applies to all
     * media.
     */
    public static boolean validateMediaQuery(String media, Piece piece, boolean report, String cssLevel, boolean html) {
        if (media.trim().length() == 0) {
            return true;
        }
        boolean screen = false;
        for (String query : media.toLowerCase(Locale.ENGLISH).split(",", -1)) {
            String[] tokens = query.replace("(", " ( ").replace(")", " ) ").replace(":", " : ").trim().split("\\s+");
            if (tokens[0].length() > 0 && Boolean.TRUE.equals(mediaQueryApplies(tokens))) {
                screen = true;
            }
        }
        return screen;
    }

    /**
     * [only|not] type [and (feature[: value])]* or (feature[: value]) [and ...]*; null when malformed.
     */
    private static Boolean mediaQueryApplies(String[] t) {
        int i = 0;
        boolean not = false;
        if (t.length > 1 && (t[0].equals("only") || t[0].equals("not"))) {
            not = t[i++].equals("not");
        }
        boolean applies = true;
        if (!t[i].equals("(")) {
            applies = t[i].equals("all") || t[i].equals("screen");
            i++;
        } else if (i > 0) {
            return null;
        }
        while (i < t.length) {
            if (i > 0 && (!t[i++].equals("and") || i == t.length)) {
                return null;
            }
            if (!t[i].equals("(") || i + 2 >= t.length) {
                return null;
            }
            String name = t[i + 1];
            String value = null;
            i += 2;
            if (t[i].equals(":")) {
                value = "";
                while (++i < t.length && !t[i].equals(")")) {
                    value += t[i];
                }
            }
            if (i == t.length || !t[i++].equals(")") || "".equals(value)) {
                return null;
            }
            applies &= featureApplies(name, value);
        }
        return applies != not;
    }

    /**
     * The screen is taken as a colour bitmap display of unknown size, so only these features rule it
     * out: a colour of 0, a monochrome or grid other than 0, and scan (televisions).
     */
    private static boolean featureApplies(String name, String value) {
        if (name.equals("monochrome") || name.equals("min-monochrome") || name.equals("grid")) {
            return "0".equals(value);
        }
        return !name.equals("scan") && !(name.equals("color") && "0".equals(value));
    }

}
