/*
 * Issue-text constant, leading space included, passed on by WaiAA problem classes.
 */
package com.evrirex.validations.problem.types;

public interface WaiAAType
{
   String issueTxt = " WCAG1 AA";
}
