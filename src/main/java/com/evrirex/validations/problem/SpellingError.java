package com.evrirex.validations.problem;

import com.evrirex.validations.problem.types.SpellingType;

/**
 * This class is the base class for all of the spelling error.
 */
public class SpellingError extends ValidationError implements SpellingType
{

    /**
     * Passes SpellingType's " Spell Check" as issue text, leading space included.
     */
    protected SpellingError(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage, issueTxt);
    }

}
