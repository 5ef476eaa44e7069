package com.evrirex.validations;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CSSValidationTest {

    @Test
    void linkMediaQueryAppliesToScreen() {
        assertTrue(CSSValidation.validateMediaQuery("print, screen and (min-width: 600px)", null, false, null, true));
        assertTrue(CSSValidation.validateMediaQuery("not print", null, false, null, true));
        assertFalse(CSSValidation.validateMediaQuery("print", null, false, null, true));
        assertFalse(CSSValidation.validateMediaQuery("screen and (monochrome)", null, false, null, true));
        assertFalse(CSSValidation.validateMediaQuery("screen and (color", null, false, null, true));
    }
}
