/*
 * Issue-text constant, leading space included, passed on by WaiAAA problem classes.
 */
package com.evrirex.validations.problem.types;

public interface WaiAAAType
{
   String issueTxt = " WCAG1 AAA";
}
