package com.valvizo.webtags;

import com.valvizo.dispatch.action.Action;
import com.valvizo.util.StrUtil;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Writes one breadcrumb entry. Inside a YouAreHereBarTag it adds a "/" separator before every
 * entry but the first.
 */
public class YouAreHereTag extends ValviZoBaseTag implements Serializable
{
   private static final long serialVersionUID = -4205688184281768231L;

   private String label;
   private String href;

   public YouAreHereTag()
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
      label = "";
      href = "";
   }

   @Override
   public int doStartTag() throws JspException
   {
      clearTag();

      YouAreHereBarTag barTag = (YouAreHereBarTag)findAncestorWithClass(this, YouAreHereBarTag.class);
      if (barTag != null)
      {
         // The count is incremented only in doEndTag, so it is still 0 for the first entry.
         if (barTag.getLinkCount() > 0)
            tag.append("/");
         tag.append("<span>");
      }

      // Without an href, the label is written as plain text with no link.
      if (!StrUtil.isEmpty(href))
      {
         tag.append("<a");
         tag.addQuoteSafeAttribute("href", href);
         tag.addAttribute("title", getTitle());
         tag.addAttribute("class", "nodec");
         tag.append(">");
      }

      tag.append(label);

      if (!StrUtil.isEmpty(href))
         tag.append("</a>");

      writeTag();

      // Any body is ignored; only the label is shown.
      return SKIP_BODY;
   }

   @Override
   public int doEndTag() throws JspException
   {
      clearTag();

      // Without a bar ancestor, no span is opened or closed and nothing is counted.
      YouAreHereBarTag barTag = (YouAreHereBarTag)findAncestorWithClass(this, YouAreHereBarTag.class);
      if (barTag != null)
      {
         tag.append("</span>");
         barTag.setLinkCount(barTag.getLinkCount() + 1);
      }

      writeTag();

      return EVAL_PAGE;
   }

   /**
    * Returns the href.
    *
    * @return the href.
    */
   public String getHref() { return href; }

   /**
    * Sets the href.
    *
    * @param href the href to set.
    */
   public void setHref(String href) { this.href = href; }

   /**
    * Sets the HREF from the specified action class
    * @param actionClass the action class to link to
    */
   public void setHref(Class<?> actionClass)
   {
      this.href = Action.getActionURI(actionClass);
   }

   /**
    * Returns the label.
    *
    * @return the label.
    */
   public String getLabel() { return label; }

   /**
    * Sets the label.
    *
    * @param label the label to set.
    */
   public void setLabel(String label) { this.label = label; }
}
