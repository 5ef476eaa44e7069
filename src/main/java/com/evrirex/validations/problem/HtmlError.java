package com.evrirex.validations.problem;

import com.evrirex.validations.problem.types.HtmlType;

/**
 * An {@link HtmlError} is a an error that occurs when there is an error in the HTML.
 */
public class HtmlError extends ValidationError implements HtmlType
{

    /**
     * Passes HtmlType's " HTML" as issue text, leading space included.
     */
    protected HtmlError(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage, issueTxt);
    }

}
