package com.evrirex.exceptions;

import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.HelpPages;

import java.awt.Frame;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Validation Exception, the message contains a suitable 'help' link
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;
	private static final String NO_MESSAGE = "Error - No Message";
	private String page;

	/**
	 * Creates a new instance of <code>ValidationException</code> with the specified cause.
	 * @param e			the original exception.
	 */
	public ValidationException(Exception e) {
		super(e);
	}
	
	/**
	 * Constructs an instance of <code>ValidationException</code> with the specified detail message.
	 * @param msg the detail message.
	 */
	public ValidationException(String msg) {
		super(msg);
	}

	/**
	 * Constructs an instance of <code>ValidationException</code> with the specified detail message.
	 * @param msg		the detail message.
	 * @param e			the original exception.
	 */
	public ValidationException(String msg, Exception e) {
		super(msg, e);
	}

	/**
	 * Constructs an instance of <code>ValidationException</code> with the specified detail message.
	 * @param msg		the detail message.
	 * @param page		help page link.
	 * @param e			the original exception.
	 */
	public ValidationException(String msg, String page, Exception e) {
		super(msg, e);
		this.page = page;
	}
	
    /**
     * Display error message on screen
     * @param t			the error.
     * @param title		the window title
     * @param frame		the owner frame
     */
    public static void displayError(Throwable t, String title, Frame frame) {
		JOptionPane.showMessageDialog(frame, GeneralUtils.getHyperLinkFrame(ValidationException.getError(t, title)), title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Get the error information
     * @param t			the error.
     * @param title		the window title
     * @return the error message
	 */
	public static String getError(Throwable t, String title) {
		GeneralUtils.LOGGER.log(Level.SEVERE, title, t);
		String message = "";
		if (t instanceof ValidationException) {
			message = ((ValidationException) t).getFullMessage();
		} else {
			message = ValidationException.getNotValidationMessage(t); 
		}
		return message;
	}

	/**
	 * Get the full error information
     * @return the error message
	 */
	private String getFullMessage() {
		return this.getMessage() + GeneralUtils.getDocLink(page != null ? page : HelpPages.FAQ_PAGE);
	}
	
	/**
	 * Get the full error information
     * @param t			the error.
     * @return the error message
	 */
	private static String getNotValidationMessage(Throwable t) {
		return t.getMessage() == null ? NO_MESSAGE : t.getMessage() + GeneralUtils.getDocLink(HelpPages.FAQ_PAGE);
	}
	
    /**
     * Display warning message on screen
     * @param t			the error.
     * @param title		the window title
     * @param frame		the owner frame
     */
    public static void displayWarning(Throwable t, String title, Frame frame) {
		JOptionPane.showMessageDialog(frame, t.getMessage() == null ? NO_MESSAGE : t.getMessage(), title, JOptionPane.WARNING_MESSAGE);
	}

}
