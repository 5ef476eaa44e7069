package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.types.Section508Type;

/**
 * An {@link WaiA508Warning} is a an error that occurs when there is a warning with WAI A accessibility in the page.
 */
public class WaiA508Warning extends WaiAWarning implements Section508Type
{
    /**
     * Issue text is set inside WaiAWarning, so it is " WCAG 1.0 A"; this constructor is public.
     */
    public WaiA508Warning(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage);
    }
}
