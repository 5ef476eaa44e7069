package com.evrirex.validations.problem;

/**
 * A {@link ValidationWarning} contains a problem message and a problem number for finding the long message.
 */
public abstract class ValidationWarning extends CoreProblem
{
    /**
     * The level still comes from the problem number's first character, not this class.
     */
    protected ValidationWarning(String problemNumber, String longMessage, String issueText)
    {
        super(problemNumber, longMessage, issueText);
    }


}
