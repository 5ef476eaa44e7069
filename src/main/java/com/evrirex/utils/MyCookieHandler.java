/*
 * A java.net.CookieHandler that keeps cookies in a CookieCache, filters incoming cookies by a
 * cookie policy, and saves the cache as a serialised object in the data folder. The constructor
 * loads the saved cache unless the send policy is SEND_NONE. It then stores the page's given
 * cookies while the policy is briefly set to accept all. get builds the Cookie request header from
 * cached cookies whose path prefixes the request path. put stores Set-Cookie and Set-Cookie2
 * values that pass the policy. finish is called at the end of a run to merge this run's cookies
 * into the saved cache according to the cache policy.
 */
package com.evrirex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class MyCookieHandler extends CookieHandler {

    // Cookie Policies
    public static final String ACCEPT_NONE = "ACCEPT_NONE"; 
    public static final String ACCEPT_ALL = "ACCEPT_ALL"; 
    public static final String ACCEPT_SESSION = "ACCEPT_SESSION"; 
    public static final String ACCEPT_ORIGINAL_SERVER = "ACCEPT_SERVER"; 
    /**
     * Display names for the cookie policies. The static block pairs them with codes by index, so
     * reordering this array changes which code each name maps to.
     */
    private static String [] cookiePolicies = {"Accept all", "Original server only", "Session only", "Accept none"};
    /**
     * Code read by checkCookiePolicy. The constructor always replaces it with the caller's value.
     */
    private String cookiePolicy = ACCEPT_ORIGINAL_SERVER;
    
    // Cache Policies
    public static final String CACHE_NONE = "CACHE_NONE"; 
    public static final String CACHE_ALL = "CACHE_ALL"; 
    public static final String CACHE_PERMANENT = "CACHE_PERMANENT"; 
    private static String [] cachePolicies = {"All", "Permanent", "None"};
    /**
     * Read only by finish to decide whether the cache is saved and whether session cookies are
     * expired first.
     */
    private String cachePolicy = CACHE_PERMANENT;
    
    // Send Policies
    public static final String SEND_NONE = "SEND_NONE"; 
    public static final String SEND_ALL = "SEND_ALL"; 
    public static final String SEND_PERMANENT = "SEND_PERMANENT"; 
    private static String [] sendPolicies = {"All", "Permanent", "None"};
    
    private static final String COOKIE = "Cookie";
    /**
     * Sent as a separate first header value when the first cookie in the sorted list has a version
     * above zero.
     */
    private static final String VERSION = "$Version=\"1\"";
    private static final String COOKIE_CACHE = "cookiecache.object";

    /**
     * Shared by get, put and finish. It holds the cookies loaded from disk plus those stored
     * during this run.
     */
    private CookieCache cookieCache;

    /**
     * The three maps link display names to policy codes. The get*Policy methods look names up, and
     * getDisplayName searches them in reverse.
     */
    public static Map<String, String> cookiePolicyMap = new HashMap<String, String>();
    public static Map<String, String> cachePolicyMap;
    public static Map<String, String> sendPolicyMap;

    static {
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
    
    /**
     * sendPolicy and cookies must be non-null, since equals is called on sendPolicy and cookies is
     * iterated. Only the cache policy and cookie policy are kept as fields.
     */
    public MyCookieHandler(String cookiePolicy, String cachePolicy, String sendPolicy, List<String> cookies, String url) {
        
        this.cachePolicy = cachePolicy;

        GeneralUtils.LOGGER.fine("cookiePolicy:" + cookiePolicy);
        GeneralUtils.LOGGER.fine("cachePolicy:" + cachePolicy);
        GeneralUtils.LOGGER.fine("sendPolicy:" + sendPolicy);
        
        // If we are not sending cookies, just set up a new cache
        if (sendPolicy.equals(MyCookieHandler.SEND_NONE)) {
            // A fresh empty cache means nothing saved by earlier runs is sent.
            cookieCache = new CookieCache();
        } else {
           // deserialise never returns null; it falls back to a new empty cache.
           cookieCache = deserialise();
            if (sendPolicy.equals(SEND_PERMANENT)) {
                // Set the max age of session cookies to zero
                List<Cookie> cookieList = cookieCache.getCookies();
                for (Cookie cookie : cookieList) {
                    // A max age of -1 marks a session cookie; those loaded from disk are given a
                    // max age of 0.
                    if (cookie.getMaxAge() == -1) {
                        cookie.setMaxAge(0);
                    }
                }
            }
        }
        // Set the given cookies in the current cache for this page
        try {
            // A malformed URL skips all the given cookies, but the caller's policy is still
            // restored at the end of the constructor.
            URI uri = new URI(url);
            
            // Set to accept all to allow us to be over-riding the values
            this.cookiePolicy = ACCEPT_ALL;
            for (String cookieString : cookies) {
                try {
                    // One string can yield several cookies. If it is invalid, the whole string is
                    // dropped and the loop goes on with the next one.
                    List<Cookie> cookieList = Cookie.parse(cookieString);
                    for (Cookie cookie : cookieList) {
                        // This always passes here, because the policy is ACCEPT_ALL at this point.
                        if (checkCookiePolicy(cookie, uri)) {
                            GeneralUtils.LOGGER.fine("Storing cookie: " + cookie);
                            cookieCache.add(uri, cookie);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    GeneralUtils.LOGGER.log(Level.SEVERE, "Invalid cookie", e);
                }
            }
        } catch (URISyntaxException e) {
            GeneralUtils.LOGGER.log(Level.SEVERE, "URI Syntax error", e);
        }
        
        // The caller's policy is restored only after the given cookies are stored, so it applies
        // to later put calls.
        this.cookiePolicy = cookiePolicy;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
            throws IOException {
        // The result always holds a single "Cookie" entry, whose list may be empty, and it is
        // returned unmodifiable.
        Map<String, List<String>> cookieMap = new HashMap<String, List<String>>();
        
        List<Cookie> cookies = new ArrayList<Cookie>();
        // get2 gives the candidate cookies for the URI, and the path test then narrows them.
        for (Cookie cookie : cookieCache.get2(uri)) {
            if (pathMatches(uri.getPath(), cookie.getPath())) {
                cookies.add(cookie);
                GeneralUtils.LOGGER.fine("Using cookie: " + cookie);
            }
        }
        
        // Sorting puts, among cookies of the same name, the one with the longer path first.
        List<String> cookieHeader = sortByPath(cookies);
        
        cookieMap.put(COOKIE, cookieHeader);
        return Collections.unmodifiableMap(cookieMap);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders)
            throws IOException {
        for (String headerKey : responseHeaders.keySet()) {
            // Valid cookie or null for the response status...
            if (headerKey != null 
                    && (headerKey.equalsIgnoreCase("Set-Cookie2") || headerKey.equalsIgnoreCase("Set-Cookie"))) {
                List<String> cookies = responseHeaders.get(headerKey);
                for (String header : cookies) {
                    try {
                        // Same parse-and-filter path as the constructor, except that invalid
                        // values are dropped without logging.
                        List<Cookie> cookieList = Cookie.parse(header);
                        for (Cookie cookie : cookieList) {
                            if (checkCookiePolicy(cookie, uri)) {
                                GeneralUtils.LOGGER.fine("Storing cookie: " + cookie);
                                cookieCache.add(uri, cookie);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        // If the cookie was invalid... don't set it
                    }
                }
            }
        }
    }
    
    /**
     * Writes the cookie cache to disk.
     * 
     * @param cookieCache
     */
    public static void serialise(CookieCache cookieCache) {
        ObjectOutputStream oos = null;
        
        try {
            // The data folder string is joined directly to the file name. Each call overwrites the
            // whole file, and failures are printed rather than thrown.
            oos = new ObjectOutputStream(new FileOutputStream(FileUtils.getDataFolder() + COOKIE_CACHE));
            oos.writeObject(cookieCache);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Gets the cookie cache from disk.
     * 
     * @return The cookie cache, or a new empty one if none could be read.
     */
    public static CookieCache deserialise() {
        ObjectInputStream ois = null;
        CookieCache cookieCache = null;
        
        // Marks that the stream came from the installation folder, so that file can be deleted
        // after reading.
        boolean oldFile = false;

        // Look in the user's directory
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(FileUtils.getDataFolder() + COOKIE_CACHE);
            ois = new ObjectInputStream(fis);
        } catch (Exception e) {
            // Closes the file stream when it opened but the object stream could not be created on
            // it.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                }
            }
            // Look in the installation directory in case there are some old files
            try {
                fis = new FileInputStream(FileUtils.getInstallationFolder() + COOKIE_CACHE);
                ois = new ObjectInputStream(fis);
                oldFile = true;
            } catch (Exception e1) {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }

        if (ois != null) {
            try {
                // A read failure yields a new empty cache rather than an exception.
                cookieCache = (CookieCache) ois.readObject();
            } catch (Exception e) {
                GeneralUtils.LOGGER.fine("Existing cookie cache unreadable - Creating new one");
                cookieCache = new CookieCache();
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Try to clean up
            if (oldFile && (GeneralUtils.isMacOSX() || GeneralUtils.isWinNT())) {
                try {
                    // The deletion runs only on macOS or Windows NT, and whether or not the read
                    // succeeded.
                    FileUtils.deleteFile(new File(FileUtils.getInstallationFolder() + COOKIE_CACHE), false);
                } catch (IOException e) {
                }
            }
        }
        // If null, we have become unreadable or don't exist
        if (cookieCache == null) {
            GeneralUtils.LOGGER.fine("Existing cookie cache not found - Creating new one");
            cookieCache = new CookieCache();
        }
        
        return cookieCache;
    }
    
    /**
     * Checks whether or not the cookie passes the current test Cookie Policy
     */
    private boolean checkCookiePolicy(Cookie cookie, URI uri) {
        // Checks run in order: accept all, accept none, session only. Any other code, including
        // ACCEPT_ORIGINAL_SERVER, falls through to the domain test.
        if (cookiePolicy.equals(ACCEPT_ALL)) {
            return true;
        }

        if (cookiePolicy.equals(ACCEPT_NONE)) {
            return false;
        }

        if (cookiePolicy.equals(ACCEPT_SESSION)) {
            return (cookie.getMaxAge() == -1);
        }

        // A cookie without a domain is accepted. Otherwise its domain must match the URI host by
        // Cookie.domainMatches.
        if (cookie.getDomain() == null) {
            return true;
        }

        return Cookie.domainMatches(cookie.getDomain(), uri.getHost());
    }

    
    
    private boolean pathMatches(String path, String pathToMatchWith) {
        // Reference equality also covers both values being null. A null on only one side fails.
        if (path == pathToMatchWith) {
            return true;
        }
        if (path == null || pathToMatchWith == null) {
            return false;
        }
        
        // This is a plain string prefix test with no segment boundary, so request path "/abc"
        // matches cookie path "/a".
        if (path.startsWith(pathToMatchWith)) {
            return true;
        }
        
        return false;
    }

    private List<String> sortByPath(List<Cookie> cookies) {
        // A pass that swaps only cookies with the same name, as the comparator ranks no others, so
        // cookies with other names keep their places.
        CookiePathComparator comparator = new CookiePathComparator();
        for (int i = 0; i < cookies.size(); i++) {
            for (int j = i + 1; j < cookies.size(); j++) {
                Cookie c1 = cookies.get(i);
                Cookie c2 = cookies.get(j);
                // Worked example: two cookies named "id" with paths "/" and then "/app". compare
                // gives 1, because "/app" starts with "/", so they swap and "/app" comes first.
                if (comparator.compare(c1, c2) > 0) {
                    cookies.set(i, c2);
                    cookies.set(j, c1);
                }
            }
        }

        List<String> cookieHeader = new ArrayList<String>();
        for (Cookie cookie : cookies) {
            // Only the cookie at the head of the sorted list decides whether the version value is
            // added.
            if (cookies.indexOf(cookie) == 0) {
                if (cookie.getVersion() > 0) {
                    cookieHeader.add(VERSION);
                }
            }

            cookieHeader.add(cookie.toString());
        }
        return cookieHeader;
    }

    /**
     * Compares cookies by path only.  
     * Cookies with longer paths are listed before cookies with shorter paths.
     */
    static class CookiePathComparator implements Comparator<Cookie> {
        /**
         * Nulls rank first. Cookies with different names compare as equal, so this is not a total
         * order and is used only by the pairwise pass in sortByPath.
         */
        public int compare(Cookie c1, Cookie c2) {
            if (c1 == c2) {
                return 0;
            }
            if (c1 == null) {
                return -1;
            }
            if (c2 == null) {
                return 1;
            }
            // path rule only applies to the cookies with same name
            if (!c1.getName().equals(c2.getName())) {
                return 0;
            }
            // those with longer path go first
            if (c1.getPath().startsWith(c2.getPath())) {
                return -1;
            }
            if (c2.getPath().startsWith(c1.getPath())) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * The array is in the same order used to build cookiePolicyMap.
     */
    public static String[] getCookiePolicies() {
        return cookiePolicies;
    }

    public static String getCookiePolicy(String cookiePolicy) {
        return cookiePolicyMap.get(cookiePolicy);
    }
    
    public static String getCachePolicy(String cachePolicy) {
        return cachePolicyMap.get(cachePolicy);
    }
    
    public static String getSendPolicy(String sendPolicy) {
        return sendPolicyMap.get(sendPolicy);
    }
    
    /**
     * A reverse lookup that returns the first name whose code equals policyName, or null if there
     * is none. A null policyName throws NullPointerException.
     */
    public static String getDisplayName(Map<String, String> policyMap, String policyName) {
        String displayName = null;
        for (String name : policyMap.keySet()) {
            if (policyName.equals(policyMap.get(name))) {
                displayName = name;
                break;
            }
        }
        return displayName;
    }
    
    
    public static String[] getCachePolicies() {
        return cachePolicies;
    }
    
    public static String[] getSendPolicies() {
        return sendPolicies;
    }

    public void finish() {
        // CACHE_NONE writes nothing, so the file on disk is left as it was.
        if (!cachePolicy.equals(CACHE_NONE)) {
            // Under CACHE_PERMANENT, session cookies (max age -1) are given max age 0 before the
            // merge.
            if (cachePolicy.equals(CACHE_PERMANENT)) {
                // Set the max age of session cookies to zero
                List<Cookie> cookieList = cookieCache.getCookies();
                for (Cookie cookie : cookieList) {
                    if (cookie.getMaxAge() == -1) {
                        cookie.setMaxAge(0);
                    }
                }
            }
            // Merge the cookies of this run into the cache on disk
            CookieCache diskCache = deserialise();
            // The file is reloaded rather than cookieCache being written directly. The saved
            // result is what is on disk now, plus this run's cookies added by domain and then by
            // URI through CookieCache.add.
            List<?> domains = cookieCache.getDomains();
            for (Object domainObject : domains) {
                // getDomains returns an untyped list, so each entry is cast; a non-String entry
                // would throw ClassCastException.
                String domain = (String) domainObject;
                List<Cookie> cookies = cookieCache.get(domain);
                for (Cookie cookie : cookies) {
                    diskCache.add(domain, cookie);
                }
            }
            List<?> uris = cookieCache.getURIs();
            for (Object uriObject : uris) {
                URI uri = (URI) uriObject;
                List<Cookie> cookies = cookieCache.get(uri);
                for (Cookie cookie : cookies) {
                    diskCache.add(uri, cookie);
                }
            }
            serialise(diskCache);
        }
    }
    
}
