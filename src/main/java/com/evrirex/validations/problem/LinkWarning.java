package com.evrirex.validations.problem;

import com.evrirex.validations.problem.types.LinkType;

/**
 * An {@link LinkWarning} is a an error that occurs when a link warning is detected.
 */
public class LinkWarning extends ValidationWarning implements LinkType
{
    /**
     * Passes LinkType's " Link" as issue text, leading space included.
     */
    protected LinkWarning(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage, issueTxt);
    }


}
