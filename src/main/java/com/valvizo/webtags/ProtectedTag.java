package com.valvizo.webtags;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Wraps content that the user is not allowed to see; without permission the body is skipped
 */
public class ProtectedTag extends TagSupport implements Serializable {
	
	private static final long serialVersionUID = -6853178079201213992L;

	private boolean hasPermission = true;

	@Override
	public int doStartTag() {
		// Permission defaults to true, so the body is shown unless permission is set to false.
		if (!hasPermission) {
			return SKIP_BODY;
		}
		
		return EVAL_BODY_INCLUDE;
	}
	
	@Override
	public int doEndTag() throws JspException {
		//has to return EVAL_PAGE, otherwise the rest of the page is skipped
		return EVAL_PAGE;
	}
	
	public boolean isPermission() {
		return hasPermission;
	}
	
	public void setPermission(boolean permission) {
		this.hasPermission = permission;
	}
	
	/**
	 * Unboxes the value, so a null Boolean throws NullPointerException.
	 */
	public void setPermission(Boolean permission) {
		this.hasPermission = permission;
	}
}
