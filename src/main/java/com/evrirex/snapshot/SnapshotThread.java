/*
 * Captures page screenshots in one of two ways, chosen by the tool flag given to the constructor.
 * In tool mode, run builds a Revalidate request for the online service. That request names either
 * the page URL or a server path returned by uploading the page source, and it is then either
 * fetched directly (when an email address is set) or opened in a browser. Otherwise run groups the
 * requested browsers by host and starts one Snapshot thread per group, waiting on each with a
 * timeout. Both paths fill a shared list that getSnapshots returns once run has finished, and
 * closeConnections can stop the Snapshot threads early.
 */
package com.evrirex.snapshot;

import com.evrirex.app.AuthenticationDialog;
import com.evrirex.exceptions.ValidationException;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class SnapshotThread extends Thread {
    /**
     * Used both as the base of the GET request built in run and as the POST target for page-source
     * uploads.
     */
    private static final String ONLINE_SERVICE = GeneralUtils.getAppServerHome() + "/validator/Revalidate";

    /**
     * Declared in the content-type header; the part delimiters below must stay consistent with it,
     * or the server cannot split the form parts.
     */
    private static final String MULTIPART_BOUNDARY = "-----------------------------4713348823330";
    /**
     * Opens each form part up to the opening quote of its name, so callers append the field name,
     * its closing quote and the line breaks.
     */
    private static final String MULTIPART_PREFIX = "-------------------------------4713348823330\r\nContent-Disposition: form-data; name=\"";
    private static final String MULTIPART_SUFFIX = "\r\n-------------------------------4713348823330--";
    private static final String MULTIPART_LF = "\r\n";
    
    /**
     * Join timeout in milliseconds (ten minutes) applied to each Snapshot thread in turn, so the
     * worst-case wait grows with the number of hosts.
     */
    public static final long INDIVIDUAL_MAX_TIME = 600000;
    public static final long OVERALL_MAX_TIME = 1200000;

    private String[] browsersToUse;
    private String theUrl;
    private String outputDir;
    /**
     * True in tool mode or when no email address was given on the command line.
     */
    private boolean returning;
    private boolean savePicture;
    private long waitTime;
	private String resolution;

    /**
     * Filled in pairs, a "B"-prefixed browser name followed by either a snapshot result or an
     * error message, in the order browsers or hosts are processed.
     */
    private List<String> fileNames = new ArrayList<String>();
	private boolean tool;
    private CommandLineParser clp;
    private String emailAddress;
    /**
     * Only assigned in non-tool mode; stays null in tool mode, which closeConnections relies on.
     */
    private Snapshot[] snapshot;

	public SnapshotThread(String theUrl, String outputDir, boolean savePicture,
						  CommandLineParser clp, boolean tool)
	{
        this.theUrl = theUrl;
        this.outputDir = outputDir;
        this.returning = tool || !clp.isAddress();
        this.savePicture = savePicture;
		this.tool = tool;
        this.clp = clp;
        this.browsersToUse = clp.getBrowsers();
        this.waitTime = clp.getWaitTime();
        this.resolution = clp.getResolution();
        // Null when no address was requested; run uses this to choose between fetching the request
        // itself and launching a browser.
        this.emailAddress = clp.isAddress() ? clp.getToAddress() : null;
    }

    public void run() {
		if (tool) {
            GeneralUtils.LOGGER.fine("In SnapshotThread");
            StringBuilder validateurl = new StringBuilder(ONLINE_SERVICE);
            // The page source is uploaded when online upload is requested or a source name is set;
            // otherwise the service is asked to fetch theUrl itself.
            if (clp.isUploadOnline() || clp.getSourceName() != null) {
                GeneralUtils.LOGGER.fine("Getting Page Source");
                String pageSource = getPageSource();
                if (pageSource == null) {
                    for (int i = 0; i < browsersToUse.length; i++) {
                        // Every early return records one failure pair per browser, so callers of
                        // getSnapshots see the same shape as on success.
                        fileNames.add('B' + browsersToUse[i]);
                        fileNames.add("Could not read the page source for snapshot");
                    }
                    return;
                } else {
                    GeneralUtils.LOGGER.fine("Posting");
                    String uploadedPath = postToOnlineService(pageSource);
                    if (uploadedPath == null) {
                        for (int i = 0; i < browsersToUse.length; i++) {
                            fileNames.add('B' + browsersToUse[i]);
                            fileNames.add("The online service could not be reached at this time. Please try again later.");
                        }
                        return;
                    } else if (uploadedPath.indexOf("testpage") == 0) {
                        validateurl.append("?revalidateurl=url2&filename=").append(encodeURIComponent(uploadedPath));
                    } else {
                        GeneralUtils.LOGGER.severe(uploadedPath);
                        for (int i = 0; i < browsersToUse.length; i++) {
                            fileNames.add('B' + browsersToUse[i]);
                            fileNames.add("The online service could not be reached at this time. Please try again later.");
                        }
                        return;
                    }
                }
            } else {
                validateurl.append("?revalidateurl=").append(encodeURIComponent(theUrl));
            }
            for (int i = 0; i < browsersToUse.length; i++) {
                validateurl.append("&screenshot=").append(encodeURIComponent(browsersToUse[i]));
            }
            validateurl.append("&resolution=").append(encodeURIComponent(resolution));
            // The wait time is converted to a string before encoding, so a delay of 5000 becomes
            // "&delay=5000".
            validateurl.append("&delay=").append(encodeURIComponent(waitTime + ""));
            validateurl.append("&tool=true&dtd=false&checklinks=false");
            if (emailAddress != null) {
                validateurl.append("&email=").append(encodeURIComponent(emailAddress));
                validateurl.append("&suffix=").append(encodeURIComponent(clp.getSuffix()));
                // Only the first slot is filled before the array is handed to FileUtils.getReader.
                URL[] urls = new URL[2];
                try {
                    urls[0] = new URL(validateurl.toString());
                    FileUtils.getReader(urls, false, clp, null, false, null);
                } catch (MalformedURLException e) {
                    GeneralUtils.LOGGER.log(Level.SEVERE, "Invalid URL: " + validateurl, e);
                } catch (ValidationException e) {
                    GeneralUtils.LOGGER.log(Level.SEVERE, "Screenshot failed", e);
                }
            } else {
                try {
                    GeneralUtils.launchBrowser(validateurl.toString());
                } catch (Exception e) {
                    GeneralUtils.LOGGER.log(Level.SEVERE, "Failed to launch browser", e);
                    for (int i = 0; i < browsersToUse.length; i++) {
                        fileNames.add('B' + browsersToUse[i]);
                        fileNames.add("The online service could not be reached at this time. Please try again later.");
                    }
                }
            }
		} else {
			Map<String, List<String>> browserLists = new HashMap<String, List<String>>();
			for (int i = 0; i < browsersToUse.length; i++) {
				// Browsers with no entry in browserHosts get a null host, which HashMap accepts,
				// so they share one group under the null key.
				String host = Snapshot.browserHosts.get(browsersToUse[i]);
				List<String> browserList = browserLists.get(host);
                if (browserList == null) {
                    browserList = new ArrayList<String>();
                    browserLists.put(host, browserList);
                }
				browserList.add(browsersToUse[i]);
			}
			// One Snapshot per distinct host, so browsers on the same host are handled by a single
			// thread in sequence.
			snapshot = new Snapshot[browserLists.size()];
			int i = 0;
			for (List<String> browserList : browserLists.values()) {
                snapshot[i] = new Snapshot(browserList, theUrl, outputDir, returning, savePicture,
                        waitTime, resolution);
				// All threads are started before any join, so the hosts work in parallel.
				snapshot[i++].start();
			}
			for (i = 0; i < snapshot.length; i++) {
				try {
					// An interrupt here is only logged; the loop still checks the thread and
					// collects its results.
					snapshot[i].join(INDIVIDUAL_MAX_TIME);
				} catch (InterruptedException e) {
					GeneralUtils.LOGGER.log(Level.SEVERE, "Interrupted waiting for Snapshots to return", e);
				}
                // A thread still running after the timeout is interrupted, given one second to
                // finish, then has its connection closed; its partial results are still collected.
                if (snapshot[i].isAlive()) {
                    snapshot[i].interrupt();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {}
                    if (snapshot[i].isAlive()) {
                        snapshot[i].closeConnection();
                    }
                }
				fileNames.addAll(snapshot[i].getSnapshots());
			}
		}
    }


	/**
	 * Encodes with UTF-8 form encoding, so spaces become '+' and reserved characters are escaped;
	 * for example "a b&c" becomes "a+b%26c". If the charset were unsupported, the raw string would
	 * be returned unchanged.
	 */
	private String encodeURIComponent(String theString) {
		try {
            return URLEncoder.encode(theString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return theString;
		}
	}


	/**
	 * Reads theUrl through FileUtils and rejoins its lines with "\n", which normalises line
	 * endings and ends the text with a newline. Any exception is logged and turns into null, which
	 * run reports as a read failure for every browser.
	 */
	private String getPageSource() {
		StringBuilder sb = new StringBuilder();
        URL[] urls = new URL[2];
        BufferedReader br = null;
        try {
            urls[0] = new URL(theUrl);
            br = new BufferedReader(FileUtils.getReader(urls, true, clp, null, false, null).getReader());
            String line = null;

            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
		} catch (Exception e) {
            GeneralUtils.LOGGER.log(Level.SEVERE, "Could not read page: " + theUrl, e);
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {}
            }
        }
        return sb.toString();
    }

    /**
     * Returns the response body of a multipart POST on HTTP 200, or null on any other status, on
     * an I/O error, or when the connection is not HTTP.
     */
    private String postToOnlineService(String pageSource) {
        BufferedReader br = null;
        PrintWriter pw = null;
        HttpURLConnection httpConnection = null;
        String results = null;
        try {
            URL url = new URL(ONLINE_SERVICE);
            URLConnection connection = url.openConnection();
            if (connection instanceof HttpURLConnection) {
                GeneralUtils.logProxies(url);
                boolean notAuthenticated = true;
                // Repeats only after a 407 proxy challenge that the authentication dialog
                // accepted, rebuilding the whole request on a freshly opened connection.
                while (notAuthenticated) {
                    notAuthenticated = false;
                    httpConnection = (HttpURLConnection)connection;
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setRequestProperty("content-type", "multipart/form-data; boundary=" +
                                                                      MULTIPART_BOUNDARY);
                    StringBuilder sb = new StringBuilder();

                    if (pageSource != null) {
                        sb.append(MULTIPART_PREFIX).append("type\"").append(
                                MULTIPART_LF).append(MULTIPART_LF).append("file").append(MULTIPART_LF);
                        sb.append(MULTIPART_PREFIX).append("revalidateurl\"").append
                                (MULTIPART_LF).append(MULTIPART_LF).append("url2").append(MULTIPART_LF);
                        sb.append(MULTIPART_PREFIX).append("url2\"; filename=\"validator" +
                                                                                      ".html\"").append(MULTIPART_LF)
                                .append("Content-Type: text/html").append(MULTIPART_LF).append(MULTIPART_LF)
                                .append(pageSource);
                    } else {
                        sb.append(MULTIPART_PREFIX).append("type\"").append(
                                MULTIPART_LF).append(MULTIPART_LF).append("url").append(MULTIPART_LF);
                        sb.append(MULTIPART_PREFIX).append("url\"").
                                append(MULTIPART_LF).append(MULTIPART_LF).append(theUrl);
                    }
                    sb.append(MULTIPART_SUFFIX);

                    pw = new PrintWriter(httpConnection.getOutputStream());
                    pw.println(sb.toString());
                    // The body must be completely written and closed before the response code is
                    // read.
                    pw.close();
                    pw = null;

                    httpConnection.connect();
                    int response = -1;
                    // The body is read in finally, so results is captured even when
                    // getResponseCode throws; that exception still reaches the outer IOException
                    // handler, which nulls results.
                    try {
                        response = httpConnection.getResponseCode();
                    } finally {
                        results = FileUtils.getContent(httpConnection);
                    }
                    if (response == HttpURLConnection.HTTP_PROXY_AUTH) {
                        if (AuthenticationDialog.getAuthDetails(null, httpConnection, true, ONLINE_SERVICE,
                                Integer.MAX_VALUE) != -1) {
                            connection = url.openConnection();
                            notAuthenticated = true;
                        } else {
                            // A declined proxy login gives up and returns null instead of looping.
                            results = null;
                        }
                    } else if (response != HttpURLConnection.HTTP_OK) {
                        results = null;
                    }
                }
            }
        } catch (IOException e) {
            GeneralUtils.LOGGER.log(Level.SEVERE, "Problem talking to online server", e);
            results = null;
        } finally {
            if (httpConnection != null) {
                if (br != null) {
                    try {
                        while (br.readLine() != null) {
                        }
                    } catch (IOException e) {
                    }
                }
                FileUtils.readStream(httpConnection);
            }
            if (pw != null) {
                pw.close();
                pw = null;
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
                br = null;
            }
        }
        return results;
	}


	/**
	 * Returns a copy of the accumulated pairs; it reflects only what run added before this call.
	 */
	public String[] getSnapshots() {
		String[] names = new String[fileNames.size()];
		fileNames.toArray(names);
		
        return names;
    }

    /**
     * Does nothing in tool mode or before run has created the Snapshot threads. Otherwise it stops
     * each live thread the same way run does after a timeout, but waits only half a second before
     * closing the connection.
     */
    public void closeConnections() {
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                if (snapshot[i] != null && snapshot[i].isAlive()) {
                    snapshot[i].interrupt();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    if (snapshot[i].isAlive()) {
                        snapshot[i].closeConnection();
                    }
                }
            }
        }
    }
}
