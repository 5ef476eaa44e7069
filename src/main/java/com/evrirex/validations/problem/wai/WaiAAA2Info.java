/*
 * AccessibilityInfo whose issue text is fixed to WaiAAA2Type.issueTxt; callers give only the
 * number and long message.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.AccessibilityInfo;
import com.evrirex.validations.problem.types.WaiAAA2Type;

public class WaiAAA2Info extends AccessibilityInfo implements WaiAAA2Type
{
   public WaiAAA2Info ( String problemNumber, String longMessage )
   {
      super( problemNumber, longMessage, WaiAAA2Type.issueTxt );
   }
}
