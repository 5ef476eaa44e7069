/*
 * Abstract info-level base whose protected constructor forwards the number, long message and issue
 * text to CoreProblem, so only subclasses can build one.
 */
package com.evrirex.validations.problem;

public abstract class ValidationInfo extends CoreProblem
{
    protected ValidationInfo(String problemNumber, String longMessage, String issueText)
    {
        super(problemNumber, longMessage, issueText);
    }
}
