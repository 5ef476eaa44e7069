/*
 * AccessibilityWarning whose issue text is fixed to WaiAA2Type.issueTxt; callers give only the
 * problem number and long message.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.AccessibilityWarning;
import com.evrirex.validations.problem.types.WaiAA2Type;

public class WaiAA2Warning extends AccessibilityWarning implements WaiAA2Type
{
   public WaiAA2Warning ( String problemNumber, String longMessage )
   {
      super( problemNumber, longMessage, WaiAA2Type.issueTxt );
   }
}
