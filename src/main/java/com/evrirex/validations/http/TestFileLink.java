/*
 * Checks a file-URI link on the local disk and records what is wrong with it on the piece, or
 * marks it for following. call() turns the link into a File and checks existence, then directory,
 * then readability, in that order. Each problem goes to the named attribute when one is given,
 * otherwise to the piece as a whole. Only a readable regular file that passes the follow rules is
 * handed back as a link to follow. Every outcome, including a failure, ends with the piece's link
 * messages stored in the shared linksTested map under the link.
 */
package com.evrirex.validations.http;

import com.evrirex.parser.CommandLineParser;
import com.evrirex.sgml.Piece;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.validations.problem.ValidationProblem;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TestFileLink extends TestLink {

    private static final String NO_DETAILS = "no details";

    private String urlOrigin;
    private boolean dontFollow;
    private Map<String, List<ValidationProblem>> linksTested;
    private CommandLineParser cl;
    private boolean screenMedia;

    public TestFileLink(String link, Piece piece, String attribute, String urlOrigin, boolean dontFollow, Map<String, List<ValidationProblem>> linksTested, boolean reportBroken, CommandLineParser cl, boolean screenMedia) {
        this.link = link;
        this.piece = piece;
        this.attribute = attribute;
        this.reportBroken = reportBroken;
        this.urlOrigin = urlOrigin;
        this.dontFollow = dontFollow;
        this.linksTested = linksTested;
        this.cl = cl;
        this.screenMedia = screenMedia;
    }

    @Override
    public LinkResult call() {

        LinkResult linkResult = new LinkResult();
        linkResult.setUrl(link);
        linkResult.setScreenMedia(screenMedia);

        GeneralUtils.LOGGER.info("Testing: " + link);
        startTime = System.currentTimeMillis();
        try {

            // new URI rejects a malformed link, and File(URI) rejects a URI that is not an
            // absolute hierarchical file URI; both failures end up in the catch below.
            File f = new File(new URI(link));

            // Missing, directory and unreadable problems are recorded whatever reportBroken says;
            // only the exception path below is gated by it.
            if (!f.exists()) {
                if (attribute != null) {
                    piece.setProblemValue(new ValidationProblem(ValidationProblem.FILE_NOT_FOUND_TEXT + link, ValidationProblem.FILE_NOT_FOUND), attribute);
                } else {
                    piece.setProblem(new ValidationProblem(ValidationProblem.FILE_NOT_FOUND_TEXT + link, ValidationProblem.FILE_NOT_FOUND));
                }
            } else if (f.isDirectory()) {
                if (attribute != null) {
                    piece.setProblemValue(ValidationProblem.NOT_FILE, attribute);
                } else {
                    piece.setProblem(ValidationProblem.NOT_FILE);
                }
            } else if (!f.canRead()) {
                if (attribute != null) {
                    piece.setProblemValue(ValidationProblem.FILE_NOT_READABLE, attribute);
                } else {
                    piece.setProblem(ValidationProblem.FILE_NOT_READABLE);
                }
            } else if (!dontFollow && (cl.isFollowRemoteLinks() ||
                    subPath(link, urlOrigin, cl.isIgnoreCase()) || (!cl.isFollowBelow() && sameHost(link, urlOrigin)))) {
                // A file is followed only when following is allowed here and either remote links
                // are followed, the link lies under urlOrigin, or it shares urlOrigin's host while
                // follow-below is off.
                linkResult.setLinkToFollow(link);
                linkResult.setContentType(FileUtils.getContentType(f));
            }

        } catch (Exception e) {
            // A failed conversion is reported as a link error carrying the 404 code, with
            // NO_DETAILS when the exception has no message.
            if (reportBroken) {
                String message = e.getMessage();
                if (attribute != null) {
                    piece.setProblemValue(ValidationProblem.newLinkError(HttpURLConnection.HTTP_NOT_FOUND, ValidationProblem.LINK_MESSAGE + ((message == null) ? NO_DETAILS : message)), attribute);
                } else {
                    piece.setProblem(ValidationProblem.newLinkError(HttpURLConnection.HTTP_NOT_FOUND, ValidationProblem.LINK_MESSAGE + ((message == null) ? NO_DETAILS : message)));
                }

            }
        }

        GeneralUtils.LOGGER.info("Tested: " + link);
        // This runs for every outcome and replaces any earlier entry for the same link.
        linksTested.put(link, piece.getLinkMessages(new ArrayList<>()));

        return linkResult;
    }
}
