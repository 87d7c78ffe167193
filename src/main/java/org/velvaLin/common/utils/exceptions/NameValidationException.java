/*
 * Checked exception for name validation; it only passes its message up to Exceptions.
 */
package org.velvaLin.common.utils.exceptions;

public class NameValidationException extends Exceptions {

	private static final long serialVersionUID = 1L;

	public NameValidationException(String detailedException) {
		super(detailedException);
	}
	
}
