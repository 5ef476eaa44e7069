/*
 * AccessibilityWarning with issue text fixed to WaiAType.issueTxt; its constructor is protected,
 * so only subclasses or same-package code create it.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.AccessibilityWarning;
import com.evrirex.validations.problem.types.WaiAType;

public class WaiAWarning extends AccessibilityWarning implements WaiAType
{
   protected WaiAWarning ( String problemNumber, String longMessage )
   {
      super( problemNumber, longMessage, WaiAType.issueTxt );
   }
}
