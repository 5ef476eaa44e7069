package com.evrirex.validations.problem;

import com.evrirex.validations.problem.types.HtmlType;

/**
 * An {@link HtmlWarning} is a an error that occurs when there is a warning in the HTML.
 */
public class HtmlWarning extends ValidationWarning implements HtmlType
{
    /**
     * Passes HtmlType's " HTML" as issue text, leading space included.
     */
    protected HtmlWarning(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage, issueTxt);
    }


}
