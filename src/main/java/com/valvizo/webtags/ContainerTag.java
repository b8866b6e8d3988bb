/*
 * Wraps its body in a div whose class is the type attribute followed by "Container". It exposes
 * that type so child tags, such as the web client tab bar, can require a particular parent.
 */
package com.valvizo.webtags;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class ContainerTag extends ValviZoBaseTag implements Serializable {
	private static final long serialVersionUID = -1904328188475016709L;

	private String type;

	public ContainerTag() {
		super();
		init();
	}

	public void setPageContext(PageContext pageContext) {
		super.setPageContext(pageContext);
		init();
	}

	private void init() {
		type = null;
	}

	public int doStartTag() throws JspException {
		// A null type still renders, giving the class "nullContainer".
		print("<div class='" + type + "Container'>\n");
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		print("</div>\n");
		return EVAL_PAGE;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
