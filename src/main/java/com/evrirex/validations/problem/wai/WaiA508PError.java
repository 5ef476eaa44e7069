/*
 * A WAI A error tagged with Section508Type; its public constructor passes only the number and long
 * message to WaiAError.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.types.Section508Type;

public class WaiA508PError extends WaiAError implements Section508Type
{
    public WaiA508PError(String problemNumber, String longMessage)
    { 
        super(problemNumber, longMessage);
    }
}
