/*
 * Supplies the shared " Section 508" issue text constant, leading space included, to implementing
 * classes.
 */
package com.evrirex.validations.problem.types;

public interface Section508Type
{
    public final String issueTxt = " Section 508";
}
