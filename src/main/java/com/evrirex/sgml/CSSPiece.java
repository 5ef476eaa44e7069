/*
 * Holds one parsed CSS piece: a rule start, at-rule, declaration or closing brace. Setters called
 * by the parser fill the at-keyword, selectors, property and values, along with flags for vendor
 * prefix, end tag and screen media and a link to a matching piece. getText rebuilds the displayed
 * text from whichever of these fields are set. makeCopy and the cloning constructor carry the CSS
 * fields over to a new instance.
 */
package com.evrirex.sgml;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CSSPiece extends Piece {

    //CSS
    private static final String BRACE = " {";

    /**
     * origAtKeyword keeps the keyword exactly as given, while atKeyword holds it with any vendor
     * prefix removed by setAtKeyword.
     */
    private String origAtKeyword;
    private String atKeyword;
    private String atRule;
    private String selectorGroup;
    /**
     * One inner list per addSelectors call. elementsList is a set, so repeated elements are stored
     * once.
     */
    private List<List<String>> selectorList;
    private Set<String> elementsList;
    private Piece matchingTag;
    private boolean endTag;
    private String property;
    private String values;
    private String deQuotedVals;
    private boolean vendorPrefixed;
    /**
     * Defaults to true until setScreenMedia changes it.
     */
    private boolean screenMedia = true;

    //cloning
    public CSSPiece(Piece piece) {
        super(piece);
        // When the source is a plain Piece, only the base fields are copied and the CSS fields
        // keep their defaults. matchingTag is never copied, so a copy starts without a matching
        // tag.
        if (piece instanceof CSSPiece) {
            CSSPiece css = (CSSPiece) piece;
            origAtKeyword = css.origAtKeyword;
            atKeyword = css.atKeyword;
            atRule = css.atRule;
            selectorGroup = css.selectorGroup;
            // New outer containers are made, but the inner selector lists are shared with the
            // source.
            selectorList = css.selectorList != null ? new ArrayList<>(css.selectorList) : null;
            elementsList = css.elementsList != null ? new HashSet<>(css.elementsList) : null;
            endTag = css.endTag;
            property = css.property;
            values = css.values;
            deQuotedVals = css.deQuotedVals;
            vendorPrefixed = css.vendorPrefixed;
            screenMedia = css.screenMedia;
        }
    }

    //HTML parsing
    public CSSPiece(String thePieceString, int lineNumber,
                    Set<String> ignoreMessages,
                    Set<String> includeMessages,
                    String reportOn) {
        super(thePieceString, lineNumber, ignoreMessages, includeMessages, reportOn, false);
    }

    public String getText() {
        String text = super.getText();
        if (!isMalformed() && !isEndTag()) {
            if (property != null) {
                text += ';';
            } else {
                if (atKeyword == null) {
                    if (selectorGroup != null) {
                        text = selectorGroup + BRACE;
                    }
                } else if (atRule == null) {
                    text = this.origAtKeyword + (selectorGroup != null ? (' ' + selectorGroup) : "") + BRACE;
                }
            }
        }
        return text;
    }

    public void setEndTag(boolean endTag) {
        this.endTag = endTag;
    }

    public boolean isEndTag() {
        return endTag;
    }

    public void setMatchingTag(Piece oldTag) {
        this.matchingTag = oldTag;
    }

    public Piece getMatchingTag() {
        return matchingTag;
    }

    public boolean hasMatchingTag() {
        return matchingTag != null;
    }

    public String getAtKeyword() {
        return atKeyword;
    }

    public void setAtKeyword(String atKeyword) {
        origAtKeyword = atKeyword;
        if (atKeyword != null) {
            int len = atKeyword.length() - 1;
            if (len > 3 && atKeyword.charAt(1) == '-') {
                int index = atKeyword.indexOf('-', 2);
                if (index != -1 && index != len) {
                    atKeyword = '@' + atKeyword.substring(index + 1);
                    vendorPrefixed = true;
                }
            }
        }
        this.atKeyword = atKeyword;
    }

    public String getAtRule() {
        return atRule;
    }

    public void setAtRule(String atRule) {
        this.atRule = atRule;
    }

    public String getSelectorGroup() {
        return selectorGroup;
    }

    public void setSelectorGroup(String selectorGroup) {
        // The selector group is stored after passing through the inherited trimWhitespace, so
        // getText uses that form.
        this.selectorGroup = trimWhitespace(selectorGroup);
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public void setVendorPrefixed(boolean vendorProperty) {
        this.vendorPrefixed = vendorProperty;
    }

    public boolean isVendorPrefixed() {
        return vendorPrefixed;
    }

    public void setDeQuotedVals(String deQuotedVals) {
        this.deQuotedVals = deQuotedVals;
    }

    public String getDeQuotedVals() {
        return deQuotedVals;
    }

    /**
     * Both collections are created lazily, so getSelectorList and getElementsList return null
     * until the first add.
     */
    public void addSelectors(List<String> selectors) {
        if (selectorList == null)
            selectorList = new ArrayList<>();
        selectorList.add(selectors);
    }

    public List<List<String>> getSelectorList() {
        return selectorList;
    }

    public String getOrigAtKeyword() {
        return origAtKeyword;
    }

    /**
     * Both list arguments are ignored. The copy is built from this piece alone.
     */
    public Piece makeCopy(List<Piece> pieces, List<Piece> newPieces) {
        return new CSSPiece(this);
    }

    public boolean isScreenMedia() {
        return screenMedia;
    }

    public void setScreenMedia(boolean screenMedia) {
        this.screenMedia = screenMedia;
    }

    public void addElement(String element) {
        if (elementsList == null)
            elementsList = new HashSet<>();
        elementsList.add(element);
    }

    public Set<String> getElementsList() {
        return elementsList;
    }
}
