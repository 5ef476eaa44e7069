/*
 * AccessibilityError whose issue text is fixed to WaiAAAType.issueTxt; callers give only the
 * number and long message.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.AccessibilityError;
import com.evrirex.validations.problem.types.WaiAAAType;

public class WaiAAAError extends AccessibilityError implements WaiAAAType
{
   public WaiAAAError ( String problemNumber, String longMessage )
   {
      super( problemNumber, longMessage, WaiAAAType.issueTxt );
   }
}
