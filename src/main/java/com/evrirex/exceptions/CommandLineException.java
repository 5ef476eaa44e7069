package com.evrirex.exceptions;

/**
 * Thrown when a command line option is invalid, the message says which and why
 */
public class CommandLineException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an instance of <code>CommandLineException</code> with the specified detail message.
	 * @param msg the detail message.
	 */
	public CommandLineException(String msg) {
		super(msg);
	}
}
