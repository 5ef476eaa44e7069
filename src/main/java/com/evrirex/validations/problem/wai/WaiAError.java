/*
 * AccessibilityError whose issue text is fixed to WaiAType.issueTxt; callers give only the number
 * and long message.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.AccessibilityError;
import com.evrirex.validations.problem.types.WaiAType;

public class WaiAError extends AccessibilityError implements WaiAType
{
   public WaiAError ( String problemNumber, String longMessage )
   {
      super( problemNumber, longMessage, WaiAType.issueTxt );
   }
}
