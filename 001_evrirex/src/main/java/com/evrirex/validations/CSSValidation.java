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
            cancellor.isCancelled();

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
        final String styleValue = piece.getAttr(STYLE_ATTR);
        // A missing, empty or whitespace-only style value is never passed to CSSCheck.
        if (styleValue != null && styleValue.trim().length() > 0) {
            // A fresh CSSCheck is built for each style attribute, using the configured level.
            CSSCheck cssCheck = new CSSCheck(cssLevel);
            cssCheck.checkStyleAttribute(styleValue);
        }
    }


}
