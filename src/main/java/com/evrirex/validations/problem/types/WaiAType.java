/*
 * Issue-text constant, leading space included, passed on by WaiA problem classes.
 */
package com.evrirex.validations.problem.types;

public interface WaiAType
{
   String issueTxt = " WCAG1 A";
}
