/*
 * Checked exception holding only a message; it extends Exception directly, not the Exceptions
 * base.
 */
package org.velvaLin.common.utils.exceptions;

public class AliasException extends Exception{

	private static final long serialVersionUID = 1L;

	public AliasException(String detailedException){
		super(detailedException);
	}
	
}
