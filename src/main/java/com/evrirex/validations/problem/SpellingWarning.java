package com.evrirex.validations.problem;

import com.evrirex.validations.problem.types.SpellingType;

public class SpellingWarning extends ValidationWarning implements SpellingType {

    /**
     * Spelling warning that passes its number and message on, with issueTxt as the third argument.
     */
    protected SpellingWarning(String theProblemNumber, String theLongMessage) {
        super(theProblemNumber, theLongMessage, issueTxt);
    }
}
