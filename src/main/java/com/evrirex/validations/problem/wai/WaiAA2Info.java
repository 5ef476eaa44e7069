/*
 * AccessibilityInfo whose issue text is fixed to WaiAA2Type.issueTxt; callers give only the number
 * and long message.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.AccessibilityInfo;
import com.evrirex.validations.problem.types.WaiAA2Type;

public class WaiAA2Info extends AccessibilityInfo implements WaiAA2Type
{
   public WaiAA2Info ( String problemNumber, String longMessage )
   {
      super( problemNumber, longMessage, WaiAA2Type.issueTxt );
   }
}
