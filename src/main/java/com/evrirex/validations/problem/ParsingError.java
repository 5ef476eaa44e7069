package com.evrirex.validations.problem;

import com.evrirex.validations.problem.types.ParsingType;

/**
 * An {@link ParsingError} is a an error that occurs when there is an error with parsing something in TV.
 */
public class ParsingError extends ValidationError implements ParsingType
{

    /**
     * Passes ParsingType's " Parsing" as issue text, leading space included.
     */
    protected ParsingError(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage, issueTxt);
    }

}
