/*
 * Chooses how each URI is reached. Hosts on the no-proxy lists go direct. Other hosts use the
 * single user-configured proxy if one is set, and otherwise whatever the wrapped default selector
 * returns. setProxyDetails builds both the user proxy and the no-proxy lists, and select reads
 * them on every request. The lists are static, so the latest call on any instance applies to all
 * instances. Connection failures are logged and passed on to the default selector.
 */
package com.evrirex.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class TVProxySelector extends ProxySelector {
    private ProxySelector defaultSelector;
    private List<Proxy> userDefined;
    /**
     * A shared one-element list holding Proxy.NO_PROXY, returned for every direct connection.
     */
    private static final List<Proxy> NO_PROXY = new ArrayList<>();
    /**
     * These sets are static, so they are shared by every instance. setProxyDetails refills them
     * from the details it is given, keeping only the loopback entries.
     */
    private static Set<String> noProxyForStartsWith;
    private static Set<String> noProxyForEndsWith;
    private static Set<String> noProxyFor;
    
    private static final String ASTERISK = "*";
    private static final String NO_PROXY_TOKENS = ", ";
    private static final String URI_CANT_BE_NULL = "URI can't be null.";
    
    static {
        NO_PROXY.add(Proxy.NO_PROXY);
        noProxyForStartsWith = ConcurrentHashMap.newKeySet();
        noProxyForEndsWith = ConcurrentHashMap.newKeySet();
        noProxyFor = ConcurrentHashMap.newKeySet();
        
        noProxyFor.add(InetAddress.getLoopbackAddress().getHostAddress());
        noProxyFor.add(InetAddress.getLoopbackAddress().getHostName());
    }
    

    
    public TVProxySelector(ProxySelector defaultSelector) {
        this.defaultSelector = defaultSelector;
        
    }
    
    
    /* (non-Javadoc)
     * @see java.net.ProxySelector#select(java.net.URI)
     */
    @Override
    public List<Proxy> select(URI uri) {
        if (uri == null) {
            throw new IllegalArgumentException(URI_CANT_BE_NULL);
        }
        String hostName = uri.getHost();
        // URIs without a host, such as file URIs, go direct.
        if (hostName == null) {
            return NO_PROXY;
        }
        hostName = hostName.trim();
        
        // Check for no proxy direct match
        for (String host : noProxyFor) {
            if (hostName.equals(host)) {
                return NO_PROXY;
            }
        }
        
        // Check for no proxy startsWith
        for (String host : noProxyForStartsWith) {
            if (hostName.startsWith(host)) {
                return NO_PROXY;
            }
        }
        
        // Check for no proxy endsWith
        for (String host : noProxyForEndsWith) {
            if (hostName.endsWith(host)) {
                return NO_PROXY;
            }
        }
        
        // The user proxy is per instance, unlike the no-proxy sets; without one, the decision is
        // left to the wrapped selector.
        return (userDefined != null)? userDefined: defaultSelector.select(uri);
    }



    /* (non-Javadoc)
     * @see java.net.ProxySelector#connectFailed(java.net.URI, java.net.SocketAddress, java.io.IOException)
     */
    @Override
    public void connectFailed(URI uri, SocketAddress socketAddress, IOException ioe) {
        GeneralUtils.LOGGER.fine("Proxy connection failed for " + uri + " with " + ((ioe == null || ioe.getMessage() == null)? "": ioe.getMessage()));
        // The failure is passed on so the default selector can update its own state.
        defaultSelector.connectFailed(uri, socketAddress, ioe);
    }
    
    public void setProxyDetails(ProxyDetails proxyDetails) {
        // getHost, getPort and getNoProxyFor must be non-null. An empty host clears the user proxy
        // and its no-proxy hosts.
        noProxyForStartsWith.clear();
        noProxyForEndsWith.clear();
        // Removes every user entry while keeping the two loopback entries added when the class
        // loads.
        noProxyFor.retainAll(List.of(InetAddress.getLoopbackAddress().getHostAddress(), InetAddress.getLoopbackAddress().getHostName()));
        if (proxyDetails == null  ||  proxyDetails.getHost().length() == 0) {
            userDefined = null;
        } else {
            String portStr = proxyDetails.getPort();
            // An empty, non-numeric or zero port falls back to 1080 for SOCKS and 8080 for HTTP;
            // for example, "" with an HTTP proxy gives 8080.
            if (portStr.length() == 0) {
                portStr = "0";
            }
            int port = 0;
            try {
                port = Integer.parseInt(portStr);
            } catch (NumberFormatException e) {
            }
            if (port == 0) {
                port = proxyDetails.isSocksProxy()? 1080: 8080; // Sensible default
            }
            // InetSocketAddress tries to resolve the host name here, so a name lookup happens each
            // time details are set.
            SocketAddress sa = new InetSocketAddress(proxyDetails.getHost(), port);
            Proxy proxy = new Proxy(proxyDetails.isSocksProxy()? Proxy.Type.SOCKS: Proxy.Type.HTTP, sa);
            userDefined = new ArrayList<>();
            userDefined.add(proxy);
            
            // The delimiter string makes both commas and spaces separate the entries.
            StringTokenizer st = new StringTokenizer(proxyDetails.getNoProxyFor(), NO_PROXY_TOKENS);
            while (st.hasMoreTokens()) {
                String host = st.nextToken().trim();
                if (host.length() > 0) {
                    // "*.example.com" becomes the suffix ".example.com" and "10.0.*" becomes the
                    // prefix "10.0.". A lone "*", like any entry without a star at either end, is
                    // matched as an exact host name.
                    if (host.length() > 1) {
                        if (host.startsWith(ASTERISK)) {
                            noProxyForEndsWith.add(host.substring(1));
                        } else if (host.endsWith(ASTERISK)) {
                            noProxyForStartsWith.add(host.substring(0, host.length() - 1));
                        } else {
                            noProxyFor.add(host);
                        }
                    } else {
                        noProxyFor.add(host);
                    }
                }
            }
        }
    }



    /**
     * @return the defaultSelector
     */
    public ProxySelector getDefaultSelector() {
        return defaultSelector;
    }

}
