/*
 * Checked exception for email validation that only hands its message to Exceptions.
 */
package org.velvaLin.common.utils.exceptions;

public class EmailValidationException extends Exceptions {

	private static final long serialVersionUID = 1L;

	public EmailValidationException(String detailedException) {
		super(detailedException);
	}

}
