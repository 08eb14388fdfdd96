/*
 * Carries only a cause and no message of its own, so handlers read getCause() for the details.
 */
package com.zallator.meddocket.cms.dao;

/**
 * Checked exception of the DAO layer; wraps the SQLite or cursor failure that caused it.
 */
public class DAOException extends Exception {

	private static final long serialVersionUID = 1L;

	public DAOException(Throwable cause) {
		super(cause);
	}
}
