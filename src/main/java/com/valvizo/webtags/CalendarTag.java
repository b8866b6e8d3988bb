/*
 * Writes a calendar icon image plus a script calling Calendar.setup, which attaches a date picker
 * to the input whose id is given, with or without a time part. A static counter gives each
 * rendered tag a button id calendarPopup_N that links the image to the script. The counter is
 * shared by all instances and wraps to 0 after 99. Output goes straight to the page writer, and a
 * write failure is only logged.
 */
package com.valvizo.webtags;

import com.valvizo.util.TagBuffer;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
   Produce JavaScript to use the JSCalendar program
 */
public class CalendarTag
extends TagSupport
implements Serializable
{
    /** PRIVATE CONSTANTS */

    private final static long serialVersionUID = -3847005346227341270L;

    /** PRIVATE VARIABLES */

    private static Logger log =
                LoggerFactory.getLogger(CalendarTag.class);
    /**
     * Next suffix for the popup image id. Incrementing and then resetting keeps it in 0..99, so
     * the tag that gets 99 resets the counter and the next one gets 0.
     */
    private static int nextButtonId = 0;

    /**
     * Id of the target input, inserted verbatim into the script's inputField setting.
     */
    private String inputFieldId = "";
    private boolean excludeTime = false;


    /** CONSTRUCTORS */

    public CalendarTag()
    {
        // Empty on purpose
    }


    /** PUBLIC METHODS */

    /**
       @see javax.servlet.jsp.tagext.Tag#doStartTag()
    */
    @Override
    public int doStartTag()
    {
        int currentButtonId = nextButtonId++;
        if (nextButtonId >= 100)
        {
            nextButtonId = 0;
        }
        
        TagBuffer tag = new TagBuffer();
        tag.append("<img ");
        tag.addQuoteSafeAttribute("src", "/images/calendar.png");
        tag.append(" id='calendarPopup_").append(Integer.toString(currentButtonId)).append('\'');
        tag.append(" title='Date Selector'");
        tag.append(" style='cursor:pointer;cursor:hand;vertical-align:middle;' />\n");
        tag.append("<script type=\"text/javascript\">\n");
        tag.append("\tCalendar.setup({\n");
        tag.append("\t\tinputField  :  '");
        tag.append(this.inputFieldId);
        tag.append("',\n");

        // With excludeTime the pattern is month/day/four-digit year only. Otherwise a 12-hour time
        // with AM/PM is added and the picker shows time controls.
        if (this.excludeTime) {

            tag.append("\t\tifFormat    :  '%m/%d/%Y',\n");
        }
        else {

            tag.append("\t\tifFormat    :  '%m/%d/%Y %I:%M %p',\n");
            tag.append("\t\tshowsTime   :    true,\n");
        }

        // This must match the img id written above so the picker opens from that icon.
        tag.append("\t\tbutton      :  'calendarPopup_").append(Integer.toString(currentButtonId)).append("',\n");
        tag.append("\t\talign       :  'Br',\n");
        tag.append("\t\tstep        :  1,\n");
        tag.append("\t\tsingleClick :   true\n");
        tag.append("\t});\n");
        tag.append("</script>");

        try
        {
            JspWriter writer = this.pageContext.getOut();
            writer.println(tag.toString());
        }
        catch (IOException ex)
        {
            log.error("Error in " + this.getClass() + ": " + ex.getMessage(), ex);
        }

        return EVAL_PAGE;
    }


    /** PUBLIC GETTERS AND SETTERS */

    public String getInputFieldId()
    {
        return this.inputFieldId;
    }

    public void setInputFieldId(String inputFieldId)
    {
        this.inputFieldId = inputFieldId;
    }

    public boolean isExcludeTime() {
        return excludeTime;
    }

    public void setExcludeTime(boolean excludeTime) {
        this.excludeTime = excludeTime;
    }
}
