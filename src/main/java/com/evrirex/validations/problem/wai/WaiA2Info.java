/*
 * AccessibilityInfo whose issue text is fixed to WaiA2Type.issueTxt; callers give only the number
 * and long message.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.AccessibilityInfo;
import com.evrirex.validations.problem.types.WaiA2Type;

public class WaiA2Info extends AccessibilityInfo implements WaiA2Type
{
   public WaiA2Info ( String problemNumber, String longMessage )
   {
      super( problemNumber, longMessage, WaiA2Type.issueTxt );
   }
}
