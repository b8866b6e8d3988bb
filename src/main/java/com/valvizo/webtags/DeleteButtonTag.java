/*
 * Preset image submit button whose action key, value, alt text and generated button image text are
 * all "Delete". isPressed accepts either "Delete" or the image-input coordinate parameter
 * "Delete.x". getAsPressed builds the query fragment "Delete=Delete", which isPressed recognises.
 * setup reapplies the presets in both constructors and on each setPageContext.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.data.WebRequestData;

import java.io.Serializable;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class DeleteButtonTag extends ButtonTag implements Serializable {
	private static final long serialVersionUID = -526021587779422907L;

	private static final String DELETE_ACTION_KEY = "Delete";

	public static final boolean isPressed(WebRequestData webRequestData) {
		return webRequestData.hasParameter(DELETE_ACTION_KEY)
				|| webRequestData.hasParameter(DELETE_ACTION_KEY + ".x");
	}
	
	public static final String getAsPressed() {
		return DELETE_ACTION_KEY + "=" + DELETE_ACTION_KEY;
	}

	public DeleteButtonTag() {
		super(DELETE_ACTION_KEY, DELETE_ACTION_KEY);
		setup();
	}

	public DeleteButtonTag(JspWriter jspWriter) {
		super(jspWriter);
		setup();
	}

	private void setup() {
		setActionKey(DELETE_ACTION_KEY);
		setValue(DELETE_ACTION_KEY);
		setAlt(DELETE_ACTION_KEY);
		setSrc("/images/button?width=75&height=24&image=delete.png&text=" + DELETE_ACTION_KEY);
	}

	public void setPageContext(PageContext pageContext) {
		super.setPageContext(pageContext);
		setup();
	}
}
