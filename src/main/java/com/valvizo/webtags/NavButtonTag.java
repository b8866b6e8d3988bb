/*
 * Writes a line break and then, depending on three flags, the Prev, Cancel and Next buttons in
 * that fixed order. Each button is a freshly built child tag that shares this tag's writer and
 * branding, and whose start and end methods are called here directly. An exception from one button
 * is logged and the remaining buttons are still written. The flags go back to false at
 * construction and whenever the container hands over a page context, so each use starts with no
 * buttons.
 */
package com.valvizo.webtags;

import com.valvizo.value.ClientBranding;
import com.valvizo.value.ControlCenterBranding;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavButtonTag
	extends ValviZoBaseTag
	implements Serializable
{
	private static final long serialVersionUID = 7961620748471009232L;
	/**
	 * Unlike the other tags' loggers, this one is per instance rather than static.
	 */
	final protected Logger log = LoggerFactory.getLogger(NavButtonTag.class);
	
	/**
	 * A button is written only when its flag has been set to true; all three start false.
	 */
	private boolean includeNextButton = false;
	private boolean includeCancelButton = false;
	private boolean includePrevButton = false;

    /**
     * Passed unchanged to every child button. setup does not clear these two fields, so a value
     * set in an earlier use stays until it is set again.
     */
    private ClientBranding clientBranding = null;
    private ControlCenterBranding controlCenterBranding = null;

    public boolean isIncludeNextButton() {
		return includeNextButton;
	}
	public void setIncludeNextButton(boolean includeNextButton) {
		this.includeNextButton = includeNextButton;
	}
	public boolean isIncludeCancelButton() {
		return includeCancelButton;
	}
	public void setIncludeCancelButton(boolean includeCancelButton) {
		this.includeCancelButton = includeCancelButton;
	}
	public boolean isIncludePrevButton() {
		return includePrevButton;
	}
	public void setIncludePrevButton(boolean includePrevButton) {
		this.includePrevButton = includePrevButton;
	}

    public ClientBranding getClientBranding() {
        return clientBranding;
    }

    public void setClientBranding(ClientBranding clientBranding) {
        this.clientBranding = clientBranding;
    }

    public ControlCenterBranding getControlCenterBranding() {
        return controlCenterBranding;
    }

    public void setControlCenterBranding(ControlCenterBranding controlCenterBranding) {
        this.controlCenterBranding = controlCenterBranding;
    }

    public NavButtonTag(){
		// Resets the flags; this constructor has no writer argument, so output relies on the
		// writer the base tag obtains later.
		setup();
	}
	public NavButtonTag(JspWriter jspWriter){
		// The writer is passed to the base so print and getJspWriter can be used without a page
		// context, the same way this tag builds its own child buttons.
		super(jspWriter);
		setup();
	}

	@Override
	public void setPageContext(PageContext pageContext) {
		// The container calls setPageContext before it applies attributes, so clearing the flags
		// here only wipes values left over from a previous use.
		super.setPageContext(pageContext);
		setup();
	}
	
	private void setup(){
		includeNextButton = false;
		includeCancelButton = false;
		includePrevButton = false;
	}
	
	@Override
	public int doStartTag()
		throws JspException
	{
		// The break is written even when no button flag is set.
		print("<br>");
		if(includePrevButton){
			try{
				// The child writes to the same writer, so its markup goes into the page at the
				// current position.
				PrevButtonTag prevButton = new PrevButtonTag(getJspWriter());
                prevButton.setClientBranding(clientBranding);
                prevButton.setControlCenterBranding(controlCenterBranding);
                // The child is not managed by the container, so both lifecycle calls are made
                // here, start first and then end.
                prevButton.doStartTag();
                prevButton.doEndTag();
				// Each written button is followed by a non-breaking space, including the last one.
				print("&nbsp;");
			}
			catch(JspException ex){
				// Only JspException is caught, so a failing Prev button does not stop Cancel or
				// Next from being written.
				log.warn("Error displaying " + PrevButtonTag.class + ": " + ex.getMessage(), ex);
			}
		}
		if(includeCancelButton){
			try{
				CancelButtonTag cancelButton = new CancelButtonTag(getJspWriter());
                cancelButton.setClientBranding(clientBranding);
                cancelButton.setControlCenterBranding(controlCenterBranding);
                cancelButton.doStartTag();
				cancelButton.doEndTag();
				print("&nbsp;");
			}
			catch(JspException ex){
				log.warn("Error displaying " + CancelButtonTag.class + ": " + ex.getMessage(), ex);
			}
		}
		if(includeNextButton){
			try{
				NextButtonTag nextButton = new NextButtonTag(getJspWriter());
                nextButton.setClientBranding(clientBranding);
                nextButton.setControlCenterBranding(controlCenterBranding);
                nextButton.doStartTag();
				nextButton.doEndTag();
				print("&nbsp;");
			}
			catch(JspException ex){
				log.warn("Error displaying " + NextButtonTag.class + ": " + ex.getMessage(), ex);
			}
		}
		// Whatever the base tag returns decides how the container treats this tag's body.
		return super.doStartTag();
	}
	
}
