/*
 * Warning-level accessibility problem that hands its number, long message and issue text straight
 * to ValidationWarning.
 */
package com.evrirex.validations.problem;

public class AccessibilityWarning extends ValidationWarning
{
    protected AccessibilityWarning(String problemNumber, String longMessage, String issueTxt)
    {
        super(problemNumber, longMessage, issueTxt);
    }


}
