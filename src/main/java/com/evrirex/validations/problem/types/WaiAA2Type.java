/*
 * Issue-text constant, leading space included, passed on by WaiAA2 problem classes.
 */
package com.evrirex.validations.problem.types;

public interface WaiAA2Type
{
   String issueTxt = " WCAG21 AA";
}
