/*
 * Else-if branch that shares the request attribute "IfTag.ANSWER" with its preceding if tag and a
 * following ElseTag, where a true value means an earlier branch already rendered. The start tag
 * reads that value to decide whether to skip; the end tag records true once this branch has run.
 */
package com.valvizo.webtags;

import java.io.Serializable;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ElseIfTag extends TagSupport implements Serializable {
	private static final long serialVersionUID = 4930896615425181904L;

	public static final String ANSWER = "IfTag.ANSWER";

	/**
	 * Carries the value read in doStartTag over to doEndTag. The condition defaults to true, so an
	 * else-if without a condition behaves like an else that keeps the chain alive.
	 */
	private boolean lastIfResult = false;
	private boolean condition = true;

	public ElseIfTag() {
		super();
	}

	public int doStartTag() {
		ServletRequest request = pageContext.getRequest();
		lastIfResult = false;
		if (request.getAttribute(ANSWER) != null) {
			lastIfResult = ((Boolean) request.getAttribute(ANSWER)).booleanValue();
		}

		// The attribute is left in place, so every later branch in the chain also skips.
		if (lastIfResult) {
			return SKIP_BODY;
		}

		// No earlier branch ran, so the stale answer is cleared. A false condition then leaves it
		// absent for the following branches.
		request.removeAttribute(ANSWER);
		if (!condition) {
			return SKIP_BODY;
		}

		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		if (condition && !lastIfResult) {
			pageContext.getRequest().setAttribute(ANSWER, condition);
		}
		return EVAL_PAGE;
	}

	public boolean isCondition() {
		return condition;
	}

	public void setCondition(boolean hasPermission) {
		this.condition = hasPermission;
	}

	public void setCondition(Boolean hasPermission) {
		this.condition = hasPermission;
	}
}
