package com.jalmenex.life.common.exceptions;

import javax.ejb.ApplicationException;

/**
 * Thrown where the caller may not see or change what it asks for.
 */
@ApplicationException(rollback = true)
public class AccessDeniedException extends RuntimeException {

	public AccessDeniedException(String message) {
		super(message);
	}
}
