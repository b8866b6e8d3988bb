/*
 * Renders a bulletin board box into a JSP page as an outer div. The div holds either the page's
 * pending action message or one randomly chosen current bulletin board entry for the configured
 * pay point. The setters shape the inline CSS, and the constructors and setPageContext call init
 * so a reused tag instance starts from the default size, placement and deferral settings.
 * doStartTag does all the output through the base tag buffer and skips any body, while doEndTag
 * only lets the rest of the page continue.
 */
package com.valvizo.webtags;

import com.valvizo.exception.DataAccessException;
import com.valvizo.paypoint.BulletinBoardManager;
import com.valvizo.value.BulletinBoard;

import java.io.Serializable;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
   Display the content of a bulletin board.
 */
public class BulletinBoardTag
    extends ValviZoBaseTag
    implements Serializable
{
    /** PRIVATE CONSTANTS */

    private final static long serialVersionUID = -8093595695037648188L;

    /** PRIVATE VARIABLES */

    private static Logger log =
        LoggerFactory.getLogger(BulletinBoardTag.class);

    /**
     * When true, the outer div flows in place with relative positioning instead of being pinned
     * absolutely near the top-right.
     */
    private boolean displayHere = false;
    /**
     * When true and the request's action message has content, that message is shown instead of
     * bulletin board content.
     */
    private boolean deferToActionMessage = true;
    /**
     * Stays -1 until set, and is passed unchanged to the bulletin board lookup.
     */
    private int payPointKey = -1;
    /**
     * Outer box size in pixels. The inner content area is 10px smaller on each axis, so the
     * defaults 325x65 give a 315x55 inner box.
     */
    private int width = 325;
    private int height = 65;
    /**
     * Pixel offset from the right edge, applied only in the absolute placement.
     */
    private int rightMargin = 0;


    /** CONSTRUCTORS */

    public BulletinBoardTag()
    {
        this.init();
    }

    public BulletinBoardTag(JspWriter jspWriter)
    {
        super(jspWriter);
        this.init();
    }


    /** PUBLIC METHODS */

    @Override
    @SuppressWarnings("static-access")
    public void setPageContext(PageContext pageContext)
    {
        super.setPageContext(pageContext);
        this.init();
    }


    /** PRIVATE METHODS */

    private void init()
    {
        // Restores the display defaults so each page use of a reused instance starts from 325x65
        // with deferral on.
        this.displayHere = false;
        this.deferToActionMessage = true;
        this.width = 325;
        this.height = 65;
        this.rightMargin = 0;
    }

    @Override
    public int doStartTag()
    {
        // Default placement is absolute, 5px from the top and rightMargin px from the right of the
        // containing block.
        String outerElementStyle =
            "position:absolute;" +
            "top:5px;" +
            "right:" + this.rightMargin + "px;" +
            "padding:0px;" +
            "width:" + this.width + "px;" +
            "height:" + this.height + "px;" +
            "background-color:transparent;";
        // displayHere drops top and right, so rightMargin has no effect in this mode.
        if (this.displayHere)
        {
            outerElementStyle =
                "position:relative;" +
                "padding:0px;" +
                "width:" + this.width + "px;" +
                "height:" + this.height + "px;" + 
                "background-color:transparent;";
        }
        this.clearTag();
        this.tag.append("\n<div id='bulletinBoardOuter' role='alert' style='").append(outerElementStyle).append("'>");
        // The action message wins only when deferral is on and the message actually has content;
        // otherwise the random board is shown.
        if (this.deferToActionMessage && this.getWebContext().getActionMessage().hasAnyContent())
        {
            // The opening div is written here so it reaches the page before MessageAreaTag, which
            // is handed the same writer, emits its own markup inside it.
            this.writeTag();
            // The message area is sized 10px smaller than the outer box, matching the board
            // content area.
            MessageAreaTag messageAreaTag = new MessageAreaTag(this.pageContext, this.getJspWriter());
            messageAreaTag.setStyleOverrideString(
                "font-size: 12pt; text-align: center; " +
                "position:relative;" +
                "background-color:transparent;" + 
                "width:" + (this.width - 10) + "px;" +
                "height:" + (this.height - 10) + "px; " + 
                "text-align: center; " +
                "border: 1px solid rgba(0,0,0,.125); " +
                "border-radius: 4px; " +
                "background: #FFF; " + 
                "margin-top: 6px;");
            messageAreaTag.doStartTag();
            messageAreaTag.doEndTag();
        }
        else
        {
            this.tag.append("\n\t<div id='bulletinBoard' style='width:" + (this.width - 10) + "px;height:" + (this.height - 10) + "px;'>");
            this.tag.append(this.getRandomContent()).append("\n\t</div>");
        }
        // The closing div is appended in both branches, so the outer div is always balanced.
        this.tag.append("\n</div>");
        this.writeTag();
        return SKIP_BODY;
    }

    @Override
    public int doEndTag()
    {
        return EVAL_PAGE;
    }

    /**
     * Returns the content of one current bulletin board that the manager picks for payPointKey. A
     * lookup failure is logged and, like a missing board or null content, yields an empty string,
     * so the page still renders an empty box.
     */
    private String getRandomContent()
    {
        String bulletinBoardContent = null;
        try
        {
            BulletinBoard bulletinBoard = new BulletinBoardManager().getRandomCurrentBulletinBoardForWebClient(this.payPointKey);
            if (bulletinBoard != null)
            {
                bulletinBoardContent = bulletinBoard.getContent();
            }
        }
        catch (DataAccessException ex)
        {
            log.error("Error retrieving bulleting board for viewing: " + ex.getMessage(), ex);
        }
        if (bulletinBoardContent == null)
        {
            bulletinBoardContent = "";
        }
        return bulletinBoardContent;
    }


    /** PUBLIC GETTERS AND SETTERS */

    public boolean isDisplayHere()
    {
        return this.displayHere;
    }

    /**
       @param displayHere display bulletin board within the div where the tag was placed, rather than displaying in the usual location.
    */
    public void setDisplayHere(boolean displayHere)
    {
        this.displayHere = displayHere;
    }

    public boolean isDeferToActionMessage()
    {
        return this.deferToActionMessage;
    }

    /**
       @param deferToActionMessage show the action message (if found) in place of the bulletin board
    */
    public void setDeferToActionMessage(boolean deferToActionMessage)
    {
        this.deferToActionMessage = deferToActionMessage;
    }

    public int getPayPointKey()
    {
        return this.payPointKey;
    }

    public void setPayPointKey(int payPointKey)
    {
        this.payPointKey = payPointKey;
    }

    public int getWidth()
    {
        return this.width;
    }

    /**
       @param width override width of bulletin board to display at
    */
    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return this.height;
    }

    /**
       @param height override height of bulletin board to display at
    */
    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getRightMargin()
    {
        return this.rightMargin;
    }

    /**
       @param rightMargin distance from right-hand side of window where bulletin board should display (unused if display here is specified)
    */
    public void setRightMargin(int rightMargin)
    {
        this.rightMargin = rightMargin;
    }

}
