/*
 * AccessibilityWarning whose issue text is fixed to WaiAAAType.issueTxt; callers give only the
 * problem number and long message.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.AccessibilityWarning;
import com.evrirex.validations.problem.types.WaiAAAType;

public class WaiAAAWarning extends AccessibilityWarning implements WaiAAAType
{
   public WaiAAAWarning ( String problemNumber, String longMessage )
   {
      super( problemNumber, longMessage, WaiAAAType.issueTxt );
   }
}
