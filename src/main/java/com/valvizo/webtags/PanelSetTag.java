/*
 * Writes a row of buttons, one for each entry of menuNames split by RegExPattern.PATTERN_COMMA,
 * each calling the page function performPanelSelection with its index. It also writes a hidden
 * input that holds the chosen panel index from the request, then lets nested PanelTags render.
 * Nested panels are matched to names through a counter stored as a request attribute: doStartTag
 * resets it to 0, getPanelName reads it, and each PanelTag's doEndTag increments it. As a result
 * the n-th nested panel gets _panel(n-1), and panels beyond the number of names get no name.
 */
package com.valvizo.webtags;

import com.valvizo.types.RegExPattern;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.jsp.JspWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A tag that show a buttons to manage sets of panels.<br>
 * It is used alongside PanelTag, which must be nested in this tag.<br>
 */
public class PanelSetTag extends ValviZoBaseTag implements Serializable {

	private static final long serialVersionUID = -1598098874064671280L;

	private static Logger log = LoggerFactory.getLogger(PanelSetTag.class);
	/**
	 * A line break follows every buttonsPerLine-th button, e.g. after the 4th and 8th with the
	 * default 4; a value of zero makes the modulo throw ArithmeticException.
	 */
	private int buttonsPerLine = 4;
	private String menuNames = "";
	private String align = "center";
	private String width = "calc(100% - 284px)";
	/**
	 * Parsed with Boolean.parseBoolean, so only "true" in any letter case hides the buttons; when
	 * hidden, the slots in panelNames stay null and every nested PanelTag skips its body.
	 */
	private String hidden = "false";
	/**
	 * Rebuilt in each doStartTag with one slot per menu name; getPanelName reads it for the nested
	 * PanelTags.
	 */
	private String[] panelNames = null;
	/**
	 * Request attribute holding the index of the next nested panel; each PanelSetTag start sets it
	 * back to 0.
	 */
	private static final String PANEL_COUNTER_REQUEST_ATTR = "_panelCount"; //for each tag
    public static final String CHOSEN_PANEL_INDEX = "_chosenPanelIndex"; //for all panelsets
    
	@Override
	public int doStartTag() {
		StringBuilder output = new StringBuilder();
		// This must run before any nested PanelTag, since getPanelCounter unboxes this attribute
		// and would fail on null.
		getWebContext().getWebRequestData().setAttribute(PANEL_COUNTER_REQUEST_ATTR, new Integer(0));

        // Null or blank menuNames gives no names, so no wrapper div, no buttons and no hidden
        // input are written.
        String[] names = menuNames != null && menuNames.trim().length() > 0 ? RegExPattern.PATTERN_COMMA.split(menuNames) : new String[0];
        panelNames = new String[names.length];

        if (names.length > 0) {//do not create empty buttons with no panels
	        output.append("<div style='text-align: ").append(align).append(';').
	        	append(" padding-top: 3px; padding-bottom: 3px;").
	        	append(" width: ").append(width).append(';').
	            append("'><div>\n");
        }
        
        if (!Boolean.parseBoolean(hidden)) {
			for (int pos = 0; pos < names.length; pos++) {
				panelNames[pos] = generatePanelName(pos);
				
				//adding the buttons
				output.append("<input type='button' class='panelHiddenButton' name='_panelButton' style='margin-bottom:3px;'");
				output.append(" id='").append(generateMenuButtonId(pos)).append('\'');
				output.append(" value='").append(names[pos]).append('\'');
				output.append(" onClick='performPanelSelection(").append(pos).append(");'");
				output.append("/>\n");
				
				if ((pos + 1) % buttonsPerLine == 0) {
					output.append(" <br>\n");
				}
	        }
        }
        
        if (names.length > 0) {//do not create empty buttons with no panels
        	output.append("</div></div>\n");
        }
        
        if (names.length > 0) {
            String chosenIndex = getWebContext().getWebRequestData().getParameter(CHOSEN_PANEL_INDEX);
            // Falls back to the first panel when the request carries no choice.
            chosenIndex = (chosenIndex == null) ? "0" : chosenIndex;
            // the value comes from the request, so it is escaped before being written into the attribute
            chosenIndex = chosenIndex.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;")
                    .replace("<", "&lt;").replace(">", "&gt;");
            
            output.append("<input type='hidden' name='").
            append(CHOSEN_PANEL_INDEX).append("' ").
            append("id='").append(CHOSEN_PANEL_INDEX).append("' ").
            append("value='").append(chosenIndex).append("' />\n");
        }
        
		writeContentToPage(output.toString());

		// The body is included so that the nested PanelTags run after the counter has been reset.
		return EVAL_BODY_INCLUDE;
	}
		
	private String generatePanelName (int position) {
		return "_panel" + position;
	}
	
	private String generateMenuButtonId (int position) {
		return "_panelButton" + position;
	}

	@Override
	public int doEndTag() {
		return EVAL_PAGE;
	}

	private void writeContentToPage(String output) {
		try {
			JspWriter writer = pageContext.getOut();
			writer.println(output);
		} catch (IOException ex) {
			log.error("Error in " + getClass() + ": " + ex.getMessage(), ex);
		}
	}
	
	public int getButtonsPerLine() {
		return buttonsPerLine;
	}
	
	public void setButtonsPerLine(int defaultButtonsPerLine) {
		this.buttonsPerLine = defaultButtonsPerLine;
	}
	
	public String getMenuNames() {
		return menuNames;
	}
	
	public void setMenuNames(String menuNames) {
		this.menuNames = menuNames;
	}
	
	public String getAlign() {
		return align;
	}
	
	public void setAlign(String align) {
		this.align = align;
	}
	
	public String getWidth() {
		return width;
	}
	
	public void setWidth(String width) {
		this.width = width;
	}
	
	public String getHidden() {
		return hidden;
	}
	
	public void setHidden(String hidden) {
		this.hidden = hidden;
	}
	
	public int getPanelCounter () {
		return (Integer) getWebContext().getWebRequestData().getAttribute(PANEL_COUNTER_REQUEST_ATTR);
	}
	
	public void incrementPanelCounter () {
		Integer count = (Integer) getWebContext().getWebRequestData().getAttribute(PANEL_COUNTER_REQUEST_ATTR);
		count = count + 1;
		getWebContext().getWebRequestData().setAttribute(PANEL_COUNTER_REQUEST_ATTR, count);
	}
	
	/**
	 * Returns the name for the panel now being rendered, or null when there are no names or the
	 * counter has passed the last one, e.g. for a fourth panel under three names.
	 */
	public String getPanelName () {
		if (panelNames.length == 0) {
			return null;
		}
		
		int currentPanelIndex = getPanelCounter();
		if (currentPanelIndex >= panelNames.length) {
			return null;
		}
		
		return panelNames[currentPanelIndex];
	}
	
	/**
	 * E.g. 2 gives _chosenPanelIndex=2, the same name as the hidden input, so the next request
	 * restores that panel.
	 */
	public static String getChosenPanelSelectionParameter (int chosenPanel) {
		return CHOSEN_PANEL_INDEX + '=' + chosenPanel;
	}
	
	/**
	 * 
	 * @return the key-value parameter selecting the current panel, so it will be remembered in the next page
	 */
	public String getCurrentPanelSelectionParameter () {
		// The counter is the index of the panel in progress, because PanelTag increments it only
		// in doEndTag.
		return getChosenPanelSelectionParameter(getPanelCounter());
	}
}
