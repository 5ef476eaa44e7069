package com.evrirex.validations.problem;

import com.evrirex.validations.problem.types.CssType;

/**
 * An {@link CssWarning} is a an error that occurs when there is a warning in the Css.
 */
public class CssWarning extends ValidationWarning implements CssType
{
    /**
     * Passes CssType's " CSS" as issue text, leading space included.
     */
    protected CssWarning(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage, issueTxt);
    }


}
