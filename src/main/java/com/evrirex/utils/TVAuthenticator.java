/*
 * Supplies stored credentials to the JDK's HTTP authentication callback. Proxy credentials are
 * keyed by proxy host. Server credentials are keyed first by host plus realm, then by URL folder.
 * Callers register credentials with addServerAuthentication and addProxyAuthentication, and
 * getPasswordAuthentication later resolves a request by falling back from the most specific key to
 * the empty-string key at each level. Both maps live as long as the instance and are filled only
 * by the two add methods.
 */
package com.evrirex.utils;

import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TVAuthenticator extends Authenticator {
    private Map<String,PasswordAuthentication> proxyAuths;
    /**
     * The outer key is the host with the realm appended, and the inner key is the folder of a URL
     * path. An empty string at either level acts as the catch-all entry.
     */
    private Map<String,Map<String,PasswordAuthentication>> serverAuths;
    
    public TVAuthenticator() {
        proxyAuths = new HashMap<String,PasswordAuthentication>();
        serverAuths = new HashMap<String,Map<String,PasswordAuthentication>>();
    }
    
    /* (non-Javadoc)
     * @see java.net.Authenticator#getPasswordAuthentication()
     */
    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        PasswordAuthentication auth = null;
        String host = getRequestingHost();
        // A null requesting host is treated as "", so lookups fall straight through to the
        // catch-all entries.
        if (host == null) {
            host = "";
        }
        
        if (getRequestorType() == RequestorType.SERVER) {
            String realm = getRequestingPrompt();
            String hostRealm = host;
            if (realm != null) {
                hostRealm = hostRealm + realm;
            }
            // For host "h" and realm "R", the lookup order is key "hR", then "h" (only when both
            // are non-empty), then "". Whichever key hits is kept in hostRealm for the folder
            // lookup and the log line.
            Map<String,PasswordAuthentication> authList = serverAuths.get(hostRealm);
            if (authList == null  &&  realm != null  &&  realm.length() > 0  &&  host.length() > 0) {
                hostRealm = host;
                authList = serverAuths.get(hostRealm);
            }
            if (authList == null) {
                hostRealm = "";
                authList = serverAuths.get(hostRealm);
            }
            if (authList != null) {
                auth = getServerAuth(authList, hostRealm);
            }
            if (auth == null) {
                GeneralUtils.LOGGER.info("Retrieving server authentication for " + hostRealm + " and got nothing");
                
            }
        } else {
            // Proxy credentials fall back from the exact proxy host to the "" entry.
            auth = proxyAuths.get(host);
            if (auth == null) {
                host = "";
                auth = proxyAuths.get(host);
            }
            GeneralUtils.LOGGER.info("Retrieving proxy authentication for " + host + " and got " + (auth == null? "nothing": auth));
        }
        
        return auth;
    }

    private PasswordAuthentication getServerAuth(Map<String,PasswordAuthentication> authList, String hostRealm) {
        PasswordAuthentication auth = null;
        URL url = getRequestingURL();
        String path = "";
        if (url != null) {
            path = getFolder(url.getPath());
        }
        // Tries the request's folder first, e.g. "/docs" for "/docs/page.html", then the "" entry
        // that every registration writes.
        auth = authList.get(path);
        if (auth == null  &&  path.length() > 0) {
            path = "";
            auth = authList.get(path);
        }
        if (auth != null) {
            GeneralUtils.LOGGER.info("Retrieving server authentication for " + hostRealm + " : " + path + " and got " + auth);
        }
        return auth;
    }

    public void addServerAuthentication(String userName, String password, String urlString, String realm) {
        if (userName != null) {
            // A registration with a null user name is skipped without any message.
            PasswordAuthentication auth = new PasswordAuthentication(userName, password.toCharArray());
            URL url = null;
            try {
                url = FileUtils.newURL(urlString);
            } catch (MalformedURLException e) {
                url = null;
            }
            // If the URL cannot be parsed, the credentials are filed under the realm alone, or
            // under "" when there is no realm.
            String hostRealm = "";
            if (url != null) {
                hostRealm = url.getHost();
            }
            if (realm != null) {
                // A leading "Realm: " (seven characters) is removed before the realm is appended
                // to the host.
                if (realm.startsWith("Realm: ")) {
                    realm = realm.substring(7);
                }
                hostRealm = hostRealm + realm;
            }
            
            String path = "";
            Map<String,PasswordAuthentication> authList = serverAuths.get(hostRealm);
            if (authList == null) {
                authList = new HashMap<String,PasswordAuthentication>();
            }
            // The "" folder entry is overwritten each time, so the latest registration for a host
            // and realm becomes its default. For example, registering "/a/x.html" and then
            // "/b/y.html" leaves "/a" and "/b" with their own credentials and "" with the second
            // set.
            authList.put(path,auth);
            if (url != null) {
                path = getFolder(url.getPath());
                if (path.length() > 0) {
                    authList.put(path,auth);
                }
            }

            serverAuths.put(hostRealm,authList);
            GeneralUtils.LOGGER.info("Stored server authentication for " + hostRealm + " : " + path + " : " + auth);
        }
    }
    
    /**
     * Drops the last slash and everything after it: "/a/b/c.html" gives "/a/b", "/c.html" gives
     * "", and a path with no slash is returned unchanged.
     */
    private String getFolder(String path) {
        int index = path.lastIndexOf('/');
        if (index != -1) {
            path = path.substring(0,index);
        }
        return path;
    }

    public void addProxyAuthentication(ProxyDetails proxyDetails) {
        if (proxyDetails == null) {
            return;
        }
        
        String userName = proxyDetails.getUserName();
        // Credentials are stored only when a user name is present, and getUserName must not return
        // null. A later call for the same host replaces the earlier entry.
        if (userName.length() > 0) {
            PasswordAuthentication auth = new PasswordAuthentication(userName, proxyDetails.getPassword().toCharArray());
            String host = proxyDetails.getHost();
            proxyAuths.put(host,auth);
            GeneralUtils.LOGGER.info("Stored proxy authentication for " + host + " : " + auth);
        }
    }
    
    /**
     * Exposes the protected getRequestorType to callers outside this subclass; the value is
     * meaningful only during an authentication callback.
     */
    public RequestorType getReqType() {
        return getRequestorType();
    }

}
