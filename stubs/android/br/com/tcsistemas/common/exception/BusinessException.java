// Stand-in for the private library br.com.tcsistemas.common (not served by any registry): checked exception for business-rule violations.
package br.com.tcsistemas.common.exception;

public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	public BusinessException(String message) {
		super(message);
	}
}
