package com.evrirex.validations.problem;

import com.evrirex.validations.problem.types.ParsingType;

/**
 * An {@link ParsingWarning} is a an error that occurs when there is a warning with parsing something in TV.
 */
public class ParsingWarning extends ValidationWarning implements ParsingType
{
    /**
     * Passes ParsingType's " Parsing" as issue text, leading space included.
     */
    protected ParsingWarning(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage, issueTxt);
    }


}
