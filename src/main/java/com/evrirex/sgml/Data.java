/*
 * Represents a run of text content and, while being built, records entity problems in it. The
 * constructor works on a local copy of the text. It strips trailing '&' characters and '&'
 * followed by a space, lets the entity encoder decode references and flag bad hex, and removes
 * AMP_PATTERN matches. Each '&' still left is then reported as incomplete or invalid, with its
 * position found in the unmodified text.
 */
package com.evrirex.sgml;

import com.evrirex.utils.GeneralUtils;
import com.evrirex.validations.problem.ValidationProblem;

import java.util.List;
import java.util.Set;

public class Data extends Piece {

    private static final String AMP_SPACE = "& ";
    private static final String EMPTY = "";

    //cloning
    public Data(Piece piece) {
        super(piece);
    }

    //HTML parsing
    public Data(String theDataString, int lineNumber, EntityEncoder entityEncoder,
                Set<String> ignoreMessages,
                Set<String> includeMessages,
                String reportOn) {
        super(theDataString, lineNumber, ignoreMessages, includeMessages, reportOn, false);
        // Check out the text.
        String text = getText();
        if (text.length() > 0) {
            // Each trailing '&' records INCOMPLETE_ENTITY once, e.g. "a&&" records it twice and
            // leaves "a".
            while (text.length() > 0 && text.charAt(text.length() - 1) == '&') {
                setProblem(ValidationProblem.INCOMPLETE_ENTITY);
                text = text.substring(0, text.length() - 1);
            }
            int index = -1;
            // Removes only the '&' of each "& " and reports each occurrence. These edits change
            // the local copy, never the piece's own text.
            while ((index = text.indexOf(AMP_SPACE)) != -1) {
                setProblem(ValidationProblem.INCOMPLETE_ENTITY);
                text = text.substring(0, index) + text.substring(index + 1);
            }
            index = text.indexOf('&');
            if (index != -1) {
                // The decoder returns the decoded text and a flag string, and "true" in that flag
                // means a bad hex representation was seen.
                String[] result = entityEncoder.decode(text, false, true);
                text = result[0];
                if (result[1].equals("true"))
                    setProblem(ValidationProblem.BAD_HEX_REPRESENTATION);
                text = AMP_PATTERN.matcher(text).replaceAll(EMPTY);
                int semicolonIndex = 0;
                int endChar = 0;
                while ((index = text.indexOf('&', semicolonIndex)) != -1) {
                    semicolonIndex = text.indexOf(';', index);
                    // With no ';' after this '&', one INCOMPLETE_HTML_ENTITY is recorded and the
                    // rest of the text is not checked.
                    if (semicolonIndex == -1) {
                        setProblem(ValidationProblem.INCOMPLETE_HTML_ENTITY);
                        return;
                    }
                    int spaceIndex = text.indexOf(' ', index);
                    // A space before the ';' marks the reference as incomplete. The search then
                    // resumes just after this '&'.
                    if (spaceIndex != -1 && spaceIndex < semicolonIndex) {
                        setProblem(ValidationProblem.INCOMPLETE_HTML_ENTITY);
                        semicolonIndex = index + 1;
                        continue;
                    }
                    String entity = text.substring(index, semicolonIndex + 1);
                    // Positions are searched in the original text from the end of the previous
                    // match, so repeated entities map to successive occurrences. For "&foo;",
                    // endChar is startChar + 5.
                    int startChar = getText().indexOf(entity, endChar);
                    endChar = startChar + semicolonIndex + 1 - index;
                    char[] chars = entity.toCharArray();
                    // A reference with no name ("&;") or with any character other than a Latin
                    // letter or digit, e.g. "&a-b;", gets INVALID_ENTITY5. An all-alphanumeric
                    // name such as "&zzz;" gets INVALID_ENTITY.
                    boolean unambig = chars.length <= 2;
                    for (int i = 1; i < chars.length - 1; i++) {
                        if (!GeneralUtils.isLatinLetter(chars[i]) && !GeneralUtils.isLatinDigit(chars[i])) {
                            unambig = true;
                            break;
                        }
                    }
                    setProblem(unambig ? ValidationProblem.INVALID_ENTITY5 : ValidationProblem.INVALID_ENTITY, startChar, endChar);
                }
            }
        }
    }

    /**
     * Both list arguments are ignored. The copy is made through the cloning constructor.
     */
    public Piece makeCopy(List<Piece> pieces, List<Piece> newPieces) {
        return new Data(this);
    }
}
