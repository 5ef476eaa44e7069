package com.evrirex.validations.problem;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ValidationProblemTest {

    @Test
    void linkErrorKeepsNumberAndMessageAndIsCached() {
        ValidationProblem p = ValidationProblem.newLinkError(404, "Problem with link: x.html");
        assertEquals("E404", p.getCoreProblem().getProblemNumber());
        assertEquals('E', p.getCoreProblem().getProblemLevel());
        assertEquals("Problem with link: x.html", p.getShortMessage());
        assertTrue(p.getCoreProblem().getLongMessage().startsWith("Not Found:"));
        assertSame(p, ValidationProblem.newLinkError(404, "Problem with link: x.html"));
        assertEquals("E042", ValidationProblem.newLinkError(42, "x").getCoreProblem().getProblemNumber());
    }

    @Test
    void staticBlocksInitialiseEveryConstant() throws Exception {
        for (java.lang.reflect.Field f : ValidationProblem.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                assertNotNull(f.get(null), f.getName());
            }
        }
        assertEquals('P', ValidationProblem.NOT_HTML.getCoreProblem().getProblemLevel());
        assertEquals(" WCAG21 AAA", ValidationProblem.WCAG2_G18c.getIssueText());
        assertEquals("I910", ValidationProblem.NO_SITE_MAP.getCoreProblem().getProblemNumber());
    }
}
