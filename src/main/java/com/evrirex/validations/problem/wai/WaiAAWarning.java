/*
 * AccessibilityWarning whose issue text is fixed to WaiAAType.issueTxt; callers give only the
 * number and long message.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.AccessibilityWarning;
import com.evrirex.validations.problem.types.WaiAAType;

public class WaiAAWarning extends AccessibilityWarning implements WaiAAType
{
   public WaiAAWarning ( String problemNumber, String longMessage )
   {
      super( problemNumber, longMessage, WaiAAType.issueTxt );
   }
}
