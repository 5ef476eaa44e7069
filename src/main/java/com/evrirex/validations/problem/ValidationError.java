package com.evrirex.validations.problem;

/**
 * A {@link ValidationError} contains a problem message and a problem number for finding the long message.
 */
public abstract class ValidationError extends CoreProblem
{

    /**
     * The level still comes from the problem number's first character.
     */
    protected ValidationError(String problemNumber, String longMessage, String issueText)
    {
        super(problemNumber, longMessage, issueText);
    }


}
