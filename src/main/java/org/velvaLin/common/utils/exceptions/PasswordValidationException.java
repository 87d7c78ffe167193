/*
 * Checked exception for password validation, caught along with its siblings through their shared
 * Exceptions base.
 */
package org.velvaLin.common.utils.exceptions;

public class PasswordValidationException extends Exceptions {

	private static final long serialVersionUID = 1L;

	public PasswordValidationException(String detailException) {
		super(detailException);
	}

}
