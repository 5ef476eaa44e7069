package com.evrirex.utils;

import java.io.Serializable;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * A cookie that can be saved with the cookie cache. Parsing and the Cookie header form are left
 * to java.net.HttpCookie, which cannot be serialised itself.
 */
public class Cookie implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    private String path;
    private String domainName;
    private String portList;
    private boolean secure;
    private boolean httpOnly;
    private int version;
    private long maxAge;
    private long whenCreated = System.currentTimeMillis();

    private Cookie(HttpCookie cookie) {
        name = cookie.getName();
        value = cookie.getValue();
        path = cookie.getPath();
        domainName = cookie.getDomain();
        portList = cookie.getPortlist();
        secure = cookie.getSecure();
        httpOnly = cookie.isHttpOnly();
        version = cookie.getVersion();
        maxAge = cookie.getMaxAge();
    }

    /**
     * Parses a Set-Cookie or Set-Cookie2 header value, which may hold several cookies.
     * @throws IllegalArgumentException if the header is not a valid cookie
     */
    public static List<Cookie> parseCookie(String header) {
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (HttpCookie cookie : HttpCookie.parse(header)) {
            cookies.add(new Cookie(cookie));
        }
        return cookies;
    }

    HttpCookie toHttpCookie() {
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setPath(path);
        cookie.setDomain(domainName);
        cookie.setPortlist(portList);
        cookie.setVersion(version);
        return cookie;
    }

    /**
     * A max age of 0 has expired at once, and -1 (a session cookie) never does.
     */
    public boolean hasExpired() {
        return maxAge == 0  ||  maxAge > 0  &&  System.currentTimeMillis() > whenCreated + maxAge * 1000;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getPortList() {
        return portList;
    }

    public void setPortList(String portList) {
        this.portList = portList;
    }

    public boolean getSecure() {
        return secure;
    }

    public boolean isHttpOnly() {
        return httpOnly;
    }

    public int getVersion() {
        return version;
    }

    public long getMaxAge() {
        return maxAge;
    }

    /**
     * The cookie as sent in a Cookie header.
     */
    @Override
    public String toString() {
        return toHttpCookie().toString();
    }
}
