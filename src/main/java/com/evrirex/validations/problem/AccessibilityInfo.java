/*
 * Info-level accessibility problem that hands its number, long message and issue text straight to
 * ValidationInfo.
 */
package com.evrirex.validations.problem;

public class AccessibilityInfo extends ValidationInfo
{
    protected AccessibilityInfo(String problemNumber, String longMessage, String issueTxt)
    {
        super(problemNumber, longMessage, issueTxt);
    }


}
