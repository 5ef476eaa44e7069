package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.types.Section508Type;

/**
 * An {@link WaiA508Error} is a an error that occurs when there is an error with WAI A accessibility in the page.
 */
public class WaiA508Error extends WaiAError implements Section508Type
{
    /**
     * Issue text is set inside WaiAError, so it is " WCAG 1.0 A"; unqualified issueTxt here would
     * not compile.
     */
    public WaiA508Error(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage);
    }
}
