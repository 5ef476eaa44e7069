/*
 * AccessibilityError whose issue text is fixed to WaiAAType.issueTxt; callers give only the number
 * and long message.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.AccessibilityError;
import com.evrirex.validations.problem.types.WaiAAType;

public class WaiAAError extends AccessibilityError implements WaiAAType
{
   public WaiAAError ( String problemNumber, String longMessage )
   {
      super( problemNumber, longMessage, WaiAAType.issueTxt );
   }
}
