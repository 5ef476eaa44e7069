package com.evrirex.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form to submit while crawling, as given by the -actionX, -actionregexX, -submitX and -paramX
 * options. Its name/value pairs are the defaults found in the page's form, overridden by the
 * parameters given.
 */
public class Form {
    private String actionURL;
    private boolean actionRegex;
    private String submitButton;
    private boolean formPost;
    private String resolvedActionURL;
    private Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    private Map<String, List<String>> nvPairs = new LinkedHashMap<String, List<String>>();

    public String getActionURL() {
        return actionURL;
    }

    public void setActionURL(String actionURL) {
        this.actionURL = actionURL;
    }

    public boolean isActionRegex() {
        return actionRegex;
    }

    public void setActionRegex(boolean actionRegex) {
        this.actionRegex = actionRegex;
    }

    /**
     * null when no submit button was given.
     */
    public String getSubmitButton() {
        return submitButton;
    }

    public void setSubmitButton(String submitButton) {
        this.submitButton = submitButton;
    }

    public boolean isFormPost() {
        return formPost;
    }

    public void setFormPost(boolean formPost) {
        this.formPost = formPost;
    }

    public void setResolvedActionURL(String resolvedActionURL) {
        this.resolvedActionURL = resolvedActionURL;
    }

    /**
     * A parameter given for the form. The same name may be given more than once.
     */
    public void addParam(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
    }

    public Map<String, List<String>> getParams() {
        return params;
    }

    public void resetNVPairs() {
        nvPairs = new LinkedHashMap<String, List<String>>();
    }

    /**
     * A unique pair, such as a checked radio button, replaces any earlier value for the name.
     */
    public void addNVPair(String name, String value, boolean unique) {
        List<String> values = nvPairs.computeIfAbsent(name, k -> new ArrayList<String>());
        if (unique) {
            values.clear();
        }
        values.add(value);
    }

    /**
     * The parameters given replace the form's own values for the same names.
     */
    public void completeNVPairs() {
        for (Map.Entry<String, List<String>> param : params.entrySet()) {
            nvPairs.put(param.getKey(), new ArrayList<String>(param.getValue()));
        }
    }

    public Map<String, List<String>> getNVPairs() {
        return nvPairs;
    }
}
