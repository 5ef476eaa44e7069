/*
 * Manages cookies for HTTP traffic. Response Set-Cookie headers are parsed, given a default path,
 * domain and port, filtered by the chosen acceptance policy and stored in a CookieCache. Outgoing
 * requests receive a Cookie header built from cached cookies that match the scheme, path and port.
 * The constructor loads the cache from the data folder, purges expired entries and seeds it with
 * cookies supplied by the caller. finish purges again and writes the cache back, so it must run
 * once the handler is done. Static maps translate between display names and policy constants for
 * cookies, caching and sending.
 */
package com.evrirex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

public class TVCookieHandler extends CookieHandler {
    public static final String ACCEPT_ALL            = "ACCEPT_ALL";    
    public static final String ACCEPT_ORIGINAL_SERVER = "ACCEPT_SERVER";    
    public static final String ACCEPT_SESSION        = "ACCEPT_SESSION";    
    public static final String ACCEPT_NONE           = "ACCEPT_NONE";    

    /**
     * Display names, in the order the static block pairs them with ACCEPT_ALL,
     * ACCEPT_ORIGINAL_SERVER, ACCEPT_SESSION and ACCEPT_NONE.
     */
    private static String[] cookiePolicies = { "All", "Server", "Session", "None" };
    
    // Cache Policies
    public static final String CACHE_NONE = "CACHE_NONE"; 
    public static final String CACHE_ALL = "CACHE_ALL"; 
    public static final String CACHE_PERMANENT = "CACHE_PERMANENT"; 
    /**
     * Index order matters here: the static block pairs indexes 0, 1 and 2 with CACHE_ALL,
     * CACHE_PERMANENT and CACHE_NONE.
     */
    private static String [] cachePolicies = {"All", "Permanent", "None"};
    
    // Send Policies
    public static final String SEND_NONE = "SEND_NONE"; 
    public static final String SEND_ALL = "SEND_ALL"; 
    public static final String SEND_PERMANENT = "SEND_PERMANENT"; 
    private static String [] sendPolicies = {"All", "Permanent", "None"};
    
    private static final String COOKIE = "Cookie";
    /**
     * Sent as the first header value when the first cookie chosen for a request is version 1.
     */
    private static final String VERSION = "$Version=\"1\"";
    private static final String STORING_COOKIE = "Storing cookie: ";
    /**
     * Both names are file names in the data folder. serialise and deserialise pick the second one
     * when newCache is true, which is how the constructor and finish use them.
     */
    private static final String COOKIE_CACHE = "cookiecache.object";
    private static final String COOKIE_CACHE2 = "cookiecache2.object";
    private static final String USING_COOKIE = "Using cookie: ";
    private static final String SET_COOKIE = "Set-Cookie";
    private static final String SET_COOKIE2 = "Set-Cookie2";
    private static final String COMMA = ",";
    private static final String SLASH = "/";
    private static final String DOT = ".";

    private CookieCache cookieCache;
    /**
     * Any value other than the four ACCEPT_ constants makes checkCookiePolicy reject every cookie.
     */
    private String cookiePolicy = ACCEPT_ORIGINAL_SERVER;    
    
    /**
     * Each map is keyed by display name and valued by policy constant; getDisplayName reverses the
     * mapping.
     */
    public static Map<String,String> cookiePolicyMap;
    public static Map<String, String> cachePolicyMap;
    public static Map<String, String> sendPolicyMap;
    static {
        cookiePolicyMap = new HashMap<String,String>();
        cookiePolicyMap.put(cookiePolicies[0], ACCEPT_ALL);
        cookiePolicyMap.put(cookiePolicies[1], ACCEPT_ORIGINAL_SERVER);
        cookiePolicyMap.put(cookiePolicies[2], ACCEPT_SESSION);
        cookiePolicyMap.put(cookiePolicies[3], ACCEPT_NONE);
        
        cachePolicyMap = new HashMap<String, String>();
        cachePolicyMap.put(cachePolicies[0], CACHE_ALL);
        cachePolicyMap.put(cachePolicies[1], CACHE_PERMANENT);
        cachePolicyMap.put(cachePolicies[2], CACHE_NONE);

        sendPolicyMap = new HashMap<String, String>();
        sendPolicyMap.put(sendPolicies[0], SEND_ALL);
        sendPolicyMap.put(sendPolicies[1], SEND_PERMANENT);
        sendPolicyMap.put(sendPolicies[2], SEND_NONE);
    }
    
    
    public TVCookieHandler(String cookiePolicy, List<String> cookies, String url) {
        this.cookiePolicy = cookiePolicy;
        
        GeneralUtils.LOGGER.fine("cookiePolicy:" + cookiePolicy);
       
        // Loading always yields a cache; a missing or unreadable file gives a fresh, empty one.
        cookieCache = deserialise(true);
        cookieCache.deleteAllExpired();
        
        try {
            // The cookies passed in are parsed as if they had arrived in a response from this URL,
            // so the URL supplies their default path, domain and port.
            URI uri = new URI(url);
            
            String uriParentPath = getUriParentPath(uri);
            String uriHost = getUriHost(uri);
            int uriPort = getUriPort(uri);
            
            for (String cookieString : cookies) {
                parseAndAddCookie(cookieString, uri, uriHost, uriParentPath, uriPort);
            }
        } catch (URISyntaxException e1) {
            // A bad URL only skips the seeding step; the loaded cache is still used.
            GeneralUtils.LOGGER.log(Level.SEVERE, "URI Syntax error", e1);
        }

    }
    
    @Override
    public Map<String,List<String>> get(URI uri, Map<String,List<String>> requestHeaders) throws IOException {
        if (uri == null) {
            throw new IllegalArgumentException("URI is null");
        }
        if (requestHeaders == null) {
            throw new IllegalArgumentException("Headers are null");
        }
        
        // Get the path
        String uriPath = uri.getPath();
        // An empty path is treated as "/" so that cookies set for the root path still match.
        if (uriPath == null  ||  uriPath.length() == 0) {
            uriPath = SLASH;
        }
        String uriScheme = uri.getScheme();
        boolean http = "http".equalsIgnoreCase(uriScheme);
        boolean https = "https".equalsIgnoreCase(uriScheme);
        int uriPort = getUriPort(uri);
        
        List<Cookie> cookies = new ArrayList<Cookie>();
        // The cache supplies the candidate cookies for this URI, and the checks below narrow them
        // further.
        for (Cookie cookie : cookieCache.get(uri)) {
            // Check to see if this cookie matches the URI
            if (cookie.isHttpOnly()  &&  !http  &&  !https  ||
                    cookie.getSecure()  &&  !https  ||
                    !pathsMatch(uriPath, cookie.getPath())) {
                continue;
            }
            // A cookie with no port list is sent to every port. Otherwise the request port, which
            // defaults to 80 or 443, must appear in the list.
            String ports = cookie.getPortList();
            if (ports == null  ||  ports.length() == 0) {
                cookies.add(cookie);
                if (GeneralUtils.LOGGER.isLoggable(Level.FINE)) {
                    GeneralUtils.LOGGER.fine(USING_COOKIE + cookie);
                }
            } else {
                if (portInList(uriPort, ports)) {
                    cookies.add(cookie);
                    if (GeneralUtils.LOGGER.isLoggable(Level.FINE)) {
                        GeneralUtils.LOGGER.fine(USING_COOKIE + cookie);
                    }
                }
            }
        }
        
        List<String> cookieHeader = new ArrayList<String>();
        if (!cookies.isEmpty()) {
            // Sort cookies with the same name by path, more specific paths first. Cookies with
            // other names keep their places. For one name, "/a/b" sorts before "/a".
            for (int i = 0; i < cookies.size(); i++) {
                for (int j = i + 1; j < cookies.size(); j++) {
                    Cookie cookie1 = cookies.get(i);
                    Cookie cookie2 = cookies.get(j);
                    if (cookie1.getName().equals(cookie2.getName())
                            && cookie2.getPath().length() > cookie1.getPath().length()) {
                        cookies.set(i, cookie2);
                        cookies.set(j, cookie1);
                    }
                }
            }

            // Only the first cookie's version decides whether the version tag is sent.
            if (cookies.get(0).getVersion() == 1) {
                // Version 1 cookies - include the version tag
                cookieHeader.add(VERSION);
            }
           
            for (Cookie cookie : cookies) {
                cookieHeader.add(cookie.toString());
            }
        }
        
        // The map always holds a Cookie entry, with an empty list when nothing matched.
        Map<String,List<String>> cookieHeaders = new HashMap<String,List<String>>();
        cookieHeaders.put(COOKIE, cookieHeader);
        
        return Collections.unmodifiableMap(cookieHeaders);
    }
    
    
    /**
     * This is a plain string prefix test with no check on path segments, so request path
     * "/shopping" matches cookie path "/shop" just as "/shop/cart" does. Identical references,
     * including two nulls, match.
     */
    private boolean pathsMatch(String uriPath, String cookiePath) {
        if (uriPath == cookiePath) {
            return true;
        }
        if (uriPath == null  ||  cookiePath == null) {
            return false;
        }
        if (uriPath.equals(cookiePath) || uriPath.startsWith(cookiePath)) {
            return true;
        
        }
        return false;
    }
    
    
    /**
     * Splits on commas and trims each token, so port 8080 is found in "80, 8080". Tokens that are
     * not numbers are skipped rather than causing a failure.
     */
    private boolean portInList(int port, String portList) {
        StringTokenizer st = new StringTokenizer(portList, COMMA);
        while (st.hasMoreTokens()) {
            try {
                if (port == Integer.parseInt(st.nextToken().trim())) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // Ignore
            }
        }
        
        return false;
    }
    
    
    @Override
    public void put(URI uri, Map<String,List<String>> responseHeaders) throws IOException {
        // Get the parent path
        String uriParentPath = getUriParentPath(uri);
        String uriHost = getUriHost(uri);
        int uriPort = getUriPort(uri);
        
        for (String key : responseHeaders.keySet()) {
            // Only Set-Cookie and Set-Cookie2 headers are read, in any letter case. A null key,
            // which HttpURLConnection uses for the status line, is skipped.
            if (key == null  ||  !(key.equalsIgnoreCase(SET_COOKIE)  ||  key.equalsIgnoreCase(SET_COOKIE2))) {
                continue;
            }
            for (String cookieString : responseHeaders.get(key)) {
                try {
                    parseAndAddCookie(cookieString, uri, uriHost, uriParentPath, uriPort);
                } catch (IllegalArgumentException e) {
                    // Silently ignore cookies that are NOT formed properly
                }
            }
        }
    }
    
    
    /**
     * Keeps the path up to and including its last slash: "/a/b/page.html" gives "/a/b/", "/a/b/"
     * stays as it is, and a path with no slash gives "/".
     */
    private String getUriParentPath(URI uri) {
        String uriPath = uri.getPath();
        if (!uriPath.endsWith(SLASH)) {
            int i = uriPath.lastIndexOf(SLASH);
            if (i == -1) {
                uriPath = SLASH;
            } else {
                uriPath = uriPath.substring(0,i+1);
            }
        }
        return uriPath;
    }
    
    
    /**
     * A host without a dot gets ".local" appended, so "intranet" becomes "intranet.local". A null
     * host stays null.
     */
    private String getUriHost(URI uri) {
        String uriHost = uri.getHost();
        if (uriHost != null  &&  !uriHost.contains(DOT)) {
            uriHost = uriHost + ".local";
        }
        return uriHost;
    }
    
    
    /**
     * A missing port defaults to 443 for https and to 80 for every other scheme.
     */
    private int getUriPort(URI uri) {
        String uriScheme = uri.getScheme();
        boolean https = "https".equalsIgnoreCase(uriScheme);
        int uriPort = uri.getPort();
        if (uriPort == -1) {
            uriPort = https? 443: 80;
        }
        return uriPort;
    }
    
    
    private void parseAndAddCookie(String cookieString, URI uri, String uriHost, String uriParentPath, int uriPort) {
        List<Cookie> cookies = Cookie.parseCookie(cookieString); // An invalid cookieString throws an IllegalArgumentException
        for (Cookie cookie : cookies) {
            // Defaults fill in only the attributes the cookie did not state: the path becomes the
            // request's parent folder and the domain becomes its host.
            if (cookie.getPath() == null) {
                cookie.setPath(uriParentPath);
            }
            
            if (cookie.getDomainName() == null) {
                cookie.setDomainName(uriHost);
            }
            
            boolean addCookie = true;
            
            // A null port list means the cookie had no Port attribute, so there is no port
            // restriction. An empty list (the attribute with no value) is pinned to the request
            // port, e.g. "8080". A non-empty list must include the request port, or the cookie is
            // dropped.
            String ports = cookie.getPortList();
            if (ports != null) {
                if (ports.isEmpty()) {
                    cookie.setPortList("" + uriPort);
                } else {
                    if (!portInList(uriPort, ports)) {
                        addCookie = false;
                    }
                }
            }
            
            if (addCookie  &&  checkCookiePolicy(cookie, uri)) {
                GeneralUtils.LOGGER.fine(STORING_COOKIE + cookieString);
                cookieCache.add(uri, cookie);
            }
        }
    }
    
    
    /**
     * Errors, including an unwritable data folder, are logged at FINE and swallowed, so a failed
     * save loses the session's cookies without any visible notice.
     */
    public static void serialise(CookieCache cache, boolean newCache) {
        try (ObjectOutputStream oos = new ObjectOutputStream(Files.newOutputStream(FileUtils.getDataFolder().resolve(newCache? COOKIE_CACHE2: COOKIE_CACHE)));) {
            oos.writeObject(cache);
            oos.flush();
        } catch (Exception e) {
            GeneralUtils.LOGGER.log(Level.FINE, "Problem writing cookie cache", e);
        }
    }
    
    
    /**
     * Any read or cast failure falls back to an empty cache, so an unreadable file is in effect
     * replaced on the next serialise.
     */
    public static CookieCache deserialise(boolean newCache) {
        CookieCache cache = null;
        try (InputStream is = Files.newInputStream(FileUtils.getDataFolder().resolve(newCache? COOKIE_CACHE2: COOKIE_CACHE));
             ObjectInputStream ois = new ObjectInputStream(is);){
            cache = (CookieCache)ois.readObject();
        } catch (Exception e) {
            GeneralUtils.LOGGER.fine("Existing cookie cache unreadable - Creating new one");
            cache = new CookieCache();
        }
        if (cache == null) {
            GeneralUtils.LOGGER.fine("Existing cookie cache not found - Creating new one");
            cache = new CookieCache();
        }
        return cache;
    }
    
    
    private boolean checkCookiePolicy(Cookie cookie, URI uri) {
        // See if the server is allowed to set this cookie or not.
        boolean shouldAccept = false;
        
        if (cookiePolicy.equals(ACCEPT_ALL)) {
            shouldAccept = true;
        } else if (cookiePolicy.equals(ACCEPT_NONE)) {
            shouldAccept = false;
        }else if (cookiePolicy.equals(ACCEPT_SESSION)) {
            // Session cookies are those with a max-age of -1.
            shouldAccept = cookie.getMaxAge() == -1;
        }else if (cookiePolicy.equals(ACCEPT_ORIGINAL_SERVER)) {
            // Compares against the raw URI host, not the ".local"-extended host used when the
            // cookie received its default domain.
            shouldAccept = uri != null  &&  CookieCache.domainMatches(cookie.getDomainName(), uri.getHost(), cookie.getVersion());
        }
        
        return shouldAccept;
    }
    
    /**
     * Returns the shared array itself, so a caller that changes it changes it for every later
     * caller.
     */
    public static String[] getCookiePolicies() {
        return cookiePolicies;
    }
    
    /**
     * Returns null for an unknown display name.
     */
    public static String getCookiePolicy(String cookiePolicy) {
        return cookiePolicyMap.get(cookiePolicy);
    }
    
    public static String getCachePolicy(String cachePolicy) {
        return cachePolicyMap.get(cachePolicy);
    }
    
    public static String getSendPolicy(String sendPolicy) {
        return sendPolicyMap.get(sendPolicy);
    }
    
    public static String[] getCachePolicies() {
        return cachePolicies;
    }
    
    public static String[] getSendPolicies() {
        return sendPolicies;
    }
    
    /**
     * Looks up the display name for a policy constant, or returns null when none matches.
     * policyName must not be null.
     */
    public static String getDisplayName(Map<String,String> policyMap, String policyName) {
        String displayName = null;
        for (String name : policyMap.keySet()) {
            if (policyName.equals(policyMap.get(name))) {
                displayName = name;
                break;
            }
        }
        return displayName;
    }
    
    
    /**
     * Call after the last request. It drops expired cookies and saves the rest to the second cache
     * file, which the next constructor reads.
     */
    public void finish() {
        cookieCache.deleteAllExpired();
        serialise(cookieCache, true);
    }
}
