/*
 * Data subclass that adds only constructors and a copy method, so that copies keep the CData type.
 */
package com.evrirex.sgml;

import java.util.List;
import java.util.Set;

public class CData extends Data {

   public CData(Piece piece) {
      super(piece);
   }

   public CData(String string, int lineNumber, EntityEncoder ee, Set<String> ignoreMessages,
                Set<String> includeMessages, String reportOn) {
      super(string, lineNumber, ee, ignoreMessages, includeMessages, reportOn);
   }

   @Override
   public Piece makeCopy(List<Piece> pieces, List<Piece> newPieces) {
      // Both list arguments go unused; the copy comes from this instance through the single-Piece
      // constructor.
      return new CData(this);
   }

}
