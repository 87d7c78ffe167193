/*
 * Abstract checked base: catching it covers the Email, Name and Password validation exceptions,
 * not AliasException.
 */
package org.velvaLin.common.utils.exceptions;

public abstract class Exceptions extends Exception {
	private static final long serialVersionUID = 1L;
		
	public Exceptions (String detailedException) {
  		super(detailedException);
  	}

}
