/*
 * Checks one link found in a document as a Callable that yields a LinkResult, keeping the link
 * text, the piece it came from and the attribute holding it. Subclasses run the check, and
 * connection failures are written back onto the piece as validation problems when reportBroken is
 * set. Static helpers decide whether a link lies under an origin URL by path prefix or shares its
 * host.
 */
package com.evrirex.validations.http;

import com.evrirex.sgml.Piece;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.validations.problem.ValidationProblem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

public abstract class TestLink implements Callable<LinkResult> {

    private static final String SLASH = "/";

    protected boolean reportBroken;
    protected String attribute;
    protected Piece piece;
    protected String link;
    /**
     * 0 until the link's request is made.
     */
    protected volatile long startTime;

    public long getStartTime() {
        return startTime;
    }

    public String getUrl() {
        return link;
    }

    /**
     * Records nothing unless reportBroken is set; with an attribute the problem is tied to that
     * attribute's value, otherwise to the whole piece.
     */
    public void setConnectionError(String message) {
        if (reportBroken) {
            if (attribute != null) {
                piece.setProblemValue(new ValidationProblem(ValidationProblem.CONNECTION_FAILURE_TEXT + message, ValidationProblem.CONNECTION_FAILURE), attribute);
            } else {
                piece.setProblem(new ValidationProblem(ValidationProblem.CONNECTION_FAILURE_TEXT + message, ValidationProblem.CONNECTION_FAILURE));
            }
        }
    }

    public static boolean subPath(String linkToTest, String urlOrigin, boolean ignoreCase) {
        String schemelessOrigin = FileUtils.getSchemeless(urlOrigin);
        // Appending the slash keeps sibling paths out: origin "host/doc" becomes "host/doc/", so
        // "host/docs" fails the prefix test while "host/doc/a" passes.
        if (!schemelessOrigin.endsWith(SLASH)) {
            schemelessOrigin += SLASH;
        }
        String schemelessLink = FileUtils.getSchemeless(linkToTest);
        if (ignoreCase) {
            schemelessOrigin = schemelessOrigin.toLowerCase();
            schemelessLink = schemelessLink.toLowerCase();
        }
        return (schemelessLink.startsWith(schemelessOrigin));
    }

    public static boolean sameHost(String linkToTest, String urlOrigin) {
        String linkHost = "";
        // If either URL fails to parse the result is false; hosts are compared ignoring case.
        try {
            linkHost = new URL(linkToTest).getHost();
        } catch (MalformedURLException e) {
            GeneralUtils.LOGGER.fine("Malformed: " + linkToTest);
            return false;
        }
        String origHost = "";
        try {
            origHost = new URL(urlOrigin).getHost();
        } catch (MalformedURLException e) {
            GeneralUtils.LOGGER.fine("Malformed: " + urlOrigin);
            return false;
        }
        return (linkHost.equalsIgnoreCase(origHost));
    }
}
