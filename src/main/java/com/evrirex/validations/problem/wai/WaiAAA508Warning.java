package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.types.Section508Type;

/**
 * An {@link WaiAAA508Warning} is a an error that occurs when there is a warning with WAI AAA accessibility in the page.
 */
public class WaiAAA508Warning extends WaiAAAWarning implements Section508Type
{
    public WaiAAA508Warning(String problemNumber, String longMessage)
    {
        // Issue text is set inside WaiAAAWarning, so it is " WCAG 1.0 AAA"; unqualified issueTxt
        // would not compile.
        super(problemNumber, longMessage);
    }
}
