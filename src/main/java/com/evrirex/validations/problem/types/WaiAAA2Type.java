/*
 * Issue-text constant, leading space included, passed on by WaiAAA2 problem classes.
 */
package com.evrirex.validations.problem.types;

public interface WaiAAA2Type
{
   String issueTxt = " WCAG21 AAA";
}
