/*
 * Wraps nested breadcrumb items in a div with id youAreHereBar and includes the body between the
 * opening and closing div. It keeps a count that nested YouAreHereTag items read and increment.
 */
package com.valvizo.webtags;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class YouAreHereBarTag extends ValviZoBaseTag implements Serializable
{
   private static final long serialVersionUID = 6218651061402001674L;

   /**
    * Starts at 0 for each page context. Each YouAreHereTag child adds one in doEndTag and prefixes
    * "/" when the count is already above 0.
    */
   private int linkCount;

   public YouAreHereBarTag()
   {
      init();
   }

   @Override
   public void setPageContext(PageContext pageContext)
   {
      super.setPageContext(pageContext);
      init();
   }

   private void init()
   {
      linkCount = 0;
   }

   @Override
   public int doStartTag() throws JspException
   {
      clearTag();
      tag.append("<div id='youAreHereBar'>");
      writeTag();
      return EVAL_BODY_INCLUDE;
   }

   @Override
   public int doEndTag() throws JspException
   {
      clearTag();
      tag.append("</div>");
      writeTag();
      return EVAL_PAGE;
   }

   /**
    * Returns the linkCount.
    *
    * @return the linkCount.
    */
   public int getLinkCount() { return linkCount; }

   /**
    * Sets the linkCount.
    *
    * @param linkCount the linkCount to set.
    */
   public void setLinkCount(int linkCount) { this.linkCount = linkCount; }
}
