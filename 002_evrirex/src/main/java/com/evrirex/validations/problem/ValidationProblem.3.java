package com.evrirex.validations.problem;

import com.evrirex.sgml.Element;

import java.util.HashMap;
import java.util.Map;

public class ValidationProblem {
    private String shortMessage;
    private CoreProblem coreProblem;
    // The longer message and the message number (messageRef)
    private static Map<String, String> messages = new HashMap<String, String>();
    private static final Map<Integer, String> linkMessages;
    private static Map<String, ValidationProblem> linkWarningCache;
    private static Map<String, ValidationProblem> linkErrorCache;
    public static final CoreProblem INCORRECT_ELEMENT;
    public static final ValidationProblem INCORRECT_ELEMENT2;

    public ValidationProblem(String shortMessage, CoreProblem coreProblem) {
        this.shortMessage = shortMessage;
        this.coreProblem = coreProblem;
    }

    public CoreProblem getCoreProblem() {
        return coreProblem;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    /**
     * Creates a link warning with the given number, reusing a cached one where possible.
     */
    public static ValidationProblem newLinkWarning(int problemNumber, String shortMessage){
        //Trying to get the Problem out of the cache.
        String cacheKey = problemNumber + shortMessage;
        ValidationProblem problem = null;

        // Lookup and insert happen under one lock, so concurrent callers with the same number and
        // short message share a single cached instance.
        synchronized(linkWarningCache) {
            //Trying to retrieve the Problem from the cache.
            problem = linkWarningCache.get(cacheKey);
            if (problem==null) {
                String longMessage = linkMessages.get(problemNumber);
                // Numbers with no entry in linkMessages fall back to this generic advice.
                if (longMessage==null) {
                    longMessage="Check your web server logs to determine the cause.";
                }
                problem = new ValidationProblem(shortMessage,
                    new LinkWarning("W" + problemNumber,longMessage));
                linkWarningCache.put(cacheKey,problem);
            }
        }

        return problem;
    }
    
    /**
     * Creates a link error with the given number, reusing a cached one where possible.
     */
    public static ValidationProblem newLinkError(int problemNumber, String shortMessage){
        //Trying to get the Problem out of the cache.
        String cacheKey = problemNumber + shortMessage;
        ValidationProblem problem = null;

        synchronized(linkErrorCache) {
            //Trying to retrieve the Problem from the cache.
            problem = linkErrorCache.get(cacheKey);
            if (problem == null) {
                String problemNum = "E"+problemNumber;
                // Numbers below 100 get one extra zero, so 42 becomes "E042" but 5 becomes "E05";
                // warnings are never padded.
                if (problemNumber<100){
                    problemNum = "E0"+problemNumber;
                }
                
                String longMessage = linkMessages.get(problemNumber);
                if (longMessage==null) {
                    longMessage="Check your web server logs to determine the cause.";
                }
                problem = new ValidationProblem(shortMessage,
                    new LinkError(problemNum,longMessage));
                linkErrorCache.put(cacheKey,problem);
            }
        }
        return problem;
    }


    public static String getMessage(String messageRef, String element) {
        // Only these two references get the element name appended, HTML-escaped; every other
        // reference returns the stored text as is, or null if unknown.
        if (element != null && (messageRef.equals("@phraseitself") || messageRef.equals("@flowitself"))) {
            return messages.get(messageRef) + "&lt;" + element + "&gt;";
        } else {
            return messages.get(messageRef);
        }
    }

    // create an IncorrectElementError using an Element reference
    // the message is built from the element's message reference, name and specification link
    public static ValidationProblem incorrectElementError(Element e) {
        String messageRef = e.getMessageRef();

        if (messageRef != null) {
            String message = getMessage(messageRef, e.getName());

            if (message != null) {
                return getProblemWithLink(
                    "This tag or content is not allowed here. One of the following was expected: " + message,
                    INCORRECT_ELEMENT, e.getSpecRef(), e.getSpecDesc());
            }
        }

        // fell through to here because there wasn't enough information to create a definite message
        return getProblemWithLink(INCORRECT_ELEMENT2, e.getSpecRef(), e.getSpecDesc());
    }

    // create an IncorrectElementError using an array of allowed elements
    public static ValidationProblem incorrectElement(String[] elements, String specRef, String specDesc) {
        StringBuilder elementList = new StringBuilder();

        for (String element : elements) {
            // Names starting with "aria_" are left out of the list. Each kept name is followed by
            // a space, so the list ends with one; an empty or fully filtered array leaves nothing
            // after the colon.
            if (!element.startsWith("aria_")) {
                elementList.append("&lt;").append(element).append ("&gt;").append(' ');
            }
        }

        return getProblemWithLink(
            "This tag or content is not allowed here. One of the following was expected: " + elementList,
            INCORRECT_ELEMENT, specRef, specDesc);
    }

    /** Creates an instance of ValidationProblem with a reference to a
     * description page in the specification.
     * @see ValidationProblem#ValidationProblem(java.lang.String, com.evrirex.validations.problem.CoreProblem)
     */
    public static ValidationProblem getProblemWithLink(
            String shortMess,
            CoreProblem coreProblem,
            String definitionLink,
            String linkDescription) {
        // An empty description falls back to the link itself as the anchor text; neither argument
        // may be null because length() is called on both.
        linkDescription = (linkDescription.length()>0)?linkDescription:definitionLink;
        // With an empty link the core problem is used unchanged and no anchor is added.
        return new ValidationProblem(shortMess,
                (definitionLink.length()==0)?coreProblem:
                CoreProblem.getExtendedProblem(coreProblem, " See <a href=\"" + definitionLink + "\">" + linkDescription + "</a>."));
    }

    public static ValidationProblem getProblemWithLink(
            ValidationProblem problem,
            String definitionLink,
            String linkDescription) {
        linkDescription = (linkDescription.length()>0)?linkDescription:definitionLink;
        // Builds a new instance with the same short message; the passed problem object is not
        // modified here.
        return new ValidationProblem(problem.getShortMessage(),
                (definitionLink.length()==0)?problem.getCoreProblem():
                CoreProblem.getExtendedProblem(problem.getCoreProblem(), " See <a href=\"" + definitionLink + "\">" + linkDescription + "</a>."));
    }

    
}
