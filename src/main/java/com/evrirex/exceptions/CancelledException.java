package com.evrirex.exceptions;

/**
 * Thrown when a validation has been cancelled
 */
public class CancelledException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an instance of <code>CancelledException</code>.
	 */
	public CancelledException() {
		super("Cancelled");
	}
}
