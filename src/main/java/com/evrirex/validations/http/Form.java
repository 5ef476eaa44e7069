/*
 * Builds a URL-encoded form body from a map of names to value lists. Each value yields one
 * name=value pair, and the pairs are joined with '&' in the map's iteration order. The string
 * serves as the query string, and for a post its bytes are the request body.
 */
package com.evrirex.validations.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class Form {
    private static final String EQUALS = "=";


    private boolean post;
    private byte[] bytes;
    private String queryParams;

    public Form(Map<String, List<String>> nameValuePairs, boolean post) {
        this.post = post;

        boolean firstOne = true;
        StringBuilder builder = new StringBuilder();

        for (String name : nameValuePairs.keySet()) {
            List<String> values = nameValuePairs.get(name);
            for (String value : values) {
                if (firstOne) {
                    firstOne = false;
                } else {
                    builder.append('&');
                }

                // For example, name "a b" with value "x&y" becomes "a+b=x%26y".
                builder.append(encodeURIComponent(name)).append(EQUALS).append(encodeURIComponent(value));
            }
        }

        queryParams = builder.toString();
        if (post) {
            bytes = queryParams.getBytes();
        }
    }

    private String encodeURIComponent(String theString) {
        try {
            return URLEncoder.encode(theString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return theString;
        }
    }


    public boolean isPost() {
        return post;
    }

    /**
     * Only call this for a post form, since bytes is set only then.
     */
    public int getLength() {
        return bytes.length;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getQueryParams() {
        return queryParams;
    }
}
