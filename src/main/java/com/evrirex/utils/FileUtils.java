package com.evrirex.utils;

import com.evrirex.app.AuthenticationDialog;
import com.evrirex.exceptions.ValidationException;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.sgml.EntityEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.activation.MimetypesFileTypeMap;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.servlet.ServletContext;
import javax.swing.JFileChooser;

/**
 * Utilities to retrieve remote and local files
 */
public class FileUtils {

    /** Accept String. */
    public static final String ACCEPT_STRING =
        "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";
    /** text/html. */
    public static final String TEXT_HTML = "text/html";
    /** text/css. */
    public static final String TEXT_CSS = "text/css";
    /** application/xhtml+xml. */
    public static final String XML_XHTML = "application/xhtml+xml";
    /** text/xml. */
    public static final String TEXT_XML = "text/xml";
    /** application/xml. */
    public static final String APP_XML = "application/xml";
    /** Newline. */
    public static final char NL = '\n';
    /** Separator. */
    public static final String SEP = ":";
    /** Timeout period. */
    public static final int TIMEOUT = 30000;
    /** UTF-8. */
    public static final String UTF8 = "UTF-8";
    /** Error retrieving page. */
    private static final String ERROR_RETRIEVING_PAGE = "Error retrieving page: ";
    /** File: '. */
    private static final String FILE = "File: '";
    /** colon. */
    private static final String COLON = " : ";
    /** redirects more than 7 times. */
    private static final String REDIRECT_ERROR =
        " redirects more than 7 times. Please enter the final URL instead";
    /** redirects to itself. */
    private static final String REDIRECTS_TO_ITSELF =
        " redirects to itself";
    /** mime map. */
    private static final MimetypesFileTypeMap mimeMap =
        new MimetypesFileTypeMap();
    /** absolute install folder. */
    private static File absoluteInstallFolder;
    /** EvriRex install location. */
    private static String installationFolder = "";
    /** EvriRex data folder. */
    private static String dataFolder = "";
    /** EvriRex documents folder. */
    private static String documentsFolder = "";
    /** EvriRex results folder. */
    private static String resultsFolder = "";
    /** install date, 0 until read or set. */
    private static long installDate;
    /** install date property and file. */
    private static final String INSTALL_DATE = "InstallDate";
    /** activation server. */
    private static final String ACTIVATION_URL =
        "https://www.app-site.example/activate/ActivationForm";
    /** space. */
    private static final String SPACE = " ";
    /** http scheme prefix. */
    private static final String HTTP = "http";
    /** could not connect. */
    private static final String COULD_NOT_CONNECT = "Could not connect to page: ";
    /** not an html page. */
    private static final String NOT_HTML_PAGE =
        " is not an (x)html page. The page must be of type 'text/html' or 'application/xhtml+xml' ";
    /** charset attribute. */
    private static final String CHARSET = "CHARSET";
    /** charset message prefix. */
    private static final String CHARSET_PREFIX = "The character set '";
    /** charset unsupported. */
    private static final String CHARSET_UNSUPPORTED =
        "' as specified in the http header is unsupported";
    /** charset invalid. */
    private static final String CHARSET_INVALID =
        "' as specified in the http header is invalid";
    /** charset used. */
    private static final String CHARSET_USED = "Character set used: ";
    /** content-script-type header. */
    private static final String CONTENT_SCRIPT_TYPE = "content-script-type";
    /** content-style-type header. */
    private static final String CONTENT_STYLE_TYPE = "content-style-type";
    /** javascript. */
    private static final String JAVASCRIPT = "javascript";
    /** file scheme. */
    private static final String FILE_SCHEME = "file:";
    /** couldn't resolve. */
    private static final String COULDNT_RESOLVE = "Couldn't resolve ";
    /** against. */
    private static final String AGAINST = " against ";
    /** slash. */
    private static final String SLASH = "/";
    /** line feed. */
    private static final String LF = "\n";
    /** semi colon. */
    private static final String SEMI_COLON = ";";
    /** double quote. */
    private static final String DOUBLE_QUOTE = "\"";
    /** single quote. */
    private static final String QUOTE = "'";
    /** WEB-INF folder. */
    private static final String WEB_INF = "WEB-INF/";
    /** not found. */
    private static final String NOT_FOUND = "' not found";
    /** equals. */
    private static final String EQUALS = "=";
    /** robots.txt. */
    private static final String ROBOTS_TXT = "/robots.txt";
    /** user-agent. */
    private static final String USER_AGENT = "user-agent";
    /** star. */
    private static final String STAR = "*";
    /** EvriRex. */
    private static final String TOTAL_VALIDATOR = "EvriRex";
    /** disallow. */
    private static final String DISALLOW = "disallow:";
    /** allow. */
    private static final String ALLOW = "allow:";
    /** colon slash. */
    private static final String ONE_SLASH = ":/";
    /** colon slash slash. */
    private static final String TWO_SLASHES = "://";
    /** Static initializer. Define data folder. */
    static {
        final String homeFolder = System.getProperty("user.home");
        // set mac folder
        if (GeneralUtils.isMacOSX()) {
            // Setting the data folder also creates it, so the folder exists once the class is
            // loaded.
            setDataFolder(
                    homeFolder
                            + "/Library/Application Support/EvriRexTool/");
            setDocumentsFolder(homeFolder + "/Documents/EvriRexTool/");
        } else if (GeneralUtils.isWinNT()) {
            // windows
            String appData = null;
            try {
                // getenv may throw SecurityException. Either that or an unset APPDATA leads to the
                // fallback below.
                appData = System.getenv("APPDATA");
            } catch (Exception e) {
                // ignore
            }
            if (appData == null) {
                // The user folder is taken as the parent of the file chooser's home directory. If
                // it has no AppData\Roaming folder, the older Application Data folder is used.
                final String user =
                    new JFileChooser().getFileSystemView().getHomeDirectory()
                            .getParent();
                appData = user + "\\AppData\\Roaming";
                final File roaming = new File(appData);
                if (!roaming.exists()) {
                    // earlier versions of Windows
                    appData = user + "\\Application Data";
                }
            }
            setDataFolder(appData + "\\EvriRexTool\\");

            // set the documents folder
            final String docsFolder =
                new JFileChooser().getFileSystemView()
                        .getDefaultDirectory().getAbsolutePath()
                        + "\\EvriRexTool\\";
            setDocumentsFolder(docsFolder);
        } else {
            // linux, unix?
            setDataFolder(homeFolder + "/.totalvalidatortool/");

            // set the documents folder
            final File docsFolder = new File(homeFolder + "/Documents");
            // On other systems the documents folder is set only when ~/Documents is a writable
            // folder.
            if (docsFolder.exists() && docsFolder.isDirectory()
                    && docsFolder.canWrite()) {
                setDocumentsFolder(homeFolder + "/Documents/totalvalidatortool/");
            }
        }

        // set mime type map
        mimeMap.addMimeTypes(XML_XHTML + " "
                + "xhtml XHTML xht XHT" + NL
                + "text/xml xml XML" + NL
                + "text/css css" + NL
                + "application/gzip gz" + NL
                + "application/x-msdownload exe EXE");
    }
    /** servlet context. */
    private ServletContext context;

    /**
     * Constructor.
     * @param servletContext context of servlet(s)
     */
    public FileUtils(final ServletContext servletContext) {
        // A null context makes getInputStream read plain local paths.
        context = servletContext;
    }

    /**
     * No-arg constructor. 
     */
    public FileUtils() {
    }

    /**
     * Get a reader for the url passed in.
     * @param urls urls of files to read
     * @param getStream retrieve stream or not
     * @param cl command line options to use
     * @param referer referer to use
     * @param checkType whether or not to validate content type
     * @param formContent form content for post request
     * @return tvreader to use
     * @throws ValidationException if serious problem occurs
     */
    public static TVReader getReader(final URL[] urls, final boolean getStream,
            final CommandLineParser cl, final String referer,
            final boolean checkType, final byte[] formContent)
        throws ValidationException {
        final TVReader reader = new TVReader(urls[0]);
        HttpURLConnection httpConnection = null;
        try {
            URLConnection connection = urls[0].openConnection();
            
            GeneralUtils.LOGGER.fine("Getting url: " + urls[0]);
            if (connection instanceof HttpURLConnection) {
                // urls[1] keeps the address first requested, while urls[0] is overwritten on each
                // redirect, so callers get both the original and the final URL. The array must
                // have at least two slots.
                urls[1] = urls[0];
                // follow redirects and authentication requests
                boolean loop = true;
                int redirectCount = 1;
                // At most six requests are made: redirectCount starts at 1 and each followed
                // redirect adds one. If the sixth response still asks to loop, the loop exits with
                // loop set and the check below throws. Authentication retries set loop without
                // incrementing the count.
                while (loop && redirectCount < 7) {
                    loop = false;
                    httpConnection = (HttpURLConnection) connection;
                    if (cl != null && cl.getKeyStore() != null
                            && httpConnection instanceof HttpsURLConnection) {
                        final SSLSocketFactory sslsocketfactory =
                            (SSLSocketFactory) SSLSocketFactory.getDefault();
                        ((HttpsURLConnection) httpConnection)
                                .setSSLSocketFactory(sslsocketfactory);
                    }
                    // don't let it do it automatically
                    // this allows relative link redirects
                    httpConnection.setInstanceFollowRedirects(false);
                    httpConnection.setConnectTimeout(TIMEOUT);
                    httpConnection.setReadTimeout(TIMEOUT);
                    httpConnection.setRequestProperty("user-agent",
                            cl == null ? CommandLineParser.DEFAULT_UA_DETAILS : cl
                                    .getUserAgent());
                    httpConnection.setRequestProperty("Accept", ACCEPT_STRING);
                    if (referer != null) {
                        httpConnection.setRequestProperty("Referer", referer);
                    }
                    // On every pass through the loop the form body is written again, so a
                    // redirected or re-authenticated POST is posted again to the new location.
                    // getOutputStream opens the connection, so request properties must be set
                    // before it.
                    if (formContent != null) {
                        httpConnection.setRequestProperty("content-type",
                                "application/x-www-form-urlencoded");
                        httpConnection.setDoInput(true);
                        httpConnection.setDoOutput(true);
                        httpConnection.setRequestMethod("POST");
                        httpConnection.setRequestProperty("content-length", ""
                                + formContent.length);
                        final OutputStream os =
                            httpConnection.getOutputStream();
                        os.write(formContent);
                        os.close();
                    } else {
                        httpConnection.setRequestMethod("GET");
                    }

                    httpConnection.connect();

                    final int response = httpConnection.getResponseCode();

                    if (response == HttpURLConnection.HTTP_OK) {
                        // get the page
                        getThePage(httpConnection, reader, checkType, urls, cl, getStream);
                    } else if (response == HttpURLConnection.HTTP_MOVED_PERM
                            || response == HttpURLConnection.HTTP_MOVED_TEMP
                            || response == HttpURLConnection.HTTP_SEE_OTHER
                            || response == 307) {
                        String redirectLocation =
                            httpConnection.getHeaderField("Location");
                        if (redirectLocation != null) {
                            // Any Location starting with "http" (this includes https) is taken as
                            // absolute. Everything else is resolved against the current URL.
                            if (!redirectLocation.toLowerCase(Locale.ENGLISH)
                                    .startsWith(HTTP)) {
                                // assume it's a relative link
                                redirectLocation =
                                    resolveRelativeUrl(redirectLocation,
                                            urls[0].toString(),
                                            null);
                            }
                            if (redirectLocation != null) {
                                // read the connecting stream
                                readStream(connection);
                                final URL redirectUrl =
                                    new URL(redirectLocation);
                                // Only a redirect straight back to the same string is caught here.
                                // Longer cycles end when the redirect count runs out.
                                if (redirectUrl.toString().equals(
                                        urls[0].toString())) {
                                    // avoid an infinite loop
                                    throw new ValidationException(urls[0]
                                            + REDIRECTS_TO_ITSELF);
                                }
                                // urls[0] now holds the redirect target, so later relative
                                // Location headers resolve against it and callers see the final
                                // address.
                                urls[0] = redirectUrl;
                                connection = urls[0].openConnection();
                                GeneralUtils.LOGGER
                                        .fine("Based on " + redirectLocation);
                                GeneralUtils.LOGGER.fine("Redirecting to: "
                                        + urls[0]);
                                loop = true;
                                redirectCount++;
                            } else {
                                getReaderError(httpConnection, reader,
                                        checkType, urls, cl, getStream, response);
                            }
                        } else {
                            getReaderError(httpConnection, reader,
                                    checkType, urls, cl, getStream, response);
                        }
                    } else if (response == HttpURLConnection.HTTP_PROXY_AUTH
                            && cl != null && cl.isInteractiveProxy()) {
                        GeneralUtils.LOGGER.info("Proxy Authentication Request");
                        // Any result other than -1 from the dialog retries the same URL with the
                        // details entered. -1 falls through to the normal error handling.
                        if (AuthenticationDialog.getAuthDetails(null,
                                httpConnection,
                                true,
                                urls[0].toString(),
                                Integer.MAX_VALUE) != -1) {
                            // read stream
                            readStream(connection);
                            connection = urls[0].openConnection();
                            loop = true;
                        } else {
                            getReaderError(httpConnection, reader,
                                    checkType, urls, cl, getStream, response);
                        }
                    } else if (response == HttpURLConnection.HTTP_UNAUTHORIZED
                            && cl != null && cl.isInteractiveHttp()) {
                        GeneralUtils.LOGGER.info("HTTP Authentication Request");
                        if (AuthenticationDialog.getAuthDetails(null,
                                httpConnection,
                                false,
                                urls[0].toString(),
                                Integer.MAX_VALUE) != -1) {
                            // read stream
                            readStream(connection);
                            connection = urls[0].openConnection();
                            loop = true;
                        } else {
                            getReaderError(httpConnection, reader,
                                    checkType, urls, cl, getStream, response);
                        }
                    } else if (response == HttpURLConnection.HTTP_UNAUTHORIZED
                            && cl == null) {
                        // leave the reader empty
                        readStream(connection);
                    } else {
                        getReaderError(httpConnection, reader,
                                checkType, urls, cl, getStream, response);
                    }
                }
                if (loop) {
                    throw new ValidationException(urls[0] + REDIRECT_ERROR);
                }
            } else {
                // For non-HTTP connections such as file: there is no status to check. The content
                // type is guessed from the file extension of the decoded path, so that names with
                // %20 still match. When getStream is false the reader stays empty.
                if (getStream) {
                    reader.setInputStream(connection.getInputStream());
                    reader.setContentType(getContentType(new File(
                            decodeURL(urls[0].getPath()))));
                }
            }
            reader.setUrl(urls[0]);
            return reader;
        } catch (ValidationException e1) {
            throw e1;
        } catch (Exception e) {
            // close stream
            readStream(httpConnection);
            String message = e.getMessage();
            if (message == null) {
                message = "";
            }
            throw new ValidationException(COULD_NOT_CONNECT + message);
        }
    }

    /**
     * Get a reader for the url passed in. The reader's url is the final one, after any redirects.
     * @param url url of file to read
     * @param getStream retrieve stream or not
     * @param cl command line options to use
     * @param referer referer to use
     * @param checkType whether or not to validate content type
     * @param formContent form content for post request
     * @return tvreader to use
     * @throws ValidationException if serious problem occurs
     */
    public static TVReader getOldReader(final URL url, final boolean getStream,
            final CommandLineParser cl, final String referer,
            final boolean checkType, final byte[] formContent)
        throws ValidationException {
        return getReader(new URL[] {url, null}, getStream, cl, referer, checkType, formContent);
    }
    
    /**
     * Read the site's robots.txt file and register the folders
     * to skip or include.
     * @param theUrl url to read
     * @param cl command line options to use
     * @param urlOrigin origin of robots.txt file
     */
    public static void readRobots(final String theUrl,
            final CommandLineParser cl, final String urlOrigin) {
        BufferedReader br = null;
        final URL[] urls = new URL[2];
        try {
            // siteRoot holds only the scheme and the lowercased authority, so robots.txt is always
            // fetched from the site root. Its path is not checked for content type.
            URI uri = new URL(theUrl).toURI();
            final String siteRoot =
                uri.getScheme() + "://"
                        + uri.getAuthority().toLowerCase();
            urls[0] = new URL(siteRoot + ROBOTS_TXT);
            br =
                new BufferedReader(FileUtils.getReader(urls,
                        true,
                        cl,
                        theUrl,
                        false,
                        null).getReader());

            // read in line by line
            String line = null;
            while ((line = br.readLine()) != null) {
                // The "user-agent" prefix is matched in any case, but the agent name and '*' are
                // matched case-sensitively, anywhere on the line. The inner loop then reads rules
                // up to the next blank line, and the outer loop resumes after it.
                if (line.toLowerCase(Locale.ENGLISH).startsWith(USER_AGENT)
                        && (line.indexOf(TOTAL_VALIDATOR) != -1 || line
                                .indexOf(STAR) != -1)) {
                    // switch to skip this and look at next folders
                    while ((line = br.readLine()) != null) {
                        if (line.toLowerCase(Locale.ENGLISH)
                                .startsWith(DISALLOW)) {
                            // get the line after that
                            line = line.substring(DISALLOW.length());
                            StringTokenizer st = new StringTokenizer(line,
                                    SPACE);
                            // add a link
                            if (st.hasMoreTokens()) {
                                String path = st.nextToken();
                                if (path.startsWith(SLASH)) {
                                    cl.addFolderToExclude(siteRoot, path, urlOrigin);
                                }
                            }
                        } else if (line.toLowerCase(Locale.ENGLISH)
                                .startsWith(ALLOW)) {
                            // get the line after that
                            line = line.substring(ALLOW.length());
                            StringTokenizer st = new StringTokenizer(line,
                                    SPACE);
                            // add a link
                            if (st.hasMoreTokens()) {
                                String path = st.nextToken();
                                if (path.startsWith(SLASH)) {
                                    cl.addFolderToInclude(siteRoot, path, urlOrigin);
                                }
                            }
                        } else if (line.trim().length() == 0) {
                            // if blank line, go to next section
                            break;
                        }
                    }

                }
            }
        } catch (final Exception e) {
            // Any failure, including an unreachable robots.txt, is logged and leaves the skip and
            // include lists as they were.
            GeneralUtils.LOGGER.log(Level.SEVERE,
                    "Could not read robots.txt file",
                    e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (final IOException e) {
                    // ignore
                }
            }
        }
    }
    
    /**
     * Encodes the name-value pairs specified in the given map
     * in "application/x-www-form-urlencoded" format.
     *
     * @param nvPairs the name-value pairs to be encoded.
     * @return the encoded name-value pairs in "application/x-www-form-urlencoded" format.
     */
    public static String encodeNVPairs(Map<String, List<String>> nvPairs) {
        boolean firstOne = true;
        StringBuilder sb = new StringBuilder();
        
        // Pairs follow the map's own iteration order, and a name with an empty list adds nothing.
        // For example, {a:[1,2], b:["x y"]} gives "a=1&a=2&b=x+y".
        Iterator<String> iter = nvPairs.keySet().iterator();

        while (iter.hasNext()) {
            String name = iter.next();

            List<String> values = nvPairs.get(name);
            for (String value : values) {
                if (firstOne) firstOne = false;
                else sb.append('&');

	            sb.append(encodeURIComponent(name))
	                .append(EQUALS)
	                .append(encodeURIComponent(value));
            }
        }

        return sb.toString();
    }

    /**
     * URL encodes the given string using UTF-8.
     *
     * @param theString the string to URL encode.
     * @return the encoded string.
     */
    public static String encodeURIComponent(String theString) {
        try {
            // URLEncoder turns a space into '+'. Every Java platform must support UTF-8, so the
            // fallback is not reached in practice.
            return URLEncoder.encode(theString, UTF8);
        } catch (UnsupportedEncodingException e) {
            return theString;
        }
    }

    /**
     * get reader error.
     * @param httpConnection connection
     * @param reader reader
     * @param checkType type to check
     * @param urls urls
     * @param cl cl
     * @param getStream get stream or not
     * @param response response code
     * @throws Exception error
     */
    private static void getReaderError(final HttpURLConnection httpConnection,
            final TVReader reader, final boolean checkType,
            final URL[] urls, final CommandLineParser cl,
            final boolean getStream, final int response) 
        throws Exception {
        // check for validateErrors
        if (cl != null && cl.isValidateErrors()) {
            // get the page
            getThePage(httpConnection, reader, checkType, urls, cl, getStream);
        } else {
            String message = httpConnection.getResponseMessage();
            if (message == null) {
                message = "";
            }
            // close stream
            readStream(httpConnection);
            throw new ValidationException(ERROR_RETRIEVING_PAGE
                    + urls[0]
                    + COLON + response
                    + " "
                    + message);
        }         
    }

    /**
     * @param httpConnection connection
     * @param reader reader
     * @param checkType type to check
     * @param urls urls
     * @param cl cl
     * @param getStream get stream or not
     * @throws Exception error
     */
    private static void getThePage(final HttpURLConnection httpConnection,
            final TVReader reader, final boolean checkType,
            final URL[] urls, final CommandLineParser cl, 
            final boolean getStream)
        throws Exception {
        reader.setContentTypeHeader(httpConnection.getContentType());
        try {
            // getInputStream throws for 4xx and 5xx responses, so the error body is read instead.
            // This is how an error page gets validated when the option to validate errors is set.
            reader.setInputStream(httpConnection.getInputStream());
        } catch (Exception e) {
            reader.setInputStream(httpConnection.getErrorStream());
        }
        if (checkType) {
            // CSS is accepted only when the command line asks for it. Without options, only HTML
            // and XHTML types pass.
            if (!validContentType(reader.getContentType(),
                    cl != null ? cl.isCss() : false)) {
                // Closed unread, as the body may be large or never end.
                final InputStream is = reader.getInputStream();
                if (is != null) {
                    is.close();
                }
                throw new ValidationException(urls[0] + NOT_HTML_PAGE);
            }
            setReaderCharacterSet(reader, cl);
            reader.setScriptLanguageHeader(
                httpConnection.getHeaderField(CONTENT_SCRIPT_TYPE) != null);
            reader.setStyleLanguageHeader(
                httpConnection.getHeaderField(CONTENT_STYLE_TYPE) != null);            
        }
        // When no stream is wanted, the body is drained and closed so the connection is released.
        // The reader then keeps only the header details.
        if (!getStream) {
            final InputStream is = reader.getInputStream();
            while (is.read() != -1) {
                // just read stream
            }
            reader.getInputStream().close();
        }
    }

    /**
     * Set the reader's character set from the charset of its content type.
     * @param reader reader
     * @param cl cl
     * @throws ValidationException if the charset is invalid or unsupported
     */
    public static void setReaderCharacterSet(final TVReader reader,
            final CommandLineParser cl) throws ValidationException {
        final String charset =
            getCharset(reader.getContentType(), CHARSET);
        if (charset != null) {
            try {
                if (!Charset.isSupported(charset)) {
                    throw new ValidationException(
                            CHARSET_PREFIX + charset + CHARSET_UNSUPPORTED);
                }
            } catch (IllegalCharsetNameException e) {
                throw new ValidationException(
                        CHARSET_PREFIX + charset + CHARSET_INVALID);
            }
            reader.setCharset(Charset.forName(charset));
            GeneralUtils.LOGGER.info(CHARSET_USED + charset);
            if (cl != null) {
                cl.setHttpCharset(reader.getCharset());
            }
        }
        // The reader is marked as an HTTP stream only when options are present.
        if (cl != null) {
            reader.setHttpStream(true);
        }
    }

    /**
     * resolveRelativeLink.
     * @param link short link
     * @param baseUrl base url
     * @param ee entity encoder used to decode the urls, may be null
     * @return String long link
     */
    public static String resolveRelativeUrl(final String link,
            final String baseUrl, final EntityEncoder ee) {
        // Any link starting with "javascript", in any case, cannot be fetched and yields null, as
        // does an unresolvable link. Callers such as the redirect handling test for null.
        if (link.toLowerCase(Locale.ENGLISH).startsWith(JAVASCRIPT)) {
            return null;
        }

        String newBaseUrl = baseUrl;
        String newLink = link;
        // An empty link refers to the base itself, which is returned unchanged.
        if (newLink.length() == 0) {
            return newBaseUrl;
        }
        if (newLink.charAt(0) == '?') {
            int index = newBaseUrl.indexOf('?');
            if (index != -1) {
                newBaseUrl = newBaseUrl.substring(0, index);
            }
            newBaseUrl += newLink;
        } else if (newLink.charAt(0) == ';') {
            int index = newBaseUrl.indexOf(';');
            if (index != -1) {
                newBaseUrl = newBaseUrl.substring(0, index);
            } else {
                index = newBaseUrl.indexOf('?');
                if (index != -1) {
                    newBaseUrl = newBaseUrl.substring(0, index);
                }
            }
            newBaseUrl += newLink;
        } else {
            try {
                URI baseUri = new URI(newBaseUrl);
                if ("".equals(baseUri.getPath())
                        && newLink.charAt(0) != '/') {
                    baseUri = new URI(newBaseUrl + '/');
                }
                newBaseUrl = baseUri.resolve(newLink).toString();
            } catch (Throwable t) {
                if (ee != null) {
                    String[] result = ee.decode(newBaseUrl, false, false);
                    newBaseUrl = result[0];
                    result = ee.decode(newLink, false, false);
                    newLink = result[0];
                }
                try {
                    URI baseUri = new URI(newBaseUrl);
                    if ("".equals(baseUri.getPath())
                            && newLink.charAt(0) != '/') {
                        baseUri = new URI(newBaseUrl + '/');
                    }
                    newBaseUrl = baseUri.resolve(newLink).toString();
                } catch (Throwable t2) {
                    GeneralUtils.LOGGER.log(Level.FINE,
                            COULDNT_RESOLVE
                            + newLink
                            + AGAINST
                            + newBaseUrl,
                            t2);
                    return null;
                }
            }
        }
        return stripSlashFromUrl(newBaseUrl);
    }

    /**
     * Strip the trailing slash from a url with no path.
     * @param url url
     * @return String url without the slash
     */
    public static String stripSlashFromUrl(final String url) {
        String newBaseUrl = url;
        try {
            if (newBaseUrl.charAt(newBaseUrl.length() - 1)
                    == '/' && SLASH.equals(new URL(newBaseUrl).getPath())) {
                newBaseUrl = newBaseUrl.substring(0, newBaseUrl.length() - 1);
            }
        } catch (final MalformedURLException e1) {
            // ignore
        }
        return newBaseUrl;
    }
    
    public static String getContent(final HttpURLConnection httpConnection) {
        BufferedInputStream bis = null;
        BufferedReader br = null;
        final StringBuilder sb = new StringBuilder();

        // The body is decoded as UTF-8 whatever charset the header declares. Line endings become
        // '\n', and one is added after the last line.
        try {
            br = new BufferedReader(new InputStreamReader(
                    httpConnection.getInputStream(), UTF8));

            // read in line by line
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line).append(LF);
            }

        } catch (final IOException e) {
            // close stream
            FileUtils.readStream(httpConnection);
            // ignore
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (final IOException e) {
                    // ignore
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (final IOException e) {
                    // ignore
                }
            }
        }
        return sb.toString();
    }    

    /**
     * Read the body of a response.
     * @param response response
     * @return String body, read as UTF-8
     */
    public static String getContent(final HttpResponse<InputStream> response) {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                response.body(), StandardCharsets.UTF_8))) {
            return br.lines().collect(Collectors.joining(LF));
        } catch (final Exception e) {
            GeneralUtils.LOGGER.log(Level.FINE, "getContent", e);
            return "";
        }
    }

    /**
     * Work out the response code of a request that failed.
     * @param e exception thrown by the request
     * @return int 407 if a proxy asked for authentication
     * @throws IOException the exception passed in for any other failure
     */
    public static int processResponse(final IOException e) throws IOException {
        if ((e.getMessage() == null) || (!e.getMessage().contains("407 Proxy"))) {
            GeneralUtils.LOGGER.log(Level.FINE, "httpConnection.connect", e);
            throw e;
        }
        return HttpURLConnection.HTTP_PROXY_AUTH;
    }

    /**
     * validContentType.
     * @param type content type
     * @param cssCheck whether to check for css content type
     * @return boolean whether valid content type 
     */
    public static boolean validContentType(final String type,
            final boolean cssCheck) {
        if (type == null) {
            return false;
        } else {
            // Content types are compared by prefix after trimming and lowercasing, so "Text/HTML;
            // charset=utf-8" passes. && binds tighter than ||, so text/css counts only when
            // cssCheck is set.
            final String newType =
                type.trim().toLowerCase(Locale.ENGLISH);
            return newType.startsWith(TEXT_HTML)
                    || newType.startsWith(XML_XHTML)
                    || newType.startsWith(TEXT_CSS) && cssCheck;
        }
    }

    /**
     * get the charset header.
     * @param type httpheader
     * @param attribute attribute to check for (CHARSET)
     * @return String charset or null
     */
    public static String getCharset(final String type, 
            final String attribute) {
        String newType = type;
        if (newType == null) {
            return null;
        } else {
            // The whole header is uppercased, so the charset returned is uppercase too. For
            // example, "text/html; charset=\"utf-8\"; x" gives "UTF-8". attribute must therefore
            // be given in uppercase.
            newType = newType.trim().toUpperCase(Locale.ENGLISH);
            int index = newType.indexOf(attribute);
            String charset = null;
            final int len = attribute.length();
    
            // Something must follow the attribute name, and the first non-blank character after it
            // must be '='. Otherwise null is returned.
            if (index != -1 && newType.length() > index + len) {
                // text/html; charset=UTF-8
                charset = newType.substring(index + len).trim();
                if (charset.length() == 0) {
                    return null;
                }
                if (charset.charAt(0) != '=') {
                    return null;
                }
                charset = charset.substring(1).trim();
                if (charset.length() == 0) {
                    return null;
                }
                index = charset.indexOf(SEMI_COLON);
                if (index != -1) {
                    charset = charset.substring(0, index).trim();
                    if (charset.length() == 0) {
                        return null;
                    }
                }
                // One leading quote of either kind is removed, and the value is then cut at the
                // next quote of either kind. For example, "charset = 'iso-8859-1'" gives
                // "ISO-8859-1".
                if (charset.charAt(0) == '"' 
                        || charset.charAt(0) == '\'') {
                    charset = charset.substring(1).trim();
                    if (charset.length() == 0) {
                        return null;
                    }
                }
                index = charset.indexOf(DOUBLE_QUOTE);
                if (index != -1) {
                    charset = charset.substring(0, index).trim();
                    if (charset.length() == 0) {
                        return null;
                    }
                }
                index = charset.indexOf(QUOTE);
                if (index != -1) {
                    charset = charset.substring(0, index).trim();
                    if (charset.length() == 0) {
                        return null;
                    }
                }
            }
            return charset;
        }
    }
    
    /**
     * Read the http input stream.
     * @param connection connection to read from
     */
    public static void readStream(final URLConnection connection) {
        if (connection == null) {
            return;
        }
        InputStream is = null;
        try {
            is = connection.getInputStream();
            // The body is read to the end and discarded. If getInputStream throws, as it does for
            // error statuses, the error stream is drained instead. This method never throws.
            while (is.read() != -1) {
                // just read stream
            }
        } catch (final Exception e) {
            // some other error
            if (connection instanceof HttpURLConnection) {
                is = ((HttpURLConnection) connection).getErrorStream();
                if (is != null) {
                    try {
                        while (is.read() != -1) {
                            // just read stream
                        }
                    } catch (Exception e2) {
                        // ignore
                    }
                }
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (final IOException e1) {
                    // ignore
                }
            }
        }
    }

    /**
     * getInputStream.
     * @param fileName filename
     * @return InputStream is
     * @throws ValidationException
     */
    public InputStream getInputStream(final String fileName)
        throws ValidationException {
        InputStream is = null;
        // With a servlet context, the file is looked up first as a web application resource under
        // WEB-INF/, then on disk at that resource's real path. Without a context, fileName is a
        // plain local path.
        if (context != null) {
            is = context.getResourceAsStream(WEB_INF
                    + fileName);
            if (is == null) {
                final String fullName =
                    context.getRealPath(WEB_INF
                            + fileName);
                is = getLocalInputStream(fullName);
            }
        } else {
            is = getLocalInputStream(fileName);
        }
        return is;
    }

    /**
     * getInputStream.
     * @param file file
     * @return InputStream is, or null if there is no such file
     * @throws ValidationException if the file can't be read
     */
    public static InputStream getInputStream(final Path file)
        throws ValidationException {
        return Files.exists(file) ? getLocalInputStream(file.toString()) : null;
    }

    /**
     * getInputStream.
     * @param fileName filename
     * @return InputStream is
     * @throws ValidationException
     */
    public static InputStream getLocalInputStream(final String fileName)
        throws ValidationException {
        final File sourceFile = getFile(fileName).toFile();
        InputStream is = null;

        try {
            is = new FileInputStream(sourceFile);
        } catch (final FileNotFoundException e) {
            throw new ValidationException(FILE + fileName + NOT_FOUND);
        }
        return is;
    }
    
    /**
     * get file.
     * @param fileName filename
     * @return file
     * @throws ValidationException error
     */
    public static Path getFile(final String fileName) 
        throws ValidationException {
        return getFile(Paths.get(fileName));
    }

    /**
     * get file.
     * @param path path of file
     * @return file
     * @throws ValidationException error
     */
    public static Path getFile(final Path path) 
        throws ValidationException {
        final File file = path.toFile();
        if (!file.exists()) {
            throw new ValidationException(FILE
                    + file.getAbsolutePath()
                    + "' doesn't exist");
        }
        if (!file.canRead()) {
            throw new ValidationException(FILE + file.getAbsolutePath()
                    + "' can't be read");
        }
        if (!file.isFile()) {
            throw new ValidationException(FILE + file.getAbsolutePath()
                    + "' is not a file");
        }
        return path;
    }

    /**
     * getFolder.
     * @param path folder
     * @param write check the folder can be written to
     * @param create create the folder if it doesn't exist
     * @return the real path of the folder
     * @throws ValidationException
     */
    public static Path getFolder(final Path path, final boolean write,
            final boolean create) throws ValidationException {

        final File folder = path.toFile();
        if (create) {
            folder.mkdirs();
        }
        if (!folder.exists()) {
            throw new ValidationException("Folder '"
                    + folder.getAbsolutePath()
                    + "' doesn't exist");
        }
        if (!folder.canRead()) {
            throw new ValidationException("Folder '" + folder.getAbsolutePath()
                    + "' can't be read");
        }
        if (write && !folder.canWrite()) {
            throw new ValidationException("Folder '" + folder.getAbsolutePath()
                    + "' can't be written to");
        }
        // Any existing, readable entry that is not a plain file is accepted as a folder.
        if (folder.isFile()) {
            throw new ValidationException(FILE + folder.getAbsolutePath()
                    + "' is not a folder");
        }
        try {
            return path.toRealPath();
        } catch (final IOException e) {
            throw new ValidationException(e);
        }
    }
    /**
     * getOutputStream.
     * @param filename filename
     * @return OutputStream os
     * @throws ValidationException
     */
    public static OutputStream getLocalOutputStream(final String filename)
        throws ValidationException {
        FileOutputStream fos = null;
        final File localFile = new File(filename);
        final String parent = localFile.getParent();
        // Missing parent folders are created first. The numbers (1), (2) and (3) in the messages
        // tell apart which permission check failed.
        if (parent != null) {
            final File dir = new File(parent);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!dir.exists()) {
                throw new ValidationException(FILE
                        + localFile
                        + "' doesn't have write permission (3)");
            }
        }
        if (localFile.exists() && !localFile.canWrite()) {
            throw new ValidationException(FILE
                    + localFile
                    + "' doesn't have write permission (1)");
        }

        try {
            // An existing file is truncated and overwritten.
            fos = new FileOutputStream(localFile);
        } catch (final FileNotFoundException e) {
            throw new ValidationException(FILE
                    + localFile
                    + "' doesn't have write permission (2)");
        }
        return fos;
    }

    /**
     * Delete file.
     * @param theFile file
     * @param recurse recurse
     * @throws IOException
     */
    public static void deleteFile(final File theFile, final boolean recurse) 
        throws IOException { 
        if (theFile.exists()) {
            if (!theFile.canWrite()) {
                throw new IOException(FILE
                        + theFile.getAbsolutePath()
                        + "' doesn't have delete permission");
            }
            // A folder with recurse false goes to File.delete, which removes only empty folders. A
            // missing file is ignored without error.
            if (theFile.isDirectory() && recurse) {
                removeDirs(theFile);                
            } else {
                theFile.delete();
            }
        }

    }

    /**
     * @param dir dir
     * @throws IOException ioexception
     */
    public static void removeDirs(final Path dir) throws IOException {
        removeDirs(dir.toFile());
    }

    /**
     * @param dir dir
     * @throws IOException ioexception
     */
    private static void removeDirs(final File dir) throws IOException {
        // Removal is depth-first: children first, then the folder itself.
        final String[] files = dir.list();
        for (int i = 0; i < files.length; i++) {
            final File currFile = new File(
                    dir.getPath() + File.separator + files[i]);
            if (currFile.isDirectory()) {
                removeDirs(currFile);  
            } else {
                deleteFile(currFile, false);
            }
        }
        deleteFile(dir, false);
    }
    

    /**
     * getReader.
     * @param fileName filename
     * @return Reader reader
     * @throws ValidationException
     */
    public static Reader getLocalReader(final String fileName)
        throws ValidationException {
        final File sourceFile = getFile(fileName).toFile();
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(sourceFile), UTF8);
        } catch (final IOException e) {
            throw new ValidationException(e);
        }
        return reader;
    }

    /**
     * @param file file
     * @return BufferedReader reading the file as UTF-8
     * @throws ValidationException if the file can't be read
     */
    public static BufferedReader getUTF8Reader(final Path file)
        throws ValidationException {
        return new BufferedReader(getLocalReader(file.toString()));
    }

    /**
     * @param file file
     * @return PrintWriter writing the file as UTF-8
     * @throws ValidationException if the file can't be written
     */
    public static PrintWriter getUTF8PrintWriter(final Path file)
        throws ValidationException {
        return getUTF8PrintWriter(getLocalOutputStream(file.toString()));
    }

    /**
     * @param os output stream
     * @return PrintWriter writing to the stream as UTF-8
     */
    public static PrintWriter getUTF8PrintWriter(final OutputStream os) {
        return new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
    }
    
    /**
     * rename file.
     * @param source the source file
     * @param dest the destination file
     * @throws IOException ioexception
     */
    public static void renameTo(final File source,
            final File dest) throws IOException {
        // Paths are compared in canonical form, so different spellings of the same file are
        // treated as the same, and nothing is moved.
        if (source.getCanonicalPath().equals(dest.getCanonicalPath())) {
            // source and dest are the same, so ignore
            return;
        } else if (!source.canRead()) {
            throw new IOException(FILE
                    + source.getAbsolutePath()
                    + "' doesn't have read permission");
        } else if (dest.exists() && !dest.canWrite()) {
            throw new IOException(FILE
                    + dest.getAbsolutePath()
                    + "' doesn't have write permission");
        } else {
            // A folder is moved child by child into dest, with subfolders handled recursively. The
            // emptied source tree is deleted afterwards.
            if (source.isDirectory()) {
                dest.mkdirs();
                if (!dest.exists()) {
                    throw new IOException(FILE
                                    + dest.getAbsolutePath()
                                    + "' doesn't have write permission (2)");                    
                } 
        // move to new folder
                final File[] files = source.listFiles();
                for (File file : files) {
                    final File destFile = new File(dest, file.getName());
                    final File sourceFile = new File(source, file.getName());
                    if (sourceFile.isDirectory()) {
                        FileUtils.renameTo(sourceFile, destFile);
                    } else if (!sourceFile.renameTo(destFile)) {
                        throw new IOException(FILE
                                + sourceFile.getAbsolutePath()
                                + "' could not be moved");
                    }

                }
        
                // remove all folders recursively
                deleteFile(source, true);
            } else {
                source.renameTo(dest);
            }
        }
    }

    /**
     * copy local file to new file name.
     * @param source source file name
     * @param dest destination file name
     * @throws IOException ioexception
     */
    public static void copyLocalFile(final String source, final String dest) 
        throws IOException {
        
        // Only identical strings are treated as the same file here. An existing dest file is
        // overwritten.
        if (source.equals(dest)) {
            // source and dest are the same, so ignore
            return;
        }
        
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(source));
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            int i = -1;
            while ((i = bis.read()) != -1) {
                bos.write(i);
            }
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (final IOException e2) {
            // ignore
                
            }
        }        
    }
    
    /**
     * copy a file to a folder.
     * @param sourceFile source file
     * @param destFolder dest folder
     * @throws IOException ioexception
     * @throws ValidationException validationexception
     */
    public void copyFile(final String sourceFile,
            final String destFolder) throws IOException, ValidationException {
        File dest = new File(destFolder);
        File source = new File(sourceFile);
        // The copy keeps the source's file name inside destFolder. It is read through
        // getInputStream, so under a servlet context the source is looked up under WEB-INF first.
        dest = new File(dest, source.getName());
        if (source.getCanonicalPath().equals(dest.getCanonicalPath())) {
            // source and dest are the same, so ignore
            return;
        }
        
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(this.getInputStream(sourceFile));
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            int i = -1;
            while ((i = bis.read()) != -1) {
                bos.write(i);
            }
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (final IOException e2) {
            // ignore
                
            }
        }
    }
    /**
     * Set the EvriRex installation folder.
     * @param folder folder where EvriRex is installed.
     */
    private static void setInstallationFolder(final String folder) {
        // A separator is always appended. The static initializer has already run, so on systems
        // other than Mac and Windows the documents folder is empty here only if no writable
        // ~/Documents was found; in that case it falls back to the install folder.
        installationFolder = folder + File.separatorChar;

        if (!GeneralUtils.isMacOSX() && !GeneralUtils.isWinNT()
                && documentsFolder.length() == 0) {
            // if linux or UNIX, set the documents folder to install location
            setDocumentsFolder(installationFolder);
        }

    }
    /**
     * @return EvriRex installation folder
     */
    public static Path getInstallationFolder() {
        return Paths.get(installationFolder).toAbsolutePath();
    }

    /**
     * @return the folder served as the web root, ending with a separator when set
     */
    public static String getWebRoot() {
        return installationFolder;
    }

    /**
     * Set abolute install folder.
     * @param folder folder
     */
    private static void setAbsoluteInstallFolder(final File folder) {
        absoluteInstallFolder = folder;
    }

    /**
     * @return File absolute install folder.
     */
    public static File getAbsoluteInstallFolder() {
        return absoluteInstallFolder;
    }
    
    /**
     * @return the dataFolder
     */
    public static Path getDataFolder() {
        return Paths.get(dataFolder);
    }
    /**
     * @param dataFolder the dataFolder to set
     */
    private static void setDataFolder(final String dataFolder) {
        FileUtils.dataFolder = dataFolder;
        final File dataDir = new File(dataFolder);
        dataDir.mkdirs();
    }
    
    /**
     * @return the documentsFolder
     */
    public static Path getDocumentsFolder() {
        return Paths.get(documentsFolder);
    }
    
    /**
     * @param documentsFolder the documentsFolder to set
     */
    private static void setDocumentsFolder(final String documentsFolder) {
        FileUtils.documentsFolder = documentsFolder;
    }    
    
    /**
     * @return the resultsFolder
     */
    public static Path getResultsFolder() {
        // The first call with no results folder set adopts the documents folder. The folder is
        // created on every call.
        if ("".equals(resultsFolder)) {
            resultsFolder = documentsFolder;
        }
        final File resultsDir = new File(resultsFolder);
        resultsDir.mkdirs();
        return Paths.get(resultsFolder);
    }
    
    /**
     * @param resultsFolder the resultsFolder to set
     */
    public static void setResultsFolder(final Path resultsFolder) {
        FileUtils.resultsFolder = resultsFolder.toString();
    }
    
    /**
     * @param f file
     * @return String content type based on file name
     */
    public static String getContentType(final File f) {
        return mimeMap.getContentType(f);
    }

    /**
     * @param fileName file name
     * @return String content type based on file name
     */
    public static String getContentType(final String fileName) {
        return mimeMap.getContentType(fileName);
    }

    /**
     * Copy a folder and everything in it.
     * @param source source folder
     * @param dest destination folder
     * @throws IOException ioexception
     */
    public static void copyFolder(final Path source, final Path dest) throws IOException {
        try (Stream<Path> paths = Files.walk(source)) {
            for (final Path path : (Iterable<Path>) paths::iterator) {
                final Path target = dest.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Take the first folder off the list, adding its sub folders to the end of the list.
     * @param folders folders still to search
     * @param cssCheck whether css files count as web content
     * @return the web pages found in the folder, sorted by name
     * @throws IOException ioexception
     */
    public static List<Path> getWebContentInFolder(final List<Path> folders,
            final boolean cssCheck) throws IOException {
        final List<Path> content = new ArrayList<Path>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folders.remove(0))) {
            for (final Path file : files) {
                if (Files.isDirectory(file)) {
                    folders.add(file);
                } else if (validContentType(getContentType(file.getFileName().toString()), cssCheck)) {
                    content.add(file);
                }
            }
        }
        Collections.sort(content);
        return content;
    }
    
    /**
     * check for installation folder arg. Set install
     * folder if set.
     * @param args args
     * @return whether or not extension file added
     */
    public static boolean checkInstallationFolder(final String[] args) {
        boolean extension = false;
        for (int i = 0; i < args.length; i++) {
            // "-path" consumes the next argument, and the last readable folder wins. The result is
            // true whenever "-path" has a value, even if that value was not a usable folder.
            if (args[i].equals("-path") && i + 1 < args.length) {
                // check next arg
                String path = args[++i];
                // check if readable directory
                File currentFolder = new File(path);
                if (currentFolder.exists() && currentFolder.isDirectory()
                        && currentFolder.canRead()) {
                    setInstallationFolder(path);
                    setAbsoluteInstallFolder(currentFolder);
                }
                extension = true;
            }
        }
        // With no usable "-path", the install folder is the working directory.
        if (getAbsoluteInstallFolder() == null) {
            // default to a relative one
            setAbsoluteInstallFolder(new File("."));
        }
        return extension;
    }
    
    /**
     * strip byte order mark if present.
     * 
     * Takes an InputStream that may start with a UTF-8 byte order mark
     * and returns a Reader with it removed.
     * 
     * @param is the input stream to check.
     * @return the reader with BOM removed if it was originally present,
     *         or null if the stream is empty.
     * @throws ValidationException exception if occurs
     */
    public static Reader stripBOM(final InputStream is)
        throws ValidationException {
        
        Reader reader = null;
        // The pushback buffer holds three bytes, which is enough to return the bytes of a partly
        // matched marker. Bytes are unread in reverse order so they are read back in their
        // original order.
        final PushbackInputStream pis = new PushbackInputStream(is, 3);
        try {
            // Check for BOM
            final int firstByte = pis.read();
            
            // An empty stream is closed and null is returned in place of a reader.
            if (firstByte == -1) {
                // ignore
                pis.close();
                return reader;
            } else if (firstByte == 0xEF) {
                final int secondByte = pis.read();
                if (secondByte == -1) {
                    pis.unread(firstByte);
                } else if (secondByte == 0xBB) {
                    final int thirdByte = pis.read();
                    if (thirdByte == -1) {
                        pis.unread(secondByte);
                        pis.unread(firstByte);
                    } else if (thirdByte == 0xBF) {
                        // ignore
                    } else {
                        pis.unread(thirdByte);
                        pis.unread(secondByte);
                        pis.unread(firstByte);
                    }
                } else {
                    pis.unread(secondByte);
                    pis.unread(firstByte);
                }
            } else {
                pis.unread(firstByte);
            }
            
            // The stream is always decoded as UTF-8, whatever encoding was declared.
            reader = new InputStreamReader(pis, UTF8);
            
        } catch (IOException e) {
            throw new ValidationException(e);
        }
        return reader;
    }
    
    /**
     * get schemeless url.
     * @param url url to make schemeless
     * @return String schemeless url
     */
    public static String getSchemeless(String url) {
        String urlPath = url;
        if (url.startsWith(FILE_SCHEME)) {
            // find the :/ and remove the scheme
            try {
                urlPath = new URL(url).getPath();
            } catch (MalformedURLException e1) {
                // ignore
            }
            // A Windows file path such as "/C:/dir/a.html" has ":/" at index 2. The part from the
            // slash after the colon is kept, giving "/dir/a.html", so the drive letter is dropped.
            int index = urlPath.indexOf(ONE_SLASH);
            if (index == 2) {
                // from after the :
                urlPath = urlPath.substring(index + 1);
            }
        } else {
            int index = urlPath.indexOf(TWO_SLASHES);
            if (index != -1) {
                // lowercase the host if present
                try {
                    final String linkHost = new URL(url).getHost();
                    final int hostIndex = url.indexOf(linkHost);
                    if (hostIndex > 0) {
                        String newLink =
                            url.substring(0, hostIndex)
                                    + linkHost.toLowerCase();
                        int endIndex = hostIndex + linkHost.length();
                        if (endIndex < url.length()) {
                            // add the rest of url back
                            newLink += url.substring(endIndex);
                        }
                        urlPath = newLink;
                    }
                } catch (final MalformedURLException e1) {
                    // leave the host as it is
                }
                urlPath = urlPath.substring(index);
            }
        }
        return urlPath;        
    }
    
    /**
     * Decode url to fix problems with spaces in url.
     * @param theUrl url to decode
     * @return String decoded url
     */
    public static String decodeURL(String theUrl) {
        try {
            // URLDecoder also turns '+' into a space, and a malformed % escape throws
            // IllegalArgumentException to the caller.
            theUrl = URLDecoder.decode(theUrl, UTF8);
        } catch (UnsupportedEncodingException e) {
            // ignore
        }
        return theUrl;
    }

    /**
     * @param url url
     * @return boolean whether an http or https url
     */
    public static boolean isHttpUrl(final String url) {
        final String lowerUrl = url.toLowerCase(Locale.ENGLISH);
        return lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://");
    }

    /**
     * Turn a file url into a local path, leaving other urls as they are.
     * @param theUrl url
     * @return String path
     */
    public static String stripFileUrl(final String theUrl) {
        String url = theUrl;
        if (url.startsWith(FILE_SCHEME)) {
            url = url.substring(FILE_SCHEME.length());
            int i = 0;
            while (((i < url.length() - 1)) && (url.charAt(i) == '/')) {
                ++i;
            }
            if ((i > 0) && (i != url.length() - 1)) {
                url = url.substring(i);
            }
            if ((url.length() < 2) || (url.charAt(1) != ':')) {
                url = '/' + url;
            }
        }
        return url;
    }

    /**
     * Url for display, with its host and escaped characters in unicode.
     * @param url url
     * @return String url in unicode
     */
    public static String urlToUnicode(final String url) {
        try {
            final String host = new URL(url).getHost();
            return URLDecoder.decode(url.replace("+", "%2B"), UTF8)
                    .replace(host, IDN.toUnicode(host));
        } catch (final Exception e) {
            return url;
        }
    }

    /**
     * @param url url
     * @return URL url
     * @throws MalformedURLException if not a valid url
     */
    public static URL newURL(final String url) throws MalformedURLException {
        return new URL(url);
    }

    /**
     * @param url url
     * @return String url with any '.' and '..' segments removed
     * @throws URISyntaxException if not a valid uri
     */
    public static String normaliseUrl(final String url) throws URISyntaxException {
        return new URI(url).normalize().toString();
    }

    /**
     * Log and report an error that stops the processing.
     * @param message message
     * @param e exception
     * @param exit whether to exit the program
     */
    public static void fatalError(final String message, final Exception e,
            final boolean exit) {
        GeneralUtils.LOGGER.log(Level.SEVERE, message, e);
        if (GeneralUtils.isGui) {
            ValidationException.displayError(e, message, null);
        }
        if (exit) {
            System.exit(1);
        }
    }

    /**
     * Post to the activation server.
     * @param body form content to post
     * @return String reply, or "" if the server could not be reached
     */
    public static String sendOldPost(final String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) newURL(ACTIVATION_URL).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("content-type",
                    "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return getContent(connection).trim();
        } catch (final Exception e) {
            GeneralUtils.LOGGER.log(Level.SEVERE, "Could not reach the activation server", e);
            readStream(connection);
            return "";
        }
    }

    /**
     * Get the install date, kept in props, or in the data folder when props is null.
     * @param props properties or null
     * @return String install date in milliseconds
     */
    public static String getInstallDate(final Properties props) {
        if (installDate == 0) {
            try {
                installDate = Long.parseLong(props != null ? props.getProperty(INSTALL_DATE).trim()
                        : new String(Files.readAllBytes(getDataFolder().resolve(INSTALL_DATE)),
                                StandardCharsets.UTF_8).trim());
            } catch (final Exception e) {
                installDate = System.currentTimeMillis();
            }
        }
        return Long.toString(installDate);
    }

    /**
     * Store the install date in props, or in the data folder when props is null.
     * @param props properties or null
     */
    public static void writeInstallDate(final Properties props) {
        final String date = getInstallDate(props);
        if (props != null) {
            props.setProperty(INSTALL_DATE, date);
        } else {
            try {
                Files.write(getDataFolder().resolve(INSTALL_DATE), date.getBytes(StandardCharsets.UTF_8));
            } catch (final IOException e) {
                GeneralUtils.LOGGER.log(Level.SEVERE, "Failed to write the install date", e);
            }
        }
    }

    /**
     * Start a new install date when the user id changes.
     * @param reset whether to start a new install date
     */
    public static void updateInstallDate(final boolean reset) {
        if (reset) {
            installDate = System.currentTimeMillis();
        }
    }

    /**
     * @param date install date in milliseconds
     */
    public static void setInstallDate(final long date) {
        installDate = date;
    }

}
