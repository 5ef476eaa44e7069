/*
 * Issue-text constant, leading space included, passed on by WaiA2 problem classes.
 */
package com.evrirex.validations.problem.types;

public interface WaiA2Type
{
   String issueTxt = " WCAG21 A";
}
