/*
 * Contract for a check run over a document's parsed pieces, which may stop early through the given
 * cancellor.
 */
package com.evrirex.validations;

import com.evrirex.Cancellor;
import com.evrirex.exceptions.CancelledException;
import com.evrirex.exceptions.ValidationException;
import com.evrirex.sgml.Piece;

import java.util.List;

public interface Validation {

    public void validate(List<Piece> pieces, Cancellor cancellor) throws ValidationException, CancelledException;

}
