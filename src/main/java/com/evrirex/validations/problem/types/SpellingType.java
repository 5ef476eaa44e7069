/*
 * Supplies the shared " Spell Check" issue text, leading space included, that implementing problem
 * classes forward.
 */
package com.evrirex.validations.problem.types;

public interface SpellingType
{
    public final String issueTxt = " Spell Check";
}
