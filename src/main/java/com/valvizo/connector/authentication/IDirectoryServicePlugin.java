package com.valvizo.connector.authentication;

import com.valvizo.exception.AppException;

import java.util.List;

/**
 * Common interface for directory service plugin functionality.
 */
public interface IDirectoryServicePlugin {

	/**
	 * @param filterString
	 * @return list of root names
	 * @throws AppException
	 */
	public abstract List<String> getRootNames(String filterString) throws AppException;

}
