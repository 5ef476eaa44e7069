package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.types.Section508Type;

/**
 * An {@link WaiAA508Error} is a an error that occurs when there is an error with WAI AA accessibility in the page.
 */
public class WaiAA508Error extends WaiAAError implements Section508Type
{
    public WaiAA508Error(String problemNumber, String longMessage)
    {
        // Issue text is set inside WaiAAError, so it is " WCAG 1.0 AA"; unqualified issueTxt here
        // would not compile.
        super(problemNumber, longMessage);
    }

}
