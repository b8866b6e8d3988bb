/*
 * A button tag fixed to "Next": its action key, value, alt text and image source all come from
 * NEXT_ACTION_KEY, and setup applies them again after construction and on each setPageContext.
 * Static helpers detect a press of the button in the request data and build the matching query
 * parameter.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.data.WebRequestData;

import java.io.Serializable;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class NextButtonTag
	extends ButtonTag
	implements Serializable{
	private static final long serialVersionUID = -6041440072942353864L;
	private static final String NEXT_ACTION_KEY = "Next";
	
	public final static boolean isPressed(WebRequestData webRequestData){
		
		// An image button submits its name with a .x suffix, so either form counts as a press.
		return (webRequestData.hasParameter(NEXT_ACTION_KEY) ||
				webRequestData.hasParameter(NEXT_ACTION_KEY + ".x"));
	}
	public static final String getAsPressed(){
		// Yields "Next=Next", a parameter that isPressed recognises.
		return NEXT_ACTION_KEY + '=' + NEXT_ACTION_KEY;
	}
	
	public NextButtonTag(){
		super(NEXT_ACTION_KEY, NEXT_ACTION_KEY);
		setup();
	}
	public NextButtonTag(JspWriter jspWriter){
		super(jspWriter);
		setup();
	}
	private void setup(){
        setActionKey(NEXT_ACTION_KEY);
        setValue(NEXT_ACTION_KEY);
        setAlt(NEXT_ACTION_KEY);
        // The image request carries the key as the button's text.
        setSrc("/images/button?width=60&height=24&image=right.png&textFirst=true&text=" + NEXT_ACTION_KEY);
	}
	@Override
	public void setPageContext(PageContext pageContext) {
		super.setPageContext(pageContext);
		setup();
	}
}
