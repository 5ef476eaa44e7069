/*
 * AccessibilityError whose issue text is fixed to WaiAAA2Type.issueTxt; callers give only the
 * number and long message.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.AccessibilityError;
import com.evrirex.validations.problem.types.WaiAAA2Type;

public class WaiAAA2Error extends AccessibilityError implements WaiAAA2Type
{
   public WaiAAA2Error ( String problemNumber, String longMessage )
   {
      super( problemNumber, longMessage, WaiAAA2Type.issueTxt );
   }
}
