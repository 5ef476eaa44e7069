package com.evrirex.validations.problem;

import com.evrirex.validations.problem.types.LinkType;

/**
 * An {@link LinkError} is a an error that occurs when a link error is detected.
 */
public class LinkError extends ValidationError implements LinkType
{

    /**
     * Passes LinkType's " Link" as issue text, leading space included.
     */
    protected LinkError(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage, issueTxt);
    }

}
