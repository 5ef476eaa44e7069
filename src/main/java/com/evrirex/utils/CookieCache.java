package com.evrirex.utils;

import java.io.Serializable;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The cookies kept between requests, and saved between runs by TVCookieHandler.
 */
public class CookieCache implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Cookie> cookies = new ArrayList<Cookie>();

    /**
     * Replaces any cookie with the same name, domain and path. An expired cookie only removes the
     * one it replaces.
     */
    public synchronized void add(URI uri, Cookie cookie) {
        HttpCookie httpCookie = cookie.toHttpCookie();
        cookies.removeIf(c -> httpCookie.equals(c.toHttpCookie()));
        if (!cookie.hasExpired()) {
            cookies.add(cookie);
        }
    }

    /**
     * The unexpired cookies whose domain matches the host of uri.
     */
    public synchronized List<Cookie> get(URI uri) {
        List<Cookie> matches = new ArrayList<Cookie>();
        for (Cookie cookie : cookies) {
            if (!cookie.hasExpired()  &&  domainMatches(cookie.getDomainName(), uri.getHost(), cookie.getVersion())) {
                matches.add(cookie);
            }
        }
        return matches;
    }

    public synchronized List<Cookie> getCookies() {
        return new ArrayList<Cookie>(cookies);
    }

    public synchronized void deleteAllExpired() {
        cookies.removeIf(Cookie::hasExpired);
    }

    /**
     * Version 0 (Netscape) cookies also match any host below a domain holding a dot, so
     * ".example.com" and "example.com" match "www.a.example.com". Otherwise the RFC 2965 rules of
     * HttpCookie apply.
     */
    public static boolean domainMatches(String domain, String host, int version) {
        if (version == 0  &&  domain != null  &&  host != null) {
            String lowerDomain = domain.toLowerCase(Locale.ENGLISH);
            lowerDomain = lowerDomain.startsWith(".")? lowerDomain.substring(1): lowerDomain;
            String lowerHost = host.toLowerCase(Locale.ENGLISH);
            if (lowerHost.equals(lowerDomain)  ||  lowerDomain.indexOf('.') != -1  &&  lowerHost.endsWith("." + lowerDomain)) {
                return true;
            }
        }
        return HttpCookie.domainMatches(domain, host);
    }
}
