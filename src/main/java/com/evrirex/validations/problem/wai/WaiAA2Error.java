/*
 * AccessibilityError whose issue text is fixed to WaiAA2Type.issueTxt; callers give only the
 * number and long message.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.AccessibilityError;
import com.evrirex.validations.problem.types.WaiAA2Type;

public class WaiAA2Error extends AccessibilityError implements WaiAA2Type
{
   public WaiAA2Error ( String problemNumber, String longMessage )
   {
      super( problemNumber, longMessage, WaiAA2Type.issueTxt );
   }
}
