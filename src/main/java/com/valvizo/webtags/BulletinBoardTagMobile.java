/*
 * Renders a full-width bulletin board box for mobile pages. The outer div is emitted with
 * display:none, so it is hidden as written. It contains either the pending action message or a
 * randomly chosen current bulletin board entry for the pay point. The setters adjust the inline
 * CSS, and the constructors and setPageContext call init to restore the default size and deferral
 * flag for a reused instance. doStartTag writes everything and skips the body, while doEndTag
 * simply continues the page.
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
public class BulletinBoardTagMobile
    extends ValviZoBaseTag
    implements Serializable
{
    /** PRIVATE CONSTANTS */

    private final static long serialVersionUID = -8093595695037648188L;

    /** PRIVATE VARIABLES */

    private static Logger log =
        LoggerFactory.getLogger(BulletinBoardTag.class);

    private boolean displayHere = false;
    /**
     * When true and the request's action message has content, that message replaces the bulletin
     * board content.
     */
    private boolean deferToActionMessage = true;
    /**
     * Stays -1 until set, and is passed unchanged to the bulletin board lookup.
     */
    private int payPointKey = -1;
    private int width = 325;
    /**
     * Heights here are padded rather than shrunk. With the default 65, the outer div and the inner
     * content box are both 71px tall, while the width default still gives a 315px content box.
     */
    private int height = 65;
    private int rightMargin = 0;


    /** CONSTRUCTORS */

    public BulletinBoardTagMobile()
    {
        this.init();
    }

    public BulletinBoardTagMobile(JspWriter jspWriter)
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
        // Restores the flags and size to defaults so each page use of a reused instance starts
        // from 325x65 with deferral on.
        this.displayHere = false;
        this.deferToActionMessage = true;
        this.width = 325;
        this.height = 65;
    }

    @Override
    public int doStartTag()
    {
        // The div is relative and spans 100% width. Because the style sets display:none, the box
        // is not shown as emitted.
        String outerElementStyle =
            "padding-top: 16px; " +
            "display: none; " +
            "position:relative;" +
            "top:5px;" +
            "right:" + this.rightMargin + "px;" +
            "padding:0px;" +
            "width:100%;" +
            "height:" + (this.height + 6) + "px;" +
            "background-color:transparent; " + 
            "display: none;";
        // displayHere only drops the top and right offsets, and the rest of the style is
        // unchanged.
        if (this.displayHere)
        {
            outerElementStyle =
                "padding-top: 16px; " + 
                "display: none; " +
                "position:relative;" +
                "padding:0px;" +
                "width:100%;" +
                "height:" + (this.height + 6) + "px;" + 
                "background-color:transparent; " + 
                "display: none;";
        }
        this.clearTag();
        this.tag.append("\n<div id='bulletinBoardOuterMobile' style='").append(outerElementStyle).append("'>");
        // The action message replaces the board only when deferral is on and the message has
        // content.
        if (this.deferToActionMessage && this.getWebContext().getActionMessage().hasAnyContent())
        {
            // The opening div is written first so it reaches the page before MessageAreaTag, which
            // shares this writer, emits its markup inside it.
            this.writeTag();
            MessageAreaTag messageAreaTag = new MessageAreaTag(this.pageContext, this.getJspWriter());
            // The message box is 10px narrower than width, uses the same padded height as the
            // content div, and is horizontally offset from the middle by the same calc margin as
            // the content div.
            messageAreaTag.setStyleOverrideString(
                "font-size: 12pt; text-align: center; " +
                "position:relative;" +
                "background-color:transparent;" + 
                "width:" + (this.width - 10) + "px;" +
                "height:" + (this.height + 6) + "px; " + 
                "text-align: center; " + 
                "margin-left: calc(50% - 157px); " + 
                "border: 1px solid rgba(0,0,0,.125); " +
                "border-radius: 4px; " +
                "background: #FFF; " + 
                "margin-top: 16px; " +
                "padding: 8px;");
            messageAreaTag.doStartTag();
            messageAreaTag.doEndTag();
        }
        else
        {
            // The content div is offset with the same calc margin as the message area, so both
            // branches land in the same place.
            this.tag.append("\n\t<div id='bulletinBoard' style='width:" + (this.width - 10) + "px;height:" + (this.height + 6) + "px; margin-left: calc(50% - 157px);'>");
            this.tag.append(this.getRandomContent()).append("\n\t</div>");
        }
        // The closing div is appended on both paths, so the outer div is always balanced.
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
     * Returns one current board's content for payPointKey. A lookup failure is logged and, like no
     * board or null content, gives an empty string so the box still renders.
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
