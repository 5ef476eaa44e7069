package com.evrirex.validations.problem;

public class SpellingWarning extends ValidationWarning {

    /**
     * Protected, so only this package and subclasses can create one.
     */
    protected SpellingWarning(String theProblemNumber, String theLongMessage) {
        super(theProblemNumber, theLongMessage);
    }
}
