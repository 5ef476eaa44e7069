package com.evrirex.validations.problem;

import com.evrirex.validations.problem.types.CssType;

/**
 * An {@link CssError} is a an error that occurs when there is an error in the CSS.
 */
public class CssError extends ValidationError implements CssType
{

    /**
     * Passes CssType's " CSS" as issue text, leading space included.
     */
    protected CssError(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage, issueTxt);
    }

}
