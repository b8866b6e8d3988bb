/*
 * Preset image submit button whose action key, value, alt text and generated button image text are
 * all "Copy". isPressed treats the request as a copy when it has "Copy", or "Copy.x", which is the
 * coordinate parameter browsers send for an image input. setup runs in both constructors and again
 * in setPageContext, so a reused instance gets its presets back.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.data.WebRequestData;

import java.io.Serializable;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class CopyButtonTag extends ButtonTag implements Serializable {
	private static final long serialVersionUID = -1900866774416083007L;

	private static final String COPY_ACTION_KEY = "Copy";

	public static final boolean isPressed(WebRequestData webRequestData) {
		return webRequestData.hasParameter(COPY_ACTION_KEY)
				|| webRequestData.hasParameter(COPY_ACTION_KEY + ".x");
	}

	public CopyButtonTag() {
		super(COPY_ACTION_KEY, COPY_ACTION_KEY);
		setup();
	}

	public CopyButtonTag(JspWriter jspWriter) {
		super(jspWriter);
		setup();
	}

	private void setup() {
		setActionKey(COPY_ACTION_KEY);
		setValue(COPY_ACTION_KEY);
		setAlt(COPY_ACTION_KEY);
		setSrc("/images/button?width=75&height=24&image=copy.png&text=" + COPY_ACTION_KEY);
	}

	public void setPageContext(PageContext pageContext) {
		super.setPageContext(pageContext);
		setup();
	}
}
