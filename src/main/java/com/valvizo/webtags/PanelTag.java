/*
 * Wraps its body in a div whose name and id are the panel name that the enclosing PanelSetTag
 * assigns by position. When it ends, it advances that tag's shared counter so the next sibling
 * panel gets the next name.
 */
package com.valvizo.webtags;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a panel with a name, taken from the enclosing PanelSetTag.
 */
public class PanelTag extends TagSupport implements Serializable {

    private static final long serialVersionUID = 1910731063492839034L;

    private static Logger log = LoggerFactory.getLogger(PanelTag.class);

    public PanelTag() {
        super();
    }

    @Override
    public int doStartTag() throws JspTagException {
        PanelSetTag parentPanelSetTag = (PanelSetTag) findAncestorWithClass(this, PanelSetTag.class);
        
        // Without an enclosing PanelSetTag there is no source of names, so rendering fails with a
        // JspTagException.
        if (parentPanelSetTag == null) {
            throw new JspTagException(PanelSetTag.class + " must be the parent tag of " + PanelTag.class);
        }
        
        String panelName = parentPanelSetTag.getPanelName();
        // When there are more panels than menu names, the body and its div are skipped, but
        // doEndTag still advances the counter.
        if (panelName == null) {
        	return SKIP_BODY;
        }
        
        setId(panelName);
        StringBuilder output = new StringBuilder();

        output.append("<div class='shownPanel'");
        output.append(" name='").append(panelName).append('\'');
        output.append(" id='").append(id).append('\'');
        output.append('>');
        try {
            JspWriter writer = pageContext.getOut();
            writer.println(output.toString());
        } catch (IOException ex) {
            log.error("Error in " + getClass() + ": " + ex.getMessage(), ex);
        }

        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() {
        PanelSetTag parentPanelSetTag = (PanelSetTag)findAncestorWithClass(this, PanelSetTag.class);
        // The counter still has the value seen in doStartTag, so the closing div is written only
        // when one was opened; the increment has to come after this check.
        if (parentPanelSetTag.getPanelName() != null) {
	        try {
	            JspWriter writer = pageContext.getOut();
	            writer.println("</div>");
	        } catch (IOException ex) {
	            log.error("Error in " + getClass() + ": " + ex.getMessage(), ex);
	        }
        }
        parentPanelSetTag.incrementPanelCounter();
        
        return EVAL_PAGE;
    }
}
