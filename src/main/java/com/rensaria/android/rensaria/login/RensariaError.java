/*
 * Unchecked exception for a server-side login error, so callers need not declare or catch it.
 */
package com.rensaria.android.rensaria.login;

/**
 * An error reported by the Rensaria login server, e.g. a login that returned no access token.
 */
public class RensariaError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RensariaError(String message) {
		super(message);
	}
}
