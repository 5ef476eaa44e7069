/*
 * Supplies the shared " Link" issue text, leading space included, that implementing problem
 * classes forward.
 */
package com.evrirex.validations.problem.types;

public interface LinkType
{
    public final String issueTxt = " Link";
}
