/*
 * Puts the CAS 1.0 ticket validation filter from the Jasig CAS client into the filter chain under
 * its own type. Each override passes its arguments straight to the superclass and returns its
 * result, so all behavior is the library's.
 */
package com.valvizo.servlet;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.Cas10TicketValidationFilter;

public class GsCasTicketValidationFilter extends Cas10TicketValidationFilter {

	/**
	 * These overrides are the hooks for pre-filtering, setup and each validation outcome; logic
	 * added here changes what the library does.
	 */
	@Override
	protected boolean preFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		return super.preFilter(servletRequest, servletResponse, filterChain);
	}


	@Override
	protected void initInternal(FilterConfig filterConfig) throws ServletException {
		super.initInternal(filterConfig);
	}


	@Override
	protected void onFailedValidation(HttpServletRequest request, HttpServletResponse response) {
		super.onFailedValidation(request, response);
	}


	@Override
	protected void onSuccessfulValidation(HttpServletRequest request, HttpServletResponse response, Assertion assertion) {
		super.onSuccessfulValidation(request, response, assertion);
	}
	

}
