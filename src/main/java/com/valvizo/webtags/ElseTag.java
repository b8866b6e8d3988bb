/*
 * Final else branch. It renders its body only when no earlier branch recorded true in
 * ElseIfTag.ANSWER.
 */
package com.valvizo.webtags;

import java.io.Serializable;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ElseTag extends TagSupport implements Serializable {
	private static final long serialVersionUID = 58376979981146422L;

	public ElseTag() {
		super();
	}

	public int doStartTag() {
		ServletRequest request = pageContext.getRequest();
		boolean ifResult = false;
		if (request.getAttribute(ElseIfTag.ANSWER) != null) {
			ifResult = ((Boolean) request.getAttribute(ElseIfTag.ANSWER)).booleanValue();
		}

		// Removing the answer in every case keeps this chain's result from affecting a later if
		// chain on the same request.
		request.removeAttribute(ElseIfTag.ANSWER);

		if (ifResult) {
			return SKIP_BODY;
		}

		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}
}
