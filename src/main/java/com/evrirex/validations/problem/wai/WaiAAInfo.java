/*
 * AccessibilityInfo whose issue text is fixed to WaiAAType.issueTxt; callers give only the number
 * and long message.
 */
package com.evrirex.validations.problem.wai;

import com.evrirex.validations.problem.AccessibilityInfo;
import com.evrirex.validations.problem.types.WaiAAType;

public class WaiAAInfo extends AccessibilityInfo implements WaiAAType
{
   public WaiAAInfo ( String problemNumber, String longMessage )
   {
      super( problemNumber, longMessage, WaiAAType.issueTxt );
   }
}
