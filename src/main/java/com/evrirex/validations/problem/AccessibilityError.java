/*
 * Error-level accessibility problem that hands its number, long message and issue text straight to
 * ValidationError.
 */
package com.evrirex.validations.problem;

public class AccessibilityError extends ValidationError
{
    protected AccessibilityError(String problemNumber, String longMessage, String issueTxt)
    {
        super(problemNumber, longMessage, issueTxt);
    }


}
