/*
 * Tests a URL link over a live connection and records the outcome on the piece, handling redirects
 * itself rather than letting the connection follow them. call() loops, opening a fresh connection
 * on each pass. A pass repeats after a redirect, after an interactive proxy or HTTP login, or when
 * HEAD is retried as GET. Each redirect target goes through lv.testLink, whose returned string
 * becomes the next link to request. followThisLinkIfRequired decides whether a fetched page should
 * be crawled, and reportBroken turns a failing status into an error or a warning. The final link's
 * messages are stored in the shared linksTested map.
 */
package com.evrirex.validations.http;

import com.evrirex.app.AuthenticationDialog;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.sgml.Piece;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.validations.LinkValidation;
import com.evrirex.validations.problem.ValidationProblem;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class TestHttpLink extends TestLink {

    // Http codes for link report
    private static final String MOVED_PERMANENTLY = "Page moved permanently to ";
    private static final String MOVED_TEMPORARILY = "Page moved temporarily to ";
    private static final String SEE_OTHER = "See other page at ";
    // This should not appear
    private static final String UNKNOWN = "unknown";

    // Logging messages
    private static final String REDIRECTING = "Redirecting: ";
    private static final String TO = " to ";
    private static final String PROXY_AUTH_REQUEST = "Proxy Authentication Request";
    private static final String HTTP_AUTH_REQUEST = "HTTP Authentication Request";
    private static final String TRYING_GET = "Trying GET for ";
    private static final String LINK_FAILED = "Link failed: ";
    private static final String SPACE_COLON = " : ";
    private static final String COLON = ":";
    private static final String RESPONSE_CODE = "Response code=";
    private static final String FOR = " for ";
    private static final String PAUSING = "Pausing ";
    private static final String MS = "ms";
    private static final String USING = " using ";

    private LinkValidation lv;
    private String urlOrigin;
    private boolean dontFollow;
    private Map<String, List<ValidationProblem>> linksTested;
    private CommandLineParser cl;
    private int timeOut;
    /**
     * Carried across passes and handed to the authentication dialog, which returns an updated
     * count or -1 to give up.
     */
    private int dialogCount = 0;
    private String referer;
    private boolean validateErrors;
    /**
     * Delay in milliseconds slept once before the first request; zero or less means no delay.
     */
    private long pause;
    /**
     * "Default" means try HEAD first and fall back to GET; any other value is sent as the request
     * method as it stands.
     */
    private String linkMethod;
    private boolean screenMedia;

    /**
     * The broken-link flag, timeout, error-page validation and link method are read from cl once,
     * here, and are not re-read during call().
     */
    public TestHttpLink(LinkValidation lv, String link, String referer, Piece piece, String attribute, String urlOrigin, boolean dontFollow, Map<String, List<ValidationProblem>> linksTested, CommandLineParser cl, long pause, boolean screenMedia) {
        this.lv = lv;
        this.link = link;
        this.referer = referer;
        this.piece = piece;
        this.attribute = attribute;
        this.urlOrigin = urlOrigin;
        this.dontFollow = dontFollow;
        this.linksTested = linksTested;
        this.cl = cl;
        this.reportBroken = cl.isBrokenLinks();
        this.timeOut = cl.getTimeOut();
        this.validateErrors = cl.isValidateErrors();
        this.pause = pause;
        this.screenMedia = screenMedia;
        this.linkMethod = cl.getLinkMethod();
    }

    @Override
    public LinkResult call() {

        boolean loop = true;
        int redirectCount = 1;

        LinkResult linkResult = new LinkResult();
        linkResult.setUrl(link);
        linkResult.setScreenMedia(screenMedia);

        if (pause > 0) {
            GeneralUtils.LOGGER.fine(PAUSING + pause + MS);
            try {
                Thread.sleep(pause);
            } catch (InterruptedException e) {
                // An interrupt during the pause ends the test at once, and no entry is written to
                // linksTested.
                return linkResult;
            }
        }

        // Default is HEAD
        String method = linkMethod.equals("Default") ? "HEAD" : linkMethod;

        // Declared outside the loop so the finally block can drain whichever connection the
        // current pass opened.
        URLConnection connection = null;
        // Only redirects raise redirectCount, so login and HEAD-to-GET retries do not use up the
        // bound. Starting from 1, five redirects still allow another pass, but a sixth makes it 7
        // and ends the loop with loop still true.
        while (loop && redirectCount < 7) {

            // Thread.interrupted clears the flag, so a cancelled task returns once without
            // recording anything.
            if (Thread.interrupted()) {
                return linkResult;
            }

            // Cleared at the start of each pass, so the loop repeats only if a branch below sets
            // it again.
            loop = false;
            try {
                URL url = new URL(link);
                GeneralUtils.LOGGER.info("Testing: " + link + USING + method);
                connection = url.openConnection();

                if (connection instanceof HttpURLConnection) {

                    HttpURLConnection httpConnection = (HttpURLConnection) connection;

                    // When a key store is configured, HTTPS connections are given the JVM's
                    // default SSLSocketFactory.
                    if (cl.getKeyStore() != null && httpConnection instanceof HttpsURLConnection) {
                        SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                        ((HttpsURLConnection) httpConnection).setSSLSocketFactory(sslsocketfactory);
                    }

                    // Set connection so redirects are not followed
                    httpConnection.setInstanceFollowRedirects(false);
                    // The same millisecond timeout applies to both connecting and reading.
                    httpConnection.setConnectTimeout(timeOut);
                    httpConnection.setReadTimeout(timeOut);

                    // Click as if from browser
                    httpConnection.setRequestProperty("user-agent", cl.getUserAgent());

                    httpConnection.setRequestProperty("Accept", FileUtils.ACCEPT_STRING);
                    httpConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");

                    // Allow a missing referer
                    if (referer != null) {
                        httpConnection.setRequestProperty("Referer", referer);
                    }

                    httpConnection.setRequestMethod(method);

                    // Timing restarts on each pass, so it reflects only the last attempt.
                    startTime = System.currentTimeMillis();
                    httpConnection.connect();
                    // getResponseCode sends the request if it has not been sent yet; an
                    // IOException here goes to the catch, which may retry with GET.
                    int response = httpConnection.getResponseCode();
                    GeneralUtils.LOGGER.fine(RESPONSE_CODE + response + FOR + link);

                    if (Thread.interrupted()) {
                        return linkResult;
                    }

                    // A 200 is never reported; it only decides whether the page gets crawled.
                    if (response == HttpURLConnection.HTTP_OK) {
                        followThisLinkIfRequired(httpConnection, linkResult);
                    } else if (response == HttpURLConnection.HTTP_MOVED_PERM ||
                            response == HttpURLConnection.HTTP_MOVED_TEMP
                            || response == HttpURLConnection.HTTP_SEE_OTHER
                            || response == 307                           // Http 1.1 temporary redirect
                            || response == 308) {                        // Http 1.1 permanent redirect
                        // Test for redirect, only 300 series codes allowed for redirection
                        String redirectLocation = httpConnection.getHeaderField("Location");
                        // The redirect warning needs both broken-link and redirect reporting
                        // enabled, and uses forceProblem rather than setProblem. For example, a
                        // 302 with Location x gives "Page moved temporarily to x".
                        if (reportBroken && cl.isReportRedirects()) {
                            String type = "";
                            switch (response) {
                                case HttpURLConnection.HTTP_MOVED_PERM:
                                    type = MOVED_PERMANENTLY;
                                    break;
                                case HttpURLConnection.HTTP_MOVED_TEMP:
                                    type = MOVED_TEMPORARILY;
                                    break;
                                case HttpURLConnection.HTTP_SEE_OTHER:
                                    type = SEE_OTHER;
                                    break;
                                case 307:                  // Http 1.1 temporary redirect
                                    type = MOVED_TEMPORARILY;
                                    break;
                                case 308:                  // Http 1.1 permanent redirect
                                    type = MOVED_PERMANENTLY;
                                    break;
                                default:
                                    break;
                            }
                            piece.forceProblem(ValidationProblem.newLinkWarning(response, type + ((redirectLocation != null) ? redirectLocation : UNKNOWN)));
                        }

                        // Without a Location header the loop ends and the result keeps the URL
                        // that was just requested.
                        if (redirectLocation != null) {
                            GeneralUtils.LOGGER.info(REDIRECTING + link + TO + redirectLocation);
                            // The current link is passed along with the target, and the returned
                            // string, possibly null, becomes the link for the next pass.
                            link = lv.testLink(redirectLocation, piece, null, attribute, true, link, 0);
                            if (link != null) {
                                // getUrl() holds the URL requested on this pass, so only a direct
                                // A to A redirect is caught here; a longer cycle such as A to B to
                                // A is stopped by the redirect bound instead.
                                if (linkResult.getUrl().equals(link)) {
                                    if (attribute != null) {
                                        piece.setProblemValue(ValidationProblem.REDIRECTS_TO_ITSELF, attribute);
                                    } else {
                                        piece.setProblem(ValidationProblem.REDIRECTS_TO_ITSELF);
                                    }
                                } else {
                                    loop = true;
                                    redirectCount++;
                                    linkResult.setUrl(link);
                                }
                            } else {
                                // With a null link the result's URL becomes null, and the
                                // linksTested update after the loop is skipped.
                                linkResult.setUrl(link);
                            }
                        }
                    } else if (response == HttpURLConnection.HTTP_PROXY_AUTH && cl.isInteractiveProxy()) {
                        GeneralUtils.LOGGER.info(PROXY_AUTH_REQUEST);
                        // The pass is repeated with the details collected by the dialog; -1 means
                        // the user gave up, so the response is handled like any other failure.
                        dialogCount = AuthenticationDialog.getAuthDetails(null, httpConnection, true, link, dialogCount);
                        if (dialogCount != -1) {
                            loop = true;
                        } else {
                            if (validateErrors) {
                                // Validate the content of the error page too
                                followThisLinkIfRequired(httpConnection, linkResult);
                            }
                            reportBroken(httpConnection, response);
                        }
                    } else if (response == HttpURLConnection.HTTP_UNAUTHORIZED && cl.isInteractiveHttp()) {
                        GeneralUtils.LOGGER.info(HTTP_AUTH_REQUEST);
                        dialogCount = AuthenticationDialog.getAuthDetails(null, httpConnection, false, link, dialogCount);
                        if (dialogCount != -1) {
                            loop = true;
                        } else {
                            if (validateErrors) {
                                // Validate the content of the error page too
                                followThisLinkIfRequired(httpConnection, linkResult);
                            }
                            reportBroken(httpConnection, response);
                        }
                    } else if ("HEAD".equals(method) && linkMethod.equals("Default")) {
                        // This fallback applies only when the configured method is Default. A link
                        // configured explicitly as HEAD is reported as it stands on a bad status,
                        // though the catch below still retries it with GET after an exception.
                        method = "GET";
                        GeneralUtils.LOGGER.info(TRYING_GET + link);
                        loop = true;
                    } else {
                        if (validateErrors) {
                            // Validate the content of the error page too
                            followThisLinkIfRequired(httpConnection, linkResult);
                        }
                        // Reached by every status that is not 200, a handled redirect, or an
                        // interactive login, including a failed GET after the HEAD fallback.
                        reportBroken(httpConnection, response);
                    }
                } else {
                    // Not an http connection - use GET so the whole stream is read (see finally block)
                    method = "GET";
                    // For non-HTTP connections there is no status code; success means connect()
                    // did not throw, and the stream is then read in the finally block.
                    connection.setConnectTimeout(timeOut);
                    connection.setReadTimeout(timeOut);
                    startTime = System.currentTimeMillis();
                    connection.connect();
                }

            } catch (Exception e) {
                String message = e.getMessage();
                if (message == null) {
                    // A null exception message becomes empty so the log line and the connection
                    // error still carry text.
                    message = "";
                }

                GeneralUtils.LOGGER.fine(LINK_FAILED + link + SPACE_COLON + e + COLON + message);

                if ("HEAD".equals(method)) {
                    method = "GET";
                    GeneralUtils.LOGGER.info(TRYING_GET + link);
                    loop = true;
                } else {
                    // Only a GET failure is recorded, so a HEAD failure always gets a second
                    // chance before anything is reported.
                    setConnectionError(message);
                }
            } finally {

                // This also runs on the early return after an interrupt, since that return is
                // inside the try.
                if ("GET".equals(method)) {
                    // Read whole file to apply timing response
                    FileUtils.readStream(connection);
                }
            }
        }

        // The loop can end with loop still true only when the redirect bound stopped it, so this
        // marks too many redirects.
        if (loop) {
            if (attribute != null) {
                piece.setProblemValue(ValidationProblem.TOO_MANY_REDIRECTS, attribute);
            } else {
                piece.setProblem(ValidationProblem.TOO_MANY_REDIRECTS);
            }
        }

        if (link != null) {
            GeneralUtils.LOGGER.info("Tested: " + link);
            linksTested.put(link, piece.getLinkMessages(new ArrayList<>()));
        }

        return linkResult;
    }

    /**
     * Shared by the 200 path and, with validateErrors set, by error pages. The excluded-folder
     * check guards only the sub-path test, so following remote links or the same-host rule can
     * still select a link in an excluded folder. The content type is taken from the connection's
     * header.
     */
    private void followThisLinkIfRequired(URLConnection httpConnection, LinkResult linkResult) {

        if (!dontFollow && (cl.isFollowRemoteLinks() || (!lv.excludedFolders(link) &&
                subPath(link, urlOrigin, cl.isIgnoreCase())) || (!cl.isFollowBelow() && sameHost(link, urlOrigin)))) {
            linkResult.setLinkToFollow(link);
            linkResult.setContentType(httpConnection.getContentType());
        }
    }

    /**
     * Does nothing unless broken links are reported. A status of 400 or above becomes an error and
     * anything lower becomes a warning; for example, 503 is an error and 204 a warning.
     * getResponseMessage may throw, and the caller's catch then handles it like any other
     * connection failure.
     */
    private void reportBroken(HttpURLConnection httpConnection, int response) throws IOException {
        // Report error if as relevant
        if (reportBroken) {

            String message = httpConnection.getResponseMessage();
            if (message == null) {
                message = "";
            }

            if (response >= HttpURLConnection.HTTP_BAD_REQUEST) {
                // Error
                if (attribute != null) {
                    piece.setProblemValue(ValidationProblem.newLinkError(response, ValidationProblem.LINK_MESSAGE + message), attribute);
                } else {
                    piece.setProblem(ValidationProblem.newLinkError(response, ValidationProblem.LINK_MESSAGE + message));
                }
            } else {
                // Warning
                if (attribute != null) {
                    piece.setProblemValue(ValidationProblem.newLinkWarning(response, ValidationProblem.LINK_MESSAGE + message), attribute);
                } else {
                    piece.setProblem(ValidationProblem.newLinkWarning(response, ValidationProblem.LINK_MESSAGE + message));
                }
            }
        }
    }
}
