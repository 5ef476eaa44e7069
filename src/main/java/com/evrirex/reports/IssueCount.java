/*
 * Holds a mutable issue tally with two strings fixed at construction; afterwards only increment
 * changes the count.
 */
package com.evrirex.reports;

public class IssueCount {
    
    private int count = 0;
    private String url = "";
    private String href = "";
    
    public IssueCount(int count, String url, String href) {
        this.count = count;
        this.url = url;
        this.href = href;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public String getHref() {
        return href;
    }
    
    /**
     * Adds one with no bound, so past Integer.MAX_VALUE the int wraps negative.
     */
    public void increment() {
        count++;
    }
        
}
